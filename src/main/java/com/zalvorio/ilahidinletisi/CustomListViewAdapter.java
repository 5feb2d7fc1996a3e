package com.zalvorio.ilahidinletisi;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The list's adapter. Each row is inflated from the given layout, a TextView, and shows its
 * RowItem's title.
 */
public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

	public CustomListViewAdapter(Context context, int resourceId, List<RowItem> items) {
		super(context, resourceId, items);
	}
}
