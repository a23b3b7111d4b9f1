/*
 * Lists invite records, one recycled row per entry showing the invited phone and the invitation
 * time formatted as "yyyy-MM-dd HH:mm".
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

/**
 * Invite records: the invited user's phone and the time (seconds) of the invitation.
 */
public class YaoqingAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;

    public YaoqingAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    /**
     * Swaps in a new set of records; the rows change only once the list is told to redraw.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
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
            convertView = View.inflate(context, R.layout.item_yaoqing, null);
        }
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        JSONObject object = jsonArray.getJSONObject(position);
        tvPhone.setText(object.getString("phone"));
        // The server time is in seconds, so it is multiplied by 1000 as a long to get
        // milliseconds: 1500000000 becomes 1500000000000, with no int overflow. A missing time
        // reads as 0 through getLongValue.
        tvTime.setText(ToolUtils.formatDate("yyyy-MM-dd HH:mm",
                new Date(object.getLongValue("time") * 1000)));
        return convertView;
    }
}
