/*
 * Lists orders from a list of fastjson objects in the item_ling_order layout. getView fills a
 * cached ViewHolder with the send time, a route built from city and area, and a coloured status
 * label. When the order has a driver_u object, it also sets that driver's rounded avatar and name.
 * Avatars go through a shared xUtils BitmapUtils that shows sjmr while loading and on failure.
 * setJsonObjects swaps the list but does not redraw it.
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

import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.sql.Date;
import java.util.List;

public class ZhuanXianOrderAdapter extends BaseAdapter {
private List<JSONObject> jsonObjects;
private BitmapUtils mBitmapUtils;
private Context  context;
public void setJsonObjects(List<JSONObject> jsonObjects) {
	this.jsonObjects = jsonObjects;
}
public ZhuanXianOrderAdapter(Context context, List<JSONObject> jsonObjects) {
	super();
	this.context = context;
	this.jsonObjects = jsonObjects;
	mBitmapUtils = new BitmapUtils(context);
	mBitmapUtils.configDefaultLoadingImage(R.drawable.sjmr);
	mBitmapUtils.configDefaultLoadFailedImage(R.drawable.sjmr);
}

@Override
	public int getCount() {
	return jsonObjects.size();
	}

	@Override
	public Object getItem(int i) {
	return jsonObjects.get(i);
	}

	@Override
	public long getItemId(int i) {
	return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentp) {
	ViewHolder viewHolder=null;
	if(convertView==null){
		// Inflation and the five lookups happen only when no view is recycled; later binds take
		// the holder from the tag.
		convertView=View.inflate(context, R.layout.item_ling_order, null);
		viewHolder=new ViewHolder();
		viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		viewHolder.tv_zhuangtai = (TextView) convertView.findViewById(R.id.tv_zhuangtai);
		viewHolder.img_touxiang = (ImageView) convertView.findViewById(R.id.img_touxiang);
		viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(viewHolder);
		}else{
		viewHolder=(ViewHolder) convertView.getTag();
		}
	JSONObject jsonObject = jsonObjects.get(position);
	long time = jsonObject.getLongValue("send_time");
		// send_time is in seconds, and 1000L keeps the product in long arithmetic. The same Date
		// is formatted twice: month and day, four spaces, then hour and minute.
		Date date = new Date(time * 1000L);
	viewHolder.tv_time.setText(ToolUtils.formatDate("MM-dd", date)+"    "+ToolUtils.formatDate("HH:mm", date));
	String s=jsonObject.getString("start_address").split(" ")[0];
		String s1 = jsonObject.getString("end_address").split(" ")[0];
		String start_city = jsonObject.getString("start_city");
		String start_area = jsonObject.getString("start_area");
		String end_city = jsonObject.getString("end_city");
		String end_area = jsonObject.getString("end_area");

		// The route text is the start city and area, a hyphen, then the end city and area; for
		// example, start A and B with end C and D gives AB-CD.
		viewHolder.tv_address.setText(start_city+start_area+"-"+end_city+end_area);
		String status = jsonObject.getString("status");
		// Status 1 shows grey text, and 2 and 3 show yellow, each with its own label; any other
		// value leaves the label as the view already had it.
		switch (status) {
		case "1":
			viewHolder.tv_zhuangtai.setText("发布中");
			viewHolder.tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.lighter_gray));
				break;	
		case "2":
				viewHolder.tv_zhuangtai.setText("待取货");
				viewHolder.tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.yellow));
			break;
		case "3":
				viewHolder.tv_zhuangtai.setText("送货中");
				viewHolder.tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.yellow));
			break;
		default:
			break;
		}
	try {
		// Without driver_u, getJSONObject returns null and the getString call throws; the catch
		// swallows the exception, so the avatar and name are not set for that row.
		JSONObject jsonObject2 = jsonObject.getJSONObject("driver_u");
		String face =jsonObject2.getString("face");
		initPhotoInfoFace("http://v4.app-images.example/"+face, viewHolder.img_touxiang);
		String name = jsonObject2.getString("username");
		viewHolder.tv_name.setText(name);
	}catch (Exception e){

	}

	return convertView;
	}
	/**
	 * Starts an asynchronous load; when it completes, the bitmap is rounded by
	 * ToolUtils.toRoundBitmap and set as the image source.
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

	/**
	 * Holds one row's five child views and is stored as the inflated view's tag.
	 */
	static class ViewHolder{
		TextView tv_time;
		TextView tv_address;
		TextView tv_zhuangtai;
	ImageView img_touxiang;
		TextView tv_name;
	}
}
