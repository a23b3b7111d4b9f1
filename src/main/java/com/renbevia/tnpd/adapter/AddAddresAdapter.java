/*
 * Shows one row per address map, where row 0 is the start address and later rows are destinations.
 * getView fills each row's text from the map at its position. It picks the row image by position:
 * a fixed, disabled image on row 0, an add image on the last row and a remove image between them.
 * Image clicks pass the position to the host PaidanMainActivity's addItem or delItem, and row
 * clicks open MapPhoneActivity for a result, so the context must be that activity.
 */
package com.renbevia.tnpd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.MapPhoneActivity;
import com.renbevia.tnpd.ui.PaidanMainActivity;

import java.util.HashMap;
import java.util.List;

public class AddAddresAdapter extends BaseAdapter {
	/**
	 * One map per row, read by the keys address and phone; null counts as an empty list, and
	 * setMaps only swaps the reference without refreshing the list.
	 */
	private List<HashMap<String, String>> maps;
	private Context context;

	public List<HashMap<String, String>> getMaps() {
		return maps;
	}

	public void setMaps(List<HashMap<String, String>> maps) {
		this.maps = maps;
	}

	public AddAddresAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return maps == null ? 0 : maps.size();
	}

	@Override
	public Object getItem(int position) {
		return maps == null ? null : maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return maps == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_addres_item, null);
			viewHolder = new ViewHolder();
			viewHolder.addresImg = (ImageView) convertView.findViewById(R.id.img_addres);
			viewHolder.addresTv = (TextView) convertView.findViewById(R.id.tv_addres);
			viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.lay_addres = convertView.findViewById(R.id.lay_addres);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> hashMap = maps.get(position);

		viewHolder.addresTv.setText(hashMap.get("address"));
		viewHolder.phoneTv.setText(hashMap.get("phone"));

		/**
		 * 设置 图片
		 */
		if (position == 0) {
			viewHolder.addresImg.setImageResource(R.drawable.addres_fa);
			viewHolder.addresImg.setEnabled(false);
		} else if (maps.size() - 1 == position) {
			viewHolder.addresImg.setImageResource(R.drawable.addres_jia_da);
			viewHolder.addresImg.setEnabled(true);
		} else {
			viewHolder.addresImg.setImageResource(R.drawable.addres_jian_da);
			viewHolder.addresImg.setEnabled(true);
		}
		viewHolder.addresImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row 0 does nothing, and for other rows the position is compared with the list
				// size at click time: the last row adds and any middle row removes.
				if (position != 0) {
					if (maps.size() - 1 == position) {
						// 添加一项
						((PaidanMainActivity) context).addItem(position);
					} else {
						// 删除一项
						((PaidanMainActivity) context).delItem(position);
					}
				}
			}
		});

		viewHolder.lay_addres.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapPhoneActivity.class);
				// Row 0 asks the map screen for the start address (xianzhetype 1) and every other
				// row asks for a destination (xianzhetype 2); the position is the request code, so
				// the returned result carries the row that started it.
				switch (position) {
				case 0:// 始发地址
					intent.putExtra("type", "1");
					intent.putExtra("xianzhetype", "1");
					break;

				default:// 目的地址
					intent.putExtra("type", "1");
					intent.putExtra("xianzhetype", "2");
					break;
				}
				((Activity) context).startActivityForResult(intent, position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private ImageView addresImg;

		private TextView addresTv;

		private TextView phoneTv;

		private View lay_addres;
	};

}
