/*
 * Gson envelope for page replies: error list plus Url entries.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class UrlData {
    public ArrayList<Error> errors = new ArrayList<>();
    public ArrayList<Url> data = new ArrayList<>();
}
