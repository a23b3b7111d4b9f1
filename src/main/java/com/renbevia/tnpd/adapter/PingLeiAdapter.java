package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevia.tnpd.R;

/**
 * Goods categories in the category grids, one cell per name. Cells start unselected (xuqiu_n
 * background, black text); the screens restyle the picked cell themselves.
 */
public class PingLeiAdapter extends BaseAdapter {
    private Context context;
    private String[] goods;

    public PingLeiAdapter(Context context, String[] goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.length;
    }

    @Override
    public Object getItem(int position) {
        return goods[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pinglei, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        itemText.setText(goods[position]);
        return convertView;
    }
}
