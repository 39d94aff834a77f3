/*
 * Feeds a list of strings to a list as disabled rows whose backgrounds alternate between two
 * sidebar colours by position. Rows are inflated once and reused through a ViewHolder kept in the
 * view tag, and the count and items come straight from the given list.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;

import java.util.List;

public class NotificationsAdapter extends ArrayAdapter<String> {
	private final Context _context;
	private final List<String> _strings;
	private final LayoutInflater _inflater;

	public NotificationsAdapter(Context context, int layoutResourceId, List<String> strings) {
		super(context, layoutResourceId, strings);

		_context = context;
		_strings = strings;
		_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _strings.size();
	}

	@Override
	public String getItem(int position) {
		return _strings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // No row responds to taps, so the list only displays them.
	    return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		String string = _strings.get(position);

		if (v == null) {
			// Only a fresh row is inflated; a recycled row is handed back with its holder in the
			// tag.
			v = _inflater.inflate(R.layout.list_notification, null, true);

			holder = new ViewHolder();
			holder.backgroundLayout = (RelativeLayout)v.findViewById(R.id.layout_background);
			holder.descriptionText = (TextView)v.findViewById(R.id.text_description);
			holder.dateText = (TextView)v.findViewById(R.id.text_date);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Even positions get the first colour and odd positions the second, so rows 0, 1 and 2 go
		// first, second, first. Setting the colour on every bind makes a recycled row match its
		// new position.
		if (position % 2 == 0) {
			holder.backgroundLayout.setBackgroundColor(_context.getResources().getColor(
					R.color.right_sidebar_1st_color));
		} else {
			holder.backgroundLayout.setBackgroundColor(_context.getResources().getColor(
					R.color.right_sidebar_2nd_color));
		}
		
		holder.position = position;
		
		return v;
	}

	protected class ViewHolder {
		RelativeLayout backgroundLayout;
		TextView descriptionText;
		TextView dateText;
		
		int position;
	}
}
