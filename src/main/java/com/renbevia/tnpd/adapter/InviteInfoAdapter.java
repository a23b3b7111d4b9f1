/*
 * Lists invitation records, showing each invitee's name, account, formatted invite time and a
 * status label. Row views are reused through a ViewHolder kept in the view tag, so lookups happen
 * only when a row is first inflated.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.InviteInfoBean;

import java.util.List;

import xw.library.util.DateUtil;

public class InviteInfoAdapter extends ModuleBaseAdapter<InviteInfoBean.ListBean> {
    public InviteInfoAdapter(Context context, List<InviteInfoBean.ListBean> list) {
        super(context, list);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are found only on inflation; recycled rows take their holder from the tag.
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_invite_info, null);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tvPhone = (TextView) view.findViewById(R.id.tv_phone);
            viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        InviteInfoBean.ListBean bean = list.get(i);

        viewHolder.tvName.setText(bean.getRegName());
        viewHolder.tvPhone.setText(bean.getRegAccount());
        viewHolder.tvTime.setText(DateUtil.dateFormat(bean.getInviteTime()));

        // Status 1 shows the inviting label; 2 and every other value fall through to the
        // registered label.
        switch (bean.getRegStatus()) {
            case 1:
                viewHolder.tvStatus.setText("邀请中");
                break;
            case 2:
                viewHolder.tvStatus.setText("已注册");
                break;
            default:
                viewHolder.tvStatus.setText("已注册");
                break;
        }


        return view;
    }

    /**
     * Holds the four text views of one row between binds.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvPhone;
        TextView tvStatus;
        TextView tvTime;
    }
}
