/*
 * Lets a result event carry failure state next to its data. setException records the cause and
 * hasError reports whether one is set, so passing null clears the error.
 */
package com.telrenor.hiprecision.utils;

import com.telrenor.hiprecision.api.model.BaseModel;

/**
 * Base of the result events: the source class of the request (from BaseModel) and the exception
 * that stopped it, if any.
 */
public class Result extends BaseModel {

    // transient: Gson fills subclasses such as ChangeUsernameAndPasswordData
    private transient Exception _exception;

    public void setException(Exception exception) {
        _exception = exception;
    }

    public boolean hasError() {
        return _exception != null;
    }
}
