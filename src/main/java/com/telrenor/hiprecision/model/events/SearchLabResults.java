/*
 * Result subclass carrying a search keyword string, stored as given by the constructor.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.utils.Result;

public class SearchLabResults extends Result {
    public String keyword;

    public SearchLabResults(String keyword) {
        this.keyword = keyword;
    }
}
