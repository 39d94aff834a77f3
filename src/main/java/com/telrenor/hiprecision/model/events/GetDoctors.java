/*
 * Holds one DoctorsData; unlike most event classes here, it does not extend Result.
 */
package com.telrenor.hiprecision.model.events;

import com.telrenor.hiprecision.api.model.DoctorsData;

public class GetDoctors {

    public DoctorsData data;

    public GetDoctors(DoctorsData data){
        this.data = data;
    }

}
