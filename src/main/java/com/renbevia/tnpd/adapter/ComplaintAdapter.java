/*
 * Shows complaint options, each with its text and the score it deducts. Selected options get a
 * check icon and a highlighted background. The adapter only reads each item's select flag, so
 * whatever changes that flag must call notifyDataSetChanged for the highlight to follow.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.ComplaintTableBean;

import java.util.List;

public class ComplaintAdapter extends ModuleBaseAdapter<ComplaintTableBean.ComplaintTableVOsBean> {

    public ComplaintAdapter(Context context, List<ComplaintTableBean.ComplaintTableVOsBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_complaint, null);

            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.lay_complaint);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ComplaintTableBean.ComplaintTableVOsBean item = list.get(position);

        holder.tvContent.setText(item.getContent());
        // The value is shown as a deduction; for example, a value of 5 reads "-5分".
        holder.tvValue.setText("-" + item.getValue() + "分");

        // Both branches set the icon and the background, so a recycled row never keeps the look of
        // a previously selected option.
        if (item.isSelect()) {
            holder.iv.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundResource(R.drawable.check_text_bg);
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvContent;
        TextView tvValue;
        ImageView iv;
        RelativeLayout layout;
    }
}
