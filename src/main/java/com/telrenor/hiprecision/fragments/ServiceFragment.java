/*
 * Lists categorized services, with paging at the bottom of the list, pull-to-refresh and keyword
 * search. getData asks CategorizedService for one page, and the reply comes back as a GetServices
 * event that is merged into the shown list. _servicesData caches browse pages, _searchServices
 * caches search pages, and _services is the adapter's list, filled from one or the other.
 * _isSearch and _appendData are set before each request and tell the reply handler which cache to
 * fill and whether to replace or add. Browse and search keep separate page counters.
 */
package com.telrenor.hiprecision.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.adapters.ServiceAdapter;
import com.telrenor.hiprecision.api.model.CategorizedService;
import com.telrenor.hiprecision.model.events.GetServices;
import com.telrenor.hiprecision.utils.KeyboardUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceFragment extends Fragment {

    private ListView _actualList;
    private EditText _searchServicesEdit;
    private Button _searchLabTestCancelButton;
    private PullToRefreshListView _servicesList;
    private ServiceAdapter _adapter;
    private ProgressBar _serviceProgress;
    private TextView _nothingToDisplayText;
    private RelativeLayout _loadingLayout;
    /**
     * Written by getData and read when the reply arrives; a second request sent before the first
     * reply arrives overwrites it.
     */
    private AtomicBoolean _appendData = new AtomicBoolean(false);
    private AtomicBoolean _isSearch = new AtomicBoolean(false);

    /**
     * Acts only on key down, so one press of search or enter runs one search.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                KeyboardUtils.hideKeyboard(ServiceFragment.this);
                performSearch(_searchServicesEdit.getText().toString());
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Reaching the last row loads the next page for the current text: empty text advances _page,
     * any other text advances _searchPage.
     */
    private PullToRefreshBase.OnLastItemVisibleListener onLast = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            getData(_searchServicesEdit.getText().toString(), true);
        }
    };

    /**
     * Pulling to refresh reloads page 1 of browse or search, depending on the text in the field.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            getData(_searchServicesEdit.getText().toString(), false);
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancelling a search makes no request: the cached browse pages are copied back
                // and the search page counter goes back to 1.
                case R.id.button_search_lab_test_cancel:
                    KeyboardUtils.hideKeyboard(ServiceFragment.this);
                    _searchServicesEdit.setText("");
                    _searchPage = 1;
                    _adapter.lastPosition = -1;
                    _isSearch.set(false);
                    _services.clear();
                    _services.addAll(_servicesData);
                    _adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * _services is what the adapter shows; the other two hold what has arrived so far for browse
     * and for search.
     */
    private ArrayList<CategorizedService> _services = new ArrayList<>();
    private ArrayList<CategorizedService> _servicesData = new ArrayList<>();
    private ArrayList<CategorizedService> _searchServices = new ArrayList<>();

    /**
     * Page numbers start at 1; getData increments them on append and resets them to 1 otherwise.
     */
    private int _page = 1;
    private int _searchPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so it stays registered while the
        // view is destroyed and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_services, container, false);
        initializeViews(v, inflater);
        setupAdapter();
        setUpListeners();
        _services.clear();
        // The caches are fields of the fragment, so a rebuilt view reuses browse data and requests
        // only when none has arrived yet.
        if (_servicesData.isEmpty()) {
            getData(null, false);
        } else {
            _services.addAll(_servicesData);
            _adapter.notifyDataSetChanged();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initializeViews(View view, LayoutInflater inflater) {
        _servicesList = (PullToRefreshListView) view.findViewById(R.id.list_services);
        _serviceProgress = (ProgressBar) view.findViewById(R.id.progress_services);
        _nothingToDisplayText = (TextView) view.findViewById(R.id.text_nothing);
        _searchServicesEdit = (EditText) view.findViewById(R.id.edit_search_lab_test);
        _searchLabTestCancelButton = (Button) view.findViewById(R.id.button_search_lab_test_cancel);
        // The footer is added as not selectable and stays hidden until a next-page load shows it.
        View footer = inflater.inflate(R.layout.footer_loading, null);

        _loadingLayout = (RelativeLayout) footer.findViewById(R.id.layout_loading);
        _actualList = _servicesList.getRefreshableView();
        _actualList.addFooterView(footer, null, false);
        _loadingLayout.setVisibility(View.GONE);
    }

    private void setupAdapter() {
        _adapter = new ServiceAdapter(getActivity(), R.layout.list_services, _services);
        _servicesList.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }

    private void setUpListeners() {
        _searchServicesEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        _searchServicesEdit.setOnKeyListener(onKeyListener);
        _searchLabTestCancelButton.setOnClickListener(onClick);
        _servicesList.setOnLastItemVisibleListener(onLast);
        _servicesList.setOnRefreshListener(onRefresh);
    }

    /**
     * Clearing the shown list first makes getData show the main spinner and leaves the reply to
     * fill an empty list.
     */
    private void performSearch(String keyword) {
        _isSearch.set(true);
        _services.clear();
        _adapter.notifyDataSetChanged();
        getData(keyword, false);
    }

    private String getErrorMessage(com.telrenor.hiprecision.api.model.Error error) {
        return (error != null) ? error.message : "There was a problem occured. Try again later.";
    }

    /**
     * Example: browsing at _page 3, reaching the bottom calls getData("", true), so _page becomes
     * 4 and page 4 is requested; a refresh with empty text sets _page to 1.
     */
    private void getData(String keyword, boolean appendData) {
        // The central spinner is shown only when nothing is listed; next-page loads use the footer
        // instead.
        if (_services.size() == 0) {
            _serviceProgress.setVisibility(View.VISIBLE);
        }
        if (appendData) {
            _appendData.set(appendData);
            _loadingLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(keyword)) {
                _page++;
            } else {
                _searchPage++;
            }
        } else {
            _appendData.set(appendData);

            if (TextUtils.isEmpty(keyword)) {
                _page = 1;
            } else {
                _searchPage = 1;
            }
        }

        final CategorizedService service = new CategorizedService();
        service.getServices(getActivity(), keyword, getPage(keyword));
    }

    /**
     * An empty or null keyword means browse, so its counter is used; any text uses the search
     * counter.
     */
    private int getPage(String keyword) {
        return TextUtils.isEmpty(keyword) ? _page : _searchPage;
    }

    /**
     * Spinner, footer and refresh indicator are cleared first, whatever the reply holds.
     */
    public void onEventMainThread(GetServices result) {
        _serviceProgress.setVisibility(View.GONE);
        _loadingLayout.setVisibility(View.GONE);
        _servicesList.onRefreshComplete();

        // A reply without errors is shown even when empty, so an empty search shows the
        // nothing-to-display text.
        if (result.data != null && (!result.data.data.isEmpty() || result.data.errors.isEmpty())) {
            // The target cache follows the mode set when the request was made; when appending, new
            // rows go after the ones already there.
            if (_isSearch.get()) {
                if (!_appendData.get()) {
                    _searchServices.clear();
                    _services.clear();
                }
                _searchServices.addAll(result.data.data);
                _services.addAll(result.data.data);
            } else {
                if (!_appendData.get()) {
                    _servicesData.clear();
                    _services.clear();
                }
                _servicesData.addAll(result.data.data);
                _services.addAll(result.data.data);
            }
            _adapter.notifyDataSetChanged();
            if (_services.isEmpty()) {
                _nothingToDisplayText.setVisibility(View.VISIBLE);
            } else {
                _nothingToDisplayText.setVisibility(View.GONE);
            }
        } else {
            // The first server error is shown, or a general message when the reply is null or has
            // no error entry.
            com.telrenor.hiprecision.api.model.Error error =
                    (result.data != null && !result.data.errors.isEmpty()) ? result.data.errors.get(0) : null;
            new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage(getErrorMessage(error))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
