/*
 * Shows credit score history rows with a time, a description and the signed change in points. The
 * change is coloured by whether points were gained or lost.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.CreditListBean;

import java.util.List;

public class CreditListAdapter extends ModuleBaseAdapter<CreditListBean.RecordsBean> {

    public CreditListAdapter(Context context, List<CreditListBean.RecordsBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_credit, null);

            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CreditListBean.RecordsBean item = list.get(position);

        holder.tvTime.setText(item.getCreateTime());
        holder.tvText.setText(item.getContent());

        // Type 1 is a gain, shown with "+" in blue; type 2 is a loss, shown with "-" in yellow.
        // For example, a credit of 3 with type 2 reads "-3分". Any other type leaves the label as
        // the recycled view last had it.
        switch (item.getType()) {
            case 1:
                holder.tvType.setText("+" + item.getCredit() + "分");
                holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case 2:
                holder.tvType.setText("-" + item.getCredit() + "分");
                holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvTime;
        TextView tvText;
        TextView tvType;
    }

}
