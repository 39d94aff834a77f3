/*
 * Binds a list of Branch objects into reusable rows that show a photo, a name, an address and a
 * joined phone string. Each recycled row gets back the ViewHolder stored in its view tag. Each
 * field is filled inside its own try/catch, so a missing value is logged through LogUtil and the
 * rest of the row is still bound. A tap on the main area posts a LaunchBranchViewEvent on the
 * default EventBus. A tap on the button area opens a geo: map intent for the branch's coordinates,
 * or shows a toast when they are missing.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.api.model.Branch;
import com.telrenor.hiprecision.api.model.LaunchBranchViewEvent;
import com.telrenor.hiprecision.utils.LogUtil;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BranchesAdapter extends ArrayAdapter<Branch> {
	/**
	 * The name field is compared against this literal text, and a name equal to it is shown blank
	 * rather than printed.
	 */
	public static final String EMPTY_STRING = "null";

	private final Context _context;
	/**
	 * Rows are read straight from this list, the same one handed to the ArrayAdapter superclass,
	 * so getCount and getItem follow any change made to it.
	 */
	private final List<Branch> _branches;
	private final LayoutInflater _inflater;

	public BranchesAdapter(Context context, int layoutResourceId,
			List<Branch> branches) {
		super(context, layoutResourceId, branches);

		_context = context;
		_branches = branches;
		_inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _branches.size();
	}

	@Override
	public Branch getItem(int position) {
		return _branches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		final Branch branch = _branches.get(position);

		if (v == null) {
			// With a null root the row is not attached to the parent here, and the list adds it
			// itself.
			v = _inflater.inflate(R.layout.list_branches, null, true);

			holder = new ViewHolder();

			holder.branchImage = (ImageView) v
					.findViewById(R.id.image_branch_pic);
			holder.nameText = (TextView) v.findViewById(R.id.text_branch_name);
			holder.contentText = (TextView) v.findViewById(R.id.text_content);
			holder.contactsText = (TextView) v.findViewById(R.id.text_contacts);
			holder.branchesLayout = (LinearLayout) v
					.findViewById(R.id.layout_branches_button);
			holder.mainLayout = (LinearLayout) v
					.findViewById(R.id.layout_main);

			v.setTag(holder);
		} else {
			// A recycled row carries the holder that setTag stored when the row was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;

		try {
			if (branch.imagesUrl != null && branch.imagesUrl.length != 0
					&& !TextUtils.isEmpty(branch.imagesUrl[0])) {
				String url = "https://" + branch.imagesUrl[0];

				// Ion loads the picture asynchronously into this row's ImageView.
				Ion.with(_context)
				  .load(url)
				  .intoImageView(holder.branchImage);
			} else {
				// A recycled row must not keep the photo of the branch it showed before.
				holder.branchImage.setImageDrawable(null);
			}
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		try {
			// A null name throws here, and the catch below only logs it.
			if (!branch.name.equals(BranchesAdapter.EMPTY_STRING)) {
				holder.nameText.setText(branch.name);
			} else {
				holder.nameText.setText("");
			}
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		try {
			holder.contentText.setText(branch.address);
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		// Example: cellphone {"a","b"} and telephone {"c"} give " a / b / c". The " /" after the
		// cellphone loop separates the two groups when both are there.
		try {
			String phones = "";
			int len = 0;

			if (branch.contacts.cellphone != null) {
				len = branch.contacts.cellphone.length;

				for (int x = 0; x < len; x++) {
					phones += " " + branch.contacts.cellphone[x];

					if (x != len - 1) {
						phones += " /";
					}
				}

				// This separator depends only on telephone being non-null, so cellphone {"a"} with
				// an empty telephone array gives " a /".
				if (branch.contacts.telephone != null) {
					phones += " /";
				}
			}
			
			// This runs whether or not cellphones were present, so telephone {"c"} alone gives "
			// c".
			if (branch.contacts.telephone != null) {
				len = branch.contacts.telephone.length;

				for (int x = 0; x < len; x++) {
					phones += " " + branch.contacts.telephone[x];

					if (x != len - 1) {
						phones += " /";
					}
				}
			}

			holder.contactsText.setText(phones);
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		// The listener is replaced on every bind, and branch is captured as final, so a recycled
		// row always posts the branch it currently shows.
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new LaunchBranchViewEvent(branch));
				
			}
		});

		try {
			holder.branchesLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both coordinates must be non-empty. The URI centres the map on them and also
					// queries the same point, labelled with the name, so 1.2, 3.4 and name X give
					// geo:1.2,3.4?q=1.2,3.4(X).
					if (branch.location != null
							&& !TextUtils.isEmpty(branch.location.latitude)
							&& !TextUtils.isEmpty(branch.location.longitude)) {
						String uri = "geo:" + branch.location.latitude + ","
								+ branch.location.longitude + "?q="
								+ branch.location.latitude + ","
								+ branch.location.longitude + "(" + branch.name
								+ ")";

						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(uri));
						intent.addFlags(65536);

						_context.startActivity(intent);
					} else {

						Toast.makeText(_context, "No location availabe",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e("Error raised. ", e);
		}

		return v;
	}

	/**
	 * Caches the row's child views so a recycled row needs no findViewById calls, and position
	 * records which item the row last bound.
	 */
	protected class ViewHolder {
		ImageView branchImage;
		TextView nameText;
		TextView contentText;
		TextView contactsText;
		LinearLayout branchesLayout;
		LinearLayout mainLayout;
		int position;
	}
}
