/*
 * Result subclass holding a CategorizedServiceData in its public data field, assigned by its
 * single constructor.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.CategorizedServiceData;
import com.telrenor.hiprecision.utils.Result;

public class GetServices extends Result {
    public CategorizedServiceData data;

    public GetServices(CategorizedServiceData data) {
        this.data = data;
    }
}
