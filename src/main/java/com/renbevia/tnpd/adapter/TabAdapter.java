/*
 * Builds tab cells from a list of groups, where each group is a list of maps with name and
 * ios_icon keys. The cell at position pos shows the map at index onItemposition of its group, and
 * every other cell shows its group's first map. Callers change pos and onItemposition through the
 * setters and then redraw. Each icon is loaded by xUtils BitmapUtils and set as a background that
 * depends on the selection state.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.HashMap;
import java.util.List;

public class TabAdapter extends BaseAdapter {
	private List<List<HashMap<String, String>>> list;
	private BitmapUtils mBitmapUtils;
	private Context c;
	/**
	 * pos starts at the int default of 0 and the constructor sets onItemposition to 0, so at first
	 * tab 0 shows the first entry of its group.
	 */
	private int pos, onItemposition;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getOnItemposition() {
		return onItemposition;
	}

	public void setOnItemposition(int onItemposition) {
		this.onItemposition = onItemposition;
	}

	public TabAdapter(List<List<HashMap<String, String>>> list, Context c) {
		super();
		this.c = c;
		this.list = list;
		mBitmapUtils = new BitmapUtils(c);
		this.onItemposition = 0;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the group's first map, even for the selected position, where getView may show a
		// different map.
		return list.get(position).get(0);
	}

	public List<List<HashMap<String, String>>> getList() {
		return list;
	}

	public void setList(List<List<HashMap<String, String>>> list) {
		this.list = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so nothing from an
		// earlier bind carries over.
		convertView = LayoutInflater.from(c).inflate(R.layout.tab_item, null);
		HashMap<String, String> map;
		if (pos == position) {
			// Example: with pos 2 and onItemposition 3, tab 2 shows the fourth map of its group,
			// so that index must exist in the group.
			map = list.get(position).get(getOnItemposition());
			TextView textView = (TextView) convertView
					.findViewById(R.id.item_text);
			textView.setText(map.get("name"));

		} else {
			map = list.get(position).get(0);
			TextView textView = (TextView) convertView
					.findViewById(R.id.item_text);
			textView.setText(map.get("name"));
		}
		ImageView i_img = (ImageView) convertView.findViewById(R.id.item_img);
		initPhotoInfo(i_img, map.get("ios_icon"));
		return convertView;
	}

	private void initPhotoInfo(ImageView v, String path) {

		// 显示缓存的图片
		mBitmapUtils.display(v, path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// The state_selected entry is added before the empty state set because a
				// StateListDrawable uses the first entry that matches, and an empty set matches
				// every state; in the reverse order tab_n would always show.
				StateListDrawable d1 = new StateListDrawable();
				d1.addState(new int[] { android.R.attr.state_selected },
						new BitmapDrawable(bitmap));
				d1.addState(new int[] {},
						c.getResources().getDrawable(R.drawable.tab_n));
				ImageView mIv = (ImageView) container;
				// The loaded bitmap goes into the background rather than the image source, and it
				// appears only while the view is selected.
				mIv.setBackground(d1);
			}

			@Override
			public void onLoadFailed(View container, String uri,
					Drawable drawable) {

			}
		});
	}
}
