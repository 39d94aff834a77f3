/*
 * List reply holding LabResults entries and errors; both lists start empty.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class LabResultsData {

	public ArrayList<Error> errors = new ArrayList<Error>();
	public ArrayList<LabResults> data = new ArrayList<LabResults>();;

	public LabResultsData() {
		
	}
}
