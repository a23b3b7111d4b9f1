/*
 * Shows requirement options from a fastjson array whose objects carry a name and a type. A caller
 * reports a click with setCheckpos, which for a type 1 row also flips that row in selectedOnes,
 * and then redraws. getView restyles only rows whose type matches the clicked row's type: yellow
 * text on xuqiu_y marks a selected row, black text on xuqiu_n an unselected one. Type 1 rows act
 * as a multi-select, and types 2 and 3 as single-selects.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;

public class XuQiuAdapter extends BaseAdapter {
	private JSONArray strings;
	/**
	 * -1 means nothing has been clicked yet; while it holds, getView sets the text and applies no
	 * selection styling.
	 */
	private int checkpos = -1;
	/** Positions of type 1 rows currently selected; toggled once per setCheckpos call. */
	private final Set<Integer> selectedOnes = new HashSet<Integer>();
	private Context context;

	public void setStrings(JSONArray strings) {
		this.strings = strings;
	}

	public XuQiuAdapter(Context context, JSONArray strings) {
		super();
		this.context = context;
		this.strings = strings;
	}

	@Override
	public int getCount() {
		return strings.size();
	}

	@Override
	public Object getItem(int position) {
		return strings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call stores the position and, for a type 1 row, toggles it. Set has only
	 * remove(Object), so the int is boxed and removed if present, and it is added only when remove
	 * returned false. Two calls for row 4 leave it unselected.
	 */
	public void setCheckpos(int checkpos) {
		this.checkpos = checkpos;
		if (checkpos != -1 && "1".equals(strings.getJSONObject(checkpos).getString("type"))
				&& !selectedOnes.remove(checkpos)) {
			selectedOnes.add(checkpos);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xuqiu_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemText = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = strings.getJSONObject(position);
		viewHolder.itemText.setText(jsonObject.getString("name"));
		String flag = jsonObject.getString("type");
		// Rows whose type differs from the clicked row's type match no branch below and keep the
		// colours their view already has.
		if (checkpos != -1) {
			String checkName = strings.getJSONObject(checkpos).getString("type");
			switch (checkName) {
			case "1":
				// type 1: the checked item toggles, the others keep their state
				if (flag.equals("1")) {
					// The clicked row's selection is held in selectedOnes and flips once per click;
					// other rows keep their text colour, where yellow counts as selected.
					if (position == checkpos) {
						// For the clicked row, selectedOnes decides the look, so it always follows
						// the latest toggle.
						if (!selectedOnes.contains(position)) {
							viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.black));
							viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_n);
						} else {
							viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.yellow));
							viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_y);
						}
					} else {
						// For other type 1 rows, selection is read back from the text colour
						// already on the view: the row stays yellow only if its current view is
						// yellow.
						if (viewHolder.itemText.getTextColors().getDefaultColor() == context.getResources()
								.getColor(R.color.yellow)) {
							viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.yellow));
							viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_y);
						} else {
							viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.black));
							viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_n);
						}
					}
				}
				break;
			// Types 2 and 3 are single-select: among rows of the clicked type only checkpos turns
			// yellow, and the rest are reset to black.
			case "2":
				if (flag.equals("2")) {
					if (position == checkpos) {
						viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.yellow));
						viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_y);
					} else {
						viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.black));
						viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_n);
					}
				}
				break;
			case "3":
				if (flag.equals("3")) {
					if (position == checkpos) {
						viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.yellow));
						viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_y);
					} else {
						viewHolder.itemText.setTextColor(context.getResources().getColor(R.color.black));
						viewHolder.itemText.setBackgroundResource(R.drawable.xuqiu_n);
					}
				}
				break;
			default:
				break;
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView itemText;
	}
}
