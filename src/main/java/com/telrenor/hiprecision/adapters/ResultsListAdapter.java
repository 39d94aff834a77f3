/*
 * Lists LabDetailedResults rows grouped by testGroup. Each row shows a group header only at the
 * first row of each run, high/low flag arrows, and the test name with its unit. The flag set
 * through setSIUnit switches every row between the result, resultUnit and resultRange fields and
 * the conventionalResult, conventionalUnit and conventionalRange fields. Rows are disabled and
 * only display data. Headers are placed by comparing each item with the one before it, so each
 * group gets a single header only when its items sit next to each other.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.LabDetailedResults;

import java.util.List;

public class ResultsListAdapter extends ArrayAdapter<LabDetailedResults> {
	private final Context _context;
	private final List<LabDetailedResults> _labDetailedResults;
	private final LayoutInflater _inflater;

	/**
	 * False selects the result, resultUnit and resultRange fields, and true selects the
	 * conventional ones.
	 */
	private boolean _isSIUnit;

	public ResultsListAdapter(Context context, int layoutResourceId,
			List<LabDetailedResults> labDetailedResults, boolean isSIUnit) {
		super(context, layoutResourceId, labDetailedResults);

		_context = context;
		_labDetailedResults = labDetailedResults;
		_isSIUnit = isSIUnit;
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _labDetailedResults.size();
	}

	@Override
	public LabDetailedResults getItem(int position) {
		return _labDetailedResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		LabDetailedResults labDetailedResults = _labDetailedResults
				.get(position);

		if (v == null) {
			v = _inflater.inflate(R.layout.list_results_detailed, null, true);

			holder = new ViewHolder();
			holder.headerLayout = (RelativeLayout) v
					.findViewById(R.id.layout_header);
			holder.headerText = (TextView) v.findViewById(R.id.text_header);
			holder.firstFlagImage = (ImageView) v
					.findViewById(R.id.image_flag_first);
			holder.secondFlagImage = (ImageView) v
					.findViewById(R.id.image_flag_second);
			holder.testNameText = (TextView) v
					.findViewById(R.id.text_test_name);
			holder.resultText = (TextView) v.findViewById(R.id.text_result);
			holder.rangesText = (TextView) v.findViewById(R.id.text_ranges);
			holder.spaceView = v.findViewById(R.id.view_space);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;

		// A header shows at position 0 and wherever testGroup differs from the previous item, so
		// groups A, A, B give headers on rows 0 and 2 only.
		if (holder.position == 0) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.headerText.setText(labDetailedResults.testGroup);
		} else if (!labDetailedResults.testGroup.equals(_labDetailedResults.get(
				holder.position - 1).testGroup)) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.headerText.setText(labDetailedResults.testGroup);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}

		// Flag codes are matched without regard to case. ll gives two down arrows, hh two up
		// arrows, l one down arrow, and any other non-empty code one up arrow. An empty or null
		// flag clears both images.
		if(TextUtils.isEmpty(labDetailedResults.hiloFlag)){
			holder.firstFlagImage.setImageBitmap(null);
			holder.secondFlagImage.setImageBitmap(null);
		} else if(labDetailedResults.hiloFlag.toLowerCase().equals("ll")) {
			holder.firstFlagImage.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.icon_arrow_down));
			holder.secondFlagImage.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.icon_arrow_down));
		} else if(labDetailedResults.hiloFlag.toLowerCase().equals("hh")) {
			holder.firstFlagImage.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.icon_arrow_up));
			holder.secondFlagImage.setImageDrawable(_context.getResources().
					getDrawable(R.drawable.icon_arrow_up));
		} else {
			if(labDetailedResults.hiloFlag.toLowerCase().equals("l")) {
				// The unused second image is cleared so that a recycled row does not keep an arrow
				// from an earlier item.
				holder.secondFlagImage.setImageBitmap(null);
				holder.firstFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_down));
			} else {
				holder.secondFlagImage.setImageBitmap(null);
				holder.firstFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_up));
			}
		}
		
		String testName = labDetailedResults.testName;
		
		// A name such as Glucose with unit mg/dL becomes Glucose (mg/dL), while an empty unit
		// leaves the name unchanged.
		if (!_isSIUnit) {
			if(!TextUtils.isEmpty(labDetailedResults.resultUnit)){
				testName += " (" + labDetailedResults.resultUnit + ")";
			}
			
			holder.resultText.setText(labDetailedResults.result);
			holder.rangesText.setText(getStringFromData(labDetailedResults.resultRange));
		} else {
			if(!TextUtils.isEmpty(labDetailedResults.conventionalUnit)) {
				testName += " (" + labDetailedResults.conventionalUnit + ")";
			}
			
			holder.resultText.setText(labDetailedResults.conventionalResult);
			holder.rangesText.setText(getStringFromData(labDetailedResults.conventionalRange));
		}
		
		// Rows of item type U whose itemParent is not 000000 show the spacer view, and all other
		// rows hide it.
		if (labDetailedResults.itemType.equals("U")
				&& !labDetailedResults.itemParent.equals("000000")) {
			holder.spaceView.setVisibility(View.VISIBLE);
		} else {
			holder.spaceView.setVisibility(View.GONE);
		}
		
		holder.testNameText.setText(testName);

		return v;
	}

	/**
	 * Only rows bound after this call use the new setting, so visible rows switch units only once
	 * the list binds them again, for example after notifyDataSetChanged.
	 */
	public void setSIUnit(boolean isSiUnit) {
		_isSIUnit = isSiUnit;
	}

	/**
	 * Maps null or empty to an empty string and returns any other value unchanged.
	 */
	private String getStringFromData(String string) {
		if(TextUtils.isEmpty(string)) {
			return "";
		} else {
			return string;
		}
	}

	/**
	 * Caches the header, spacer, text and flag views of a row, plus the position it last bound.
	 */
	protected class ViewHolder {
		RelativeLayout headerLayout;
		View spaceView;

		TextView headerText;
		TextView testNameText;
		TextView resultText;
		TextView rangesText;

		ImageView firstFlagImage;
		ImageView secondFlagImage;

		int position;
	}
}
