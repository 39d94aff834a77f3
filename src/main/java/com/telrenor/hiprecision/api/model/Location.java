/*
 * Branch location text under the "Location:" key, plus coordinates kept as strings; the key name
 * applies under Jackson.
 */
package com.telrenor.hiprecision.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {

	@JsonProperty("Location:")
	public String location;
	public String latitude;
	public String longitude;
}
