/*
 * Adapts a list of string maps to two-line address rows. "addr1" is the title, and the line under
 * it shows "phone", or else "city" followed by "area"; a row with neither shows the title alone.
 * Rows reuse their views through a ViewHolder kept in the view's tag.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import com.renbevia.tnpd.R;

/**
 * Past addresses and POI search results, each a map with "addr1" and, for past addresses,
 * "phone". The second line shows the phone, or the city and district where there is none.
 */
public class AddresLiShiListAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, String>> list;

    public AddresLiShiListAdapter(Context context, List<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void setNewList(List<HashMap<String, String>> list) {
        // The given list is stored as is, not copied, so later changes to it show on the next
        // redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and stores its two text views in the tag. A recycled
        // row reads them back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_poi_address, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_poi);
            holder.tvSnippet = (TextView) convertView.findViewById(R.id.tv_snippet_poi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = list.get(position);
        holder.tvTitle.setText(map.get("addr1"));
        String sub = map.get("phone");
        if (TextUtils.isEmpty(sub)) {
            // Example: with no phone, city "杭州市" and area "西湖区" give "杭州市西湖区". A missing part
            // counts as empty, so with neither the line is empty.
            sub = (map.get("city") == null ? "" : map.get("city"))
                    + (map.get("area") == null ? "" : map.get("area"));
        }
        holder.tvSnippet.setText(sub);
        // Visibility is set on every bind, because a recycled row may still carry the hidden or
        // shown state of another row.
        holder.tvSnippet.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        private TextView tvTitle;

        private TextView tvSnippet;
    }
}
