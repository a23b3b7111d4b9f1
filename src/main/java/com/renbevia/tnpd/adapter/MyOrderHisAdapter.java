/*
 * Binds a JSON array of finished or unfinished delivery orders to rows in MyOrdersHisActivity, one
 * JSONObject per row. getView fills in deadline, route, phone, order number, fee and courier,
 * loads a rounded avatar, and sets two click paths: the comment button starts CommentsTnActivity
 * for a result, and the row opens NewOrderDetailActivity. The isUnDeal flag from the constructor
 * or setData picks how every row's state label is chosen.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.CommentsTnActivity;
import com.renbevia.tnpd.ui.MyOrdersHisActivity;
import com.renbevia.tnpd.ui.NewOrderDetailActivity;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Date;

public class MyOrderHisAdapter extends BaseAdapter {
	/**
	 * Held as the activity type rather than a plain Context because the comment button calls its
	 * startActivityForResult.
	 */
	private MyOrdersHisActivity context;
	private JSONArray array;
	private boolean isUnDeal;
	private BitmapUtils mBitmapUtils;
	
	public MyOrderHisAdapter(MyOrdersHisActivity c,boolean isUnDeal,JSONArray array){
		context = c;
		this.isUnDeal = isUnDeal;
		this.array = array;
		mBitmapUtils = new BitmapUtils(c);
		// The same drawable serves as loading and failure image, so the avatar slot shows a
		// placeholder in both cases.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
	}
	
	/**
	 * Only swaps the fields; the rows change once the list redraws after the adapter is notified.
	 */
	public void setData(boolean isUnDeal,JSONArray array){
		this.isUnDeal = isUnDeal;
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
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_my_orders_his,null);
		}
		Button mTvFlag = (Button)convertView.findViewById(R.id.btn_bag_state);
		TextView mTvLastTime = (TextView)convertView.findViewById(R.id.tv_last_time);
		TextView mTvFromTo = (TextView)convertView.findViewById(R.id.tv_from_to); 
		TextView mTvTel = (TextView)convertView.findViewById(R.id.tv_tel);
		TextView mTvMoney = (TextView)convertView.findViewById(R.id.tv_money);
		TextView mTvOrderNum = (TextView)convertView.findViewById(R.id.tv_order_num);
		TextView mTvName = (TextView)convertView.findViewById(R.id.tv_name);
		TextView mTvNum = (TextView)convertView.findViewById(R.id.tv_num);
		ImageView mIvPhoto = (ImageView)convertView.findViewById(R.id.iv_people);
		Button mBtn = (Button)convertView.findViewById(R.id.btn_comments);
		JSONObject obj = array.getJSONObject(position);
		
		double tip=0.0;
		// If reading tip throws, for instance when the key is absent, the tip stays 0.0 and the
		// fee is expenses alone.
		try{
			tip = obj.getDouble("tip");
		}catch(Exception e){
			
		}
		
		// lastest_time is in seconds, multiplied by 1000 for Date and shown as hours and minutes
		// only.
		mTvLastTime.setText("最晚送达时间　"+ToolUtils.formatDate("HH:mm", new Date(obj.getLong("lastest_time")*1000)));
		mTvFromTo.setText(obj.getString("laddr")+"-->"+obj.getString("raddr"));
		mTvTel.setText("手机　"+obj.getString("rphone"));
		mTvOrderNum.setText("订单号　"+obj.getString("num"));
		// The fee shown is expenses plus tip, so 12.5 and 3 give 15.5 to formatPrice.
		mTvMoney.setText("路费　"+ToolUtils.formatPrice(obj.getDouble("expenses")+tip));
		mTvName.setText(obj.getString("name"));
		mTvNum.setText("工号　"+obj.getString("grub_num"));
		mBitmapUtils.display(mIvPhoto,"http://v4.appserver.example/"+obj.getString("face"), new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String url,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
				ImageView mIv = (ImageView) view;
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}
			@Override
			public void onLoadFailed(View view, String url,Drawable drawable) {
			}
		});
		// The comment button hides when assess is 1 and shows for any other value; both branches
		// reset a recycled row.
		if(obj.getIntValue("assess")==1){
			mBtn.setVisibility(View.GONE);
		}else{
			mBtn.setVisibility(View.VISIBLE);
		}
		mTvFlag.setEnabled(false);
		// The whole order is stored as JSON text in the button's tag on every bind and parsed back
		// on click, so the click reads the order bound last to this row.
		mBtn.setTag(obj.toJSONString());
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.alibaba.fastjson.JSONObject obj=JSON.parseObject(v.getTag().toString());
				Intent i = new Intent(context,CommentsTnActivity.class);
				i.putExtra("num", obj.getString("num"));
				i.putExtra("gid", obj.getString("gid"));
				// The comment screen's result returns to the activity under request code 99.
				context.startActivityForResult(i, 99);
			}
		});
		
		// The order num in the row's tag is what the row click sends as the num extra.
		convertView.setTag(obj.getString("num"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,NewOrderDetailActivity.class);
				i.putExtra("num", v.getTag().toString());
				context.startActivity(i);
			}
		});
		// For an unfinished list every row gets the same label; otherwise status 3 selects one
		// label and any other status the other.
		if(isUnDeal){
			mTvFlag.setText("未完成");
		}else{
			if(obj.getIntValue("status")==3){
				mTvFlag.setText("准时签收");
			}else{
				mTvFlag.setText("延误签收");
			}
		}
		return convertView;
	}

}
