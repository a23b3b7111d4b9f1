package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renbevia.tnpd.R;

/**
 * Comment phrases of the rating screen, one check box (item_text) per phrase. The checks are
 * kept per position, so a redrawn cell keeps its state; new phrases start unchecked.
 */
public class PingLunAdapter extends BaseAdapter {
    private Context context;
    private String[] strings;
    private boolean[] checked;

    public PingLunAdapter(Context context, String[] strings) {
        this.context = context;
        setStrings(strings);
    }

    public void setStrings(String[] strings) {
        this.strings = strings;
        this.checked = new boolean[strings == null ? 0 : strings.length];
    }

    @Override
    public int getCount() {
        return strings == null ? 0 : strings.length;
    }

    @Override
    public Object getItem(int position) {
        return strings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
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
