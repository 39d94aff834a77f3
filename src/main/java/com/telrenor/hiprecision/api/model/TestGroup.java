/*
 * Gson shape of one named group of detailed lab results.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class TestGroup {
    public String testGroup;
    public ArrayList<LabDetailedResults> results = new ArrayList<>();
}
