/*
 * Search screen whose query field lives in a custom action bar layout, with two tabs for all
 * results and this year. A query can arrive in the "extra_search" intent extra and is searched at
 * once. Later searches start from the search or enter key, and the close button first clears the
 * text, then leaves. performSearch hides the keyboard and shows the nothing-to-display text, and
 * setSearchTab highlights one tab.
 */
package com.telrenor.hiprecision.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.utils.KeyboardUtils;

public class SearchActivity extends ActionBarActivity {
    
    private RelativeLayout _searchLayout, _closeLayout;
    private EditText _searchEdit;
    
    private RelativeLayout _allResultsLayout, _thisYearLayout;
    private TextView _allResultsText, _thisYearText;
    private TextView _nothingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        // setupActionBar must run before the extra is read, since it assigns _searchEdit from the
        // action bar view; initializeViews must run before setupListeners.
        setupActionBar();
        initializeViews();
        setupListeners();
        
        try {
            // A missing extra gives null, which a TextView shows as empty; performSearch runs
            // either way, and any exception here is ignored.
            String searchText = getIntent().getStringExtra("extra_search");
            _searchEdit.setText(searchText);
            performSearch();        
        } catch(Exception ex) {            
        }
    }
    
    private void setupActionBar() {
        // The custom view replaces the title and home icon, and the search widgets are found
        // inside it, not in the content layout.
        getSupportActionBar().setCustomView(R.layout.actionbar_main);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        View view = getSupportActionBar().getCustomView();
        
        _searchLayout = (RelativeLayout) view.findViewById(R.id.layout_search);
        _searchEdit = (EditText) view.findViewById(R.id.edit_search);
        _closeLayout = (RelativeLayout) view.findViewById(R.id.layout_close);
        
        _closeLayout.setOnClickListener(OnActionBarClick);
        // The keyboard shows a search action; key presses go to onKeyListener.
        _searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        _searchEdit.setOnKeyListener(onKeyListener);
        _searchLayout.setVisibility(View.VISIBLE);
    }
    
    private void initializeViews() {
        _allResultsLayout = (RelativeLayout) findViewById(R.id.layout_all_results);
        _thisYearLayout = (RelativeLayout) findViewById(R.id.layout_this_year);
        
        _allResultsText = (TextView) findViewById(R.id.text_all_results);
        _thisYearText = (TextView) findViewById(R.id.text_this_year);
        
        _nothingText = (TextView) findViewById(R.id.text_nothing);
    }
    
    private void setupListeners() {
        _allResultsLayout.setOnClickListener(onClick);
        _thisYearLayout.setOnClickListener(onClick);
    }
    
    private View.OnClickListener OnActionBarClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
            case R.id.layout_close:
                // Two-step close: with "abc" entered, a tap clears it, and a second tap on the
                // empty field hides the keyboard and finishes.
                if(_searchEdit.getText().length() != 0) {
                    _searchEdit.setText("");
                } else {
                    KeyboardUtils.hideKeyboard(SearchActivity.this);
                    finish();
                }
                break;
            }
        }
    };
    
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
            
            case R.id.layout_all_results:
                setSearchTab(true);
                break;
                
            case R.id.layout_this_year:
                setSearchTab(false);
                break;
            }
        }
    };
    
    /**
     * Both tabs are first reset to a white background with blue text, then the chosen one is
     * inverted, so exactly one tab is highlighted after each call; setSearchTab(false) highlights
     * this year.
     */
    private void setSearchTab(boolean isAllResults) {
        _allResultsLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        _thisYearLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        
        _allResultsText.setTextColor(getResources().getColor(R.color.android_blue));
        _thisYearText.setTextColor(getResources().getColor(R.color.android_blue));
        
        if(isAllResults) {
            _allResultsLayout.setBackgroundColor(getResources().getColor(R.color.android_blue));
            _allResultsText.setTextColor(getResources().getColor(android.R.color.white));
            
        } else {
            _thisYearLayout.setBackgroundColor(getResources().getColor(R.color.android_blue));
            _thisYearText.setTextColor(getResources().getColor(android.R.color.white));
        }
        
    }
    
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on key down, so one press of search or enter runs one search, not two;
            // returning true consumes it, and other keys return false and are handled normally.
            if((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                performSearch();
                return true;
                
            } else {
                return false;
            }
        }
    };
    
    private void performSearch() {
        KeyboardUtils.hideKeyboard(this);
        
        // The nothing-to-display text is shown on every search.
        _nothingText.setVisibility(View.VISIBLE);
    }
}
