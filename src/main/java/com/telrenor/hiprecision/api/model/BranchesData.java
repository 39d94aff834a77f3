package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

/**
 * Both lists start empty, so an unparsed reply still posts empty lists.
 */
public class BranchesData {

	public ArrayList<Error> errors = new ArrayList<Error>();
	public ArrayList<Branch> data = new ArrayList<Branch>();;

	public BranchesData() {

	}
}
