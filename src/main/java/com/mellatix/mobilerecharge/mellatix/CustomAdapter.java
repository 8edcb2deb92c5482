/*
 * Binds a string array to rows that each show a label and an icon. A row's icon comes from a
 * parallel array of drawable resource ids at the same position. A spinner's drop-down uses the
 * same row as the list.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows each item's image and name in the given layout, in a list and in a
 * spinner's drop-down; the items are the names.
 */
public class CustomAdapter extends ArrayAdapter<String> {
	private int layoutId;
	/**
	 * Indexed by the same position as the values, so it needs at least as many entries as there
	 * are items, or getView throws.
	 */
	private Integer[] images;

	public CustomAdapter(Context context, int layoutId, String[] values,
			Integer[] images) {
		super(context, layoutId, values);
		this.layoutId = layoutId;
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and the layout is inflated only when none is given.
		// attachToRoot is false because the adapter view adds the row itself.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutId, parent,
					false);
		}
		((ImageView) row.findViewById(R.id.icon))
				.setImageResource(images[position]);
		((TextView) row.findViewById(R.id.label)).setText(getItem(position));
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down row is built exactly like the closed spinner's row, so both show the icon
		// and the label.
		return getView(position, convertView, parent);
	}
}
