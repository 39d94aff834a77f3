/*
 * An empty String ArrayAdapter built from a context and a row layout resource id.
 */
package com.telrenor.hiprecision.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class DummyAdapter extends ArrayAdapter<String> {

	public DummyAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
}
