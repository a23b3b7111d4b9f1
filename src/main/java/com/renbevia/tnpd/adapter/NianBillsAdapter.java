/*
 * Renders yearly bill summaries, each row showing the year and total spending, with one inflated
 * child row per month from mill_list added into a LinearLayout. Tapping a month calls onYue on the
 * hosting BillActivity, so the context has to be that activity.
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
import com.renbevia.tnpd.ui.BillActivity;

public class NianBillsAdapter extends BaseAdapter{
	private Context c;
	private JSONArray bills;
	
	public NianBillsAdapter(Context c, JSONArray bills){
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView == null) {
			// Inflating against parent with attach false keeps the layout parameters the parent
			// list gives the row.
			convertView = LayoutInflater.from(c).inflate(R.layout.item_yue_bills, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_z_time=(TextView) convertView.findViewById(R.id.tv_z_time);
			viewHolder.tv_z_fei=(TextView) convertView.findViewById(R.id.tv_z_fei);
			viewHolder.lay_shouru=(LinearLayout) convertView.findViewById(R.id.lay_shouru);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject object = bills.getJSONObject(position);
		viewHolder.tv_z_time.setText(object.getString("year"));
		viewHolder.tv_z_fei.setText("支出："+ object.getString("money_total")+"元");
		
		// A recycled row still holds the month rows of the year it showed before; without clearing
		// them the new months would be appended after the old ones.
		if (viewHolder.lay_shouru.getChildCount()!=0){
			viewHolder.lay_shouru.removeAllViews();
		}
		
		
		JSONArray array = object.getJSONArray("mill_list");
		// An empty mill_list adds no month rows, leaving only the year and total.
		for (int i = 0; i < array.size(); i++) {
			View view = View.inflate(c, R.layout.item_nian_bills, null);
			
			TextView tv_order_num = (TextView)view.findViewById(R.id.tv_order_num);
			final TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
			final TextView tv_fei = (TextView)view.findViewById(R.id.tv_fei);
			JSONObject object1 = array.getJSONObject(i);
			tv_order_num.setText("派单"+object1.getString("order_num")+"次");
			tv_time.setText(object1.getString("month"));
			tv_fei.setText(object1.getString("money"));
			viewHolder.lay_shouru.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The month text is split on dashes and only its last piece is passed on, so
					// 2017-05 sends 05 and text with no dash is sent whole.
					String[] s = tv_time.getText().toString().split("-");
					((BillActivity)c).onYue(s[s.length-1]);
				}
			});
			
		}
		
		
		
		return convertView;
	}
	static  class ViewHolder{
		TextView tv_z_fei;//总费用
		TextView tv_z_time;//日期
		LinearLayout lay_shouru;//收入
	}

}
