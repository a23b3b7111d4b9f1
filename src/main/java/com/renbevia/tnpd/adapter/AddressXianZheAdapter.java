package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;

/**
 * Saved addresses to choose from ({addr1, addr2, phone, lat, lng, ...}). Each row's tag is its
 * address JSONObject, which the screen returns on a tap.
 */
public class AddressXianZheAdapter extends BaseAdapter {
    private Context context;
    private JSONArray array;

    public AddressXianZheAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    public void setData(JSONArray array) {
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
        // The row's tag holds the address, so no view holder is kept in it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_address_xianzhe, null);
        }
        TextView tvAddres = (TextView) convertView.findViewById(R.id.tv_addres);
        TextView tvAddresMore = (TextView) convertView.findViewById(R.id.tv_addres_more);
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        JSONObject object = array.getJSONObject(position);
        tvAddres.setText(object.getString("addr1"));
        tvAddresMore.setText(object.getString("addr2"));
        tvPhone.setText(object.getString("phone"));
        convertView.setTag(object);
        return convertView;
    }
}
