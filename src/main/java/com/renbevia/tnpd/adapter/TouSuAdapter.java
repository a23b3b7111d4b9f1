package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.renbevia.tnpd.R;

/**
 * Complaint types ({id, name}) of the complaint screen. Each row is a checkable text, so the
 * single-choice list marks the picked type; the screen reads the checked position back.
 */
public class TouSuAdapter extends BaseAdapter {
    private Context context;
    private JSONArray array;

    public TouSuAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    public void setArray(JSONArray array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_tousu, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        itemText.setText(array.getJSONObject(position).getString("name"));
        return convertView;
    }
}
