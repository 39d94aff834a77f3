/*
 * Detail screen for one branch, which arrives as a JSON string in an intent extra and is decoded
 * with Gson. onCreate finds the views, then decodes the branch, then fills the views; the order
 * matters because initDetails reads both. Each field is filled in its own try block, so a null or
 * short part of the branch leaves only that view unset and logs the error. The map row opens a
 * geo: URI in an external map app, and the custom back row finishes the activity since the action
 * bar is hidden.
 */
package com.telrenor.hiprecision.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.Branch;
import com.telrenor.hiprecision.utils.LogUtil;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

public class BranchViewActivity extends ActionBarActivity {

    private static String EXTRA_BRANCH = "extra_branch";
    
    private Branch _branch;
    private ImageView _branchImage;
    private LinearLayout _viewMapLayout;
    private TextView _branchNameText;
    private TextView _branchAddressText;
    private TextView _branchContactsText;
    private TextView _branchOfficeHoursText;
    private TextView _branchServicesOfferedText;
    private RelativeLayout _backLayout;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.layout_branch);
        initViews();
        // If the extra is missing, Gson returns null, and every block in initDetails then hits a
        // NullPointerException that is caught and logged.
        initIntent();
        initDetails();
        
        _backLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    
    public void initDetails() {
        
        try {
            // Only the first image is shown. The stored value gets the https scheme prepended, so
            // it must start at the host, and Ion loads it into the view in the background.
            if (_branch.imagesUrl != null && _branch.imagesUrl.length != 0) { 
                if(!TextUtils.isEmpty(_branch.imagesUrl[0])) {
                    String url = "https://" + _branch.imagesUrl[0];
                    Ion.with(this).load(url).intoImageView(_branchImage);
                }
            }
        } catch (Exception e) {
            LogUtil.e("Error raised. ", e);
        }
        
        try {
            // A null name throws and is caught, leaving the view unset; an empty name shows the
            // placeholder text instead.
            if (!_branch.name.equals("")) {
                _branchNameText.setText(_branch.name);
            } else {
                _branchNameText.setText("Branch name not allowed");
        }
        } catch (Exception e) {
            LogUtil.e("Error raised. ", e);
        }
        
        try {
            _branchAddressText.setText(_branch.address);
        } catch (Exception e) {
            LogUtil.e("Error raised. ", e);
        }
        
        try {
            // Only the first office-hours entry is shown; a null or empty array throws and is
            // caught.
            _branchOfficeHoursText.setText(_branch.officeHours[0]);
        } catch (Exception e) {
            LogUtil.e("Error raised. ", e);
        }
        try {
            _branchServicesOfferedText.setText(_branch.servicesOffered);
        } catch (Exception e) {
            LogUtil.e("Error raised. ", e);
        }
        try {
            // Every number is preceded by a space and separated by " /", with one extra " /"
            // between the two lists: cellphone [A, B] and telephone [C] give " A / B / C". A null
            // contacts object throws and is caught, leaving the view unset.
            String text = "";
            if (_branch.contacts.cellphone != null) {
                int size = _branch.contacts.cellphone.length;
                for (int i = 0; i < size; i++) {
                    text += " " + _branch.contacts.cellphone[i];
                    if (i != size - 1) {
                        text += " /";
                    }
                }
            }
            
            if (_branch.contacts.telephone != null) {
                if (_branch.contacts.cellphone != null) {
                    text += " /";
                }
                int size = _branch.contacts.telephone.length;
                for (int i = 0; i < size; i++) {
                    text += " " + _branch.contacts.telephone[i];
                    if (i != size - 1) {
                        text += " /";
                    }
                }
            }
            _branchContactsText.setText(text);
        } catch (Exception e) {
            LogUtil.e("Error raised. ", e);
        }
        try {
            // The listener body runs later on click, outside this try, and checks the location
            // again on every tap.
            _viewMapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_branch.location != null
                            && !TextUtils.isEmpty(_branch.location.latitude)
                            && !TextUtils
                                    .isEmpty(_branch.location.longitude)) {

                        // Latitude and longitude serve both as the map centre and as the query,
                        // with the branch name in parentheses as its label: latitude 1.5,
                        // longitude 2.5 and name X give geo:1.5,2.5?q=1.5,2.5(X).
                        String uri = "geo:" + _branch.location.latitude + ","
                                + _branch.location.longitude + "?q="
                                + _branch.location.latitude + ","
                                + _branch.location.longitude + "(" + _branch.name
                                + ")";

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        // Suppresses the transition animation when the map app opens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        Toast.makeText(BranchViewActivity.this,
                                "No location availabe", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e("Error raised. ", e);
        }
    }
    
    /**
     * Gson maps the JSON fields of the extra stored under EXTRA_BRANCH onto a new Branch.
     */
    public void initIntent() {
        Gson gson = new Gson();
        _branch = gson.fromJson(getIntent().getStringExtra(EXTRA_BRANCH), Branch.class);
    }
    
    /**
     * Looks the views up in layout_branch, so it has to run after setContentView.
     */
    public void initViews() {
        _branchImage = (ImageView) findViewById(R.id.image_branch);
        _viewMapLayout = (LinearLayout) findViewById(R.id.layout_view_map);
        
        _branchNameText = (TextView) findViewById(R.id.text_branch_name);
        _branchAddressText = (TextView) findViewById(R.id.text_branch_address);
        _branchContactsText = (TextView) findViewById(R.id.text_branch_contacts);
        _branchOfficeHoursText = (TextView) findViewById(R.id.text_branch_office_hours);
        _branchServicesOfferedText = (TextView) findViewById(R.id.text_branch_services);
        
        _backLayout = (RelativeLayout) findViewById(R.id.layout_back);
    }
}
