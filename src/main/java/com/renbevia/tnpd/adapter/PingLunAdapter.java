package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

/**
 * Comment phrases of the rating screen, one check box (item_text) per phrase. The checks are
 * kept per position, so a redrawn cell keeps its state; new phrases start unchecked.
 * Built with a JSONArray instead, it lists the comments of the comment history (username, type =
 * stars, chat, time in seconds), reading the array as it is when drawn.
 */
public class PingLunAdapter extends BaseAdapter {
    private Context context;
    private String[] strings;
    private boolean[] checked;
    private JSONArray comments;

    public PingLunAdapter(Context context, String[] strings) {
        this.context = context;
        setStrings(strings);
    }

    public PingLunAdapter(Context context, JSONArray comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setStrings(String[] strings) {
        this.strings = strings;
        this.checked = new boolean[strings == null ? 0 : strings.length];
    }

    @Override
    public int getCount() {
        if (comments != null) {
            return comments.size();
        }
        return strings == null ? 0 : strings.length;
    }

    @Override
    public Object getItem(int position) {
        return comments != null ? comments.get(position) : strings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (comments != null) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_pinglun_list, null);
            }
            JSONObject comment = comments.getJSONObject(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.getString("username"));
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(ToolUtils.formatDate("yyyy-MM-dd HH:mm",
                    new Date(comment.getLongValue("time") * 1000)));
            ((RatingBar) convertView.findViewById(R.id.rb_star)).setRating(comment.getFloatValue("type"));
            ((TextView) convertView.findViewById(R.id.tv_chat)).setText(comment.getString("chat"));
            return convertView;
        }
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pinglun, null);
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_text);
        // The listener is dropped before the state is set, so binding does not record a check.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(strings[position]);
        checkBox.setChecked(checked[position]);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (position < checked.length) {
                    checked[position] = isChecked;
                }
            }
        });
        return convertView;
    }
}
