/*
 * Shows a searchable, pull-to-refresh list of branches. _branches backs the adapter, while
 * Shared.branches holds the full loaded set; searching filters the shared set into _branches
 * without changing it. The fragment is registered on EventBus from onCreate until onDestroy. A
 * first load (when the shared set is empty) or a pull-to-refresh calls loadFeed, and results are
 * handled when a GetBranches event arrives. On success that handler replaces both lists, and on
 * failure it shows the first error in a dialog. A LaunchBranchViewEvent opens BranchViewActivity
 * with the branch passed as JSON.
 */
package com.telrenor.hiprecision.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.activities.BranchViewActivity;
import com.telrenor.hiprecision.adapters.BranchesAdapter;
import com.telrenor.hiprecision.api.model.Branch;
import com.telrenor.hiprecision.api.model.LaunchBranchViewEvent;
import com.telrenor.hiprecision.model.events.GetBranches;
import com.telrenor.hiprecision.utils.KeyboardUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BranchesFragment extends Fragment 
{
	//////////////////////////////////////////////////////////////
	//Extra
	private static String EXTRA_BRANCH = "extra_branch";
	
	//////////////////////////////////////////////////////////////
	//Variables
	private ArrayList<Branch> _branches;
	
	/**
	 * Wraps _branches directly, so changes to that list followed by notifyDataSetChanged refresh
	 * the rows.
	 */
	private BranchesAdapter _branchesAdapter;
	
	private PullToRefreshListView _branchesList;
	
	private EditText _searchBranchesEdit;
	
	private Button _cancelBranchesButton;
	
	private ProgressBar _branchProgress;
	
	private TextView _nothingToDisplayText;
	
	//////////////////////////////////////////////////////////////
	//Basic methods
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Created in onCreate, before onCreateView hands this same list to the adapter; the list
		// is cleared and refilled but never replaced.
		_branches = new ArrayList<Branch>();
		
		//Register to eventBus
		EventBus.getDefault().register(this);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Views are found first because the adapter, listener and feed steps that follow all use
		// these fields.
		View v = inflater.inflate(R.layout.fragment_list_branches, container, false);
		
		//Initialize views
		initializeViews(v);
		
		//Setup adapter
		setupAdapter();

		//Setup listeners
		setupListeners();
		
		//Init for viewing branches
		initFeed();
		
		return v;
	}
	
	@Override
	public void onDestroy()
	{
		//Unregister event
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
    
	//////////////////////////////////////////////////////////////
	//Private methods
	
	/*********************************************************
	 * Initialize views.
	 */
	private void initializeViews(View view) 
	{
		_branchesList = (PullToRefreshListView) view.findViewById(R.id.list_data);
		_branchProgress = (ProgressBar) view.findViewById(R.id.progress_branch);
		_nothingToDisplayText = (TextView) view.findViewById(R.id.text_nothing);
		_searchBranchesEdit = (EditText) view.findViewById(R.id.edit_search_branches);
		_cancelBranchesButton = (Button) view.findViewById(R.id.button_search_branches_cancel);
	}

	/***********************************************************
	 * Setup adapter for the branches list.
	 */
	private void setupAdapter() 
	{
		_branchesAdapter = new BranchesAdapter(getActivity(), R.layout.list_branches, _branches);
		_branchesList.setAdapter(_branchesAdapter);
		_branchesAdapter.notifyDataSetChanged();
	}
	
	/***************************************************************
	 * Set all event handler for this fragment.
	 */
	private void setupListeners() 
	{
		// Shows a search action on the soft keyboard; the search itself is triggered by the key
		// listener below on ENTER or SEARCH.
		_searchBranchesEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		_searchBranchesEdit.setOnKeyListener(onKeyListener);
		_branchesList.setOnRefreshListener(onRefresh);
		_cancelBranchesButton.setOnClickListener(onClick);
	}
	
	/*************************************************************
	 * Pull to refresh Listener
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefresh =  new PullToRefreshBase.OnRefreshListener<ListView>() 
    {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			//Load feed
			loadFeed();
		}
    };
    
    /***************************************************************
	 * onKey Listener for search.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() 
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			// Only ACTION_DOWN is handled, so one key press runs one search rather than one on
			// down and one on up; returning true consumes the key.
			boolean handled = false;
			
			// Ensure we only deal with key-down events
		    if (event.getAction() == KeyEvent.ACTION_DOWN) 
		    {
		        // Perform action on ENTER or SEARCH key press
		        if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
		        {
		        	//Hide keyboard
		        	KeyboardUtils.hideKeyboard(BranchesFragment.this);
					
					performSearch(_searchBranchesEdit.getText().toString());
		        	handled = true;
		        }
		    }
		    return handled;
		}
	};
	
	/***************************************************************
	 * Clear the search and show all branches.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Every name contains the empty string, so searching "" refills the list with the
			// whole shared set.
			_searchBranchesEdit.setText("");
			performSearch(_searchBranchesEdit.getText().toString());
		}
	};
	
	/********************************************************************
	 * Show cached branches, or load them if there are none yet.
	 */
	private void initFeed() 
	{
		// When branches were already loaded elsewhere, they are copied from the shared set without
		// a request; otherwise the progress bar stays visible until the GetBranches event hides
		// it.
		if(Shared.branches.isEmpty())
		{
			_branchProgress.setVisibility(View.VISIBLE);
			loadFeed();
		}
		else
		{
			_branches.clear();
			_branches.addAll(Shared.branches);
		}
	}
	
    /*****************************************************************
	 * Loading branches.
	 */
	private void loadFeed() 
	{
		// A throwaway Branch instance starts the request with the activity as context.
		Branch branch = new Branch();
		branch.getBranches(getActivity());
	}
	
    /********************************************************************
	 * to perform search
	 */
	private void performSearch(String keyword) 
	{
		// Filtering runs over a copy of the shared set, so _branches can be cleared without
		// touching the cache.
		ArrayList<Branch> branchesSearch = new ArrayList<Branch>();
		branchesSearch.addAll(Shared.branches);
		
		_branches.clear();
		// The adapter is told at once that its list is empty, before the filtered items are added
		// back.
		_branchesAdapter.notifyDataSetChanged();
		
		if(keyword == "")
		{
			_nothingToDisplayText.setVisibility(View.GONE);
		}
		
		for(int x = 0; x < branchesSearch.size(); x++)
		{
			// The match is case-insensitive and by substring: keyword "nor" matches the name
			// "North Branch" because "north branch" contains "nor".
			if(branchesSearch.get(x).name.toLowerCase().contains(keyword.toLowerCase()))
			{
				 _branches.add(branchesSearch.get(x));
			}
		}
		_branchesAdapter.notifyDataSetChanged();
		
		// The "nothing" text shows only when no branch matched.
		if(_branches.isEmpty())
		{
			_nothingToDisplayText.setVisibility(View.VISIBLE);
		}
		else
		{
			_nothingToDisplayText.setVisibility(View.GONE);
		}
	}
	
	//////////////////////////////////////////////////
	//Event methods
	
	/***********************************************************
	 * Launch to Branch view page.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(LaunchBranchViewEvent result) 
	{
		// The branch is sent as a JSON string under EXTRA_BRANCH, so the receiving activity must
		// read the same key and parse it back.
		Gson gson = new Gson();
		String json = gson.toJson(result.branch);
		
		Intent intent = new Intent(getActivity(), BranchViewActivity.class);
		intent.putExtra(EXTRA_BRANCH, json);
		startActivity(intent);
	}
	
	/***********************************************************
	 * Result of loading all branches.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(GetBranches result) 
	{
		// The progress bar and refresh indicator are cleared before the outcome is checked, so
		// both stop on success and on error.
		_branchProgress.setVisibility(View.GONE);
		
		_branchesList.onRefreshComplete();
		
		// Only the first error's message is shown; on error both the shared set and the displayed
		// list stay as they were.
		if (!result.data.errors.isEmpty()) 
		{
			new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setMessage(result.data.errors.get(0).message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int which) 
				{
					dialog.dismiss();
				}
			})
			.create()
			.show();
		} 
		else 
		{
			// The shared set is replaced first and the displayed list is then copied from it, so
			// the list shows every loaded branch.
			Shared.branches.clear();
			_branches.clear();
			Shared.branches.addAll(result.data.data);
			_branches.addAll(Shared.branches);
			_branchesAdapter.notifyDataSetChanged();
			_branchesList.onRefreshComplete();
		}
    }
	//////////////////////////////////////////////////
}
