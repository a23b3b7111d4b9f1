/*
 * Turns a list of string maps into message rows for an Android list, caching each row's child
 * views in a ViewHolder kept in the view's tag. getView shows either a remote title image or the
 * title text, then renders send_time as a date and a clock time. Images load asynchronously
 * through the one BitmapUtils made in the constructor.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

public class MessageListAdapter extends BaseAdapter{
	/**
	 * Each map is one message read by the keys img_title, title and send_time; a list passed to
	 * setHashMaps is what getCount and getView read from then on.
	 */
	private List<HashMap<String, String>> hashMaps;
	private Context context;
	private BitmapUtils mBitmapUtils;
	
	public List<HashMap<String, String>> getHashMaps() {
		return hashMaps;
	}
	public void setHashMaps(List<HashMap<String, String>> hashMaps) {
		this.hashMaps = hashMaps;
	}
	

	public MessageListAdapter(List<HashMap<String, String>> hashMaps,
			Context context) {
		super();
		this.hashMaps = hashMaps;
		this.context = context;
		mBitmapUtils = new BitmapUtils(context);
	}
	@Override
	public int getCount() {
		return hashMaps.size();
	}
	@Override
	public Object getItem(int position) {
		return hashMaps.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// With no recycled row the layout is inflated and its child views cached once; a recycled
		// row gets the same holder back from its tag.
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.item_new_message, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_rq = (TextView) convertView.findViewById(R.id.tv_rq);
			viewHolder.tv_sj = (TextView) convertView.findViewById(R.id.tv_sj);
			viewHolder.img_title = (ImageView) convertView.findViewById(R.id.img_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
			
			HashMap<String, String>hashMap = hashMaps.get(position);
			//首先判断是否是图片--图片如果不是图片那就是文字
			String imgurl = hashMap.get("img_title");
			 // A null or empty img_title falls to the text branch; both branches set the
			 // visibility of both views because a recycled row may still carry the other state.
			 if (imgurl!=null&&!imgurl.equals("")) {
				 viewHolder.tv_title.setVisibility(View.GONE);
					viewHolder.img_title.setVisibility(View.VISIBLE);
				 initPhotoInfo(viewHolder.img_title, "http://v4.appserver.example/"+imgurl);
			}else {
				viewHolder.tv_title.setVisibility(View.VISIBLE);
				viewHolder.img_title.setVisibility(View.GONE);
					 viewHolder.tv_title.setText(hashMap.get("title"));
			}
			
			//转换时间戳
			long send_time =Long.parseLong( hashMap.get("send_time"));
			// send_time is in seconds and Date takes milliseconds, so 1500000000 becomes
			// 1500000000000 before both formats are applied.
			Date date = new Date(send_time*1000);
			String datayear = ToolUtils.formatDate("yyyy-MM-dd", date);
			viewHolder.tv_rq.setText(datayear);
			
			String datamouth = ToolUtils.formatDate("HH:mm", date);
			viewHolder.tv_sj.setText(datamouth);
			
			
			
		return convertView;
	}
	
	static class ViewHolder{
	 TextView tv_title;
	 TextView tv_rq;
	 TextView tv_sj;
	 ImageView img_title;
	}
	//加载图片
		private void initPhotoInfo(ImageView img,String path) {
			mBitmapUtils.display(img,path,new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String url,Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					ImageView mIv = (ImageView) view;
					mIv.setImageBitmap(bitmap);
				}
				
				@Override
				public void onLoadFailed(View view, String url, Drawable drawable) {
				}
			});
		}
}
