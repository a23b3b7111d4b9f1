/*
 * Lists bound couriers from a JSON array, one row per object, with name, work number, phone, bind
 * date and a rounded avatar. The delete button calls deltuniao on the hosting NewMyTuNiaoActivity
 * with the entry's id, and tapping the row opens TaDeZhuYeActivity with the entry's uid. The
 * delete path casts the context, so the adapter has to be built with that activity.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.NewMyTuNiaoActivity;
import com.renbevia.tnpd.ui.TaDeZhuYeActivity;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Date;

public class MyTuniaoAdapter extends BaseAdapter{
	private JSONArray array;
	private BitmapUtils mBitmapUtils;
	private Context context;
	
	public MyTuniaoAdapter(Context c,JSONArray array){
		context = c;
		this.array = array;
		mBitmapUtils = new BitmapUtils(c);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
	}
	
	/**
	 * Only swaps the array; the rows change once the list redraws after the adapter is notified.
	 */
	public void setData(JSONArray array){
		this.array = array;
	}
	@Override
	public int getCount() {
		return array.size();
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
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_list_bind, null);
		}
		
		TextView tv_tuniaoname = (TextView) convertView.findViewById(R.id.tv_tuniaoname);//兔鸟姓名
		TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);//兔鸟电话
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);//兔鸟绑定时间
		ImageView img_bind = (ImageView) convertView.findViewById(R.id.img_bind);//兔鸟图标
		// Declared final so the click listeners made below can capture it and the row's object.
		final Button mBtnDel = (Button)convertView.findViewById(R.id.btn_del);
		
		final JSONObject obj = array.getJSONObject(position);
		
		tv_tuniaoname.setText("姓名："+obj.getString("realname")+"\t    工号："+obj.getString("work_num"));
		tv_phone.setText("手机:"+obj.getString("phone"));
		// time is in seconds, multiplied by 1000 for Date and shown as year, month and day.
		tv_time.setText("时间："+ToolUtils.formatDate("yyyy-MM-dd", new Date(obj.getLongValue("time")*1000)));
		initPhotoInfo(img_bind, "http://v4.appserver.example/"+obj.getString("face"));
		
		mBtnDel.setTag(obj.getString("id"));
		// A new listener is set on each bind, so a recycled row deletes the id it shows now.
		mBtnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((NewMyTuNiaoActivity)context).deltuniao(mBtnDel.getTag().toString());
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i =new Intent(context,TaDeZhuYeActivity.class);
				// The uid goes out under the key id, forced to a string by the empty-string
				// prefix.
				i.putExtra("id",""+obj.getString("uid"));
				context.startActivity(i);
			}
		});
		return convertView;
	}
	/**
	 * Loads the avatar through BitmapUtils and sets a rounded copy of the decoded bitmap; a failed
	 * load leaves the failure image.
	 */
	private void initPhotoInfo(ImageView mIvPhoto, String path) {
		mBitmapUtils.display(mIvPhoto,path, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String url,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
				ImageView mIv = (ImageView) view;
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}
			@Override
			public void onLoadFailed(View view, String url,Drawable drawable) {
			}
		});
	}

}
