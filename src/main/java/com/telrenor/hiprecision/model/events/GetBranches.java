/*
 * Result subclass carrying one BranchesData, assigned by the constructor to the public data field.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.BranchesData;
import com.telrenor.hiprecision.utils.Result;

public class GetBranches extends Result {
    public BranchesData data;

    public GetBranches(BranchesData data) {
        this.data = data;
    }
}
