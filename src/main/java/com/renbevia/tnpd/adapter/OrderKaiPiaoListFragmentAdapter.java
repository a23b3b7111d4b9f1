/*
 * Shows invoice history rows: each JSON object supplies the issue time, invoice title and amount,
 * which are rendered into order_fragment_fapiao_item through a ViewHolder cached in the row tag.
 * setArray only replaces the reference, so the list redraws once the caller notifies the adapter.
 */
package com.renbevia.tnpd.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.FaPiaoLiShiActivity;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

public class OrderKaiPiaoListFragmentAdapter extends BaseAdapter{

	private FaPiaoLiShiActivity context;
	private JSONArray array;
	private String type;


	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	public OrderKaiPiaoListFragmentAdapter(FaPiaoLiShiActivity context,String type,JSONArray array){
		
		this.context = context;
		this.array = array;
		this.type = type;
		
	}
	
	@Override
	public int getCount() {
		return array == null ? 0 : array.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null array, so callers must check before casting to JSONObject.
		return array == null ? null : array.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return array == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder ;
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder from
		// their tag.
		if(convertView == null){
			
			convertView = View.inflate(context, R.layout.order_fragment_fapiao_item, null);
			holder = new ViewHolder();
			
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_taitou = (TextView) convertView.findViewById(R.id.tv_taitou);
			holder.tv_jing_e = (TextView) convertView.findViewById(R.id.tv_jing_e);

			
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject object = array.getJSONObject(position);		
		// add_time is in seconds and scaled to milliseconds for Date; fastjson's getLongValue
		// returns 0 for a missing key, which formats as the epoch start in the device time zone.
		// The pattern keeps only month, day, hour and minute, without the year.
		holder.tv_time.setText(ToolUtils.formatDate("MM月dd日 HH:mm", new Date(object.getLongValue("add_time") *1000)));
		holder.tv_taitou.setText("开票抬头："+object.getString("fa_tai"));
		// The amount string is shown exactly as received, followed by the currency suffix, with no
		// numeric formatting applied.
		holder.tv_jing_e.setText("开票金额："+object.getString("inv_money")+"元");
		
		return convertView;
	}

	static class ViewHolder{
		
		TextView tv_time;
		TextView tv_taitou;
		TextView tv_jing_e;
		
	}
}
