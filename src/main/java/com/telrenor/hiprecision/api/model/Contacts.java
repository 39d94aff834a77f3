/*
 * Phone lists of a branch under labelled JSON keys; these key names take effect under Jackson, as
 * in Branch.getBranches.
 */
package com.telrenor.hiprecision.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contacts {

	@JsonProperty("Tel. No:")
	public String[] telephone;

	@JsonProperty("Cellphone:")
	public String[] cellphone;
}
