/*
 * Lists commission bill entries from a fastjson array, showing each entry's phone, money and time
 * in item_list_money_detail. setData swaps the array but does not redraw the list.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

public class YongJinBillsAdapter extends BaseAdapter{

	private JSONArray bills;
	private Context c;
	public YongJinBillsAdapter(Context c,JSONArray bills){
		this.c = c;
		this.bills = bills;
	}
	public void setData(JSONArray bills){
		this.bills = bills;
	}
	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bill object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse only skips inflation; the three findViewById calls still run on every bind.
		if(convertView == null){
			convertView = View.inflate(c, R.layout.item_list_money_detail, null);
		}
		TextView mTvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
		TextView mTvMoney = (TextView) convertView.findViewById(R.id.tv_money);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
		JSONObject obj = bills.getJSONObject(position);
		String desc = obj.getString("phone");

		mTvDesc.setText(desc);
		mTvMoney.setText(obj.getString("money"));
		// time is in seconds and is multiplied by 1000 in long arithmetic; getLongValue gives 0
		// when the key is missing, so that row shows the epoch.
		mTvTime.setText(ToolUtils.formatDate("yyyy-MM-dd HH:mm:ss", 
				new Date(obj.getLongValue("time")*1000)));
		return convertView;
	}

}
