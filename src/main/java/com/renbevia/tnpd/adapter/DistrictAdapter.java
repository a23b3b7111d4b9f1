/*
 * Shows districts as tag chips the user can toggle. getView draws each chip as selected or
 * unselected from the item's select flag, and a tap flips that flag and redraws the list. Several
 * districts can be selected at once, because toggling one never touches the others.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.DistrictBean;

import java.util.List;

public class DistrictAdapter extends ModuleBaseAdapter<DistrictBean.DistrictsBean> implements View.OnClickListener {

    public DistrictAdapter(Context context, List<DistrictBean.DistrictsBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_district, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            holder.tvName.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DistrictBean.DistrictsBean item = list.get(position);

        // Both branches set background and text colour, so a recycled chip never keeps the look of
        // another district.
        if (item.isSelect()) {
            holder.tvName.setBackgroundResource(R.drawable.tag_select);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            holder.tvName.setBackgroundResource(R.drawable.tag_un_select);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        holder.tvName.setText(item.getName());

        // The position is refreshed on each bind so a recycled chip reports the row it now shows.
        holder.tvName.setTag(position);

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        switch (view.getId()) {
            case R.id.tv_name:
                onTag(position);
                break;
        }
    }

    /**
     * Flips the item's flag, then calls notifyDataSetChanged so getView redraws the chip with its
     * new background and text colour.
     */
    private void onTag(int position) {
        DistrictBean.DistrictsBean item = list.get(position);
        boolean b = item.isSelect();
        item.setSelect(!b);
        notifyDataSetChanged();
    }
}
