/*
 * One test result line of a lab record. getLatestResult posts a record's detailed results for a
 * pid and lab number as GetDetailedLabResults on the default EventBus. Cumulative.getCumulative
 * reuses these objects and replaces cumulatives with one slot per record.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.telrenor.hiprecision.model.events.GetDetailedLabResults;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LabDetailedResults extends BaseModel {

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

    public String itemType;
    public String itemParent;
	
	public ArrayList<Cumulative> cumulatives;

	/**
	 * Gson calls this constructor, so cumulatives is an empty list, not null, when a reply omits
	 * it.
	 */
	public LabDetailedResults() {
        cumulatives = new ArrayList<>();
 	}

	public void getLatestResult(final Context context, String pid, String labNo) {
		String url = getBaseUrl(context) + "/mobile-getResultData.do";
		Ion.with(context).load(url)
		.setBodyParameter("pid", pid)
		.setBodyParameter("labno", labNo)
		.asString()
		.setCallback(new FutureCallback<String>() {
				            @Override
				            public void onCompleted(Exception e, String response) {
	                        // The alert does not stop parsing; data is null when no body arrived,
	                        // and a body that is not JSON shows its own alert.
	                        if (e != null) {
				                NetworkUtil.showErrorAlert(context, e);
				            }
	                        
	                        LabDetailedResultsData data = null;
	                        try {
			                	data = gson.fromJson(response, LabDetailedResultsData.class);
	                        } catch (Exception e1) {
	                            NetworkUtil.showErrorAlert(context, e1);
	                        }
				        		EventBus.getDefault().post(new GetDetailedLabResults(data));
				            }
				        });		

	}
}
