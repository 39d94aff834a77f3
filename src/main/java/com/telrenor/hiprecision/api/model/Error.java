/*
 * One error entry from a reply, holding only its message text.
 */
package com.telrenor.hiprecision.api.model;

public class Error {

	public String message;

	public Error() {
		
	}
}
