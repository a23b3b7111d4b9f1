package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevia.tnpd.R;

/**
 * One text row per string, for the courier and sort popups (view_kuaidi). The callers read the
 * chosen text back from the row's item_text.
 */
public class KuaiDiAdapter extends BaseAdapter {
    private String[] items;
    private Context context;

    public KuaiDiAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_kuaidi, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        itemText.setText(items[position]);
        return convertView;
    }
}
