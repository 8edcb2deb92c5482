/*
 * Binds the home grid's labels and icons through CustomAdapter, always inflating the menucell
 * layout for each cell.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.content.Context;

/**
 * The home grid's adapter: one cell per menu item with its icon and label.
 */
public class MenuArrayAdapter extends CustomAdapter {

	public MenuArrayAdapter(Context context, String[] items, Integer[] images,
			String title) {
		super(context, R.layout.menucell, items, images);
	}
}
