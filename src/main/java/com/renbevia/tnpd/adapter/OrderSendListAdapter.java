/*
 * Binds delivery-order beans into rows of item_send_order_list. Each row shows the sender,
 * recipient, phone, both addresses, the first goods name, the amount, the order number and an
 * order-type label. Every row also has a delete button and a send button. All of these buttons
 * share this adapter as their click listener. Each bind stores the row position in the buttons'
 * tags, so onClick can fetch the bean from the inherited list and pass it to the registered
 * OnClickViewListener.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.ElemeOderBean;

import java.util.List;

import xw.library.util.DateUtil;

public class OrderSendListAdapter extends ModuleBaseAdapter<ElemeOderBean.ListBean> implements View.OnClickListener {


    /**
     * Both arguments go to ModuleBaseAdapter, which supplies the inflater and list fields read
     * below.
     */
    public OrderSendListAdapter(Context context, List<ElemeOderBean.ListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up and listeners attached only when a row is first inflated. A recycled
        // row gets its holder back from the view tag, which skips repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_send_order_list, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTab = (TextView) convertView.findViewById(R.id.tv_tab);
            holder.tvPeople = (TextView) convertView.findViewById(R.id.tv_people);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tvAddressFrom = (TextView) convertView.findViewById(R.id.tv_address_from);
            holder.tvAddressTo = (TextView) convertView.findViewById(R.id.tv_address_to);
            holder.tvGoods = (TextView) convertView.findViewById(R.id.tv_goods);
            holder.tvElema = (TextView) convertView.findViewById(R.id.tv_elema);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tvTab0 = (TextView) convertView.findViewById(R.id.tv_tab0);
            holder.tvTab1 = (TextView) convertView.findViewById(R.id.tv_tab1);
            holder.tvTab0.setOnClickListener(this);
            holder.tvTab1.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ElemeOderBean.ListBean dataBean = list.get(position);
        holder.tvPeople.setText(dataBean.getSurname());
        // The deliver time is formatted by DateUtil.dateFormat, then the suffix meaning
        // "delivered" is appended.
        holder.tvTime.setText(DateUtil.dateFormat(dataBean.getDeliverTime()) + "送达");
        holder.tvName.setText(dataBean.getToName());
        holder.tvPhone.setText(dataBean.getToIphone());
        holder.tvAddressFrom.setText(dataBean.getFromModel().getFromLocation());
        holder.tvAddressTo.setText(dataBean.getToModel().getToLocation());
        // Only the first goods entry is shown, so the goods list needs at least one element or
        // get(0) throws.
        holder.tvGoods.setText(dataBean.getGoods().get(0).getName());
        holder.tvMoney.setText(dataBean.getElemeMoney() + "元");
        holder.tvNumber.setText(dataBean.getEid());
        // 1：外卖订单，2：外卖预约订单
        switch (dataBean.getIsBook()){
            case 1:
                holder.tvElema.setText("饿了么外卖订单");
                break;
            case 2:
                holder.tvElema.setText("饿了么外卖预约订单");
                break;
            default:
                break;
        }
        // Positions are re-tagged on every bind because a recycled row may have belonged to a
        // different position before.
        holder.tvTab0.setTag(position);
        holder.tvTab1.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Reads the Integer position stored by getView; tvTab0 and tvTab1 are the only views using
        // this listener.
        int position = (int) view.getTag();
        switch (view.getId()) {
            case R.id.tv_tab0://删除
                onClickViewListener.onDel(list.get(position));
                break;
            case R.id.tv_tab1://发单
                onClickViewListener.onSend(list.get(position));
                break;
        }
    }

    /**
     * Must be set through setOnClickViewListener before either button is tapped, since onClick
     * calls it without a check.
     */
    OnClickViewListener onClickViewListener;

    //按钮点击
    public interface OnClickViewListener {
        void onDel(ElemeOderBean.ListBean bean);

        void onSend(ElemeOderBean.ListBean bean);

    }

    public void setOnClickViewListener(OnClickViewListener listener) {
        onClickViewListener = listener;
    }

    /**
     * Caches the row's views once per inflation; tvTab is looked up but never written during
     * binding.
     */
    static class ViewHolder {
        /**
         * 时间
         */
        TextView tvTime;
        /**
         * 状态按钮
         */
        TextView tvTab;
        /**
         * 发货人
         */
        TextView tvPeople;
        /**
         * 收货人
         */
        TextView tvName;
        /**
         * 收货人号码
         */
        TextView tvPhone;
        /**
         * 发货地址
         */
        TextView tvAddressFrom;
        /**
         * 收货地址
         */
        TextView tvAddressTo;
        /**
         * 商品名称
         */
        TextView tvGoods;
        /**
         * 饿了么
         */
        TextView tvElema;
        /**
         * 金额
         */
        TextView tvMoney;
        /**
         * 单号
         */
        TextView tvNumber;
        /**
         * 删除
         */
        TextView tvTab0;
        /**
         * 发单
         */
        TextView tvTab1;

    }
}
