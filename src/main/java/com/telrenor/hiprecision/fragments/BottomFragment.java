/*
 * Builds a bottom navigation bar of four clickable areas and keeps the highlighted one in step
 * with the current section. onCreateView caches every view, attaches one shared click listener and
 * then simulates a click for the tab named by MainActivity.menuSelected. The listener compares the
 * clicked area with menuType, so clicking the tab already shown does nothing. Otherwise it records
 * the new menuType, restyles every tab through arrangeLayout and posts TabPageSelected on the
 * default EventBus. The results area needs a user in Shared; without one it finishes the host
 * activity and posts LoginNavigationEvent instead.
 */
package com.telrenor.hiprecision.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrenor.hiprecision.Constants;
import com.telrenor.hiprecision.Constants.MenuType;
import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.activities.MainActivity;
import com.telrenor.hiprecision.model.events.LoginNavigationEvent;
import com.telrenor.hiprecision.model.events.TabPageSelected;

import de.greenrobot.event.EventBus;

public class BottomFragment extends Fragment 
{
	////////////////////////////////////////////
	//Variables
	public MenuType menuType;
	
	/**
	 * The four clickable areas, one per tab; they receive the click listener and are the targets
	 * of performClick in initialSelectedTab.
	 */
	private RelativeLayout _newTestLayout;
	private RelativeLayout _serviceLayout;
	private RelativeLayout _branchesLayout;
	private RelativeLayout _healthWatchLayout;
	
	/**
	 * Inner tab layouts whose top padding marks selection: 0 when unselected, 4 pixels when
	 * selected.
	 */
	private LinearLayout _onlineResultsTabLayout;
	private LinearLayout _labResultsTabLayout;
	private LinearLayout _branchesTabLayout;
	private LinearLayout _healthWatchTabLayout;
	
	/**
	 * Indicator views shown only under the selected tab and hidden (GONE) for all others.
	 */
	private View _onlineResultsSelectedTabView;
	private View _labResultsSelectedTabView;
	private View _branchesSelectedTabView;
	private View _healthWatchSelectedTabView;
	
	////////////////////////////////////////////
	//Basic life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// attachToRoot is false because the fragment framework adds the returned view to the
    	// container itself.
    	View view = inflater.inflate(R.layout.fragment_bottom_navigation, container, false);
    	
    	////////////////////////////////////////////
    	//Initialize views
    	_newTestLayout = (RelativeLayout) view.findViewById(R.id.layout_new_test);
    	_serviceLayout = (RelativeLayout) view.findViewById(R.id.layout_service);
    	_branchesLayout = (RelativeLayout) view.findViewById(R.id.layout_branches);
    	_healthWatchLayout = (RelativeLayout) view.findViewById(R.id.layout_healthwatch);
    	_onlineResultsTabLayout = (LinearLayout) view.findViewById(R.id.layout_online_results_tab);
		_labResultsTabLayout = (LinearLayout) view.findViewById(R.id.layout_lab_results_tab);
		_branchesTabLayout = (LinearLayout) view.findViewById(R.id.layout_branches_tab);
		_healthWatchTabLayout = (LinearLayout) view.findViewById(R.id.layout_health_watch_tab);
		_onlineResultsSelectedTabView = view.findViewById(R.id.view_selected_tab_online_results);
		_labResultsSelectedTabView = view.findViewById(R.id.view_selected_tab_lab_results);
		_branchesSelectedTabView = view.findViewById(R.id.view_selected_tab_branches);
		_healthWatchSelectedTabView = view.findViewById(R.id.view_selected_tab_health_watch);
		
		//Setup listeners
		setupListeners();
		
		// Must run after setupListeners, since performClick only reaches the handler once a
		// listener is attached. On a new instance menuType is still null, so the first click
		// always passes the guard.
		initialSelectedTab(MainActivity.menuSelected);
		
