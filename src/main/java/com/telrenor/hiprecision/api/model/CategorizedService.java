/*
 * Fetches one page of test entries from a fixed address, optionally filtered by a keyword, and
 * posts the parsed CategorizedServiceData as GetServices on the default EventBus. The page number
 * goes in the form body and the keyword in the query string. An unfiltered, successful, non-empty
 * reply is also stored raw through SessionStore.saveHPServices.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telrenor.hiprecision.SessionStore;
import com.telrenor.hiprecision.model.events.GetServices;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

public class CategorizedService extends BaseModel {

	public String name;
	public String volumeReq;
	public String specimenContainer;
	public String section;
	public String runningDay;
	public String cutoffTime;
	public String timeOfRelease;
	public String patientPreparation;
	public String specimenRejection;
	public String storageAndTransport;
	public String purpose;
	public String methodology;

	public CategorizedService() {

	}

	public void getServices(final Context context, final String keyword, final int page) {
		Ion.with(context)
			.load("https://services.example/api-getHPDSLabTestPreparation.do" + getKeywordUrl(keyword))
			.setBodyParameter("pageNumber", String.valueOf(page))
			.asString()
			.setCallback(new FutureCallback<String>() {
				            @Override
				            public void onCompleted(Exception e, String response) {
				            	if (e != null) {
				            		NetworkUtil.showErrorAlert(context, e);
				            	}

				            	// Stays null when no body arrived or the body fails to parse; a
				            	// failure inside saveHPServices keeps the data already parsed.
				            	CategorizedServiceData data = null;
				            	try {
					                data = gson.fromJson(response, CategorizedServiceData.class);

					                // Only the unfiltered list is cached
					                if (data != null && e == null && TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(response)) {
										// An empty data list is not stored.
										if (!data.data.isEmpty())
					                		SessionStore.saveHPServices(context, response);
					                }
				            	} catch (Exception e2) {
					                LogUtil.e("Error raised. ", e2);
				            	}

				            	EventBus.getDefault().post(new GetServices(data));
				            }
				        });
	}

	private String getKeywordUrl(String keyword) {
		// A null or empty keyword adds nothing; "blood sugar" becomes
		// ?searchKeyword=blood%20sugar.
		if (TextUtils.isEmpty(keyword)) {
			return "";
		} else {
			return "?searchKeyword=" + Uri.encode(keyword);
		}
	}
}
