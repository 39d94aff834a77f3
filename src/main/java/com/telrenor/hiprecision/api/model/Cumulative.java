/*
 * Builds a per-test history across several lab records for one pid. getCumulative requests the
 * records under getBaseUrl and parses them with Gson into CumulativeData, then in three passes
 * collects each distinct test name, gives it one Cumulative slot per record in record order, fills
 * each slot with that record's result, and groups the tests by testGroup. The resulting TestGroup
 * list, or null on failure, is posted on the default EventBus. Cumulative is also the record shape
 * itself, with labNo, transactionDate and results, and inside a slot it carries a single
 * labResult.
 */
package com.telrenor.hiprecision.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.telrenor.hiprecision.model.events.GetCumulativeResults;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Cumulative extends BaseModel {

    public String transactionDate;
    public String labNo;
    /**
     * Filled by Gson from the record's results key and not initialised here, so it stays null when
     * the key is absent and the build then ends in the catch.
     */
    public ArrayList<LabDetailedResults> results;
    /**
     * Set only on slot objects: the result of one test in the record at the slot's index, or null
     * when that record lacks the test.
     */
    public LabDetailedResults labResult;

    public Cumulative() {

    }

	/**
	 * Lab numbers go out as repeated labnos query parameters, and empty entries are dropped. The
	 * test groups are posted as GetCumulativeResults on every completion.
	 */
	public void getCumulative(final Context context, String pid, String[] labNo) {
	    String baseUrl = getBaseUrl(context);
        // pid and each lab number go into the query as given, without URL encoding; getLabnos
        // supplies the leading & of each labnos pair.
        String url = baseUrl + "/mobile-getCumulativeResults.do?pid=" + pid + getLabnos(labNo);
		Ion.with(context).load(url)
		.asString()
		.setCallback(new FutureCallback<String>() {
				            @Override
				            public void onCompleted(Exception e, String response) {
	                        if (e != null) {
				                NetworkUtil.showErrorAlert(context, e);
				            }
	                        ArrayList<TestGroup> testGroups = null;
	                        try {
	                            CumulativeData data = gson.fromJson(response, CumulativeData.class);
	                            // An empty data list yields an empty, non-null testGroups list,
	                            // unlike a missing reply, which leaves it null.
	                            if (data != null) {
	                                ArrayList<LabDetailedResults> dataResults = new ArrayList<LabDetailedResults>();
	                                testGroups = new ArrayList<TestGroup>();

	                                if (!data.data.isEmpty()) {
	                                    int i, j;
	                                    int y, x;
	                                    int count = data.data.size();
	                                    // Collect each distinct test with one cumulative slot per lab record
	                                    for (i = 0; i < count; i++) {
	                                        // A record with no results adds no tests but still
	                                        // gets a slot in every test's list.
	                                        if (!data.data.get(i).results.isEmpty()) {
	                                            int countA = data.data.get(i).results.size();
	                                            for (j = 0; j < countA; j++) {
	                                                boolean isExist = false;
	                                                int countB = dataResults.size();
	                                                for (x = 0; x < countB; x++) {
	                                                    // Test names match case-insensitively, so "Hb" and
	                                                    // "HB" count as one test, and the first one seen
	                                                    // keeps its fields.
	                                                    if (dataResults.get(x).testName.equalsIgnoreCase(data.data.get(i).results.get(j).testName)) {
	                                                        isExist = true;
	                                                        break;
	                                                    }
	                                                }

	                                                if (!isExist) {
	                                                    // The parsed result object itself is reused, not
	                                                    // copied, and its cumulatives list is replaced by
	                                                    // the new slots.
	                                                    LabDetailedResults tempData = data.data.get(i).results.get(j);
	                                                    ArrayList<Cumulative> cumulativeResults = new ArrayList<Cumulative>();
	                                                    // One slot per record in data order, so slot y
	                                                    // belongs to record y, and the fill pass relies on
	                                                    // this to index slots by i. Example: records A with
	                                                    // Hb and WBC and B with hb and PLT give Hb, WBC and
	                                                    // PLT, each with slots [A, B].
	                                                    for (y = 0; y < count; y++) {
	                                                        Cumulative cumulativeItem = new Cumulative();
	                                                        cumulativeItem.labNo = data.data.get(y).labNo;
	                                                        cumulativeItem.transactionDate = data.data.get(y).transactionDate;
	                                                        cumulativeResults.add(cumulativeItem);
	                                                    }
	                                                    tempData.cumulatives = cumulativeResults;
	                                                    dataResults.add(tempData);
	                                                }
	                                            }
	                                        }
	                                    }

	                                    // Fill each slot with the matching result of that lab record
	                                    for (i = 0; i < count; i++) {
	                                        int countA = data.data.get(i).results.size();
	                                        for (j = 0; j < countA; j++) {
	                                            int countB = dataResults.size();
	                                            for (x = 0; x < countB; x++) {
	                                                if (dataResults.get(x).testName.equalsIgnoreCase(data.data.get(i).results.get(j).testName)) {
	                                                    LabDetailedResults tempResult = dataResults.get(x);
	                                                    ArrayList<Cumulative> cumulativeResults = tempResult.cumulatives;
	                                                    // Slot i is the current record's slot. In the
	                                                    // example Hb gets A's Hb and B's hb, while WBC's B
	                                                    // slot and PLT's A slot keep a null labResult. If a
	                                                    // record lists the same test twice, the later entry
	                                                    // wins.
	                                                    Cumulative cumulativeItem = cumulativeResults.get(i);
	                                                    cumulativeItem.labResult = data.data.get(i).results.get(j);
	                                                    cumulativeResults.set(i, cumulativeItem);
	                                                    tempResult.cumulatives = cumulativeResults;
	                                                    dataResults.set(x, tempResult);
	                                                }
	                                            }
	                                        }
	                                    }

	                                    // Group the tests by their test group
	                                    count = dataResults.size();
	                                    for (i = 0; i < count; i++) {
	                                        int countA = testGroups.size();
	                                        boolean isExist = false;
	                                        for (j = 0; j < countA; j++) {
	                                            // Groups match by exact, case-sensitive testGroup
	                                            // text and keep the order in which they are first
	                                            // met; within a group the tests keep their
	                                            // first-seen order, so the example lists Hb, WBC,
	                                            // PLT when all three share one group.
	                                            if (testGroups.get(j).testGroup.equals(dataResults.get(i).testGroup)) {
	                                                TestGroup currentTestGroup = testGroups.get(j);
	                                                currentTestGroup.results.add(dataResults.get(i));
	                                                testGroups.set(j, currentTestGroup);
	                                                isExist = true;
	                                                break;
	                                            }
	                                        }

	                                        if (!isExist) {
	                                            TestGroup newGroup = new TestGroup();
	                                            newGroup.testGroup = dataResults.get(i).testGroup;
	                                            newGroup.results.add(dataResults.get(i));
	                                            testGroups.add(newGroup);
	                                        }
	                                    }

	                                }
	                            }
	                        } catch (Exception e1) {
	                            // Any exception in the build, such as a null results list or test
	                            // name, drops all partial groups and shows an alert.
	                            testGroups = null;
	                            NetworkUtil.showErrorAlert(context, e1);
	                        }
	                        // testGroups is null when the request or its reply failed.
	                        EventBus.getDefault().post(new GetCumulativeResults(testGroups));
				            }
				        });
	}

    /**
     * Joins the lab numbers as &labnos= pairs, skipping null or empty entries, so {"12", "", "34"}
     * gives &labnos=12&labnos=34. A null array throws before any request is sent. The joined
     * string is written to the error log.
     */
    private String getLabnos(String[] labNos) {
        String concatLabnos = "";
        int count = labNos.length;
        for (int i = 0; i < count; i++) {
            if (!TextUtils.isEmpty(labNos[i]))
                concatLabnos += "&labnos=" + labNos[i];
        }
        LogUtil.e("AAA " + concatLabnos);
        return concatLabnos;
    }
}
