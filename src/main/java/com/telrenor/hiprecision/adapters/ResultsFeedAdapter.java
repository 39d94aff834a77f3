/*
 * Shows a feed of Cumulative lab results as rows with a lab number, a transaction date and a
 * hidden bottom panel of actions. In home mode, rows alternate their background colours and a
 * header tap opens ResultsDetailedActivity directly. Otherwise, a header tap records the row in
 * _lastPosition and posts ShowBottomDetails, and each row's next bind expands or collapses its
 * panel to match. Opening the detailed screen passes the whole list and the tapped position
 * through static fields of ResultsDetailedActivity. The PDF button posts an OpenPdf event on the
 * default EventBus.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.activities.ResultsDetailedActivity;
import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.model.events.OpenPdf;
import com.telrenor.hiprecision.model.events.ShowBottomDetails;
import com.telrenor.hiprecision.model.events.SmoothScrollPosition;
import com.telrenor.hiprecision.utils.LogUtil;
import com.telrenor.hiprecision.utils.ViewAnimationUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ResultsFeedAdapter extends ArrayAdapter<Cumulative> {
	private final Context _context;
	private final List<Cumulative> _data;
	private final LayoutInflater _inflater;
	/**
	 * Set at construction and never changed. It chooses between the home behaviour and the
	 * expandable behaviour, both in getView and in the header listener.
	 */
	private boolean _isFromHome;

	/**
	 * Animation types handed to ViewAnimationUtil through animateView.
	 */
	private final int EXPAND = 0;
	private final int COLLAPSE = 1;

	/**
	 * The open row, or -1 for none. It is set only by a header tap when the list is not in home
	 * mode.
	 */
	private int _lastPosition = -1;

	public ResultsFeedAdapter(Context context, int layoutResourceId,
			List<Cumulative> data, boolean isFromHome) {
		super(context, layoutResourceId, data);

		_context = context;
		_data = data;
		_isFromHome = isFromHome;
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Cumulative getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself disabled, so taps reach only the listeners set on the row's
		// inner layouts.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		final Cumulative data = _data.get(position);

		if (v == null) {
			v = _inflater.inflate(R.layout.list_results_feed, null, true);

			holder = new ViewHolder();
			holder.idText = (TextView) v.findViewById(R.id.text_id);
			holder.dateText = (TextView) v.findViewById(R.id.text_date);
			holder.labelDateText = (TextView) v
					.findViewById(R.id.text_label_date);

			holder.viewPdfLayout = (RelativeLayout) v
					.findViewById(R.id.layout_view_pdf);
			holder.viewResultsLayout = (RelativeLayout) v
					.findViewById(R.id.layout_results);
			holder.headerLayout = (RelativeLayout)v.findViewById(R.id.layout_header);
			holder.bottomLayout = (LinearLayout)v.findViewById(R.id.layout_bottom);
			holder.indicatorImage = (ImageView)v.findViewById(R.id.image_indicator);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.position = position;
		
		// Every style that the selected state changes is first reset to its default. This stops a
		// recycled row that was selected from carrying bold text, selected colours or the down
		// indicator onto another item.
		holder.headerLayout.setBackgroundColor(_context.getResources().getColor(R.color.feed_bg));
		holder.idText.setTextColor(Color.BLACK);
		holder.dateText.setTextColor(_context.getResources().getColor(R.color.dark_gray));
		holder.labelDateText.setTextColor(_context.getResources().getColor(R.color.dark_gray));
		
		holder.idText.setTypeface(null, Typeface.NORMAL);
		holder.dateText.setTypeface(null, Typeface.NORMAL);
		holder.labelDateText.setTypeface(null, Typeface.NORMAL);
		holder.indicatorImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.indicator));
		
		if (_isFromHome) {
			// In home mode, even positions get the selected background and odd ones white. The
			// bottom panel is not touched, so it stays as the layout or an earlier bind left it.
			if (position % 2 == 0) {
				holder.headerLayout.setBackgroundColor(_context.getResources().getColor(
						R.color.result_feed_bg_selected));
			} else {
				holder.headerLayout.setBackgroundColor(_context.getResources().getColor(
						R.color.white));
			}
		} else {
			holder.headerLayout.setBackgroundColor(_context.getResources().getColor(
					R.color.white));
			
			// A header tap takes effect when this row is bound again. The selected row's hidden
			// panel expands and asks for a scroll to this row, and its selected styling is set on
			// every bind, so binding it again, as a refresh does, keeps it open.
			if (_lastPosition == holder.position) {
				// The expand animation and the scroll request run only while the panel is not yet
				// visible, so binding an open row again neither replays the animation nor scrolls.
				if (holder.bottomLayout.getVisibility() != View.VISIBLE) {
					animateView(holder.bottomLayout, EXPAND);
					
					EventBus.getDefault().post(
							new SmoothScrollPosition(holder.position, v));
				}
				holder.indicatorImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.indicator_down));
				holder.headerLayout.setBackgroundColor(_context.getResources().getColor(
						R.color.result_feed_bg_selected));
				
				holder.idText.setTextColor(_context.getResources().getColor(R.color.result_feed_text_selected));
				holder.dateText.setTextColor(_context.getResources().getColor(R.color.result_feed_text_selected));
				holder.labelDateText.setTextColor(_context.getResources().getColor(R.color.result_feed_text_selected));
				
				holder.idText.setTypeface(null, Typeface.BOLD);
				holder.dateText.setTypeface(null, Typeface.BOLD);
				holder.labelDateText.setTypeface(null, Typeface.BOLD);
			} else {
				// A row that is not selected collapses with an animation only if its panel is
				// showing. Otherwise the panel is simply hidden, which also clears any panel state
				// inherited through recycling.
				if (holder.bottomLayout.getVisibility() == View.VISIBLE) {
					animateView(holder.bottomLayout, COLLAPSE);
				} else {
					holder.bottomLayout.setVisibility(View.GONE);
				}
			}
		}
		
		try {
			holder.idText.setText(data.labNo);
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		try {
			holder.dateText.setText(data.transactionDate);
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		// The listeners need a final copy. They read holder1.position at tap time, so a recycled
		// row reports the item it currently shows.
		final ViewHolder holder1 = holder;

		holder.viewResultsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detailed screen reads the list and the index from these static fields, so
				// both are set before startActivity.
				ResultsDetailedActivity.labresults = _data;
				ResultsDetailedActivity.position = holder1.position;

				_context.startActivity(new Intent(_context,
						ResultsDetailedActivity.class));
			}
		});

		holder.viewPdfLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new OpenPdf(data));
			}
		});

		holder.headerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_isFromHome) {
					ResultsDetailedActivity.labresults = _data;
					ResultsDetailedActivity.position = holder1.position;

					_context.startActivity(new Intent(_context,
							ResultsDetailedActivity.class));
				} else {
					// A tap on the open row's header closes it.
					_lastPosition = _lastPosition == holder1.position ? -1 : holder1.position;

					// Nothing here rebinds rows. For example, tapping row 3 while row 1 is open
					// sets _lastPosition to 3, and on the next bind row 1 collapses and row 3
					// expands.
					EventBus.getDefault().post(new ShowBottomDetails());
				}
			}
		});

		return v;
	}

	/**
	 * Runs a ViewAnimationUtil of the given type, EXPAND or COLLAPSE, on the view for 330
	 * milliseconds.
	 */
	public void animateView(View v, int type) {
		Animation a = new ViewAnimationUtil(v, type);
		a.setDuration(330);
		v.startAnimation(a);
	}

	/**
	 * Caches the row's text views, the header, the action layouts, the bottom panel and the
	 * indicator, plus the position the row last bound, which the listeners read.
	 */
	protected class ViewHolder {
		TextView idText;
		TextView dateText;
		TextView labelDateText;

		RelativeLayout headerLayout;
		RelativeLayout viewPdfLayout;
		RelativeLayout viewResultsLayout;
		
		LinearLayout bottomLayout;
		
		ImageView indicatorImage;
		
		int position;
	}
}