		return view;
    }
    ////////////////////////////////////////////
    
    ////////////////////////////////////////////
    //Tab selection methods
    
    /**
     * Initial selected tab when click on the link
     * */
    public void initialSelectedTab(int type)
    {
    	// Maps the MENUTYPE_* constants to their areas; any other value clicks nothing, so no tab
    	// is highlighted and no event is posted.
    	switch (type) 
    	{
			case Constants.MENUTYPE_ONLINE_RESULTS:
				// If there is no user, this simulated click finishes the activity and posts
				// LoginNavigationEvent instead of selecting the tab.
				_newTestLayout.performClick();
				break;
			case Constants.MENUTYPE_INFO_LAB_TEST:
				_serviceLayout.performClick();
				break;
			case Constants.MENUTYPE_BRANCHES:
				_branchesLayout.performClick();
				break;
			case Constants.MENUTYPE_HEALTH_WATCH:
				_healthWatchLayout.performClick();
				break;

			default:
				break;
		}
    }
    
    /**
	 * Set all tabs as unselected, then mark the selected one
	 */
	public void arrangeLayout(int selected) 
	{
		//Set layout navigation as unselect color
		_newTestLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_unselect));
		_serviceLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_unselect));
		_branchesLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_unselect));
		_healthWatchLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_unselect));
				
		//Hide selected tab indicators
		_onlineResultsSelectedTabView.setVisibility(View.GONE);
		_labResultsSelectedTabView.setVisibility(View.GONE);
		_branchesSelectedTabView.setVisibility(View.GONE);
		_healthWatchSelectedTabView.setVisibility(View.GONE);
		
		// Every tab is reset to unselected colour, hidden indicator and zero padding before one is
		// highlighted, so at most one tab ever looks selected.
		_onlineResultsTabLayout.setPadding(0, 0, 0, 0);
		_labResultsTabLayout.setPadding(0, 0, 0, 0);
		_branchesTabLayout.setPadding(0, 0, 0, 0);
		_healthWatchTabLayout.setPadding(0, 0, 0, 0);
		
		// An unknown value leaves all four tabs in the unselected state set above.
		switch (selected) 
		{
			case Constants.ONLINE_RESULTS_TAB:
				_onlineResultsTabLayout.setPadding(0, 4, 0, 0);
				_onlineResultsSelectedTabView.setVisibility(View.VISIBLE);
				_newTestLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_select_online_results));
				break;

			case Constants.LAB_TEST_INFO_TAB:
				_labResultsTabLayout.setPadding(0, 4, 0, 0);
				_labResultsSelectedTabView.setVisibility(View.VISIBLE);
				_serviceLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_select_lab_results));
				break;

			case Constants.BRANCHES_TAB:
				_branchesTabLayout.setPadding(0, 4, 0, 0);
				_branchesSelectedTabView.setVisibility(View.VISIBLE);
				_branchesLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_select_branches));
				break;
				
			case Constants.HEALTH_WATCH_TAB:
				_healthWatchTabLayout.setPadding(0, 4, 0, 0);
				_healthWatchSelectedTabView.setVisibility(View.VISIBLE);
				_healthWatchLayout.setBackgroundColor(getResources().getColor(R.color.tabhost_select_health_watch));
			default:
				break;
		}
	}
    /////////////////////////////////////////////
	
	////////////////////////////////////////////
	//Set Listeners
	/************************************************
	 *Set event onClick for this Fragment.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Dispatches on the view id, because one listener instance serves all four areas
			// registered in setupListeners.
			switch (v.getId()) 
			{
				case R.id.layout_branches:
					// The guard stops a repeated click on the current tab from restyling the bar
					// again or reposting TabPageSelected.
					if(menuType != MenuType.BRANCHES)
					{
						menuType = MenuType.BRANCHES;
						arrangeLayout(Constants.BRANCHES_TAB);//Set layout nav and tab selected as selected
						EventBus.getDefault().post(new TabPageSelected(MenuType.BRANCHES));
					}
					break;
				
				case R.id.layout_healthwatch:
					if(menuType != MenuType.HEALTHWATCH)
					{
						menuType = MenuType.HEALTHWATCH;
						arrangeLayout(Constants.HEALTH_WATCH_TAB);//Set layout nav and tab selected as selected
						EventBus.getDefault().post(new TabPageSelected(MenuType.HEALTHWATCH));
					}
					break;
					
				case R.id.layout_new_test:
					if(menuType != MenuType.HISTORY)
					{
						// menuType is changed only when a user exists, so after a refused click
						// the next click on this area is checked again.
						if(Shared.user != null)
						{
							menuType = MenuType.HISTORY;
							arrangeLayout(Constants.ONLINE_RESULTS_TAB);//Set layout nav and tab selected as selected
							EventBus.getDefault().post(new TabPageSelected(MenuType.HISTORY));
						}
						else
						{
							// The host activity is finished first, and then LoginNavigationEvent
							// is posted for whichever subscriber handles login.
							getActivity().finish();
							EventBus.getDefault().post(new LoginNavigationEvent());
						}
					}
					break;
					
				case R.id.layout_service:
					if(menuType != MenuType.SERVICE)
					{
						menuType = MenuType.SERVICE;
						arrangeLayout(Constants.LAB_TEST_INFO_TAB);//Set layout nav and tab selected as selected
						EventBus.getDefault().post(new TabPageSelected(MenuType.SERVICE));
					}
					break;

				default:
					break;
			}
		}
	};
	
	/***************************************************
	 * Set all event handler for this fragment.
	 */
	private void setupListeners() 
	{
		// All four areas share the same listener, which tells them apart by view id.
		_newTestLayout.setOnClickListener(onClick);
		_serviceLayout.setOnClickListener(onClick);
		_branchesLayout.setOnClickListener(onClick);
		_healthWatchLayout.setOnClickListener(onClick);
	}
	
	///////////////////////////////////////////
}
