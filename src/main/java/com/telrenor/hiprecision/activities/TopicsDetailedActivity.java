/*
 * Shows one news item in a WebView: the HTML in the static topic is wrapped with a viewport head
 * and a closing tag, then loaded. A progress bar shows while pages load, and the back row finishes
 * the screen.
 */
package com.telrenor.hiprecision.activities;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.NewsContent;

public class TopicsDetailedActivity extends SecuredMainActivity{
    private WebView _web;
    private RelativeLayout _backLayout;
    private ProgressBar _loadProgress;
    /**
     * Must be set before this screen starts, because initializeViews reads topic.content.
     */
    public static NewsContent topic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.fragment_service_detailed_page);
        initializeViews();

        _backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initializeViews(){
        _loadProgress = (ProgressBar) findViewById(R.id.progress_detailed_loading);
        _web = (WebView) findViewById(R.id.web_details);
        _backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        // JavaScript, zoom, an 18-point minimum font and a wide viewport with overview mode make
        // the page fit the screen width and stay zoomable.
        _web.getSettings().setJavaScriptEnabled(true);
        _web.getSettings().setBuiltInZoomControls(true);
        _web.getSettings().setSupportZoom(true);
        _web.getSettings().setMinimumFontSize(18);
        _web.getSettings().setLoadsImagesAutomatically(true);
        _web.getSettings().setLoadWithOverviewMode(true);
        _web.getSettings().setUseWideViewPort(true);
        _web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        _web.setBackgroundColor(getResources().getColor(android.R.color.white));
        _web.setWebViewClient(new CustomViewClient());

        String head = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>";
        String closedTag = "</body></html>";
        // No opening body tag is added; the content follows the head directly.
        String html = head + topic.content + closedTag;

        // The base URL lets relative links and images in the content resolve against the site.
        _web.loadDataWithBaseURL("https://www.hi-precision.com.ph/", html, "text/html", "UTF-8", null);
    }

    private class CustomViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // Refuse connections with invalid certificates
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner shows when any page starts and hides when it finishes, including links
            // followed inside the view.
            _loadProgress.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            _loadProgress.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
}
