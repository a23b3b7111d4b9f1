/*
 * Lists a service's extra menu entries by name in a grid, one recycled text cell per entry; a
 * tapped position maps back to its JSON object through getItem.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.renbevia.tnpd.R;

/**
 * The "more" menu of a service ({id, name}), shown in the dialog_tab_menu grid; a tap adds that
 * entry to the user's tabs.
 */
public class NewTabMenuAdapter extends BaseAdapter {
    /**
     * Fixed at construction, since there is no setter to swap in another array.
     */
    private JSONArray jsonArray;
    private Context context;

    public NewTabMenuAdapter(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid rather than an error.
        return jsonArray == null ? 0 : jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the name is bound, so a recycled cell needs no other state reset.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_new_tab_menu, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        itemText.setText(jsonArray.getJSONObject(position).getString("name"));
        return convertView;
    }
}
