/*
 * Result subclass carrying CumulativeData, an append flag and a source class, all set by the
 * constructor. totalPages is not set there and stays 0 until assigned.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.CumulativeData;
import com.telrenor.hiprecision.utils.Result;

public class GetLabResults extends Result {
    public CumulativeData data;
    public boolean appendData;
    public int totalPages;

    public GetLabResults(CumulativeData data, Class<?> sourceClass, boolean isAppendData) {
        this.setSourceClass(sourceClass);
        this.data = data;
        this.appendData = isAppendData;
    }
}
