/*
 * Feeds the first-level service tab row: each cell shows one tab's name, yellow and marked
 * selected when its position equals pos, black otherwise. Cells are recycled, and text, selected
 * state and colour are all set on every bind, so a reused cell carries nothing over from the tab
 * it showed before.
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
 * First-level service tabs of the home screen ({id, name, menu, child}), shown by name. The tab
 * at pos is the selected one.
 */
public class NewTabAdapter extends BaseAdapter {
    private JSONArray jsonArray;
    private Context c;
    /**
     * Starts at 0, so the first tab counts as selected until setPos is called; the list shows a
     * new value only after it redraws.
     */
    private int pos;

    public NewTabAdapter(JSONArray jsonArray, Context c) {
        this.jsonArray = jsonArray;
        this.c = c;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = View.inflate(c, R.layout.item_new_tab, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        itemText.setText(jsonArray.getJSONObject(position).getString("name"));
        boolean selected = position == pos;
        itemText.setSelected(selected);
        itemText.setTextColor(c.getResources().getColor(selected ? R.color.yellow : R.color.black));
        return convertView;
    }
}
