/*
 * Renders a JSONArray of bill records as rows that show a description, a signed amount and a
 * formatted time. getView looks up its three TextViews again on every call instead of caching
 * them.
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

public class BillsAdapter extends BaseAdapter {
    private Context context;
    private JSONArray bills;

    public BillsAdapter(Context c, JSONArray bills) {
        context = c;
        this.bills = bills;
    }

    /**
     * Replaces the array only; the caller has to call notifyDataSetChanged for the list to redraw.
     */
    public void setData(JSONArray bills) {
        this.bills = bills;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bill object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_money_detail, null);
        }
        TextView mTvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
        TextView mTvMoney = (TextView) convertView.findViewById(R.id.tv_money);
        TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);

        JSONObject obj = bills.getJSONObject(position);
        String desc = obj.getString("desc");
        String falg;
        // Type "1" marks money going out and gets a minus sign. Any other type, such as "2", gets
        // a plus sign.
        if (obj.getString("type").equals("1")) {
            falg = "-";
        } else {
            falg = "+";
        }
        mTvDesc.setText(desc);
        mTvMoney.setText(falg + obj.getString("money"));
        // time holds seconds and Date needs milliseconds, so 1500000000 becomes 1500000000000
        // before formatting.
        mTvTime.setText(ToolUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(obj.getLongValue("time") * 1000)));
        return convertView;
    }

}
