/*
 * Renders a list of trace entries, each with its accept time and station text, giving the first
 * entry a different icon from all later ones. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.TracesCompanyBean;

import java.util.List;

public class KuaiDiBaoQueryAdapter extends ModuleBaseAdapter<TracesCompanyBean.EmsTracesCompanyBean> {
    public KuaiDiBaoQueryAdapter(Context context, List<TracesCompanyBean.EmsTracesCompanyBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_kuaidibao_query, null);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tvText = (TextView) view.findViewById(R.id.tv_text);
            viewHolder.ivIco = (ImageView) view.findViewById(R.id.iv_ico);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        TracesCompanyBean.EmsTracesCompanyBean bean = list.get(i);
        // Replacing spaces puts the date and time parts of acceptTime on separate lines; every
        // space becomes a break, and a value without spaces stays on one line.
        viewHolder.tvTime.setText(bean.getAcceptTime().replace(" ", "\n"));
        viewHolder.tvText.setText(bean.getAcceptStation());

        // Index 0 gets the first icon and every later row the second; both branches set the image
        // because a recycled view may arrive showing either one.
        if (i == 0) {
            viewHolder.ivIco.setImageResource(R.drawable.kuaidibao_ico1);
        } else {
            viewHolder.ivIco.setImageResource(R.drawable.kuaidibao_ico2);
        }


        return view;
    }

    static class ViewHolder {
        ImageView ivIco;
        TextView tvTime;
        TextView tvText;
    }
}
