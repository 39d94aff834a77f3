/*
 * Detailed results reply; both lists start empty and stay that way when the reply omits them.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class LabDetailedResultsData {

    public ArrayList<LabDetailedResults> data;
    public ArrayList<Error> errors;

    public LabDetailedResultsData() {
        data = new ArrayList<>();
        errors = new ArrayList<>();
    }
}
