/*
 * Reply of both account-change calls: errors and data both hold message-only Error entries and
 * start empty.
 */
package com.telrenor.hiprecision.api.model;

import com.telrenor.hiprecision.utils.Result;

import java.util.ArrayList;

public class ChangeUsernameAndPasswordData extends Result {

	public ArrayList<Error> errors = new ArrayList<Error>();
	public ArrayList<Error> data = new ArrayList<Error>();;

	public ChangeUsernameAndPasswordData() {
		
	}
}
