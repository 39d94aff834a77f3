/*
 * Base activity for an older right sliding panel with links to the doctors directory and settings,
 * plus a notification list. The list view is bound through NotificationsAdapter to _notifications,
 * the list created in onCreate. onCreate must create that list, find the views, set up the adapter
 * and then the listeners, in that order, since each step uses what the one before made.
 */
package com.telrenor.hiprecision.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.adapters.NotificationsAdapter;

import java.util.ArrayList;

public class RightSlidingBaseActivity extends BaseActivity {
	private LinearLayout _doctorsLayout, _settingsLayout;
	private TextView _nothingToDisplayText;
	private ListView _notificationList;
	private ProgressBar _notificationsLoader;
	
	private ArrayList<String> _notifications;
	private NotificationsAdapter _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Created before setupAdapter, which passes this same list object to the adapter.
		_notifications = new ArrayList<String>();
		
		initializeViews();
		setupAdapter();
		setupListeners();
	}
	
	private void initializeViews() {
		_doctorsLayout = (LinearLayout) findViewById(R.id.layout_doctor_directory);
		_settingsLayout = (LinearLayout) findViewById(R.id.layout_settings);
		
		_nothingToDisplayText = (TextView) findViewById(R.id.text_nothing);
		
		_notificationList = (ListView) findViewById(R.id.list_notification);
		_notificationsLoader = (ProgressBar) findViewById(R.id.loader_notifications);
	}
	
	private void setupAdapter() {
		_adapter = new NotificationsAdapter(RightSlidingBaseActivity.this, R.layout.list_notification, _notifications);
		_notificationList.setAdapter(_adapter);
		_adapter.notifyDataSetChanged();
	}
	
	private void setupListeners() {
		_doctorsLayout.setOnClickListener(onClick);
		_settingsLayout.setOnClickListener(onClick);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.layout_doctor_directory:
				// Only the directory link toggles the sliding menu before leaving; settings opens
				// with the panel left as it is.
				_slidingMenu.toggle();
				startActivity(new Intent(RightSlidingBaseActivity.this, DoctorsActivity.class));
				break;
				
			case R.id.layout_settings:
				startActivity(new Intent(RightSlidingBaseActivity.this, SettingsActivity.class));
				break;
			}
		}
	};
}
