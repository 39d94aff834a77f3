/*
 * Result subclass carrying the NewsData whose errors and first data entry's items TopicsFragment
 * reads.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.NewsData;
import com.telrenor.hiprecision.utils.Result;

public class GetHealthWatch extends Result{

    public NewsData data;

    public GetHealthWatch(NewsData data){
        this.data = data;
    }

}
