/*
 * Gson envelope for news replies: error list plus News entries.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class NewsData {
    public ArrayList<Error> errors = new ArrayList<>();
    public ArrayList<News> data = new ArrayList<>();
}
