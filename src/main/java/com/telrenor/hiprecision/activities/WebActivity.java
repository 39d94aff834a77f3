/*
 * Shows the privacy policy or terms of service in a WebView. The static setUrl picks the type
 * before start. onCreate sets the title, registers for events and asks Url.getUrl for that page.
 * The GetUrlDataResults event then either shows the first server error or loads the first returned
 * Url's HTML. A spinner covers the request and later page loads.
 */
package com.telrenor.hiprecision.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.Url;
import com.telrenor.hiprecision.model.events.GetUrlDataResults;

import de.greenrobot.event.EventBus;

public class WebActivity extends ActionBarActivity {
    private Url _url;
    private ProgressBar _loadProgress;
    private WebView _web;
    /**
     * Static, so it holds the last setUrl value for every instance. If it is null, the switch in
     * setupActionBar throws.
     */
    private static Url.UrlType _urlType;

    public static void setUrl(Url.UrlType urlType) {
        _urlType = urlType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupActionBar();
        initializeViews();
        // Registered before the request so the result event can reach this screen; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        _url = new Url();
        // The content is not loaded here; it arrives through onEventMainThread.
        _url.getUrl(this, _urlType);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupActionBar() {
        // Types other than the two cases leave the title empty.
        String title = "";

        switch (_urlType) {
            case PRIVACY_POLICY: title = "Privacy Policy"; break;
            case TERMS_OF_SERVICE: title = "Terms of Service"; break;
        }

        getSupportActionBar().setTitle(title);
    }

    public void initializeViews() {
        this._loadProgress = (ProgressBar) this.findViewById(R.id.progress_loading);
        // The spinner spins until the result arrives.
        this._loadProgress.setIndeterminate(true);
        this._web = (WebView) this.findViewById(R.id.web_details);
    }

    private void initWebView() {
        this._web.getSettings().setJavaScriptEnabled(true);
        this._web.getSettings().setDomStorageEnabled(true);
        // This sets only the accessibility text; the data is still loaded as text/html.
        this._web.setContentDescription("application/pdf");
        this._web.setBackgroundColor(getResources().getColor(android.R.color.white));
        this._web.setWebChromeClient(new SheetChromeClient());
        this._web.setWebViewClient(new SheetViewClient());
        // With a base URL the content is taken as it is, so a '#' or '%' in it ends nothing.
        this._web.loadDataWithBaseURL(null, _url.content, "text/html", "UTF-8", null);
    }

    private class SheetViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overrideResult = false;
            if (url != null) {
                if (url.contains("complete")) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                overrideResult = true;
            }

            return overrideResult;
        }
    }

    private class SheetChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shows the spinner again when a new load reports below 100, and hides it at 100.
            if (WebActivity.this._loadProgress.getVisibility() == View.GONE && newProgress < 100) {
                WebActivity.this._loadProgress.setVisibility(View.VISIBLE);
            }
            if (newProgress == 100) {
                WebActivity.this._loadProgress.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(GetUrlDataResults result) {
        // The request spinner hides on both success and error.
        _loadProgress.setVisibility(View.GONE);

        // Only the first error message is shown, and nothing is loaded.
        if(!result.data.errors.isEmpty()) {
            AlertDialog dialog = new AlertDialog.Builder(WebActivity.this)
                .setCancelable(true)
                .setMessage(result.data.errors.get(0).message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
            dialog.show();
        } else {
            // The first returned entry replaces _url, and its content is what initWebView loads.
            _url = result.data.data.get(0);
            initWebView();
        }
    }
}
