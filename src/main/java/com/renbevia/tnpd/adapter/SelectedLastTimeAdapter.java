package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;

import java.util.List;

/**
 * Rows of a pick list shown in dialog_selected_list. An entry is either a plain option
 * ("value", with "val" and "type") or a saved address ("addr1", "addr2", "phone", ...). Each row's
 * tag is the JSON text of its entry, which the dialogs' click listeners parse back.
 */
public class SelectedLastTimeAdapter extends BaseAdapter {
    private Context context;
    private List<JSONObject> list;

    public SelectedLastTimeAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        // The row's tag holds the entry, so no view holder is kept in it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_selected_last_time, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        TextView itemSub = (TextView) convertView.findViewById(R.id.item_sub);
        JSONObject object = list.get(position);
        String sub = "";
        if (object.containsKey("value")) {
            itemText.setText(object.getString("value"));
        } else {
            // An address: the street line with its detail, the phone underneath.
            String addr2 = object.getString("addr2");
            itemText.setText(TextUtils.isEmpty(addr2) ? object.getString("addr1")
                    : object.getString("addr1") + " " + addr2);
            sub = object.getString("phone");
        }
        itemSub.setText(sub);
        itemSub.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
        convertView.setTag(object.toJSONString());
        return convertView;
    }
}
