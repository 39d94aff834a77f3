/*
 * Reply shape for getServices: error messages and the entries, both lists starting empty.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class CategorizedServiceData {

	public ArrayList<Error> errors = new ArrayList<Error>();
	public ArrayList<CategorizedService> data = new ArrayList<CategorizedService>();;

	public CategorizedServiceData() {

	}
}
