/*
 * Directory reply: error messages and doctors, both lists starting empty.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class DoctorsData {

	public ArrayList<Error> errors = new ArrayList<Error>();
	public ArrayList<Doctor> data = new ArrayList<Doctor>();

	public DoctorsData() {

	}
}
