/*
 * Binds each saved-address JSON object to a row showing the phone, both address lines and a
 * default toggle. Taps on the default and delete buttons go back to AddressActivity with the row's
 * id. The adapter itself is the click listener for every row, and the id travels in each button's
 * tag, so onClick needs no position. Views are looked up on each bind, without a holder.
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
import com.renbevia.tnpd.ui.AddressActivity;

/**
 * The saved addresses of ui/AddressActivity, the rows of user/list_address ({id, addr1, addr2,
 * phone, status "1" for the default one, ...}). "设为默认" and "删除" hand the row's id to the
 * screen, which asks the server and lists again.
 */
public class AddressListAdapter extends BaseAdapter implements View.OnClickListener {
    private AddressActivity activity;
    private JSONArray array;

    public AddressListAdapter(AddressActivity activity, JSONArray array) {
        this.activity = activity;
        this.array = array;
    }

    public void setData(JSONArray array) {
        // Only swaps the array. notifyDataSetChanged must be called afterwards for the list to
        // redraw.
        this.array = array;
    }

    @Override
    public int getCount() {
        // A null array counts as no rows.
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
            convertView = View.inflate(activity, R.layout.item_address_collect, null);
        }
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
        TextView tvDefault = (TextView) convertView.findViewById(R.id.tv_default);
        TextView tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
        JSONObject object = array.getJSONObject(position);
        tvPhone.setText(object.getString("phone"));
        tvAddress.setText(object.getString("addr1") + "  " + object.getString("addr2"));
        // status is compared as a string, so only exactly "1" marks the default row.
        boolean isDefault = "1".equals(object.getString("status"));
        tvDefault.setText(isDefault ? "默认地址" : "设为默认");
        // The left icon and the text colour follow the same flag, so both change together with the
        // label.
        tvDefault.setCompoundDrawablesWithIntrinsicBounds(
                isDefault ? R.drawable.icon_charge_checked : R.drawable.icon_charge_normal, 0, 0, 0);
        tvDefault.setTextColor(activity.getResources().getColor(isDefault ? R.color.yellow : R.color.black));
        // Both buttons carry the row's id as a String, and onClick turns the tag back into that
        // string for AddressActivity.
        tvDefault.setTag(object.getString("id"));
        tvDelete.setTag(object.getString("id"));
        tvDefault.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all rows, and the tapped button is told apart by its view id. Any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.tv_default:
                activity.setDefaultAddress(v.getTag().toString());
                break;
            case R.id.tv_delete:
                activity.deleteAddress(v.getTag().toString());
                break;
            default:
                break;
        }
    }
}
