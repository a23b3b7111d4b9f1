package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevia.tnpd.R;

/**
 * Tip amounts of the tip dialog (dialog_xiaofei), one per entry of the city's "tips" list. The
 * row's item_text shows the amount in yuan and carries the bare amount as its tag, which the
 * footers parse as the tip.
 */
public class XiaofeiAdapter extends BaseAdapter {
    private String[] tips;
    private Context context;

    public XiaofeiAdapter(String[] tips, Context context) {
        this.tips = tips;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tips == null ? 0 : tips.length;
    }

    @Override
    public Object getItem(int position) {
        return tips[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_xiaofei, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        String tip = tips[position].trim();
        itemText.setText(tip + "元");
        itemText.setTag(tip);
        return convertView;
    }
}
