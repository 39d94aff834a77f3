/*
 * Lays out test groups as a table with a fixed header row and a fixed header column. The header
 * row labels result columns R1, R2 and so on, with a date and a lab number. The header column
 * lists test names with units, and body cells show each cumulative result with up to two arrow
 * icons. Rows flatten _data: each TestGroup takes one family row followed by one row per entry in
 * its results, and row indices map back by subtracting each group's span. The header row and
 * header column are addressed as index -1. getItemViewType picks one of five cell kinds, and
 * getView dispatches on that kind.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.api.model.LabDetailedResults;
import com.telrenor.hiprecision.api.model.TestGroup;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;

public class TableFixHeaderAdapter extends BaseTableAdapter {

	private final float density;
	private final Context _context;
	/**
	 * Test groups in display order; every row index is resolved against this list.
	 */
	private ArrayList<TestGroup> _data;
	private final LayoutInflater _inflater;

	public TableFixHeaderAdapter(Context pContext) {
		this(pContext, null);
	}

	public TableFixHeaderAdapter(Context pContext, ArrayList<TestGroup> pData) {
		_context = pContext;
		density = pContext.getResources().getDisplayMetrics().density;
		_inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_data = pData;
	}

	@Override
	public int getRowCount() {
		// One family row per group plus one row per result. For example, groups with 2 and 3
		// results give 2 + 5 = 7 rows.
		int count = _data.size();

		for (int x = 0, length = _data.size(); x < length; x++) {
			count += _data.get(x).results.size();
		}

		return count;
	}

	@Override
	public int getColumnCount() {
		// The column count comes from the first result of the first group. With no groups or an
		// empty first group, get(0) throws IndexOutOfBoundsException.
		return _data.get(0).results.get(0).cumulatives.size();
	}

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		View view;

		// Types 0 to 4 come from getItemViewType; any other value ends in the RuntimeException.
		switch (getItemViewType(row, column)) {
			case 0:
				// Type 0 is the corner cell. It is inflated fresh each time with no data bound.
				view = _inflater.inflate(R.layout.list_root_header, parent, false);
				break;
			case 1:
				view = getColumnHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getRowHeader(row, column, convertView, parent);
				break;
			case 3:
				view = getBody(row, column, convertView, parent);
				break;
			case 4:
				view = getFamilyView(row, column, convertView, parent);
				break;

			default:
				throw new RuntimeException("Error");
		}

		return view;
	}

	private View getBody (int row, int column,  View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewBodyHolder holder;
		// getBody(row) picks the result for this row. The column selects which cumulative's
		// labResult fills the cell, and that labResult may be null.
		final LabDetailedResults data = getBody(row).cumulatives.get(column).labResult;

		if (view == null) {
			view = _inflater.inflate(R.layout.list_table_body, parent, false);

			holder = new ViewBodyHolder();
			holder.resultText = (TextView) view.findViewById(R.id.text_result);
			holder.firstFlagImage = (ImageView) view.findViewById(R.id.image_flag_first);
			holder.secondFlagImage = (ImageView) view.findViewById(R.id.image_flag_second);

			view.setTag(holder);
		} else {
			holder = (ViewBodyHolder) convertView.getTag();
		}

		if (data != null) {
			// Both arrows are made visible first, so a recycled cell does not keep an icon hidden
			// by an earlier bind.
			holder.firstFlagImage.setVisibility(View.VISIBLE);
			holder.secondFlagImage.setVisibility(View.VISIBLE);

			holder.resultText.setText(getStringFromData(data.result));

			// The flag is matched case-insensitively. An empty flag hides both arrows; "ll" shows
			// two down arrows and "hh" two up. "l" shows one down arrow in the second slot, and
			// any other value shows one up arrow there.
			if (TextUtils.isEmpty(data.hiloFlag)) {
				holder.firstFlagImage.setVisibility(View.INVISIBLE);
				holder.secondFlagImage.setVisibility(View.INVISIBLE);
			} else if (data.hiloFlag.toLowerCase().equals("ll")) {
				holder.firstFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_down));
				holder.secondFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_down));
			} else if (data.hiloFlag.toLowerCase().equals("hh")) {
				holder.firstFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_up));
				holder.secondFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_up));
			} else if (data.hiloFlag.toLowerCase().equals("l")) {
				holder.firstFlagImage.setVisibility(View.INVISIBLE);
				holder.secondFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_down));
			} else {
				holder.firstFlagImage.setVisibility(View.INVISIBLE);
				holder.secondFlagImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_arrow_up));
			}
		} else {
			holder.resultText.setText("");
			holder.firstFlagImage.setVisibility(View.INVISIBLE);
			holder.secondFlagImage.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	private View getRowHeader(int row, int column, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewRowHolder holder;
		// The row header uses the same row-to-result mapping as the body cells.
		final LabDetailedResults data = getBody(row);

		if (view == null) {
			view = _inflater.inflate(R.layout.list_row_header, parent, false);

			holder = new ViewRowHolder();
			holder.nameText = (TextView) view.findViewById(R.id.text_test);

			view.setTag(holder);
		} else {
			holder = (ViewRowHolder) convertView.getTag();
		}

		// The label is testName, followed by the unit in parentheses when one is present.
		String text = data.testName;
		if (!TextUtils.isEmpty(data.resultUnit)) {
			text += (" (" + data.resultUnit + ")");
		}

		holder.nameText.setText(text);

		return view;
	}

	private View getColumnHeader(int row, int column, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewColumnHolder holder;
		// The header row is -1, so row + 1 is 0. The cell reads the cumulative at this column from
		// the first group's first result.
		final Cumulative data = _data.get(row + 1).results.get(0).cumulatives.get(column);

		if (view == null) {
			view = _inflater.inflate(R.layout.list_column_header, parent, false);

			holder = new ViewColumnHolder();
			holder.numText = (TextView) view.findViewById(R.id.text_number);
			holder.dateText = (TextView) view.findViewById(R.id.text_date);
			holder.labNoText = (TextView) view.findViewById(R.id.text_track);

			view.setTag(holder);
		} else {
			holder = (ViewColumnHolder) convertView.getTag();
		}

		// Labels are 1-based, so column 0 shows "R1".
		holder.numText.setText("R" + (column + 1));
		String date = "";
		if (!TextUtils.isEmpty(data.transactionDate)) {
			// Keeps the text before the first space, so "A B" becomes "A". A non-empty value with
			// no space makes indexOf return -1, and substring then throws.
			date = data.transactionDate.substring(0, data.transactionDate.indexOf(" "));
		}
		holder.dateText.setText(date);

		holder.labNoText.setText(data.labNo);

		return view;
	}
 
	private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
		View view = convertView;
		final FamilyViewHeader holder;
		// A family row fills the whole width: this method is called for its header cell (-1) and
		// for every body column.
		final TestGroup data = getFamily(row);

		if (view == null) {
			view = _inflater.inflate(R.layout.list_test_group, parent, false);

			holder = new FamilyViewHeader();
			holder.backgroundHeaderLayout = (RelativeLayout) view.findViewById(R.id.layout_background_header);
			holder.backgroundBodyLayout = (RelativeLayout) view.findViewById(R.id.layout_background_body);
			holder.testGroupText = (TextView) view.findViewById(R.id.text_test);

			view.setTag(holder);
		} else {
			holder = (FamilyViewHeader) convertView.getTag();
		}

		// The -1 cell shows the header background and the group name. Body cells show the body
		// background and empty text, so the group row reads as one band.
		holder.backgroundHeaderLayout.setVisibility(column == -1 ? View.VISIBLE : View.GONE);
		holder.backgroundBodyLayout.setVisibility(column != -1 ? View.VISIBLE : View.GONE);

		holder.testGroupText.setText(column == -1 ? data.testGroup : "");

		return view;
	}

	@Override
	public int getWidth(int column) {
		// Sizes are dp scaled by density: 180 dp for the header column and 96 dp for the rest. At
		// density 2.0 that is 360 and 192 px.
		return Math.round(column == -1 ? 180 * density : 96 * density);
	}

	@Override
	public int getHeight(int row) {
		// The header row is 80 dp and every other row is 30 dp, both scaled by density.
		return Math.round(row == -1 ? 80 * density : 30 * density);
	}

	@Override
	public int getItemViewType(int row, int column) {

		int result;
		if (row == -1 && column == -1) {
			result = 0;
		} else if (row == -1) {
			result = 1;
		} else if (isFamily(row)) {
			result = 4;
		} else if (column == -1) {
			result = 2;
		} else {
			result = 3;
		}

		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Subtracts each group's span (results + 1) while row stays positive; the row is a family row
	 * only if it lands exactly on 0. With spans 3 and 4, row 3 gives 3 - 3 = 0 (true) and row 2
	 * gives -1 (false). Row 0 is always true.
	 */
	private boolean isFamily(int row) {
		int index = 0;

		while (row > 0) {
			row -= _data.get(index).results.size() + 1;
			index++;
		}

		return row == 0;
	}

	/**
	 * Uses >= so the loop steps past the group that holds row, and index - 1 is that group. With
	 * spans 3 and 4, row 4 gives 4 - 3 = 1, then 1 - 4 = -3, index 2, so it returns group 1.
	 */
	private TestGroup getFamily(int row) {
		int index = 0;

		while (row >= 0) {
			row -= _data.get(index).results.size() + 1;
			index++;
		}
		return _data.get(index - 1);
	}

	/**
	 * After the loop, row is negative and counts back from the end of its group, so size + row is
	 * the result index. With groups of 2 and 3 results, row 5 gives 5 - 3 = 2, then 2 - 4 = -2, so
	 * group 1 and index 3 - 2 = 1.
	 */
	private LabDetailedResults getBody(int row) {
		int index = 0;

		while (row >= 0) {
			row -= _data.get(index).results.size() + 1;
			index++;
		}
		index--;

		return _data.get(index).results.get(_data.get(index).results.size() + row);
	}

	/**
	 * Returns "" for null or empty input, and otherwise returns the input unchanged.
	 */
	private String getStringFromData(String couldBeNull) {
		String result = "";

		if (!TextUtils.isEmpty(couldBeNull)) {
			result = couldBeNull;
		}

		return result;
	}

	protected class FamilyViewHeader {
		RelativeLayout backgroundHeaderLayout;
		RelativeLayout backgroundBodyLayout;
		TextView testGroupText;
	}

	protected class ViewColumnHolder {
		TextView numText;
		TextView dateText;
		TextView labNoText;
	}

	protected class ViewRowHolder {
		TextView nameText;
	}

	protected class ViewBodyHolder {
		ImageView firstFlagImage;
		TextView resultText;
		ImageView secondFlagImage;
	}
}
