/*
 * Base for the API models: shares one Gson parser and a request timeout, reads the server base
 * address from SessionStore, and keeps a class tag that LabResults passes into its events.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.telrenor.hiprecision.SessionStore;
import com.google.gson.Gson;

public class BaseModel {

    protected static final String SECONDARY_URL = "https://www.clinic.example";
    protected static int TIMEOUT = 80000;
    protected static final Gson gson = new Gson();

    private Class<?> _sourceClass;

    public Class<?> getSourceClass() {
        return _sourceClass;
    }

    public void setSourceClass(Class<?> sourceClass) {
        _sourceClass = sourceClass;
    }

    /**
     * False when no tag is set; classes match by name.
     */
    public boolean isSameSourceClass(Class<?> theClass) {
        return (_sourceClass != null) && _sourceClass.getName().equals(theClass.getName());
    }

    public String getBaseUrl(Context context) {
        return SessionStore.restoreBaseUrl(context);
    }
}
