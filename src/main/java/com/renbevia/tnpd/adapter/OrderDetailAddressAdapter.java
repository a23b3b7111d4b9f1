/*
 * Binds each stop of an order detail into a list row, showing position 0 as the pickup stop and
 * every later position as a delivery stop. The address text format depends on the moduleId set
 * through setModuleId. getView reuses rows through a ViewHolder kept in the view's tag and passes
 * each row to showView. showView fills the address, phone, icon and time, then calls showImage,
 * which can expose a button that opens an ImageDialog. Call setModuleId before rows are drawn,
 * because showView reads it on every bind.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.view.dialog.ImageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xw.library.util.DateUtil;
import xw.library.util.TextUtil;

public class OrderDetailAddressAdapter extends ModuleBaseAdapter<OrderDetailBean.ToModelBean> {
    /**
     * Selects the address format in showView. If it is never set, it stays 0 and falls to the
     * default branch.
     */
    int moduleId;

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }


    public OrderDetailAddressAdapter(Context context, List<OrderDetailBean.ToModelBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder  holder;
        // A fresh row is inflated only when there is no recycled view. The holder caches the five
        // view lookups so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_detail_address, null);
            holder.tvAddress= (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvPhone= (TextView) convertView.findViewById(R.id.tv_phone);
            holder.ivAddress= (ImageView) convertView.findViewById(R.id.iv_address);
            holder.tvTime= (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvShowImg= (TextView) convertView.findViewById(R.id.tv_showImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        showView(holder, position);
        return convertView;
    }

    private void showView(ViewHolder holder, int position) {
        final OrderDetailBean.ToModelBean bean = list.get(position);
        holder.tvAddress.setText(bean.getToLocation());
        // Every branch overwrites the text set just above. For example, with moduleId 10004 and a
        // ToSsq of "A,B,C", the commas are stripped, so the row reads "ABC" followed by the
        // location and the address.
        switch (moduleId){
            case 10004:
            case 10006:
            case 10007:
                holder.tvAddress.setText(bean.getToSsq().replace(",","")+bean.getToLocation()+ TextUtil.returnEmpty(bean.getToAddress()));
                break;
            case 10005:
                // When the address contains the "delivery points" marker text, it is shown on its
                // own, without the location.
                if(TextUtil.returnEmpty(bean.getToAddress()).contains("个配送点")){
                    holder.tvAddress.setText(bean.getToAddress());
                }else{
                    holder.tvAddress.setText(bean.getToLocation() +  TextUtil.returnEmpty(bean.getToAddress()));
                }
                break;
            default:
                holder.tvAddress.setText(bean.getToLocation() +  TextUtil.returnEmpty(bean.getToAddress()));
                break;
        }
        holder.tvPhone.setText(bean.getToIphone());
        // A recycled row may still have a visible button and listener from an earlier bind, so
        // both are reset before this bind decides again.
        holder.tvShowImg.setVisibility(View.GONE);
        holder.tvShowImg.setOnClickListener(null);
        if (position != 0){
            holder.ivAddress.setImageResource(R.drawable.address_end);
            // A receive time of 0 hides the time line instead of formatting it. Delivery stops
            // label it as delivery time and the pickup stop labels it as pickup time.
            if (bean.getReceiveTime() != 0L){
                holder.tvTime.setText("送达时间：" + DateUtil.dateFormat(bean.getReceiveTime()));
                holder.tvTime.setVisibility(View.VISIBLE);
            }else{
                holder.tvTime.setVisibility(View.GONE);
            }
            // An address containing "http" is treated as an image link. Only the location is shown
            // as text, and the "view address" button opens that link in an ImageDialog.
            if (TextUtil.returnEmpty(bean.getToAddress()).contains("http")){
                holder.tvAddress.setText( bean.getToLocation());
                holder.tvShowImg.setText("查看地址");
                holder.tvShowImg.setVisibility(View.VISIBLE);
                holder.tvShowImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ImageDialog(context, Arrays.asList(bean.getToAddress())).show();

                    }
                });
            }
        }else {
            holder.ivAddress.setImageResource(R.drawable.address_fa);
            if (bean.getReceiveTime() != 0L){
                holder.tvTime.setText("取货时间：" + DateUtil.dateFormat(bean.getReceiveTime()));
                holder.tvTime.setVisibility(View.VISIBLE);
            }else{
                holder.tvTime.setVisibility(View.GONE);
            }

        }
        // This runs last, so when the stop has photos its listener replaces any address-link
        // listener set above.
        showImage(holder, bean);
    }

    private void showImage(ViewHolder holder,final OrderDetailBean.ToModelBean bean) {
        // Collects only the non-empty image fields, in order 1 to 4. With none, the button keeps
        // whatever state showView left it in.
        final List<String> imgs = new ArrayList<>();
        if (!TextUtil.isEmpty(bean.getImage1())) {
            imgs.add(bean.getImage1());
        }
        if (!TextUtil.isEmpty(bean.getImage2())) {
            imgs.add(bean.getImage2());
        }
        if (!TextUtil.isEmpty(bean.getImage3())) {
            imgs.add(bean.getImage3());
        }
        if (!TextUtil.isEmpty(bean.getImage4())) {
            imgs.add(bean.getImage4());
        }
        if (imgs.size() > 0) {
            holder.tvShowImg.setVisibility(View.VISIBLE);
            holder.tvShowImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageDialog(context, imgs).show();
                }
            });
        }
    }


    static class ViewHolder {
        TextView tvAddress;
        TextView tvPhone;
        ImageView ivAddress;
        TextView tvTime;
        TextView tvShowImg;
    }
}
