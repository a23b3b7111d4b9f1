/*
 * Lists NetBean entries with name, location and distance, and lets each row start navigation to
 * the entry's coordinates or open a call dialog for its phone. The adapter is the single click
 * listener for both buttons of every row and finds the entry through the position stored in each
 * button's tag during getView.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.NetBean;
import com.renbevia.tnpd.view.NavigationView;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;

import java.util.List;

public class NetAdapter extends ModuleBaseAdapter<NetBean> implements View.OnClickListener {
    public NetAdapter(Context context, List<NetBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null)

        {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.item_net, null);
            viewHolder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
            viewHolder.tvLocation = (TextView) view.findViewById(R.id.tv_location);
            viewHolder.tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            viewHolder.btnPath = (TextView) view.findViewById(R.id.btn_path);
            viewHolder.btnPhone = (TextView) view.findViewById(R.id.btn_phone);

            // Registered once at inflation; the row is identified later from the tag, not from the
            // listener.
            viewHolder.btnPath.setOnClickListener(this);
            viewHolder.btnPhone.setOnClickListener(this);
            view.setTag(viewHolder);
        } else

        {
            viewHolder = (ViewHolder) view.getTag();
        }

        NetBean bean = list.get(i);

        viewHolder.tvAddress.setText(bean.getName());
        viewHolder.tvLocation.setText(bean.getLocation());
        // The distance value is shown as it comes with a km suffix; no rounding happens here.
        viewHolder.tvDistance.setText(bean.getDistance() + "km");

        // Tags are reset on every bind so a recycled button reports its new row.
        viewHolder.btnPath.setTag(i);
        viewHolder.btnPhone.setTag(i);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the tag set in getView; the bean is fetched before the switch because
        // both cases need it.
        final int position = (int) v.getTag();
        NetBean bean = list.get(position);
        switch (v.getId()) {
            case R.id.btn_path:
                // Passes the location text together with lat and lng to the shared NavigationView
                // instance.
                NavigationView.getInstance().navigation(context, bean.getLocation(), bean.getLat(), bean.getLng());
                break;
            case R.id.btn_phone:
                call(bean.getPhone());
                break;
        }
    }

    /**
     * Shows a confirmation dialog for the number instead of dialling straight away.
     */
    private void call(String phone) {
        new CallPhoneDialog(context, phone).show();
    }


    static class ViewHolder {
        TextView tvAddress;
        TextView tvLocation;
        TextView tvDistance;
        TextView btnPath;
        TextView btnPhone;
    }
}
