/*
 * Shows one string per row from a list supplied through ModuleBaseAdapter, which provides the
 * inflater and list used here.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import java.util.List;

public class OrderCancelAdapter extends ModuleBaseAdapter<String>{
    public OrderCancelAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its holder stored as the view's tag; recycled rows fetch
        // the holder back instead of searching the view tree again.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_cancel,null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv.setText(list.get(position));
        return convertView;
    }

    static class ViewHolder{
        TextView tv;
    }
}
