/*
 * Shows a pull-to-refresh list of topics with a title search box, backed by the shared cache
 * Shared.topics. onCreateView wires up the views, the adapter and the listeners, then either
 * reuses the cache or starts a fetch through News.getTopics. Results arrive as GetHealthWatch
 * events on the main thread. Each one either replaces the cache and the shown list, or shows its
 * first error in a dialog. Search copies matching cached items into _topics and cancel copies the
 * whole cache back, each editing _topics in place and then notifying the adapter.
 */
package com.telrenor.hiprecision.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.telrenor.hiprecision.adapters.TopicsAdapter;
import com.telrenor.hiprecision.api.model.News;
import com.telrenor.hiprecision.api.model.NewsContent;
import com.telrenor.hiprecision.model.events.GetHealthWatch;
import com.telrenor.hiprecision.utils.KeyboardUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TopicsFragment extends Fragment {

    private PullToRefreshListView _topicsList;
    private TextView _nothingToDisplayText;
    private TopicsAdapter _adapter;
    /**
     * Rows on screen and the list handed to the adapter. It holds either all of Shared.topics or a
     * search subset, and is cleared and refilled in place, never reassigned.
     */
    private ArrayList<NewsContent> _topics = new ArrayList<>();
    private EditText _searchTopicsEdit;
    private Button _cancelTopicsButton;
    private ProgressBar _topicProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy pairs the two, so GetHealthWatch events
        // reach the fragment for as long as it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_list_healthwatch, container, false);
        initializeViews(fragView);
        setupAdapter();
        setupListeners();
        // initFeed runs last because it touches the progress bar and calls notifyDataSetChanged,
        // which needs the views and adapter set up above.
        initFeed();
        return fragView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initializeViews(View view) {
        _topicsList = (PullToRefreshListView)view.findViewById(R.id.list_data);
        _nothingToDisplayText = (TextView)view.findViewById(R.id.text_nothing);
        _topicProgress = (ProgressBar)view.findViewById(R.id.progress_branch);
        _searchTopicsEdit = (EditText) view.findViewById(R.id.edit_search_topics);
        _cancelTopicsButton = (Button) view.findViewById(R.id.button_search_topics_cancel);
    }

    private void setupAdapter() {
        _adapter = new TopicsAdapter(getActivity(), R.layout.list_topics, _topics);
        _topicsList.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        //Search EditText settings
        _searchTopicsEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        _searchTopicsEdit.setOnKeyListener(onKeyListener);
        //PullToRefresh of the list
        _topicsList.setOnRefreshListener(onRefresh);
        //Cancel button for topics search
        _cancelTopicsButton.setOnClickListener(onClick);
    }

    private void initFeed() {
        // With an empty cache the spinner stays up until onEventMainThread hides it. With, say, 12
        // cached items, those 12 are copied into _topics and no request is made.
        if (Shared.topics.isEmpty()) {
            _topicProgress.setVisibility(View.VISIBLE);
            loadFeed();
        } else {
            _topics.clear();
            _topics.addAll(Shared.topics);
            _adapter.notifyDataSetChanged();
        }
    }

    private void loadFeed() {
        News topics = new News();
        topics.getTopics(getActivity());
    }

    /**
     * Matching is a case-insensitive substring test on title, so "flu" keeps both "Flu Shots" and
     * "Influenza Facts". An empty keyword matches every title and shows the whole cache. Each
     * search reads from Shared.topics, so it starts from the full feed, not from earlier results.
     */
    private void performSearch(String keyword) {
        ArrayList<NewsContent> topicsSearch = new ArrayList<NewsContent>();
        topicsSearch.addAll(Shared.topics);
        _topics.clear();
        _adapter.notifyDataSetChanged();
        for(int x = 0; x < topicsSearch.size(); x++){
            if (topicsSearch.get(x).title.toLowerCase().contains(keyword.toLowerCase())) {
                _topics.add(topicsSearch.get(x));
            }
        }
        _adapter.notifyDataSetChanged();

        // Searches toggle the empty-state text, and cancel hides it.
        if (_topics.isEmpty()) {
            _nothingToDisplayText.setVisibility(View.VISIBLE);
        } else {
            _nothingToDisplayText.setVisibility(View.GONE);
        }
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // Only ACTION_DOWN is acted on, so one press, which also sends ACTION_UP, runs the
            // search once. Returning true consumes the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    KeyboardUtils.hideKeyboard(TopicsFragment.this);
                    performSearch(_searchTopicsEdit.getText().toString());
                    handled = true;
                }
            }
            return handled;
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick (View view) {
            // Only the cancel button id is handled; any other id does nothing.
            switch (view.getId()) {
                case R.id.button_search_topics_cancel:
                    _searchTopicsEdit.setText("");
                    KeyboardUtils.hideKeyboard(TopicsFragment.this);
                    _topics.clear();
                    _topics.addAll(Shared.topics);
                    _adapter.notifyDataSetChanged();
                    _nothingToDisplayText.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The pull-down indicator stays visible until onEventMainThread calls
            // onRefreshComplete.
            loadFeed();
        }
    };

    /**
     * EventBus delivers this on the main thread, so views can be changed here. Both branches first
     * end the spinner and the pull-to-refresh state. On error only the first message is shown and
     * both lists keep their contents. On success, the cache and _topics both get the items of the
     * first data entry.
     */
    public void onEventMainThread(GetHealthWatch result) {
        _topicProgress.setVisibility(View.GONE);
        _topicsList.onRefreshComplete();
        if (!result.data.errors.isEmpty()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setMessage(result.data.errors.get(0).message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            adb.create().show();
        } else {
            // Clearing before addAll replaces instead of appending, so a 10-item response over 8
            // cached items leaves 10, not 18.
            Shared.topics.clear();
            _topics.clear();
            Shared.topics.addAll(result.data.data.get(0).items);
            _topics.addAll(Shared.topics);
            _adapter.notifyDataSetChanged();
        }
    }
}
