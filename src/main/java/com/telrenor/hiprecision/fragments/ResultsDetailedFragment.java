/*
 * Shows one lab result as a page of a swiped set: a header built from the shared user and the
 * Cumulative record, and a list of its results. Only the fragment whose own position matches the
 * current page loads data; other pages show a DummyAdapter until a PageChangeEvent selects them.
 * Loading also asks for PDF details, whose reply comes back as a GetPdfData event and replaces
 * _pdfData. The view, email and download buttons work on Downloads/<labNo>.pdf. When that file is
 * absent they fetch it on a background thread, then click the same button again so the now-present
 * file is opened or sent.
 */
package com.telrenor.hiprecision.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.activities.HelpActivity;
import com.telrenor.hiprecision.adapters.DummyAdapter;
import com.telrenor.hiprecision.adapters.ResultsListAdapter;
import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.api.model.LabDetailedResults;
import com.telrenor.hiprecision.api.model.PdfData;
import com.telrenor.hiprecision.model.events.GetPdfData;
import com.telrenor.hiprecision.model.events.PageChangeEvent;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.telrenor.hiprecision.views.Switch;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ResultsDetailedFragment extends Fragment {

    /**
     * Must be set before onCreateView, because initializeHeader and getData read labNo and results
     * from it straight away.
     */
    public Cumulative labResults;

    private ListView _resultsList;
    private ResultsListAdapter _adapter;
    private DummyAdapter _dummyAdapter;
    private TextView _pidText, _dateText, _nameText, _labNoText, _ageText, _genderText;
    private Switch _unitSwitch;
    /**
     * _position is this fragment's page index and _pagePosition is the page now on screen; data
     * and the PDF request are loaded only when the two are equal.
     */
    private int _position, _pagePosition;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then
     * notifyDataSetChanged is called, never replaced with a new list.
     */
    private ArrayList<LabDetailedResults> _labDetailedResults = new ArrayList<>();
    private LinearLayout  _viewPdfDetailedLayout,_emailDetailedLayout, _downloadLayout;
    private File _file;
    /**
     * Starts as the request object from getData and is replaced by the reply only when that reply
     * has no errors; its data field is used as the download URL.
     */
    private PdfData _pdfData;
    private String _tempPdfUrl;
    private ProgressDialog _loaderDialog;

    /**
     * Being static, one flag is shared by every instance; each onCreateView sets it and the first
     * onResume after that clears it.
     */
    private static boolean _isNeedRefresh;

    public ResultsDetailedFragment() {
        _labDetailedResults.clear();
    }

    /**
     * Example: newInstance(r, 2, 0) builds page 2 while page 0 is shown, so its first onResume
     * attaches the dummy adapter and loads nothing.
     */
    public static ResultsDetailedFragment newInstance(Cumulative labResults, int position, int pagePosition) {
        final ResultsDetailedFragment result = new ResultsDetailedFragment();
        result.labResults = labResults;
        result.setPosition(position);
        result.setPagePosition(pagePosition);
        return result;
    }

    public void setPosition(int position) {
        this._position = position;
    }

    public void setPagePosition(int pagePosition) {
        this._pagePosition = pagePosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_results_feed_detailed, container, false);
        // Paired with the unregister in onDestroyView, so page and PDF events reach this fragment
        // only while its views exist.
        EventBus.getDefault().register(this);
        _isNeedRefresh = true;
        // Views must exist before listeners and adapter are attached, and setupAdapter must run
        // before getData, which calls notifyDataSetChanged on _adapter.
        initializeViews(view);
        setupListeners();
        setupAdapter();
        initializeHeader();

        return view;
    }

    @Override
    public void onResume() {
        // The flag is cleared here, so later resumes (returning from the PDF viewer, for example)
        // do not reload or request the PDF again.
        if (_isNeedRefresh) {
            _isNeedRefresh = false;
            if (_position == _pagePosition) {
                getData();
                _resultsList.setAdapter(_adapter);
            } else {
                _resultsList.setAdapter(_dummyAdapter);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Every registered page gets this event; the one whose position matches loads its data, and
     * all others drop their rows and show the placeholder.
     */
    public void onEventMainThread(PageChangeEvent event) {
        _pagePosition = event.pagePosition;
        _labDetailedResults.clear();
        if (_position == _pagePosition) {
            getData();
            _resultsList.setAdapter(_adapter);
        } else {
            _resultsList.setAdapter(_dummyAdapter);
        }
    }

    private void initializeViews(View view) {
        _pidText = (TextView)view.findViewById(R.id.text_label_result_number);
        _resultsList = (ListView)view.findViewById(R.id.list_results_detailed);
        _dateText = (TextView)view.findViewById(R.id.text_date);
        _nameText = (TextView)view.findViewById(R.id.text_name);
        _labNoText = (TextView)view.findViewById(R.id.text_lab_number);
        _ageText = (TextView)view.findViewById(R.id.text_age);
        _genderText = (TextView)view.findViewById(R.id.text_gender);
        _viewPdfDetailedLayout = (LinearLayout) view.findViewById(R.id.layout_view_pdf_detailed);
        _emailDetailedLayout = (LinearLayout) view.findViewById(R.id.layout_email_detailed);
        _downloadLayout = (LinearLayout) view.findViewById(R.id.layout_download);
        _unitSwitch = (Switch) view.findViewById(R.id.switch_unit);
        // setupListeners has not run yet, so this does not fire onCheck or touch the adapter.
        _unitSwitch.setChecked(false);
    }

    private void setupAdapter() {
        // Wraps _labDetailedResults by reference, so later changes to that list show after
        // notifyDataSetChanged.
        _adapter = new ResultsListAdapter(getActivity(), R.layout.list_results_detailed, _labDetailedResults, false);
        // Placeholder adapter for pages that are not on screen.
        _dummyAdapter = new DummyAdapter(getActivity(), 0);
        _resultsList.setAdapter(_adapter);
    }

    private void setupListeners() {
        _viewPdfDetailedLayout.setOnClickListener(onClick);
        _emailDetailedLayout.setOnClickListener(onClick);
        _downloadLayout.setOnClickListener(onClick);
        _unitSwitch.setOnCheckedChangeListener(onCheck);
    }

    private void getData() {
        if (_position == _pagePosition) {
            _tempPdfUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + labResults.labNo + ".pdf";
            _file = new File(_tempPdfUrl);

            _pdfData = new PdfData();
            // Asynchronous; the answer arrives later as a GetPdfData event handled in
            // onEventMainThread.
            _pdfData.getPdfData(getActivity(), Shared.user.pid, labResults.labNo);

            _labDetailedResults.clear();
            _labDetailedResults.addAll(labResults.results);
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * The two flags pick what follows a good download: preview clicks the view button, email
     * clicks the email button, neither shows the done dialog. The clicks work because
     * isPdfDownloaded is now true, so the button takes its open or send path.
     */
    private void downloadFile(String downloadFilePath, boolean isPreviewFile, boolean isEmailFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downloadFilePath);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // No request body: on Android's client, output turns the GET into a POST.
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();

                    // Throws IOException when the lab number would place the file outside
                    // Downloads; the catch below then reports it through downloadFailed.
                    File file = getPdfFile();
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();
                    // Dialogs must be shown on the main thread, while this code runs on the worker
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            _loaderDialog = ProgressDialog.show(getActivity(), null,
                                    "Downloading PDF file. . .");

                        }
                    });
                    // 1 MiB buffer; the loop stops when read returns -1 at end of stream.
                    byte[] buffer = new byte[1024 * 1024];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();

                    // Dismissing the loader and the follow-up click or dialog have to happen on
                    // the main thread too.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            _loaderDialog.dismiss();
                            if(isPreviewFile) {
                                _viewPdfDetailedLayout.performClick();
                            } else if(isEmailFile) {
                                _emailDetailedLayout.performClick();
                            }else {
                                showDoneDownload();
                            }

                        }
                    });

                } catch (MalformedURLException e) {
                    LogUtil.e("AAA Some error occured. Press back and try again.");
                    downloadFailed("Some error occured. Press back and try again.");
                } catch (IOException e) {
                    LogUtil.e("AAA Some error occured. Press back and try again.");
                    downloadFailed("Some error occured. Press back and try again.");
                } catch (final Exception e) {
                    LogUtil.e("AAA Failed to download image. Please check your internet connection.");
                    downloadFailed("Failed to download image. Please check your internet connection.");
                }
            }
        }).start();

    }

    /**
     * Called off the main thread when the download fails: the partial file goes, so it is not
     * taken for the PDF later, and the loader, if it is up, closes with the message shown.
     */
    private void downloadFailed(final String message) {
        try {
            // If the lab number fails getPdfFile's check, there is no file to delete and only the
            // error is logged.
            getPdfFile().delete();
        } catch (IOException e) {
            LogUtil.e("Error raised. ", e);
        }
        final Activity activity = getActivity();
        // getActivity returns null once the fragment is detached; then no alert is shown.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (_loaderDialog != null) {
                        _loaderDialog.dismiss();
                    }
                    NetworkUtil.showAlert(activity, "ERROR", message);
                }
            });
        }
    }

    /**
     * Builds Downloads/<labNo>.pdf and compares canonical paths, so a lab number whose resolved
     * path leaves Downloads is rejected. Example: "12345" gives Downloads/12345.pdf and passes;
     * one containing "../" resolves outside and throws.
     */
    private File getPdfFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, labResults.labNo + ".pdf");
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid lab number: " + labResults.labNo);
        }
        return file;
    }

    /**
     * A rejected lab number counts as not downloaded, so the buttons call downloadFile, which then
     * fails in getPdfFile and shows the error.
     */
    private boolean isPdfDownloaded() {
        try {
            return getPdfFile().exists();
        } catch (IOException e) {
            LogUtil.e("Error raised. ", e);
            return false;
        }
    }

    /**
     * The message gives the Downloads folder name and the file name, not the full storage path.
     */
    private void showDoneDownload() {
        new AlertDialog.Builder(getActivity()).setCancelable(true)
                .setMessage("File downloaded at " + Environment.DIRECTORY_DOWNLOADS.toString() + "/" + labResults.labNo + ".pdf")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void initializeHeader() {
        // Needs Shared.user to be set; it is read without a null check here and in the fields
        // below.
        _pidText.setText(Shared.user.pid);

        // Each field has its own try, so one failing field leaves the others filled.
        try {
            if(!TextUtils.isEmpty(labResults.transactionDate)) {
            	_dateText.setText(labResults.transactionDate);
            } else {
            	_dateText.setText("");
            }
        } catch (Exception e) {
        	LogUtil.e("Error raised. ", e);
        }

        try {
        	if(!TextUtils.isEmpty(labResults.labNo)) {
                _labNoText.setText(labResults.labNo);
            } else {
                _labNoText.setText("");
            }
        } catch (Exception e) {
        	LogUtil.e("Error raised. ", e);
        }

        try {
        	if(!TextUtils.isEmpty(Shared.user.name)) {
                _nameText.setText(Shared.user.name);
            } else {
                _nameText.setText("");
            }
        } catch (Exception e) {
        	LogUtil.e("Error raised. ", e);
        }

        try {
        	// An age of 0 is treated as unknown and shown blank.
        	if(Shared.user.age != 0) {
        		_ageText.setText(String.valueOf(Shared.user.age));
        	} else {
        		_ageText.setText("");
        	}
        } catch (Exception e) {
        	LogUtil.e("Error raised. ", e);
        }

        try {
        	if(!TextUtils.isEmpty(Shared.user.gender)) {
                _genderText.setText(Shared.user.gender);
            } else {
                _genderText.setText("");
            }
        } catch (Exception e) {
        	LogUtil.e("Error raised. ", e);
        }
    }

    /**
     * Every page gets this event, so only the page on screen reacts. On errors the first message
     * is shown and _pdfData keeps its earlier value.
     */
    public void onEventMainThread(GetPdfData result) {
        if (_position == _pagePosition) {
        	if(!result.data.errors.isEmpty()) {
        		new AlertDialog.Builder(getActivity()).setCancelable(true)
                .setMessage(result.data.errors.get(0).message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        	} else {
        		_pdfData = result.data;
        	}
        }
    }

    @SuppressWarnings("deprecation")
	private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_view_pdf_detailed:
                    // If the file exists it goes to a PDF viewer; if starting the viewer throws,
                    // for example when no app handles PDFs, HelpActivity is opened with the remote
                    // URL instead.
                    if (isPdfDownloaded()) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + _tempPdfUrl), "application/pdf");
                            startActivity(intent);
                        } catch (Exception e) {
                            HelpActivity.url = _pdfData.data;
                            HelpActivity.isViewingPdf = true;
                            final Intent intentHelp = new Intent(getActivity(), HelpActivity.class);
                            startActivity(intentHelp);
                        }
                    } else {
                        // Not on disk yet: download first, then this case runs again through
                        // performClick.
                        downloadFile(_pdfData.data, true, false);
                    }
                    break;

                case R.id.layout_email_detailed:
                    if (isPdfDownloaded()) {
                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hi-Precision Lab Result -" + labResults.labNo);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "A PDF copy of the lab result " + labResults.labNo);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + _tempPdfUrl));
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } else {
                        downloadFile(_pdfData.data, false, true);
                    }
                    break;

               case R.id.layout_download:
                    // Only this button checks the value: when data is made of digits only, nothing
                    // happens.
                    if(!TextUtils.isDigitsOnly(_pdfData.data)) {
                        if(isPdfDownloaded()) {
                            showDoneDownload();
                        } else {
                            downloadFile(_pdfData.data, false, false);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	// The switch state goes straight to the adapter, and the list is redrawn so every row
        	// shows the new units.
        	_adapter.setSIUnit(isChecked);
        	_adapter.notifyDataSetChanged();
        }
    };
}
