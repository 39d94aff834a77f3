/*
 * Shows the signed-in user's lab results as a paged, pull-to-refresh list limited to a start and
 * end date, and lets the user flip between newest-first and oldest-first order. Requests go out
 * through LabResults and PdfData, and their replies come back on the main thread as EventBus
 * events (GetLabResults, GetPdfData), so the fragment registers in onCreate and unregisters in
 * onDestroy. _labResults is the one list shared by the adapter, the order buttons, the cumulative
 * screen and the paging code. _page, totalPages and _isLoadingData track which page is in flight.
 * Opening a result's PDF reuses a file already in Downloads, or asks for a link and downloads it
 * on a background thread.
 */
package com.telrenor.hiprecision.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.SessionStore;
import com.telrenor.hiprecision.Shared;
import com.telrenor.hiprecision.activities.CumulativeActivity;
import com.telrenor.hiprecision.adapters.ResultsFeedAdapter;
import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.api.model.LabResults;
import com.telrenor.hiprecision.api.model.PdfData;
import com.telrenor.hiprecision.model.events.GetLabResults;
import com.telrenor.hiprecision.model.events.GetPdfData;
import com.telrenor.hiprecision.model.events.HideSideDrawer;
import com.telrenor.hiprecision.model.events.Logout;
import com.telrenor.hiprecision.model.events.OpenPdf;
import com.telrenor.hiprecision.model.events.SetDateTimePicker;
import com.telrenor.hiprecision.model.events.ShowBottomDetails;
import com.telrenor.hiprecision.model.events.SmoothScrollPosition;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class HistoryFragments extends Fragment {
	private PullToRefreshListView _feedList;
	private ListView _actualList;
	private ProgressBar _labResultsProgress;
	private ResultsFeedAdapter _adapter;
	
	private TextView _startText;
	private TextView _endText;
	private TextView _orderText;
	private RelativeLayout _cumulativeLayout;
	
	private SimpleDateFormat _parseFormat = new SimpleDateFormat("MM/dd/yyyy hh:mmaa");
	/**
	 * Month-day-year with dashes is the form sent as _dateFrom and _dateTo, while _displayFormat
	 * gives the same fields with slashes for the two date labels.
	 */
	private SimpleDateFormat _parseFormatToApi = new SimpleDateFormat("MM-dd-yyyy");
	private SimpleDateFormat _displayFormat = new SimpleDateFormat("MM/dd/yyyy");

	private DatePickerFragment _datePickerFragment;
	private ProgressDialog _loaderDialog;
	private Dialog _optionDialog;
	
	private View _footer;
	/**
	 * _isLoadingData blocks a second page request while one is pending. _isFooterRemove records
	 * that the loader footer was taken off after the last page, so a refresh must put it back.
	 */
	private boolean _isLoadingData, _isFooterRemove;
	private String _dateFrom, _dateTo;
	/**
	 * totalPages comes from the last successful reply. _page is the page last requested; it is
	 * reset to 1 on a refresh and stepped up by one when the list is scrolled to its end.
	 */
	private int totalPages = 0;
	private int _page = 1;
	
	/**
	 * A path in Downloads named after the lab number; it is set by the OpenPdf handler and read
	 * after the download to open or delete the file.
	 */
	private String _tempPdfUrl;
	/**
	 * True while a PDF request started by OpenPdf waits for its GetPdfData reply, so replies meant
	 * for other callers do not start a download.
	 */
	private boolean _isFromOpenPdf;

	/**
	 * The result whose PDF is being downloaded; its lab number names the file the download thread
	 * writes.
	 */
	private Cumulative _cumulative;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_start_time:
				showDatePicker(true);
				break;
			case R.id.text_end_time:
				showDatePicker(false);
				break;
			case R.id.edit_order:
				_optionDialog.show();
				break;
			case R.id.layout_cumulative:
				// At most five results are handed over. Example, newest-first list A..H: A..E are
				// taken. In ascending order the list is H..A, so H,G,F,E,D are taken and then
				// reversed to D,E,F,G,H, putting them newest-first again.
				if (!_labResults.isEmpty()) {
					ArrayList<Cumulative> labResults = new ArrayList<Cumulative>();
					if (_labResults.size() < 5) {
						labResults.addAll(_labResults);
					} else {
						for (int x = 0; x < 5; x++) {
							labResults.add(_labResults.get(x));
						}
					}
					
					if (_isAscending) {
						Collections.reverse(labResults);
					}
						
					// The results travel through a static field rather than the intent, so it must
					// be set before startActivity.
					CumulativeActivity.labResults = labResults;
					startActivity(new Intent(getActivity(), CumulativeActivity.class));
				}
				break;
			default:
				break;
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// After the last page the footer was removed; it is added back, hidden, so paging can
			// show it again once page 1 reloads.
			if (_isFooterRemove) {
				_isFooterRemove = false;
				_actualList.addFooterView(_footer);
				_footer.setVisibility(View.GONE);
			}
			
			// A pull always reloads from page 1, and the reply then replaces the whole list.
			loadFeed(false);
		}
	};
	
	private ArrayList<Cumulative> _labResults = new ArrayList<Cumulative>();
	/**
	 * Both calendars start at now; initCalendar then moves the start back.
	 */
	private Calendar _startCalendar = Calendar.getInstance();
	private Calendar _endCalendar = Calendar.getInstance();
	
	private boolean _isAscending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration lasts the fragment's whole life and is matched by the unregister in
		// onDestroy. The library finds the onEventMainThread methods below by their name.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_history_feed, container, false);
		
		// Inflated before initializeViews because that method adds it as the list footer; it stays
		// hidden until a next page is requested.
		_footer = inflater.inflate(R.layout.footer_loader, null);
		_footer.setVisibility(View.GONE);
		
		initializeViews(v);
		setupAdapter();
		setupListeners();
		
		// initFeed needs the adapter and progress bar already set up, so it must follow
		// initializeViews and setupAdapter.
		initFeed();
		initializeOptionDialog(inflater);
		initCalendar();
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void initializeOptionDialog(LayoutInflater inflater) {
		// The dialog is built only once for each fragment instance.
		if (_optionDialog == null) {
			View optionLayout = inflater.inflate(R.layout.dialog_option_order, null);
			
			optionLayout.findViewById(R.id.button_ascending).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order is changed by reversing the shared list in place, so pressing the
					// order already shown changes nothing. Example: E,D,C,B,A becomes A,B,C,D,E.
					if (!_isAscending) {
						Collections.reverse(_labResults);
						_adapter.notifyDataSetChanged();
						_isAscending = true;
					}
					_orderText.setText("--Ascending--");
					_optionDialog.dismiss();
				}
			});
			
			optionLayout.findViewById(R.id.button_descending).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_orderText.setText("--Descending--");
					if (_isAscending) {
						Collections.reverse(_labResults);
						_adapter.notifyDataSetChanged();
						_isAscending = false;
					}
					_optionDialog.dismiss();
				}
			});
			optionLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_optionDialog.dismiss();
				}
			});
			_optionDialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
			_optionDialog.setContentView(optionLayout);
		}
	}
	
	private void initializeViews(View view) {
		_feedList = (PullToRefreshListView) view.findViewById(R.id.list_feed);
		_labResultsProgress = (ProgressBar) view.findViewById(R.id.progress_lab_results);
		_startText = (TextView) view.findViewById(R.id.text_start_time);
		_endText = (TextView) view.findViewById(R.id.text_end_time);
		_orderText = (TextView) view.findViewById(R.id.edit_order);
		_cumulativeLayout = (RelativeLayout) view.findViewById(R.id.layout_cumulative);
		_actualList = _feedList.getRefreshableView();
		// The footer is not selectable, and it is added before any adapter is set, as ListView
		// requires on older platforms.
		_actualList.addFooterView(_footer, null, false);
		_feedList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The next page is asked for only when no request is pending and the page last
				// requested is not the last one. Example: totalPages 3 and _page 2 loads page 3;
				// at _page 3 nothing more is loaded.
				if (!_isLoadingData && _page != totalPages) {
					_footer.setVisibility(View.VISIBLE);
					loadFeed(true);
				}
			}
		});
	}
	
	private void setupAdapter() {
		// The adapter wraps _labResults itself, so changes to that list appear after
		// notifyDataSetChanged.
		_adapter = new ResultsFeedAdapter(getActivity(), R.layout.list_results_feed, _labResults, false);
		_feedList.setAdapter(_adapter);
		_adapter.notifyDataSetChanged();
	}
	
	private void setupListeners() {
		_feedList.setOnRefreshListener(onRefresh);
		_startText.setOnClickListener(onClick);
		_endText.setOnClickListener(onClick);
		_orderText.setOnClickListener(onClick);
		_cumulativeLayout.setOnClickListener(onClick);
	}
	
	private void initFeed() {
		// When no user is restored, no request is made and only the current list is shown.
		Shared.restoreUser(getActivity());
		
		// When the view is recreated with results still in the list, they are shown again without
		// a new request.
		if (Shared.user != null && _labResults.isEmpty()) {
			_labResultsProgress.setVisibility(View.VISIBLE);			
			loadFeed(false);
		} else {
			_adapter.notifyDataSetChanged();
		}
	}
	
	private void loadFeed(boolean appendData) {
		// The GetLabResults handler clears this flag whatever the reply holds.
		_isLoadingData = true;
		if (appendData) {
			++_page;
		} else {
			_page = 1;
		}
		
		// The reply carries this class as its source, and the handler checks it so that results
		// requested elsewhere are ignored. Before any date is picked, _dateFrom and _dateTo are
		// still null.
		LabResults results = new LabResults(HistoryFragments.class);
		results.getLabResults(getActivity(), Shared.user.username, Shared.user.pid, SessionStore.restorePassword(getActivity()), _dateFrom, _dateTo, String.valueOf(_page), appendData);
	}
	
	private void showDatePicker(boolean isStartDate) {
		if (_datePickerFragment == null) {
			_datePickerFragment = new DatePickerFragment();
		}
		
		// The picker gets copies of the stored calendars, along with the other bound of the range.
		Calendar calendar = Calendar.getInstance();
		Calendar tempCalendar = Calendar.getInstance();
		
		if (isStartDate) {
			calendar.setTime(_startCalendar.getTime());
			tempCalendar.setTime(_endCalendar.getTime());
		} else {
			calendar.setTime(_endCalendar.getTime());
			tempCalendar.setTime(_startCalendar.getTime());
		}
		
		_datePickerFragment.setCalendar(calendar, tempCalendar, isStartDate);
		_datePickerFragment.show(getFragmentManager(), "dateTimePicker");
	}
	
	private void initCalendar() {
		// Only the year is moved, so the default range runs from the same day three years back up
		// to now.
		_startCalendar.set(Calendar.YEAR, _endCalendar.get(Calendar.YEAR) - 3);
		_isAscending = false;
		_orderText.setText("--Descending--");
		_startText.setText(getStringCalendar(_startCalendar));
		_endText.setText(getStringCalendar(_endCalendar));
	}
	
	private String getStringCalendar(Calendar calendar) {
		return _displayFormat.format(calendar.getTime());
	}
	
	private String getStringFromCalendar(Calendar calendar) {
		return _parseFormatToApi.format(calendar.getTime());
	}
	
	// == Event Bus ==
	
	public void onEventMainThread(GetLabResults result) {
		// The busy flag and the progress bar are reset even for replies that came from another
		// source.
		_isLoadingData = false;
		_labResultsProgress.setVisibility(View.GONE);
		if (result.isSameSourceClass(HistoryFragments.class)) {
			if (!result.data.errors.isEmpty()) {
				final String text = result.data.errors.get(0).message;
				String displayText = text;
				// Both server messages show the same text, but only "User not found" logs the user
				// out when OK is pressed.
				if (text.contains("User not found") || text.contains("No user found!")) {
					displayText = "Data not in sync with server";
				}
				
				new AlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setMessage(displayText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (text.contains("User not found")) {
							EventBus.getDefault().post(new HideSideDrawer());
							EventBus.getDefault().post(new Logout());
						}
						
						dialog.dismiss();
					}
				}).create().show();
			} else {
				totalPages = result.totalPages;
				
				// Trace with pages newest-first, page 1 E,D,C and page 2 B,A. In ascending order
				// the list shows C,D,E. Reversing gives E,D,C, adding page 2 gives E,D,C,B,A, and
				// the final reverse gives A,B,C,D,E.
				if (!result.appendData) {
					_labResults.clear();
				} else if (_isAscending) {
					// Newest first again, so the older page joins at the end before all is turned.
					Collections.reverse(_labResults);
				}
				_labResults.addAll(result.data.data);
				
				if (_isAscending) {
					Collections.reverse(_labResults);
				}
				_adapter.notifyDataSetChanged();
			}
		}
		
		// While more pages remain, the footer is only hidden. Once the last page arrives (for
		// example _page 3 of 3), the footer is removed, and _isFooterRemove lets a refresh restore
		// it.
		if (result.appendData) {
			if (totalPages != _page) {
				_footer.setVisibility(View.GONE);
			} else {
				_isFooterRemove = true;
				_actualList.removeFooterView(_footer);
			}
		} else{
			_feedList.onRefreshComplete();
		}
	}
	
	/**
	 * A picked date replaces its calendar, clears the list and reloads page 1 for the new range.
	 */
	public void onEventMainThread(SetDateTimePicker result) {
		if (result.isStartDate) {
			_startCalendar = result.calendar;
			_startText.setText(getStringCalendar(_startCalendar));
		} else {
			_endText.setText(getStringCalendar(result.calendar));
			_endCalendar = result.calendar;
		}
		
		_labResults.clear();
		_adapter.notifyDataSetChanged();
		
		_labResultsProgress.setVisibility(View.VISIBLE);
		
		_dateFrom = getStringFromCalendar(_startCalendar);
		// The day after the end date is sent, whichever date changed, so the end day is in range.
		_endCalendar.add(Calendar.DATE, 1);
		_dateTo = getStringFromCalendar(_endCalendar);
		
		// The one-day step is undone, so the end calendar and its label stay on the chosen day.
		_endCalendar.add(Calendar.DATE, -1);
		loadFeed(false);
	}
	
	public void onEventMainThread(ShowBottomDetails result) {
		_adapter.notifyDataSetChanged();
	}
	
	public void onEventMainThread(OpenPdf result) {
		_tempPdfUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) 
				+ "/" + result.cumulative.labNo + ".pdf";
		
		File file = new File(_tempPdfUrl);
		// A file already downloaded is opened directly, and no request is made.
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + _tempPdfUrl), "application/pdf");
			startActivity(intent);
		} else {
			_cumulative = result.cumulative;
			// The loader stays open until the download ends or the request fails.
			_loaderDialog = ProgressDialog.show(getActivity(), null, "Downloading PDF file. . .");
			PdfData pdfData = new PdfData();
			pdfData.getPdfData(getActivity(), Shared.user.pid, result.cumulative.labNo);
			
			_isFromOpenPdf = true;
		}
	}
	
	public void onEventMainThread(final GetPdfData result) {
		// A failed request from OpenPdf closes the loader; the alert below tells why, or the
		// request's own when no reply came.
		if (_isFromOpenPdf && (result.data == null || !result.data.errors.isEmpty())) {
			_isFromOpenPdf = false;
			_loaderDialog.dismiss();
		}
		// A reply with no data has nothing more to handle.
		if (result.data == null) {
			return;
		}
		// The error alert appears for any error reply, including replies to requests not started
		// here.
		if (!result.data.errors.isEmpty()) {
			new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setMessage(result.data.errors.get(0).message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else if (_isFromOpenPdf) {
			_isFromOpenPdf = false;
			
			// Network and file work run on a new thread, and all UI work goes back through
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(result.data.data);
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setRequestMethod("GET");
						// No request body: on Android's client, output turns the GET into a POST.
						urlConnection.setDoOutput(false);

						// connect
						urlConnection.connect();

						// This is the same path as _tempPdfUrl, built here from _cumulative rather
						// than from that string.
						File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
								_cumulative.labNo + ".pdf");

						FileOutputStream fileOutput = new FileOutputStream(file);

						// this will be used in reading the data from the internet
						InputStream inputStream = urlConnection.getInputStream();

						// The body is copied in chunks of up to 1 MiB until read signals the end
						// of the stream.
						byte[] buffer = new byte[1024 * 1024];

						// number of bytes read in the last chunk
						int bufferLength = 0;

						// read the data
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							fileOutput.write(buffer, 0, bufferLength);
						}

						// close the output stream
						fileOutput.close();

						// The loader closes and a viewer opens on the file only after the whole
						// file has been written.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_loaderDialog.dismiss();
								
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + _tempPdfUrl), "application/pdf");
								startActivity(intent);
							}
						});
					} catch (MalformedURLException e) {
						// Every failure goes to downloadFailed, which deletes the partial file
						// before showing its message.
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
	}
	
	/**
	 * Called off the main thread when the download fails: the partial file goes, and the loader
	 * closes with the message shown, while the screen is there.
	 */
	private void downloadFailed(final String message) {
		// When no file was created, delete simply returns false.
		new File(_tempPdfUrl).delete();
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_loaderDialog.dismiss();
					NetworkUtil.showAlert(activity, "ERROR", message);
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public void onEventMainThread(SmoothScrollPosition result) {
		// getY needs API level 11; this check requires level 14.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int h1 = _feedList.getHeight();
			int h2 = (int) result.view.getY() + result.view.getHeight();
			
			// The list scrolls only when the bottom of the tapped row lies below the list's
			// height. The row's top is then placed h1 - 300 pixels from the top; with h1 of 1200,
			// that is 900.
			if (h2 > h1) {
				_actualList.smoothScrollToPositionFromTop(result.position, h1 - 300);
			}
		}
	}
}
