/*
 * Fetches the branch list from a fixed address rather than from getBaseUrl, and parses it with
 * Jackson so that the Jackson annotations on Branch, Contacts and Location apply. The parsed
 * BranchesData is posted on the default EventBus as GetBranches. Unknown JSON keys are skipped on
 * each of these classes.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telrenor.hiprecision.model.events.GetBranches;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.NetUtils;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Branch extends BaseModel {

	public String name;
	public Contacts contacts;
	public Location location;
	public String servicesOffered;
	public String[] officeHours;
	public long id;
	public String address;
	public String[] imagesUrl;
	public String subtitle;

	public Branch() {

	}

	public void getBranches(final Context context) {
		NetUtils.setIonDefault(context);
		Ion.with(context)
		.load("https://www.clinic.example/api-getHPDCategories.do?categoryId=276")
		.asString()
		.setCallback(new FutureCallback<String>() {
				            @Override
				            public void onCompleted(Exception e, String response) {
				            	// A failed request is logged and shown, but parsing still runs,
				            	// and if parsing fails the empty BranchesData below is what gets
				            	// posted.
				            	if (e != null) {
				            		LogUtil.e("AAA " + e.getMessage());
									NetworkUtil.showErrorAlert(context, e);
				            	}

		                	ObjectMapper objectMapper = new ObjectMapper();
		                	// An empty string where an object is expected, such as contacts or
		                	// location, becomes null instead of failing the whole parse.
		                	objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
		                	BranchesData branchesData = new BranchesData();

		                	try {
								branchesData = objectMapper.readValue(response, BranchesData.class);
		                	} catch (Exception e2) {
				                LogUtil.e("Error raised. ", e2);
		                	}

			        		EventBus.getDefault().post(new GetBranches(branchesData));
				            }
				        });
	}
}
