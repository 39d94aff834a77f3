/*
 * Binds a list of CategorizedService entries to accordion-style rows, each with a header showing
 * the service name and a bottom panel of detail fields. Only one row is open at a time, tracked by
 * lastPosition. Click listeners on the header and the panel change lastPosition and call
 * notifyDataSetChanged. The rebind in getView then compares each row's position with lastPosition
 * and starts the matching 330 ms expand or collapse animation. Recycled rows reuse a ViewHolder
 * stored in the view's tag.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.CategorizedService;
import com.telrenor.hiprecision.utils.ViewAnimationUtil;

import java.util.List;

public class ServiceAdapter extends ArrayAdapter<CategorizedService> {

	private final Context _context;
	private final List<CategorizedService> _services;
	private final LayoutInflater _inflater;
	/**
	 * Position of the row whose details are open, or -1 when none is open.
	 */
	public int lastPosition = -1;
	/**
	 * Mode values handed to ViewAnimationUtil through animateView.
	 */
	private final int EXPAND = 0, COLLAPSE = 1;

	/**
	 * Caches the row's child views so a recycled row skips findViewById. position records the item
	 * the row was last bound to, and the click listeners read it.
	 */
	protected class ViewHolder {
		int position;
		RelativeLayout headerLayout;
		LinearLayout bottomLayout;

		TextView serviceText;
		TextView intendedText;
		TextView patientText;
		TextView sectionText;
		TextView methodText;
		TextView volumeText;
		TextView specimenContainerText;
		TextView specimenRejectionText;
		TextView storageText;
		TextView runningText;
		TextView cutOffText;
		TextView turnText;
	}

	/**
	 * textViewResourceId is passed only to the superclass; getView inflates R.layout.list_services
	 * itself.
	 */
	public ServiceAdapter(Context context, int textViewResourceId, List<CategorizedService> services) {
		super(context, textViewResourceId, services);

		_context = context;
		_services = services;
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _services.size();
	}

	@Override
	public CategorizedService getItem(int position) {
		return _services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final CategorizedService service = _services.get(position);
		final ViewHolder holder;

		if (row == null) {
			// With a null parent, the true attach flag has no effect and the row is returned
			// unattached.
			row = _inflater.inflate(R.layout.list_services, null, true);

			holder = new ViewHolder();
			holder.serviceText = (TextView) row.findViewById(R.id.text_services);
			holder.headerLayout = (RelativeLayout) row.findViewById(R.id.layout_header);
			holder.bottomLayout = (LinearLayout) row.findViewById(R.id.layout_bottom);
			holder.intendedText = (TextView) row.findViewById(R.id.text_intended_use);
			holder.patientText = (TextView) row.findViewById(R.id.text_patient_instruction);
			holder.sectionText = (TextView) row.findViewById(R.id.text_section);
			holder.methodText = (TextView) row.findViewById(R.id.text_methodology);
			holder.volumeText = (TextView) row.findViewById(R.id.text_volume);
			holder.specimenContainerText = (TextView) row.findViewById(R.id.text_specimen_container);
			holder.specimenRejectionText = (TextView) row.findViewById(R.id.text_specimen_rejection);
			holder.storageText = (TextView) row.findViewById(R.id.text_storage);
			holder.runningText = (TextView) row.findViewById(R.id.text_running);
			holder.cutOffText = (TextView) row.findViewById(R.id.text_cut_off);
			holder.turnText = (TextView) row.findViewById(R.id.text_turn);

			row.setTag(holder);
		} else {
			// Relies on every convertView having been built by this method, so its tag is a
			// ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves a recycled row showing whatever it was last bound to.
		if (service != null) {
			holder.position = position;

			// The selected row expands if it is closed, and stays open when bound again. Other rows
			// still showing details animate closed. Hidden ones are forced to GONE so a recycled
			// view never arrives expanded.
			if (lastPosition == holder.position) {
				if (holder.bottomLayout.getVisibility() != View.VISIBLE) {
					animateView(holder.bottomLayout, EXPAND);
				}
			} else if (holder.bottomLayout.getVisibility() == View.VISIBLE) {
				animateView(holder.bottomLayout, COLLAPSE);
			} else {
				holder.bottomLayout.setVisibility(View.GONE);
			}

			// Listeners are replaced on every bind. They read holder.position at click time, so
			// they act on the item the row currently shows.
			holder.headerLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// notifyDataSetChanged rebinds every visible row, which runs the expand and
					// collapse logic above. A tap on the open row's header closes it.
					lastPosition = lastPosition == holder.position ? -1 : holder.position;
					// For example, with row 3 open, tapping row 5's header sets lastPosition to 5.
					// The rebind then collapses row 3's visible panel and expands row 5's.
					notifyDataSetChanged();
				}
			});

			// Tapping the details panel starts the collapse at once and clears lastPosition, so no
			// row counts as selected on the rebind.
			holder.bottomLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					animateView(holder.bottomLayout, COLLAPSE);
					lastPosition = -1;
					notifyDataSetChanged();
				}
			});

			// Only the name is parsed as HTML; the other fields are set as plain text.
			holder.serviceText.setText(Html.fromHtml(service.name));
			holder.intendedText.setText(service.purpose);
			holder.patientText.setText(service.patientPreparation);
			holder.sectionText.setText(service.section);
			holder.methodText.setText(service.methodology);
			holder.volumeText.setText(service.volumeReq);
			holder.specimenContainerText.setText(service.specimenContainer);
			holder.specimenRejectionText.setText(service.specimenRejection);
			holder.storageText.setText(service.storageAndTransport);
			holder.runningText.setText(service.runningDay);
			holder.cutOffText.setText(service.cutoffTime);
			holder.turnText.setText(service.timeOfRelease);
		}

		return row;
	}

	/**
	 * Builds a ViewAnimationUtil for the view in the given mode and runs it for 330 ms.
	 */
	public void animateView(View view, int mode) {
		Animation anim = new ViewAnimationUtil(view, mode);

		anim.setDuration(330);
		view.startAnimation(anim);
	}
}
