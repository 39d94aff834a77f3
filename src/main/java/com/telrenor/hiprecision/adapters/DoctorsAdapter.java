/*
 * Binds Doctor records into rows that show the name, specialization, branch and an HTML-formatted
 * details block, reusing each row's ViewHolder from the view tag. Rows are disabled through
 * isEnabled, so they only display data. Each setText sits in its own try/catch, so a failure in
 * one field is logged through LogUtil and the other fields are still filled.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.Doctor;
import com.telrenor.hiprecision.utils.LogUtil;

import java.util.List;

public class DoctorsAdapter extends ArrayAdapter<Doctor> {
	private final Context _context;
	/**
	 * Items are read straight from this list, the same one given to the superclass, so count and
	 * items track changes to it.
	 */
	private final List<Doctor> _doctors;
	private final LayoutInflater _inflater;

	public DoctorsAdapter(Context context, int layoutResourceId,
			List<Doctor> doctors) {
		super(context, layoutResourceId, doctors);

		_context = context;
		_doctors = doctors;
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _doctors.size();
	}

	@Override
	public Doctor getItem(int position) {
		return _doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes all rows unselectable and unclickable in the
		// list.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		Doctor doctor = _doctors.get(position);

		if (v == null) {
			// Only a new row is inflated and has its views looked up; recycled rows reuse the
			// holder that setTag saved.
			v = _inflater.inflate(R.layout.list_doctors_dictionary, null, true);

			holder = new ViewHolder();
			holder.nameText = (TextView) v.findViewById(R.id.text_name);
			holder.nameDescriptionText = (TextView) v
					.findViewById(R.id.text_name_description);
			holder.branchText = (TextView) v.findViewById(R.id.text_branch);
			holder.scheduleText = (TextView) v.findViewById(R.id.text_schedule);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;

		try {
			holder.nameText.setText(doctor.name);
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		try {
			holder.nameDescriptionText.setText(doctor.specialization);
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		try {
			holder.branchText.setText(doctor.branch);
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		try {
			// details is parsed as HTML, so markup such as <br> or <b> in it shows as line breaks
			// and bold text.
			holder.scheduleText.setText(Html.fromHtml(doctor.details));
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		return v;
	}

	/**
	 * Holds the four text views so that binding needs no lookups, plus the position the row last
	 * showed.
	 */
	protected class ViewHolder {
		TextView nameText;
		TextView nameDescriptionText;
		TextView branchText;
		TextView scheduleText;
		int position;
	}
}
