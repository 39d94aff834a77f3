/*
 * Wraps a ChangeUsernameAndPasswordData in a Result subclass; the constructor stores the given
 * object in the public data field unchecked.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.ChangeUsernameAndPasswordData;
import com.telrenor.hiprecision.utils.Result;

public class ChangeUsernameAndPasswordResult extends Result {
    public ChangeUsernameAndPasswordData data;

    public ChangeUsernameAndPasswordResult(ChangeUsernameAndPasswordData data) {
        this.data = data;
    }
}
