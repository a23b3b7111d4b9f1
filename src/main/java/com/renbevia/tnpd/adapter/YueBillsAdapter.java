/*
 * Shows balance bills grouped by day: each array element has a date, a money_total and a mill_list
 * of entries. getView fills the day header through a cached ViewHolder. It then rebuilds
 * lay_shouru from scratch, inflating one itme_shouru child per entry with its desc, an HH:mm time
 * and a signed amount.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

public class YueBillsAdapter extends BaseAdapter {
	private JSONArray bills;
	private Context c;

	public YueBillsAdapter(Context c, JSONArray bills) {
		this.c = c;
		this.bills = bills;
	}

	public void setData(JSONArray bills) {
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.item_yue_bills, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_z_time = (TextView) convertView.findViewById(R.id.tv_z_time);
			viewHolder.tv_z_fei = (TextView) convertView.findViewById(R.id.tv_z_fei);

			viewHolder.lay_shouru = (LinearLayout) convertView.findViewById(R.id.lay_shouru);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = bills.getJSONObject(position);
		viewHolder.tv_z_time.setText(object.getString("date"));
		viewHolder.tv_z_fei.setText("支出：" + object.getString("money_total") + "元");
		// A recycled row still holds the previous day's entries, so they are removed before new
		// children are added; without this step the entries would pile up across binds.
		if (viewHolder.lay_shouru.getChildCount() != 0) {
			viewHolder.lay_shouru.removeAllViews();
		}
		JSONArray array = object.getJSONArray("mill_list");
		for (int i = 0; i < array.size(); i++) {
			// Children are inflated anew on every bind with no recycling, so the cost of a bind
			// grows with the number of entries for that day.
			View view = View.inflate(c, R.layout.itme_shouru, null);
			TextView tv_di_zhi = (TextView) view.findViewById(R.id.tv_di_zhi);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_fei = (TextView) view.findViewById(R.id.tv_fei);
			final JSONObject object1 = array.getJSONObject(i);
			tv_di_zhi.setText(object1.getString("desc"));
			// time is in seconds and is multiplied by 1000 in long arithmetic; only hour and
			// minute are shown, because the day appears in the header.
			tv_time.setText(ToolUtils.formatDate("HH:mm", new Date(object1.getLongValue("time") * 1000)));
			// Type 1 adds a minus sign and type 2 a plus sign. getIntValue gives 0 when type is
			// missing, and 0 or any other value leaves tv_fei with the layout's text, since the
			// child was just inflated.
			int type = object1.getIntValue("type");
			switch (type) {
			case 1:
				tv_fei.setText("-" + object1.getString("money"));
				break;
			case 2:
				tv_fei.setText("+" + object1.getString("money"));
				break;

			default:
				break;
			}
			viewHolder.lay_shouru.addView(view);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_z_time;
		TextView tv_z_fei;
		LinearLayout lay_shouru;
	}
}
