/*
 * One test result line with the same fields as LabDetailedResults but without cumulative slots.
 * login posts a pid and lab number to the latest-results endpoint under getBaseUrl.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class LatestResult extends BaseModel {

	public String testGroup;
	public String testName;
	public String testCode;
	public String result;
	public String resultUnit;
	public String conventionalResult;
	public String conventionalUnit;
	public String resultRange;
	public String conventionalRange;
	public String hiloFlag;
	public String siFactor;

	public LatestResult() {
		
	}

	public void login(final Context context, String pid, String labNo) {
		String url = getBaseUrl(context) + "/mobile-getLatestResults.do";
		Ion.with(context).load(url)
		.setBodyParameter("pid", pid)
		.setBodyParameter("labno", labNo)
		.asString()
		.setCallback(new FutureCallback<String>() {
				            @Override
				            public void onCompleted(Exception e, String response) {
				        		// The reply is parsed into a local only; no event is posted and
				        		// nothing is kept.
				        		LatestResultsData data = gson.fromJson(response, LatestResultsData.class);
					            }
					        });		

	}
}
