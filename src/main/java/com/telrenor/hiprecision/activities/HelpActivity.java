/*
 * Shows web content in a WebView: either a page at url, or a lab-result PDF rendered through the
 * Google Docs viewer. Callers set the static isViewingPdf, url and labResults before starting it.
 * For a PDF with no url, it asks PdfData for the document address by patient id and lab number,
 * and the GetPdfData handler then loads the viewer. EventBus registration spans onCreate to
 * onDestroy. Any link containing "complete" closes the screen.
 */
package com.telrenor.hiprecision.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.api.model.LabDetailedResults;
import com.telrenor.hiprecision.api.model.PdfData;
import com.telrenor.hiprecision.model.events.GetPdfData;

import de.greenrobot.event.EventBus;

public class HelpActivity extends ActionBarActivity {
    private WebView _web;
    private ProgressBar _loadProgress, _helpProgress;

    private PdfData _pdfData;

    /**
     * Static inputs read once in initializeViews. labResults is needed only when isViewingPdf is
     * true and url is null.
     */
    public static Cumulative labResults;
    public static boolean isViewingPdf;
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EventBus.getDefault().register(this);

        initializeViews();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void initializeViews() {
        _loadProgress = (ProgressBar) findViewById(R.id.progress_loading);
        _helpProgress = (ProgressBar) findViewById(R.id.progress_help);

        _web = (WebView)	findViewById(R.id.web_details);
        _web.getSettings().setJavaScriptEnabled(true);
        _web.getSettings().setDomStorageEnabled(true);
        _web.setContentDescription("application/pdf");
        _web.setBackgroundColor(getResources().getColor(android.R.color.white));
        _web.setWebChromeClient(new SheetChromeClient());
        _web.setWebViewClient(new SheetViewClient());

        if (isViewingPdf) {
            if (url != null) {
                // Encoded, so a query of the PDF's own stays inside the url parameter.
                _web.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
            } else {
                _helpProgress.setVisibility(View.VISIBLE);

                // get pdf url
                _pdfData = new PdfData();
                // Needs Shared.user and labResults to be set already; the reply arrives as a
                // GetPdfData event.
                _pdfData.getPdfData(this, Shared.user.pid, labResults.labNo);

                // get latest result
                LabDetailedResults results = new LabDetailedResults();
                results.getLatestResult(this, Shared.user.pid, labResults.labNo);
            }
        } else {
            _web.loadUrl(url);
        }
    }

    private class SheetViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The url here is the link being followed and shadows the static field. Every non-null
            // link is handled inside this WebView, and a null one falls back to default handling.
            boolean isHandled = false;

            if (url != null) {
                if (url.contains("complete")) {
                    finish();
                } else
                    view.loadUrl(url);

                isHandled = true;
            }

            return isHandled;
        }
    }

    private class SheetChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar reappears whenever a new load reports less than 100 and hides once a load
            // reaches 100.
            if (_loadProgress.getVisibility() == View.GONE && newProgress < 100)
                _loadProgress.setVisibility(View.VISIBLE);

            _loadProgress.setProgress(newProgress);

            if (newProgress == 100) {
                _loadProgress.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(GetPdfData result) {
        _helpProgress.setVisibility(View.GONE);

        // On error the WebView stays blank and only the first error message is shown.
        if (!result.data.errors.isEmpty()) {
            new AlertDialog.Builder(HelpActivity.this).setCancelable(true).setMessage(result.data.errors.get(0).message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            _pdfData = result.data;
            // set pdf data to view
            _web.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(_pdfData.data));
        }
    }
}
