/*
 * Home screen with four image buttons; each tap posts a HomeMenuSelected event that carries a menu
 * type, and whichever subscriber handles it decides which screen to show. initializeViews finds
 * the buttons, and it must run before setupListeners attaches the one shared listener to them.
 */
package com.telrenor.hiprecision.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.model.events.HomeMenuSelected;

import de.greenrobot.event.EventBus;

public class HomeMenuFragment extends Fragment {
	private ImageButton _onlineResultsButton;
	private ImageButton _infoLabTestButton;
	private ImageButton _branchesButton;
	private ImageButton _watchHealthButton;
	
	/**
	 * The menu type is chosen by view id: online results gives HISTORY, lab test info gives
	 * SERVICE, branches gives BRANCHES, and health watch gives HEALTHWATCH. Any other id posts
	 * nothing.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_online_results:
				EventBus.getDefault().post(new HomeMenuSelected(Constants.MenuType.HISTORY));
				break;
			case R.id.button_lab_test_info:			
				EventBus.getDefault().post(new HomeMenuSelected(Constants.MenuType.SERVICE));
				break;
			case R.id.button_branches:
				EventBus.getDefault().post(new HomeMenuSelected(Constants.MenuType.BRANCHES));
				break;
			case R.id.button_health_watch:
				EventBus.getDefault().post(new HomeMenuSelected(Constants.MenuType.HEALTHWATCH));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_menu, container, false);
		
		initializeViews(v);
		setupListeners();
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initializeViews(View view) {
		_onlineResultsButton = (ImageButton) view.findViewById(R.id.button_online_results);
		_infoLabTestButton = (ImageButton) view.findViewById(R.id.button_lab_test_info);
		_branchesButton = (ImageButton) view.findViewById(R.id.button_branches);
		_watchHealthButton = (ImageButton) view.findViewById(R.id.button_health_watch);
	}
	
	/**
	 * This needs initializeViews to have run first, or the button fields are still null.
	 */
	public void setupListeners() {
		_onlineResultsButton.setOnClickListener(onClick);
		_infoLabTestButton.setOnClickListener(onClick);
		_branchesButton.setOnClickListener(onClick);
		_watchHealthButton.setOnClickListener(onClick);
	}
}
