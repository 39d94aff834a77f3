/*
 * Result subclass holding a LabDetailedResultsData in a public data field that the constructor
 * assigns and callers may reassign.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.LabDetailedResultsData;
import com.telrenor.hiprecision.utils.Result;

public class GetDetailedLabResults extends Result {
    public LabDetailedResultsData data;

    public GetDetailedLabResults(LabDetailedResultsData data) {
        this.data = data;
    }
}
