/*
 * Base activity that fills a profile panel with the signed-in user's details. Views are looked up
 * only after super.onCreate returns, so they come from whatever layout the parent set. The panel
 * is loaded from Shared.user after restoring it. An UpdateUser event repeats the fill, so changed
 * details show without recreating the activity.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.model.events.UpdateUser;
import com.telrenor.hiprecision.utils.LogUtil;
import com.squareup.picasso.Picasso;

public class LeftSlidingBaseActivity extends RightSlidingBaseActivity {
    private ImageView _profileImage;
    private TextView _nameText, _customerNumberText, _phoneNumberText, _emailText, _addressText, _memberText;
    private RelativeLayout _editProfileLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeViews();
        setupListeners();
        setupUsers();
    }

    private void initializeViews() {
        _editProfileLayout = (RelativeLayout) findViewById(R.id.layout_edit_profile);

        _profileImage = (ImageView) findViewById(R.id.image_profile_photo);
        _nameText = (TextView) findViewById(R.id.text_username);
        _customerNumberText = (TextView) findViewById(R.id.text_customer_number);
        _phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
        _emailText = (TextView) findViewById(R.id.text_email);
        _addressText = (TextView) findViewById(R.id.text_address);
        _memberText = (TextView) findViewById(R.id.text_member);
    }

    private void setupListeners() {
        _editProfileLayout.setOnClickListener(onClick);
    }

    /**
     * If no user is restored, the views keep whatever they showed before.
     */
    private void setupUsers() {
        Shared.restoreUser(LeftSlidingBaseActivity.this);

        if (Shared.user != null) {
            // Each field has its own try, so a failure on one still lets the rest fill in;
            // failures are only logged.
            try { _nameText.setText(Shared.user.name); } catch (Exception e) { LogUtil.e("Error raised. ", e); };
            try { _customerNumberText.setText(Shared.user.pid); } catch (Exception e) { LogUtil.e("Error raised. ", e); };
            try { _phoneNumberText.setText(Shared.user.contactNo); } catch (Exception e) { LogUtil.e("Error raised. ", e); }
            try { _emailText.setText(Shared.user.email); } catch (Exception e) { LogUtil.e("Error raised. ", e); }
            try { _addressText.setText(Shared.user.address); } catch (Exception e) { LogUtil.e("Error raised. ", e); }
            try { _memberText.setText(Shared.user.dateRegistered); } catch (Exception e) { LogUtil.e("Error raised. ", e); }

            // The profile icon is shown as a placeholder while the image at imageUrl loads.
            Picasso.with(LeftSlidingBaseActivity.this).load(Shared.user.imageUrl).placeholder(R.drawable.icon_profile_header).into(_profileImage);
        }
    }

    public void onEventMainThread(UpdateUser result) {
        setupUsers();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };
}
