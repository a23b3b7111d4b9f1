/*
 * Shows a list of string maps as one text cell each, using the "car_width" value as the label. A
 * null list gives no cells.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import java.util.HashMap;
import java.util.List;

/**
 * Vehicle lengths of the length dialog (dialog_chechang), one cell per "car_width".
 */
public class CheChangAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, String>> hashMaps;

    public CheChangAdapter(Context context, List<HashMap<String, String>> hashMaps) {
        this.context = context;
        this.hashMaps = hashMaps;
    }

    @Override
    public int getCount() {
        return hashMaps == null ? 0 : hashMaps.size();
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
        if (convertView == null) {
            // The layout is inflated only for a new cell. A recycled cell keeps its layout, and
            // only its text is reset.
            convertView = View.inflate(context, R.layout.item_chechang, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        // A map without "car_width" gives null, which the TextView shows as empty.
        itemText.setText(hashMaps.get(position).get("car_width"));
        return convertView;
    }
}
