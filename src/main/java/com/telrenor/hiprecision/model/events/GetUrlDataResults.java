/*
 * Plain holder for one UrlData, set by the constructor; it does not extend Result.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.UrlData;

public class GetUrlDataResults {

    public UrlData data;

    public GetUrlDataResults(UrlData data){
        this.data = data;
    }

}
