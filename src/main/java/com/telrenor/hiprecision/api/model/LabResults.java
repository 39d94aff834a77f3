/*
 * Requests a page of a user's lab records for a date range under getBaseUrl, parses them into
 * CumulativeData, sorts them newest first and posts GetLabResults on the default EventBus. The
 * event also carries the class tag given to the constructor, the caller's appendData flag and the
 * reply's page count.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.telrenor.hiprecision.model.events.GetLabResults;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LabResults extends BaseModel {

	/**
	 * The tag is read back through getSourceClass when the reply arrives and can be compared with
	 * isSameSourceClass.
	 */
	public LabResults(Class<?> sourceClass) {
		setSourceClass(sourceClass);
	}

	/**
	 * All values, including the page number, go out as form text parameters exactly as given.
	 */
	public void getLabResults(final Context context, String username, String pid, String password, String dateFrom, String dateTo, String page, final boolean appendData) {
		String url = getBaseUrl(context) + "/mobile-getLatestResults.do";
		Ion.with(context).load(url)
		.setBodyParameter("username", username)
		.setBodyParameter("pid", pid)
		.setBodyParameter("password", password)
		.setBodyParameter("dateFrom", dateFrom)
		.setBodyParameter("pageNumber", page)
		.setBodyParameter("dateTo", dateTo)
		.asString()
		.setCallback(new FutureCallback<String>() {
				            @Override
				            public void onCompleted(Exception e, String response) {
				            	if (e != null) {
				            		NetworkUtil.showErrorAlert(context, e);
				            	}

				        	CumulativeData data = null;

				        	try {
			                	data = gson.fromJson(response, CumulativeData.class);

			                	if (data != null) {
			            	        // Lists of zero or one entry skip the sort.
			            	        if (!data.data.isEmpty()) {
			            	        	// Sort by transaction date, newest first
			            	        	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mmaa", Locale.US);
			            	        	int i, j;
				        	            int count = data.data.size();
			            	            long oldDateValue, newDateValue;
			            	            // Swap sort with two date parses per comparison. The
			            	            // pattern reads the server's English AM/PM markers on any
			            	            // device language, and hh with aa means 12-hour time with
			            	            // an AM/PM marker. An unparseable date stops the sort, and
			            	            // the partly sorted list is still posted.
			            	            for (i = 0; i < count - 1; i++) {
			            	            	// Each pass i moves the newest remaining record into
			            	            	// slot i; four records need 6 comparisons and so 12
			            	            	// parses.
			            	            	for (j = i + 1; j < count; j++) {
			            	            		oldDateValue = format.parse(data.data.get(i).transactionDate).getTime();
			            	            		newDateValue = format.parse(data.data.get(j).transactionDate).getTime();
			            	            		if (oldDateValue < newDateValue) {
			            	            			Cumulative tempItem = data.data.get(i);
			            	            			data.data.set(i, data.data.get(j));
			            	            			data.data.set(j, tempItem);
			            	            		}
			            	            	}
			            	            }
			            	        }
			                	}

				        	} catch (Exception e1) {
				        		// A Gson error also lands here and leaves data null.
				        		NetworkUtil.showErrorAlert(context, e1);
				        	}
			        		// The event is posted on every completion, even with null data.
			        		GetLabResults result = new GetLabResults(data, getSourceClass(), appendData);
			        		// With no reply or no totalPages key, the count is 0.
			        		result.totalPages = data != null ? data.totalPages : 0;
				        	EventBus.getDefault().post(result);
					            }
					        });		
	}
}
