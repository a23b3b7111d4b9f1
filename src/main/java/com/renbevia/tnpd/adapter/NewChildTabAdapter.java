/*
 * Renders the second-level tab row of the selected service as icon-and-name cells, with an
 * optional trailing "more" cell. The owner sets the array, the selected index and the menu flag,
 * then has the list redraw. getCount, getItem and getView all work from the same size(), so the
 * extra cell always sits just past the last tab.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.renbevia.tnpd.R;

/**
 * Second-level tabs (vehicle types {id, name, and_icon, ...}) of the selected service, each with
 * its icon and name; the tab at pos is selected. When the service has a menu (menuCheck), one
 * more cell, "更多", closes the row: a tap on the last position opens the menu.
 */
public class NewChildTabAdapter extends BaseAdapter {
    private JSONArray jsonArray;
    private Context c;
    /**
     * Created once per adapter and reused for every icon load of every cell.
     */
    private BitmapUtils mBitmapUtils;
    /**
     * Index of the selected tab; it starts at 0, so the first tab is highlighted until setPos is
     * called.
     */
    private int pos;
    /**
     * When true, getCount reports one cell more than the array holds, and that last position is
     * drawn as the "更多" cell.
     */
    private boolean menuCheck;

    public NewChildTabAdapter(JSONArray jsonArray, Context c) {
        this.jsonArray = jsonArray;
        this.c = c;
        mBitmapUtils = new BitmapUtils(c);
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isMenuCheck() {
        return menuCheck;
    }

    public void setMenuCheck(boolean menuCheck) {
        this.menuCheck = menuCheck;
    }

    /**
     * Treats a null array as empty, so the row shows nothing, or only the "更多" cell when menuCheck
     * is set.
     */
    private int size() {
        return jsonArray == null ? 0 : jsonArray.size();
    }

    /**
     * For example, three tabs with menuCheck on give a count of 4, and position 3 is the "更多"
     * cell.
     */
    @Override
    public int getCount() {
        return size() + (menuCheck ? 1 : 0);
    }

    /**
     * Returns null for the "更多" position, so callers must check for it before reading tab fields.
     */
    @Override
    public Object getItem(int position) {
        return position < size() ? jsonArray.getJSONObject(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated anew each time: icons load asynchronously, and a recycled cell could receive
        // the icon of the tab it showed before.
        convertView = View.inflate(c, R.layout.item_new_child_tab, null);
        ImageView itemImg = (ImageView) convertView.findViewById(R.id.item_img);
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        if (position >= size()) {
            itemImg.setImageResource(R.drawable.btn_title_add_selector);
            itemText.setText("更多");
            itemText.setTextColor(c.getResources().getColor(R.color.black));
            return convertView;
        }
        JSONObject object = jsonArray.getJSONObject(position);
        itemText.setText(object.getString("name"));
        boolean selected = position == pos;
        itemImg.setSelected(selected);
        itemText.setTextColor(c.getResources().getColor(selected ? R.color.yellow : R.color.black));
        // The placeholder goes in first, so a tab with an absent or empty and_icon, or whose load
        // fails, still shows an image; onLoadFailed leaves it in place.
        itemImg.setImageResource(R.drawable.tab_n);
        String icon = object.getString("and_icon");
        if (icon != null && icon.length() > 0) {
            mBitmapUtils.display(itemImg, icon, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                    container.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                }
            });
        }
        return convertView;
    }
}
