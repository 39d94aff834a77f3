/*
 * Shows a searchable, pull-to-refresh list of doctors backed by the shared cache Shared.doctors.
 * On create it registers with EventBus, builds the views and inflates the search header, attaches
 * the adapter over _doctors, then either copies the cache or requests a fresh list. The request
 * made through Doctor.getDoctors is answered by a GetDoctors event, whose handler replaces the
 * cache and reapplies the current search text. Every search filters a copy of the cache into
 * _doctors, which is the only list the adapter displays.
 */
package com.telrenor.hiprecision.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.adapters.DoctorsAdapter;
import com.telrenor.hiprecision.api.model.Doctor;
import com.telrenor.hiprecision.model.events.GetDoctors;
import com.telrenor.hiprecision.utils.KeyboardUtils;
import com.telrenor.hiprecision.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DoctorsActivity extends ActionBarActivity {
    private RelativeLayout _searchLayout, _cancelLayout, _backLayout;
    private EditText _searchTopicsEdit;
    private ListView _actualList;
    private DoctorsAdapter _adapter;
    private PullToRefreshListView _doctorsList;
    private TextView _nothingToDisplayText;
    private ProgressBar _doctorProgress;

    /**
     * The list the adapter shows. It is always filled from Shared.doctors and is never the cache
     * itself, so clearing it leaves the cache intact.
     */
    private ArrayList<Doctor> _doctors = new ArrayList<Doctor>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.fragment_list);

        // Registered before loadFeed can run so the GetDoctors reply cannot be missed; onDestroy
        // unregisters so events stop reaching a finished activity.
        EventBus.getDefault().register(this);

        initializeViews();
        setupAdapter();
        setupListeners();
        initFeed();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void initializeViews() {
        _doctorsList = (PullToRefreshListView) findViewById(R.id.list_data);
        _actualList = _doctorsList.getRefreshableView();
        // getHeaderView assigns _searchTopicsEdit and the search buttons, so setupListeners must
        // run after this method. The header is added here, before setupAdapter assigns the
        // adapter.
        _actualList.addHeaderView(getHeaderView(), null, false);

        _nothingToDisplayText = (TextView) findViewById(R.id.text_nothing);
        _doctorProgress = (ProgressBar) findViewById(R.id.progress_branch);

        _backLayout = (RelativeLayout) findViewById(R.id.layout_back);
    }

    private void setupAdapter() {
        _adapter = new DoctorsAdapter(DoctorsActivity.this, R.layout.list_doctors_dictionary, _doctors);
        _doctorsList.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        // Puts a search action on the soft keyboard; the key listener below reacts to the search
        // and enter keys.
        _searchTopicsEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        _searchTopicsEdit.setOnKeyListener(onKeyListener);

        _searchTopicsEdit.addTextChangedListener(textWatcher);

        _doctorsList.setOnRefreshListener(onRefresh);

        _backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFeed() {
        // The cache outlives this screen, so a network request is made only when it is empty.
        // Otherwise the cached doctors are copied in and no spinner is shown.
        if (Shared.doctors.isEmpty()) {
            _doctorProgress.setVisibility(View.VISIBLE);

            loadFeed();
        } else {
            _doctors.clear();
            _doctors.addAll(Shared.doctors);
        }
    }

    private void loadFeed() {
        Doctor doctor = new Doctor();
        doctor.getDoctors(DoctorsActivity.this);
    }

    private View getHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.header_search_view, null);

        _searchLayout = (RelativeLayout) view.findViewById(R.id.layout_search);
        _cancelLayout = (RelativeLayout) view.findViewById(R.id.layout_cancel);
        _searchTopicsEdit = (EditText) view.findViewById(R.id.edit_search);
        _searchTopicsEdit.setHint("Type a doctor's last name or first name");

        _searchLayout.setOnClickListener(searchClick);
        _cancelLayout.setOnClickListener(cancelClick);

        return view;
    }

    /**
     * Rebuilds _doctors from a snapshot of the cache, keeping doctors whose name, branch or
     * specialization contains the keyword, ignoring case. An empty keyword matches everyone, since
     * every string contains the empty string. Example: keyword "card" keeps a doctor whose
     * specialization is "Cardiology". The nothing-to-display text is shown only when no doctor
     * matches.
     */
    private void performSearch(String keyword) {
        ArrayList<Doctor> doctorSearch = new ArrayList<Doctor>();
        doctorSearch.addAll(Shared.doctors);

        _doctors.clear();
        _adapter.notifyDataSetChanged();
        for (int x = 0; x < doctorSearch.size(); x++) {
            if (doctorSearch.get(x).name.toLowerCase().contains(keyword.toLowerCase())
                    || doctorSearch.get(x).branch.toLowerCase().contains(keyword.toLowerCase())
                    || doctorSearch.get(x).specialization.toLowerCase().contains(keyword.toLowerCase())) {
                _doctors.add(doctorSearch.get(x));
            }
        }

        _adapter.notifyDataSetChanged();

        if (_doctors.isEmpty()) {
            _nothingToDisplayText.setVisibility(View.VISIBLE);
        } else {
            _nothingToDisplayText.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(DoctorsActivity.this);

            performSearch(_searchTopicsEdit.getText().toString());
        }
    };

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            // Clearing the text fires the text watcher, which already restores the full list
            // through performSearch. The lines below then restore it a second time directly.
            _searchTopicsEdit.setText("");
            _doctors.clear();
            _doctors.addAll(Shared.doctors);

            _adapter.notifyDataSetChanged();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke, so the list narrows as the user types. It also runs when
            // the cancel button empties the field.
            performSearch(_searchTopicsEdit.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull always requests a fresh list, even when the cache is already filled.
            loadFeed();
        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of a search or enter press starts a search, so one press
            // searches once. Returning true consumes the key; any other key is passed on.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                KeyboardUtils.hideKeyboard(DoctorsActivity.this);

                performSearch(_searchTopicsEdit.getText().toString());

                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * The spinner and the pull indicator are reset on both outcomes. On error only the first
     * message is shown, and both the list and the cache stay as they were. On success the cache is
     * replaced wholesale before the list is copied from it.
     */
    public void onEventMainThread(GetDoctors result) {
        _doctorProgress.setVisibility(View.GONE);
        _doctorsList.onRefreshComplete();

        if (!result.data.errors.isEmpty()) {
            new AlertDialog.Builder(DoctorsActivity.this).setCancelable(true).setMessage(result.data.errors.get(0).message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            Shared.doctors.clear();

            _doctors.clear();
            Shared.doctors.addAll(result.data.data);
            _doctors.addAll(Shared.doctors);

            _adapter.notifyDataSetChanged();
            // A keyword still in the search field filters the new list too.
            performSearch(_searchTopicsEdit.getText().toString());
        }
    }

    public void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus. The resulting exception is caught
        // and logged, so this method never throws.
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            LogUtil.e("Error in hiding keyboard", e);
        }
    }
}
