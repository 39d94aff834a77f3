/*
 * Pivots a list of lab visits, each holding its own test results, into a table with one row per
 * distinct test and one column per visit, grouped by test group. The caller fills the static
 * labResults before starting the activity, and onCreate reads it once through initData. initData
 * builds the rows in three passes and hands the grouped list to TableFixHeaderAdapter for the
 * TableFixHeaders view. The back layout closes the screen.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.adapters.TableFixHeaderAdapter;
import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.api.model.LabDetailedResults;
import com.telrenor.hiprecision.api.model.TestGroup;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;

public class CumulativeActivity extends SecuredMainActivity {
    /**
     * Input for initData, set by whoever starts this activity. Null leaves the table empty, and
     * the order of this list fixes the column order of every row.
     */
    public static ArrayList<Cumulative> labResults;

    private RelativeLayout _backLayout;

    private TableFixHeaderAdapter _adapter;
    private TableFixHeaders _viewTable;

    private ArrayList<TestGroup> _results = new ArrayList<TestGroup>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_cumulative);

        initializeViews();
        setupListeners();

        initData();
    }

    private void initializeViews() {
        _viewTable = (TableFixHeaders) findViewById(R.id.table_view);

        _backLayout = (RelativeLayout) findViewById(R.id.layout_back);
    }

    private void setupListeners() {
        _backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pass one keeps the first result seen for each test name, compared ignoring case. Pass two
     * fills each row's per-visit slots, and pass three buckets rows by testGroup. Example: visit
     * L1 with tests A and B, and visit L2 with tests B and C, give rows A, B and C with two slots
     * each. B gets results in both slots, A only in slot 0 and C only in slot 1.
     */
    private void initData() {
        if (labResults != null) {
            ArrayList<LabDetailedResults> dataResults = new ArrayList<LabDetailedResults>();
            ArrayList<TestGroup> testGroups = new ArrayList<TestGroup>();

            if (!labResults.isEmpty()) {
                // Kept for pass two, where a visit's index in labResults is also its slot index in
                // every row's cumulatives list.
                int size = labResults.size();
                for (Cumulative cumulative: labResults) {
                    if (!cumulative.results.isEmpty()) {
                        for (LabDetailedResults labDetailedResult: cumulative.results) {
                            boolean isExist = false;
                            for (LabDetailedResults results: dataResults) {
                                if (results.testName.equalsIgnoreCase(labDetailedResult.testName)) {
                                    isExist = true;
                                    break;
                                }
                            }

                            if (!isExist) {
                                // Not a copy: the first matching result object itself becomes the
                                // row and gets the cumulatives list attached.
                                LabDetailedResults tempData = labDetailedResult;
                                ArrayList<Cumulative> cumulatives = new ArrayList<Cumulative>();

                                // One placeholder per visit, carrying only labNo and
                                // transactionDate, so every row has exactly size slots in visit
                                // order. A slot whose visit lacks this test never gets its
                                // labResult assigned.
                                for (Cumulative tmpCumulativeData: labResults) {
                                    Cumulative tmpCumulative = new Cumulative();
                                    tmpCumulative.labNo = tmpCumulativeData.labNo;
                                    tmpCumulative.transactionDate = tmpCumulativeData.transactionDate;
                                    cumulatives.add(tmpCumulative);
                                }

                                tempData.cumulatives = cumulatives;

                                dataResults.add(tempData);
                            }
                        }
                    }
                }

                int x;
                for (x = 0; x < size; x++) {
                    int sizeResults = labResults.get(x).results.size();
                    for (int y = 0; y < sizeResults; y++) {
                        int sizeData = dataResults.size();
                        // Pass one made test names unique, so at most one row matches here. If a
                        // visit lists one test twice, the later result overwrites that visit's
                        // slot.
                        for (int i = 0; i < sizeData; i++) {
                            if (dataResults.get(i).testName.equalsIgnoreCase(labResults.get(x).results.get(y).testName)) {
                                LabDetailedResults tempResult = dataResults.get(i);
                                ArrayList<Cumulative> cumulatives = tempResult.cumulatives;
                                Cumulative cumulative = cumulatives.get(x);
                                cumulative.labResult = labResults.get(x).results.get(y);
                                cumulatives.set(x, cumulative);
                                tempResult.cumulatives = cumulatives;

                                dataResults.set(i, tempResult);
                            }
                        }
                    }
                }

                int sizeDataResults = dataResults.size();
                // Groups keep first-seen order and are matched with case-sensitive equals, unlike
                // the case-insensitive test-name matching above.
                for (x = 0; x < sizeDataResults; x++) {
                    int sizeTestGroups = testGroups.size();
                    boolean isExist = false;
                    for (int y = 0; y < sizeTestGroups; y++) {
                        if (testGroups.get(y).testGroup.equals(dataResults.get(x).testGroup)) {
                            TestGroup testGroup = testGroups.get(y);
                            testGroup.results.add(dataResults.get(x));
                            testGroups.set(y, testGroup);

                            isExist = true;

                            break;
                        }
                    }

                    if (!isExist) {
                        TestGroup testGroup = new TestGroup();
                        testGroup.testGroup = dataResults.get(x).testGroup;
                        testGroup.results.add(dataResults.get(x));
                        testGroups.add(testGroup);
                    }

                }
            }

            _results.addAll(testGroups);
            // With no rows the adapter is never set, so the table stays empty.
            if (!_results.isEmpty()) {
                _adapter = new TableFixHeaderAdapter(CumulativeActivity.this, _results);
                _viewTable.setAdapter(_adapter);
            }
        }
    }
}
