package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.model.TextAndValue;
import com.renbevia.tnpd.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * Wheel adapter showing the text of TextAndValue items; each item view is
 * tagged with its value.
 */
public class WheelTextAdapter extends AbstractWheelTextAdapter {

	/**
	 * list supplies both the count and the text, so indexes passed in must stay below list.size().
	 */
	ArrayList<TextAndValue> list;

	/**
	 * Constructor
	 *
	 * @param context
	 *            the current context
	 * @param list
	 *            the items
	 */
	public WheelTextAdapter(Context context, ArrayList<TextAndValue> list,
			int currentItem, int maxsize, int minsize) {
		super(context, R.layout.wheel_item, 0, currentItem, maxsize,
				minsize);

		this.list = list;
		setItemTextResource(R.id.wheel_item_text);
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {

		View view = super.getItem(index, cachedView, parent);

		// Each view is tagged with the item's value, so a caller can read the chosen value from
		// the view instead of the label.
		view.setTag(list.get(index).getValue());

		return view;

	}

	@Override
	public CharSequence getItemText(int index) {
		// Concatenating with "" always yields a String. A null text becomes "null".
		return list.get(index).getText() + "";
	}
}
