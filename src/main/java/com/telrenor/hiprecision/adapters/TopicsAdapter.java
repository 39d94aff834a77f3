/*
 * Shows news items as rows with a title, a subtitle and an image that Ion loads from the item's
 * URL. Tapping a row stores the item in the static TopicsDetailedActivity.topic field and then
 * starts that activity, which is how the item reaches it. isEnabled returns false for every
 * position, so the list's own item clicks are off. Taps are handled by the listener on the row's
 * inner layout instead.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrenor.hiprecision.R;
import com.telrenor.hiprecision.activities.TopicsDetailedActivity;
import com.telrenor.hiprecision.api.model.NewsContent;
import com.telrenor.hiprecision.utils.LogUtil;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class TopicsAdapter extends ArrayAdapter<NewsContent>{

	private final Context _context;
	private final List<NewsContent> _topics;
	private final LayoutInflater _inflater;

	protected class ViewHolder {
		int position;
		TextView titleText;
		RelativeLayout itemListLayout;
		TextView descriptionText;
		ImageView topicImage;
	}

	public TopicsAdapter(Context pContext, int textViewResourceId, List<NewsContent> topics) {
		super(pContext, textViewResourceId, topics);

		_context = pContext;
		_topics = topics;
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _topics.size();
	}

	@Override
	public NewsContent getItem(int position) {
		return _topics.get(position);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		final NewsContent topic = _topics.get(position);

		if (row == null) {
			row = _inflater.inflate(R.layout.list_topics, null, true);

			holder = new ViewHolder();
			holder.titleText = (TextView) row.findViewById(R.id.text_title);
			holder.descriptionText = (TextView) row.findViewById(R.id.text_description);
			holder.topicImage = (ImageView) row.findViewById(R.id.image_topic);
			holder.itemListLayout = (RelativeLayout) row.findViewById(R.id.layout_list_item);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;

		// The listener is replaced on each bind and captures this bind's topic, so a recycled row
		// opens the item it now shows.
		holder.itemListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static field is set before startActivity so the new activity can read the
				// item.
				TopicsDetailedActivity.topic = topic;
				_context.startActivity(new Intent(_context, TopicsDetailedActivity.class));
			}
		});

		// Each bind starts an Ion load into the image view. A failure is logged with the URL, and
		// the rest of the row is still bound.
		try {
			Ion.with(_context)
				.load(topic.imageUrl)
				.intoImageView(holder.topicImage);
		} catch (Exception exception) {
			LogUtil.e("Error raised. " + topic.imageUrl, exception);
		}
		
		// Each setter is wrapped on its own, so one failure does not stop the others from being
		// set.
		try {
			holder.titleText.setText(topic.title);
		} catch (Exception exception) {
			LogUtil.e("Error raised. ", exception);
		}

		try {
			holder.descriptionText.setText(topic.subtitle);
		} catch (Exception exception) {
			LogUtil.e("Error raised. ", exception);
		}

		return row;
	}

}
