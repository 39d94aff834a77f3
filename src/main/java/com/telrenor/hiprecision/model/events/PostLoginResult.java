/*
 * Result subclass that stores the given UserData in its public data field.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.UserData;
import com.telrenor.hiprecision.utils.Result;

public class PostLoginResult extends Result{

    public UserData data;

    public PostLoginResult(UserData data){
        this.data = data;
    }
}
