/*
 * Lists drivers from a fastjson array of JSON objects, one row per object, in the shun_siji_item
 * layout. getView copies each object's fields into a cached ViewHolder and loads the avatar
 * through one shared xUtils BitmapUtils that rounds the finished bitmap. Tapping the avatar opens
 * TaDeZhuYeActivity with the row's uid. A null array counts as empty in getCount, getItem and
 * getItemId. setArray only swaps the reference, so the list redraws only after the caller calls
 * notifyDataSetChanged.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.TaDeZhuYeActivity;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Date;

public class ShunSijiAdapter extends BaseAdapter {
	private Context context;
	private JSONArray array;
	private BitmapUtils mBitmapUtils;
	public ShunSijiAdapter(Context context, JSONArray array) {
		super();
		// One BitmapUtils serves every row, and sjmr is shown both while an avatar is loading and
		// when its load fails.
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.sjmr);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.sjmr);
		this.context = context;
		this.array = array;
	}

	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array==null?0:array.size();
	}

	@Override
	public Object getItem(int position) {
		return array==null?null:array.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return array==null?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// A view is inflated only when the list has none to recycle; its holder is stored as the
		// tag, so later binds skip the seven findViewById lookups.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.shun_siji_item, null);
			 viewHolder = new ViewHolder();
			viewHolder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_f_address = (TextView) convertView.findViewById(R.id.tv_f_address);
			viewHolder.tv_d_address = (TextView) convertView.findViewById(R.id.tv_d_address);
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tv_car = (TextView) convertView.findViewById(R.id.tv_car);
			viewHolder.tv_jili = (TextView) convertView.findViewById(R.id.tv_jili);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The object is final so the click listener below can still read this row's uid after
		// getView has returned.
		final JSONObject object = array.getJSONObject(position);
		String path = object.getString("face");
		viewHolder.tv_username.setText(object.getString("username"));
		// loading_status chooses the label: 1 and 2 give two different load labels, each followed
		// by the remaining weight in tonnes (吨) and bulk in m³; any other status leaves tv_car as
		// it is.
		switch (object.getString("loading_status")) {
		case "1":
			viewHolder.tv_car.setText(object.getString("car_type_name")+"  空车（剩下可载"+object.getString("weight")+"吨"+object.getString("bulk")+"m³）");
			break;
			
		case "2":
			viewHolder.tv_car.setText(object.getString("car_type_name")+"  拼车（剩下可载"+object.getString("weight")+"吨"+object.getString("bulk")+"m³）");;
			break;

		default:
			break;
		}
		// distance is divided by 1000 and shown with km, so it is treated as metres: 2500 becomes
		// 2.5 before ToolUtils.geshihua formats it.
		viewHolder.tv_jili.setText("距离我"+ToolUtils.geshihua(object.getFloatValue("distance")/1000)+"km");
		// face holds a path relative to a fixed image host, so the host prefix is joined on here
		// before loading.
		initPhotoInfoFace("http://v4.app-images.example/"+path,
				viewHolder.iv_face);
		// start_time is in seconds; multiplying by 1000L in long arithmetic turns it into the
		// milliseconds Date expects, so 1000 becomes 1,000,000.
		viewHolder.tv_time.setText(ToolUtils.formatDate("dd日 HH:mm",
				new Date(object.getLong("start_time") * 1000L)));
		viewHolder.tv_f_address.setText(object.getString("start_address"));
		viewHolder.tv_d_address.setText(object.getString("end_address"));
		// A new listener is set on every bind and replaces the one a recycled view carried, so a
		// tap opens the profile of the row currently shown.
		viewHolder.iv_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, TaDeZhuYeActivity.class);
				intent.putExtra("id", object.getString("uid"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's child views; it is created once per inflated view and stored as that view's
	 * tag.
	 */
	static class ViewHolder {
		ImageView iv_face;
		TextView tv_time;
		TextView tv_f_address;
		TextView tv_d_address;
		TextView tv_username;
		TextView tv_car;
		TextView tv_jili;
	}
	/**
	 * Starts an asynchronous load; on success the bitmap is rounded with ToolUtils.toRoundBitmap
	 * and then set on the ImageView, replacing the loading image.
	 */
	private void initPhotoInfoFace(String path, ImageView v) {
		// 显示缓存的图片
		mBitmapUtils.display(v, path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {

				ImageView mIv = (ImageView) container;
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				
			}
		});
	}
}
