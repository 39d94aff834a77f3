/*
 * Fetches the doctor directory from a fixed address with a fixed groupId form parameter, parses it
 * with Gson into DoctorsData, and posts it as GetDoctors on the default EventBus.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.telrenor.hiprecision.model.events.GetDoctors;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.NetUtils;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

public class Doctor extends BaseModel {

    /**
     * The id is text here, while Branch uses a numeric id.
     */
    public String id;
    public String name;
    public String specialization;
    public String specializationId;
    public String branch;
    public String branchId;
    public String details;

    public Doctor() {

    }

    public void getDoctors(final Context context) {
        NetUtils.setIonDefault(context);
        Ion.with(context)
          .load("https://www.clinic.example/api-getHPDDoctorsDirectory.do")
          .setBodyParameter("groupId", "241")
          .asString()
          .setCallback(new FutureCallback<String>() {
              @Override
              public void onCompleted(Exception e, String response) {
                  // Parsing still runs after a failed request; a null or unparsable reply posts
                  // GetDoctors with null data, whereas Branch posts an empty object in that case.
                  if (e != null) {
                      NetworkUtil.showErrorAlert(context, e);
                  }

                  DoctorsData data = null;
                  try {
                      data = gson.fromJson(response, DoctorsData.class);
                  } catch (Exception e2) {
                      LogUtil.e("Error raised. ", e2);
                  }

                  EventBus.getDefault().post(new GetDoctors(data));
              }
          });
    }
}
