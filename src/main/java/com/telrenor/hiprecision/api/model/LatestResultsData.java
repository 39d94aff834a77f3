/*
 * Latest results reply: record dates, error messages and result lines; both lists start empty.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class LatestResultsData {

	public String transactionDate;
	public String releaseDate;
	public ArrayList<Error> errors = new ArrayList<Error>();
	public ArrayList<LatestResult> data = new ArrayList<LatestResult>();;

	public LatestResultsData() {
		
	}
}
