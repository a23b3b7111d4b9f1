/*
 * Lists authorization entries in an AdapterView-style adapter that reuses convertView. Each row
 * shows a circle-cropped image loaded through Glide, a name and a status label. Authorize value 2
 * shows a tab button and value 1 hides it. The adapter is the click listener for every tab: it
 * reads the row position from the tab's tag and passes that row's bean to OnClickViewListener.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.InfoDisplayBean;

import java.util.List;

import org.devio.takephoto.view.CropCircleTransformation;

/**
 * 发单端授权信息
 */

public class OrderSendAdapter extends ModuleBaseAdapter<InfoDisplayBean.AuthorizationsBean> implements View.OnClickListener {

    /**
     * onClick dereferences this directly, so it must be set before any tab can be tapped.
     */
    OnClickViewListener onClickViewListener;

    public OrderSendAdapter(Context context, List<InfoDisplayBean.AuthorizationsBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A view is inflated and its holder built only when nothing is recycled; a reused view
        // brings its cached holder through its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_send_order, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.iv);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvType = (TextView) view.findViewById(R.id.tv_type);
            holder.tvNameInfo = (TextView) view.findViewById(R.id.tv_name_info);
            holder.tvTab = (TextView) view.findViewById(R.id.tv_tab);
            // Attached once when the view is created, because the position is carried by the tag
            // set on every call below rather than captured here.
            holder.tvTab.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InfoDisplayBean.AuthorizationsBean bean = list.get(position);
        // The image is cropped to a circle by CropCircleTransformation as Glide loads it into the
        // recycled ImageView.
        Glide.with(context).load(bean.getImage()).bitmapTransform(new CropCircleTransformation(context)).into(holder.iv);
        holder.tvName.setText(bean.getName());
        holder.tvNameInfo.setText("支持" + bean.getName() + "商家");
        // Only values 2 and 1 restyle the row. With any other value, a recycled view keeps the
        // label, colour, background and tab visibility from the row it showed before.
        switch (bean.getAuthorize()) {
            case 2:
                holder.tvType.setText("未授权");
                holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tvType.setBackgroundResource(R.drawable.page_status1_bg);
                holder.tvTab.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.tvType.setText("已授权");
                holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.blue));
                holder.tvType.setBackgroundResource(R.drawable.page_status2_bg);
                holder.tvTab.setVisibility(View.GONE);
                break;
        }
        // The tag is refreshed on every call because recycled views move between positions. For
        // example, a view first shown at position 0 and reused for position 7 gets tag 7, so a tap
        // sends list.get(7).
        holder.tvTab.setTag(position);
        return view;
    }


    @Override
    public void onClick(View view) {
        // Unboxes the Integer stored by getView; the tag holds the position of the row last bound
        // to this tab.
        int position = (int) view.getTag();
        onClickViewListener.onUrl(list.get(position));
    }

    public interface OnClickViewListener {
        void onUrl(InfoDisplayBean.AuthorizationsBean authorizationsBean);
    }

    public void setOnClickViewListener(OnClickViewListener onClickViewListener) {
        this.onClickViewListener = onClickViewListener;
    }

    /**
     * Cached in each row view's tag so the findViewById lookups run only when a view is inflated.
     */
    static class ViewHolder {
        ImageView iv;
        TextView tvName, tvType, tvNameInfo, tvTab;
    }
}
