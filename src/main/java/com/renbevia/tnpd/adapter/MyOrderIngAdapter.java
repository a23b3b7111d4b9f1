/*
 * Binds a JSON array of in-progress orders to rows in MyOrdersIngActivity, one JSONObject per row.
 * getView fills in deadline, route, order number, phone, fee and courier, loads a rounded avatar,
 * and sets three click paths, each reading the order num from a view tag: cancel starts
 * MyOrderCancleActivity for a result, the trace button opens NewOrderTraceActivity, and the row
 * opens NewOrderDetailActivity. The isSendIng flag from the constructor or setData picks one
 * status label for every row.
 */
package com.renbevia.tnpd.adapter;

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
import com.renbevia.tnpd.ui.MyOrderCancleActivity;
import com.renbevia.tnpd.ui.MyOrdersIngActivity;
import com.renbevia.tnpd.ui.NewOrderDetailActivity;
import com.renbevia.tnpd.ui.NewOrderTraceActivity;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Date;

public class MyOrderIngAdapter extends BaseAdapter {
	/**
	 * Held as the activity type because the cancel button calls its startActivityForResult.
	 */
	private MyOrdersIngActivity context;
	private JSONArray array;
	private boolean isSendIng;
	private BitmapUtils mBitmapUtils;

	public MyOrderIngAdapter(MyOrdersIngActivity c, boolean isSendIng,
			JSONArray array) {
		context = c;
		this.isSendIng = isSendIng;
		this.array = array;
		mBitmapUtils = new BitmapUtils(c);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		// The same drawable serves as loading and failure image, so the avatar slot shows a
		// placeholder in both cases.
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
	}

	/**
	 * Only swaps the fields; the rows change once the list redraws after the adapter is notified.
	 */
	public void setData(boolean isSendIng, JSONArray array) {
		this.isSendIng = isSendIng;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflation is skipped for a recycled row; every child view is looked up again on
		// each call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_orders_ing,
					null);
		}
		ImageView mIvPhoto = (ImageView) convertView
				.findViewById(R.id.iv_people);
		TextView mTvFlag = (TextView) convertView
				.findViewById(R.id.tv_flag_text);
		TextView mTvLastTime = (TextView) convertView
				.findViewById(R.id.tv_last_time);
		TextView mTvFromTo = (TextView) convertView
				.findViewById(R.id.tv_from_to);
		TextView mTvOrderNum = (TextView) convertView
				.findViewById(R.id.tv_order_num);
		TextView mTvTel = (TextView) convertView.findViewById(R.id.tv_tel);
		TextView mTvMoney = (TextView) convertView.findViewById(R.id.tv_money);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView mTvNum = (TextView) convertView.findViewById(R.id.tv_num);
		Button mBtnCancle = (Button) convertView
				.findViewById(R.id.btn_order_cancle);
		Button mBtnLookTrace = (Button) convertView
				.findViewById(R.id.btn_look_trace);
		
		JSONObject obj = array.getJSONObject(position);
		double tip = 0.0;
		// If reading tip throws, for instance when the key is absent, the tip stays 0.0 and the
		// fee is expenses alone.
		try {
			tip = obj.getDouble("tip");
		} catch (Exception e) {

		}
		int cancel_type = obj.getIntValue("cancel_type");
		// cancel_type 4 takes the deadline from lastest_time_r and any other value from
		// lastest_time; both are seconds, so 1500000000 becomes 1500000000000 milliseconds before
		// formatting.
		if(cancel_type==4){
			mTvLastTime.setText("最晚送达时间　"
					+ ToolUtils.formatDate("HH:mm", new Date(obj
							.getLong("lastest_time_r") * 1000)));
		}else{
			mTvLastTime.setText("最晚送达时间　"
					+ ToolUtils.formatDate("HH:mm", new Date(obj
							.getLong("lastest_time") * 1000)));
		}
		mTvFromTo.setText(obj.getString("laddr") + "-->" + obj.getString("raddr"));
		mTvOrderNum.setText("订单号　" + obj.getString("num"));
		mTvTel.setText("手机　" + obj.getString("rphone"));
		// The fee shown is expenses plus tip, so 12.5 and 3 give 15.5 to formatPrice.
		mTvMoney.setText("路费　"
				+ ToolUtils.formatPrice(obj.getDouble("expenses") + tip));
		mTvName.setText(obj.getString("name"));
		mTvNum.setText("工号　" + obj.getString("grub_num"));
		mBitmapUtils.display(mIvPhoto,
				"http://v4.appserver.example/" + obj.getString("face"),
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View view, String url,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						ImageView mIv = (ImageView) view;
						mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
					}

					@Override
					public void onLoadFailed(View view, String url,
							Drawable drawable) {
					}
				});
		// The num is written into the tag on every bind, so on a recycled row the listener reads
		// the order it shows now, not the one it showed before.
		mBtnCancle.setTag(obj.getString("num"));
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MyOrderCancleActivity.class);
				i.putExtra("num", v.getTag().toString());
				// The cancel screen's result returns to the activity under request code 99.
				context.startActivityForResult(i, 99);
			}
		});
		// Cancel shows only when cancel_type is 0; setting both branches keeps a recycled row from
		// keeping its old visibility.
		if(cancel_type==0){
			mBtnCancle.setVisibility(View.VISIBLE);
		}else{
			mBtnCancle.setVisibility(View.GONE);
		}
		mBtnLookTrace.setTag(obj.getString("num"));
		mBtnLookTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = v.getTag().toString();
				Intent i = new Intent(context, NewOrderTraceActivity.class);
				i.putExtra("num", num);
				context.startActivity(i);
			}
		});
		convertView.setTag(obj.getString("num"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,NewOrderDetailActivity.class);
				i.putExtra("num", v.getTag().toString());
				context.startActivity(i);
			}
		});
		// One label for the whole list, chosen by the flag, not by any field of the order.
		if (isSendIng) {
			mTvFlag.setText("送货中");
		} else {
			mTvFlag.setText("未取货");
		}

		return convertView;
	}
}
