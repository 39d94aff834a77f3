/*
 * Carries one list of test groups to event subscribers. The constructor stores the list as given,
 * so the poster and the subscribers share the same ArrayList.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.TestGroup;
import com.telrenor.hiprecision.utils.Result;

import java.util.ArrayList;

/**
 * Result event holding the cumulative results grouped by test group, or null when the request
 * or its reply failed.
 */
public class GetCumulativeResults extends Result {
    public ArrayList<TestGroup> testGroups;

    public GetCumulativeResults(ArrayList<TestGroup> testGroups) {
        this.testGroups = testGroups;
    }
}
