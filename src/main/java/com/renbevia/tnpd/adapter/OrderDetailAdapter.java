/*
 * Binds each JSON object of an order's drop-off list to an order_detail_item row showing address,
 * phone and, when present, the delivery time. Views are cached in a ViewHolder in the row tag, and
 * each bind rewrites every field so recycled rows keep nothing stale. The phone icon opens the
 * dialer with the number currently shown in that row.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

public class OrderDetailAdapter extends BaseAdapter{

	private Context context;
	private JSONArray array;
	
	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	public OrderDetailAdapter(Context context,JSONArray array){
		
		this.context = context;
		this.array = array;
		
	}
	
	@Override
	public int getCount() {
		return array == null ? 0 : array.size();
	}

	@Override
	public Object getItem(int position) {
		return array == null ? null : array.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a value taken from the order data.
		return array == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder ;
		if(convertView == null){
			
			convertView = View.inflate(context, R.layout.order_detail_item, null);
			holder = new ViewHolder();
			holder.raddr = (TextView) convertView.findViewById(R.id.tv_raddr);
			holder.rphone = (TextView) convertView.findViewById(R.id.tv_rphone);
			holder.s_phone_img = (ImageView) convertView.findViewById(R.id.s_phone_img);
			holder.tv_sdsh = (TextView) convertView.findViewById(R.id.tv_sdsh);
			holder.lay_sj = convertView.findViewById(R.id.lay_sj);
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Assumes array is non-null and position lies within getCount.
		JSONObject object = array.getJSONObject(position);
		if(!TextUtils.isEmpty(object.getString("raddr"))){
			
			// raddr_more is appended after two spaces whenever raddr is present, without checking
			// raddr_more itself.
			holder.raddr.setText(object.getString("raddr")+"  "+object.getString("raddr_more"));
		}else{
			holder.raddr.setText("");
		}
		
		if(!TextUtils.isEmpty(object.getString("rphone"))){
			
			holder.rphone.setText(object.getString("rphone"));
		}else{
			holder.rphone.setText("");
		}
		
		String receive_time = object.getString("receive_time");
		// receive_time is a string of Unix seconds; it is multiplied by 1000 because Date takes
		// milliseconds, so "1600000000" becomes 1600000000000 ms before formatting.
		if(!TextUtils.isEmpty(receive_time)){
			
			holder.lay_sj.setVisibility(View.VISIBLE);
			
			holder.tv_sdsh.setText("送达时间："+ToolUtils.formatDate("yyyy年MM月dd日 HH:mm:ss", new Date(Long.parseLong(receive_time) * 1000)));
			
		}else{
			
			// GONE rather than INVISIBLE, so the row collapses instead of leaving a blank gap
			// where the time line would be.
			holder.lay_sj.setVisibility(View.GONE);
			
		}
		
		// The dial target is read from the rphone text at click time, so after recycling it always
		// matches what this row shows.
		holder.s_phone_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Uri urif = Uri.parse("tel:"+holder.rphone.getText().toString());  
				Intent itf = new Intent(Intent.ACTION_DIAL, urif);  
				context.startActivity(itf);			
			
			}
		});
		
		return convertView;
	}

	static class ViewHolder{
		
		TextView raddr;
		TextView rphone;
		ImageView s_phone_img;
		TextView tv_sdsh;
		View lay_sj;
	}
}
