/*
 * Feeds a list of stops from a JSON array into rows built from order_detail_addres_item, each
 * showing an address line and a phone number. Row 0 reads the sender fields (laddr, laddr_more,
 * lphone) and gets the addres_fa icon, while every later row reads the receiver fields (raddr,
 * raddr_more, rphone) and gets addres_end. Rows are recycled through a ViewHolder kept in the view
 * tag, so each bind clears and rewrites both texts. Tapping the phone text opens the dialer with
 * the number the row currently shows. setArray only swaps the reference, so the caller must notify
 * the adapter for the list to redraw.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;

public class OrderAddresDetailAdapter extends BaseAdapter{

	private Context context;
	/**
	 * May be null, in which case the count, item and id methods report an empty list; getView
	 * indexes it directly and so relies on being called only while getCount is non-zero.
	 */
	private JSONArray array;
	
	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	public OrderAddresDetailAdapter(Context context, JSONArray array){
		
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
		// The id is just the row position, so ids shift whenever the array is replaced or
		// reordered.
		return array == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder ;
		
		// A row is inflated only when the list offers no recycled view; the holder stored in the
		// tag spares repeated findViewById lookups on later binds.
		if(convertView == null){
			
			convertView = View.inflate(context, R.layout.order_detail_addres_item, null);
			holder = new ViewHolder();

			
			holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			
			
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		JSONObject object = array.getJSONObject(position);
		
		// Position 0 is treated as the pickup point and every other position as a drop-off; with
		// three entries, row 0 shows laddr and lphone while rows 1 and 2 show their own raddr and
		// rphone.
		if(position == 0){
			
			Drawable drawable_fa= context.getResources().getDrawable(R.drawable.addres_fa);
	        // setCompoundDrawables draws nothing without bounds, so the icon is first sized to its
	        // minimum width and height.
	        drawable_fa.setBounds(0, 0, drawable_fa.getMinimumWidth(), drawable_fa.getMinimumHeight());
	        holder.tv_addr.setCompoundDrawables(drawable_fa, null, null, null);
	        
	        // The address text is cleared first and set only when laddr is non-empty. laddr_more is appended after
	        // two spaces, so "A" and "B" show as "A  B".
	        holder.tv_addr.setText("");
	        if(!TextUtils.isEmpty(object.getString("laddr"))){
				
	        	String laddr_more = object.getString("laddr_more");

	        	if(TextUtils.isEmpty(laddr_more)){
	        		
	        		holder.tv_addr.setText(object.getString("laddr"));
	        	}else{
					
		    		holder.tv_addr.setText(object.getString("laddr")+"  "+laddr_more);
					
				}
			}
			
			// Cleared before the conditional set so a recycled row never keeps the previous row's
			// number when lphone is empty.
			holder.tv_phone.setText("");
			if(!TextUtils.isEmpty(object.getString("lphone"))){
				
				holder.tv_phone.setText(object.getString("lphone"));
			}
			
		}else{

			Drawable drawable_fa= context.getResources().getDrawable(R.drawable.addres_end);
	        drawable_fa.setBounds(0, 0, drawable_fa.getMinimumWidth(), drawable_fa.getMinimumHeight());
	        holder.tv_addr.setCompoundDrawables(drawable_fa, null, null, null);
			
	        // Same clear-then-set pattern as the sender branch, applied to the receiver fields.
	        holder.tv_addr.setText("");
	        if(!TextUtils.isEmpty(object.getString("raddr"))){
				
	        	String raddr_more = object.getString("raddr_more");

	        	if(TextUtils.isEmpty(raddr_more)){
	        		
	        		holder.tv_addr.setText(object.getString("raddr"));
	        	}else{
					
		    		holder.tv_addr.setText(object.getString("raddr")+"  "+raddr_more);
					
				}
			}
			
			holder.tv_phone.setText("");
			if(!TextUtils.isEmpty(object.getString("rphone"))){
				
				holder.tv_phone.setText(object.getString("rphone"));
			}
		}
		
		// A new listener replaces the old one on each bind and reads the text at click time, so an
		// empty phone field yields a bare tel: URI. ACTION_DIAL opens the dialer prefilled and
		// does not place the call.
		holder.tv_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Uri urif = Uri.parse("tel:"+holder.tv_phone.getText().toString());  
				Intent itf = new Intent(Intent.ACTION_DIAL, urif);  
				context.startActivity(itf);			
			}
		});
		
		return convertView;
	}

	static class ViewHolder{
		
		TextView tv_addr;
		TextView tv_phone;
		
	}
}
