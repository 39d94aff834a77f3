/*
 * Event payload holding a single Branch, stored as passed.
 */
package com.telrenor.hiprecision.api.model;

public class LaunchBranchViewEvent {

	public Branch branch;

	public LaunchBranchViewEvent(Branch branch) {
		this.branch = branch;
	}

}
