/*
 * Shows order rows in a RecyclerView, with one adapter instance fixed to one of three order
 * modules by the moduleId given to the constructor (10005, 10006 or 10007). Each row's status is
 * its view type, so each holder is built for a single status: the holder constructor inflates the
 * module's head and footer into the shared base item and sets the status tag and tab visibility
 * once. On every bind, the abstract bindBaseView runs first and then exactly one module-specific
 * abstract bind method with the matching holder class, so subclasses only fill in data. Subclasses
 * can reach the SuccessHandleOrder callback through a package-visible field.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.OrderOfferBean;

import java.util.List;

/**
 * 订单基类提供人基本Adapter，通过moduleId选取不同的RecyclerView.ViewHolder
 * 承配专车、灵单专线、承接整车
 */

public abstract class OrderOfferBaseAdapter extends RecyclerView.Adapter<OrderOfferBaseAdapter.BaseViewHolder> {

    /**
     * Built from the constructor's context and used by onCreateViewHolder and by the inner holder
     * constructors, which are non-static and read it from the enclosing adapter.
     */
    LayoutInflater inflater;
    Context context;
    /**
     * May be null: getItemCount then reports 0, so the position-indexed methods below are not
     * called for an empty adapter.
     */
    List<OrderOfferBean.ListBean> list;

    /**
     * Both switches in this class act only on 10005, 10006 and 10007. The value is fixed at
     * construction, so every holder of one adapter has the same class.
     */
    int moduleId;

    /**
     * The inflater is derived from the same context, so both fields refer to one host.
     */
    public OrderOfferBaseAdapter(Context context, List<OrderOfferBean.ListBean> list, int moduleId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.moduleId = moduleId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every module starts from the same base item, which holds the address views, the tag
        // image and two empty frames that the module holder fills.
        View itemView = inflater.inflate(R.layout.item_base_order, null);
        BaseViewHolder holder = null;
        // viewType is the row status from getItemViewType and is handed to the holder so it can
        // set its tag and tabs once. RecyclerView reuses a holder only for rows of the same view
        // type, so a holder built for status 3 is only rebound to rows whose status is 3.
        switch (moduleId) {
            case 10005:
                holder = new ChengPeiZhuanCheViewHolder(itemView, viewType);
                break;
            case 10006:
                holder = new LingDanZhuanXianViewHolder(itemView, viewType);
                break;
            case 10007:
                holder = new ChengJiZhengCheViewHolder(itemView, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Recomputed rather than read from the holder, and equal to the status that chose the
        // holder's layout state.
        int viewType = getItemViewType(position);
        // The shared fields are bound before the module method runs, so a module bind can still
        // override anything bindBaseView set on the base views.
        bindBaseView(holder, list.get(position), position, viewType);
        // The cast in each case matches the class onCreateViewHolder created for the same
        // moduleId, because both switches read the same field.
        switch (moduleId) {
            case 10005:
                chengPeiZhuanCheBindView((ChengPeiZhuanCheViewHolder) holder, list.get(position), position, viewType);
                break;
            case 10006:
                lingDanZhuanXianBindView((LingDanZhuanXianViewHolder) holder, list.get(position), position, viewType);
                break;
            case 10007:
                chengJiZhengCheBindView((ChengJiZhengCheViewHolder) holder, list.get(position), position, viewType);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of being dereferenced.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Status doubles as view type, so its meaning depends on the module. For example, status 3
        // selects peiSongZhongView under 10005 but yiWanChengView under 10006 and 10007, and
        // status 0 or 5 has a state only under 10005.
        return list.get(position).getStatus();
    }

    /**
     * 绑定Base视图，供其继承类实现
     *
     * @param holder   基类ViewHolder
     * @param bean     当前Item数据bean
     * @param position 当前Item位置
     * @param viewType 当前Item类型
     */
    protected abstract void bindBaseView(BaseViewHolder holder, OrderOfferBean.ListBean bean, int position, int viewType);

    /**
     * 绑定承配专车视图，供其继承类实现
     *
     * @param holder   承配专车ViewHolder
     * @param bean     当前Item数据bean
     * @param position 当前Item位置
     * @param viewType 当前Item类型
     */
    protected abstract void chengPeiZhuanCheBindView(ChengPeiZhuanCheViewHolder holder, OrderOfferBean.ListBean bean, int position, int viewType);

    /**
     * 绑定灵单专线视图，供其继承类实现
     *
     * @param holder   ViewHolder
     * @param bean     当前Item数据bean
     * @param position 当前Item位置
     * @param viewType 当前Item类型
     */
    protected abstract void lingDanZhuanXianBindView(LingDanZhuanXianViewHolder holder, OrderOfferBean.ListBean bean, int position, int viewType);

    /**
     * 绑定承接整车视图，供其继承类实现
     *
     * @param holder   ViewHolder
     * @param bean     当前Item数据bean
     * @param position 当前Item位置
     * @param viewType 当前Item类型
     */
    protected abstract void chengJiZhengCheBindView(ChengJiZhengCheViewHolder holder, OrderOfferBean.ListBean bean, int position, int viewType);

    /**
     * Null until setSuccessHandleOrder is called. Nothing in this class calls it; it is
     * package-visible so the subclass bind methods can reach it.
     */
    SuccessHandleOrder successHandleOrder;

    public void setSuccessHandleOrder(SuccessHandleOrder successHandleOrder) {
        this.successHandleOrder = successHandleOrder;
    }

    /**
     * 处理成功接口
     */
    public interface SuccessHandleOrder {
        /**
         * Six of the eight callbacks receive the row bean together with its adapter position;
         * share and refreshOrder receive only the bean.
         */
        void startOrderDetailActivity(OrderOfferBean.ListBean listBean, int position);

        void share(OrderOfferBean.ListBean listBean);

        void cancelOrder(OrderOfferBean.ListBean listBean, int position);

        void refreshOrder(OrderOfferBean.ListBean listBean);

        /*询价*/
        void startEnquiryActivity(OrderOfferBean.ListBean listBean, int position);

        /*评价*/
        void startAppraiseActivity(OrderOfferBean.ListBean listBean, int position);

        /*买保险*/
        void startInsuranceActivity(OrderOfferBean.ListBean listBean, int position);

        /*运费*/
        void startFreightActivity(OrderOfferBean.ListBean listBean, int position);
    }

    /**
     * 基类ViewHolder
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views exist in the shared base layout, so every module holder inherits them and
         * bindBaseView can fill them without knowing the module.
         */
        TextView tvAddressFrom, tvAddressTo;
        ImageView ivTag;
        FrameLayout orderHead, orderFooter;

        public BaseViewHolder(View view) {
            super(view);
            // The two frames are looked up here, in super(view), so they are already set when a
            // subclass constructor adds its inflated head and footer into them.
            orderHead = (FrameLayout) view.findViewById(R.id.order_head);
            orderFooter = (FrameLayout) view.findViewById(R.id.order_footer);
            tvAddressFrom = (TextView) view.findViewById(R.id.tv_address_from);
            tvAddressTo = (TextView) view.findViewById(R.id.tv_address_to);
            ivTag = (ImageView) view.findViewById(R.id.iv_tag);
        }
    }


    /**
     * 承配专车ViewHolder
     */
    class ChengPeiZhuanCheViewHolder extends BaseViewHolder {
        /**
         * The only holder with a pay-money block and a switch, and one of the two with four tabs.
         */
        View layTime, layDriver, layPayMoney, layMoney;
        ImageView ivUrl, ivPeople, ivVip, ivIm, ivPhone;
        TextView tvTime, tvName, tvCar, tvChepai, tvGoods, tvCars, tvDemand, tvMoney, tvPayMoney, tvIn;
        TextView tvTab0, tvTab1, tvTab2, tvTab3;
        Switch sw;

        public ChengPeiZhuanCheViewHolder(View itemView, int status) {
            super(itemView);
            // The head is added to the frame before the lookups below, which search inside
            // orderHead and orderFooter and would find nothing otherwise.
            View headView = inflater.inflate(R.layout.item_chengpei_zhuanche_order_head, null);
            orderHead.addView(headView);
            View footerView = inflater.inflate(R.layout.item_chengpei_zhuanche_order_footer, null);
            orderFooter.addView(footerView);

            // Lookups are scoped to the head or footer frame rather than the whole item, so each
            // id resolves inside the part that was just inflated.
            layTime = orderHead.findViewById(R.id.lay_time);
            layDriver = orderHead.findViewById(R.id.lay_driver);
            ivUrl = (ImageView) orderHead.findViewById(R.id.iv_url);
            tvTime = (TextView) orderHead.findViewById(R.id.tv_time);
            ivPeople = (ImageView) orderHead.findViewById(R.id.iv_people);
            ivVip = (ImageView) orderHead.findViewById(R.id.iv_vip);
            tvName = (TextView) orderHead.findViewById(R.id.tv_name);
            tvCar = (TextView) orderHead.findViewById(R.id.tv_car);
            tvChepai = (TextView) orderHead.findViewById(R.id.tv_chepai);
            ivIm = (ImageView) orderHead.findViewById(R.id.iv_im);
            ivPhone = (ImageView) orderHead.findViewById(R.id.iv_phone);

            layPayMoney = orderFooter.findViewById(R.id.lay_pay_money);
            layMoney = orderFooter.findViewById(R.id.lay_money);
            tvGoods = (TextView) orderFooter.findViewById(R.id.tv_goods);
            tvCars = (TextView) orderFooter.findViewById(R.id.tv_cars);
            tvDemand = (TextView) orderFooter.findViewById(R.id.tv_demand);
            tvMoney = (TextView) orderFooter.findViewById(R.id.tv_money);
            tvPayMoney = (TextView) orderFooter.findViewById(R.id.tv_pay_money);
            tvIn = (TextView) orderFooter.findViewById(R.id.tv_in);
            sw = (Switch) orderFooter.findViewById(R.id.sw);

            tvTab0 = (TextView) orderFooter.findViewById(R.id.tv_tab0);
            tvTab1 = (TextView) orderFooter.findViewById(R.id.tv_tab1);
            tvTab2 = (TextView) orderFooter.findViewById(R.id.tv_tab2);
            tvTab3 = (TextView) orderFooter.findViewById(R.id.tv_tab3);

            // Statuses 0 to 5 each have a state method here. Any other status calls none, so the
            // views keep whatever the inflated layouts declare.
            switch (status) {
                case 1:
                    xunJiaZhongView();
                    break;
                case 3:
                    peiSongZhongView();
                    break;
                case 4:
                    yiWanChengView();
                    break;
                case 5:
                    weiWanChengView();
                    break;
                case 0:
                    changQiRenWuView();
                    break;
                case 2:
                    daiQuHuoView();
                    break;
            }
        }

        /*待取货*/
        void daiQuHuoView() {
            // Each state method sets the tag image and the visibility of all four tabs, so the
            // last call made in the constructor decides the row's buttons. Only the labels listed
            // are set; the other tabs keep their layout text.
            ivTag.setImageResource(R.drawable.order_daiquhuo);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);

            // Tab 3 is the visible action here; tab 0 shows with its layout text.
            tvTab3.setText("取消运单");

        }

        /*询价中*/
        void xunJiaZhongView() {
            // In this state the image view is shown, the money block is hidden and tvIn is shown
            // instead.
            ivTag.setImageResource(R.drawable.order_xunjiazhong);
            ivUrl.setVisibility(View.VISIBLE);
            layMoney.setVisibility(View.GONE);
            tvIn.setVisibility(View.VISIBLE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);

            tvTab3.setText("取消询价");
        }

        /*配送中*/
        void peiSongZhongView() {
            // Tabs 0 and 1 are shown with their layout text; tab 2 gets a label while its
            // visibility is GONE.
            ivTag.setImageResource(R.drawable.order_peisongzhong);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.GONE);

            tvTab2.setText("买货运险");
        }

        /*已完成*/
        void yiWanChengView() {
            ivTag.setImageResource(R.drawable.order_yiwancheng);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);

            // Tab 3 carries the label, next to tab 0.
            tvTab3.setText("评价");
        }

        /*未完成*/
        void weiWanChengView() {
            // Tabs 2 and 3 both get labels and are the only ones shown.
            ivTag.setImageResource(R.drawable.order_weiwancheng);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.VISIBLE);
            tvTab3.setVisibility(View.VISIBLE);

            tvTab2.setText("重新招标");
            tvTab3.setText("评价");

        }

        /*长期任务*/
        void changQiRenWuView() {
            // The only state that touches sw and the only one that leaves ivTag as the layout has
            // it, since no tag drawable is set here.
            layMoney.setVisibility(View.VISIBLE);
            ivUrl.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);
            sw.setVisibility(View.VISIBLE);

            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.GONE);

            // Only tab 1 is relabelled; tab 0 keeps its layout text.
            tvTab1.setText("结束任务");
        }
    }

    /**
     * 灵单专线ViewHolder
     */
    class LingDanZhuanXianViewHolder extends BaseViewHolder {
        /**
         * Unlike the other two holders, this one has three tabs and no tvChepai, tvCars or
         * pay-money block.
         */
        View layTime, layDriver, layMoney;
        ImageView ivUrl, ivPeople, ivVip, ivIm, ivPhone;
        TextView tvIn, tvTab0, tvTab1, tvTab2;
        TextView tvTime, tvName, tvCar, tvGoods, tvDemand, tvMoney, tvPayMoney;

        public LingDanZhuanXianViewHolder(View itemView, int status) {
            super(itemView);
            View headView = inflater.inflate(R.layout.item_lingdan_zhuanxian_order_head, null);
            orderHead.addView(headView);
            // The footer layout name here differs from the head's prefix; both are added into the
            // base frames before any lookups.
            View footerView = inflater.inflate(R.layout.item_lingzhuan_zhuanxian_order_footer, null);
            orderFooter.addView(footerView);

            layTime = orderHead.findViewById(R.id.lay_time);
            layDriver = orderHead.findViewById(R.id.lay_driver);
            ivUrl = (ImageView) orderHead.findViewById(R.id.iv_url);
            tvTime = (TextView) orderHead.findViewById(R.id.tv_time);
            ivPeople = (ImageView) orderHead.findViewById(R.id.iv_people);
            ivVip = (ImageView) orderHead.findViewById(R.id.iv_vip);
            tvName = (TextView) orderHead.findViewById(R.id.tv_name);
            tvCar = (TextView) orderHead.findViewById(R.id.tv_car);
            ivIm = (ImageView) orderHead.findViewById(R.id.iv_im);
            ivPhone = (ImageView) orderHead.findViewById(R.id.iv_phone);

            layMoney = orderFooter.findViewById(R.id.lay_money);
            tvIn = (TextView) orderFooter.findViewById(R.id.tv_in);
            tvGoods = (TextView) orderFooter.findViewById(R.id.tv_goods);
            tvDemand = (TextView) orderFooter.findViewById(R.id.tv_demand);
            tvMoney = (TextView) orderFooter.findViewById(R.id.tv_money);
            tvPayMoney = (TextView) orderFooter.findViewById(R.id.tv_pay_money);

            tvTab0 = (TextView) orderFooter.findViewById(R.id.tv_tab0);
            tvTab1 = (TextView) orderFooter.findViewById(R.id.tv_tab1);
            tvTab2 = (TextView) orderFooter.findViewById(R.id.tv_tab2);

            // Only statuses 1 to 4 have states in this module. For example, status 2 calls
            // chengYunZhongView, which shows tabs 1 and 2 and labels tab 2.
            switch (status) {
                case 1:
                    xunJiaZhongView();
                    break;
                case 2:
                    chengYunZhongView();
                    break;
                case 3:
                    yiWanChengView();
                    break;
                case 4:
                    yiQuXiaoView();
                    break;
            }

        }

        /*询价中*/
        void xunJiaZhongView() {
            // Tab 2 is the single action slot in this three-tab footer, so every state here labels
            // tab 2.
            ivTag.setImageResource(R.drawable.order_xunjiazhong);
            ivUrl.setVisibility(View.VISIBLE);
            layMoney.setVisibility(View.GONE);
            tvIn.setVisibility(View.VISIBLE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.VISIBLE);

            tvTab2.setText("取消询价");
        }

        /*承运中*/
        void chengYunZhongView() {
            ivTag.setImageResource(R.drawable.order_chengyunzhong);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.VISIBLE);

            tvTab2.setText("取消运单");
        }

        /*已完成*/
        void yiWanChengView() {
            ivTag.setImageResource(R.drawable.order_yiwancheng);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.VISIBLE);

            tvTab2.setText("评价");
        }

        /*已取消*/
        void yiQuXiaoView() {
            // Unlike the same-named state of the 10007 holder, this one keeps the money block
            // visible.
            ivTag.setImageResource(R.drawable.order_yiquxiao);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.VISIBLE);

            tvTab2.setText("重新招标");
        }
    }

    /**
     * 承接整车ViewHolder
     */
    class ChengJiZhengCheViewHolder extends BaseViewHolder {
        View layTime, layDriver, layMoney;
        ImageView ivUrl, ivPeople, ivVip, ivIm, ivPhone;
        TextView tvIn, tvTab0, tvTab1, tvTab2, tvTab3;
        /**
         * The only holder with deposit fields; otherwise it matches the 10005 head and footer
         * views without the switch and pay-money block.
         */
        TextView tvTime, tvName, tvCar, tvChepai, tvGoods, tvCars, tvDemand, tvMoney, tvPayMoney, tvDeposit, tvPayDeposit;

        public ChengJiZhengCheViewHolder(View itemView, int status) {
            super(itemView);
            View headView = inflater.inflate(R.layout.item_chengji_zhengche_order_head, null);
            orderHead.addView(headView);
            View footerView = inflater.inflate(R.layout.item_chengji_zhengche_order_footer, null);
            orderFooter.addView(footerView);

            layTime = orderHead.findViewById(R.id.lay_time);
            layDriver = orderHead.findViewById(R.id.lay_driver);
            ivUrl = (ImageView) orderHead.findViewById(R.id.iv_url);
            tvTime = (TextView) orderHead.findViewById(R.id.tv_time);
            ivPeople = (ImageView) orderHead.findViewById(R.id.iv_people);
            ivVip = (ImageView) orderHead.findViewById(R.id.iv_vip);
            tvName = (TextView) orderHead.findViewById(R.id.tv_name);
            tvChepai = (TextView) orderHead.findViewById(R.id.tv_chepai);
            tvCar = (TextView) orderHead.findViewById(R.id.tv_car);
            ivIm = (ImageView) orderHead.findViewById(R.id.iv_im);
            ivPhone = (ImageView) orderHead.findViewById(R.id.iv_phone);

            layMoney = orderFooter.findViewById(R.id.lay_money);
            tvGoods = (TextView) orderFooter.findViewById(R.id.tv_goods);
            tvCars = (TextView) orderFooter.findViewById(R.id.tv_cars);
            tvDemand = (TextView) orderFooter.findViewById(R.id.tv_demand);
            tvMoney = (TextView) orderFooter.findViewById(R.id.tv_money);
            tvPayMoney = (TextView) orderFooter.findViewById(R.id.tv_pay_money);
            tvDeposit = (TextView) orderFooter.findViewById(R.id.tv_deposit);
            tvPayDeposit = (TextView) orderFooter.findViewById(R.id.tv_pay_deposit);
            tvIn = (TextView) orderFooter.findViewById(R.id.tv_in);

            tvTab0 = (TextView) orderFooter.findViewById(R.id.tv_tab0);
            tvTab1 = (TextView) orderFooter.findViewById(R.id.tv_tab1);
            tvTab2 = (TextView) orderFooter.findViewById(R.id.tv_tab2);
            tvTab3 = (TextView) orderFooter.findViewById(R.id.tv_tab3);

            // Statuses map as in the 10006 holder: 1 to 4 have states and others leave the layout
            // defaults.
            switch (status) {
                case 1:
                    xunJiaZhongView();
                    break;
                case 2:
                    chengYunZhongView();
                    break;
                case 3:
                    yiWanChengView();
                    break;
                case 4:
                    yiQuXiaoView();
                    break;
            }
        }

        /*询价中*/
        void xunJiaZhongView() {
            ivTag.setImageResource(R.drawable.order_xunjiazhong);
            ivUrl.setVisibility(View.VISIBLE);
            layMoney.setVisibility(View.GONE);
            tvIn.setVisibility(View.VISIBLE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);

            tvTab3.setText("取消询价");
        }

        /*承运中*/
        void chengYunZhongView() {
            ivTag.setImageResource(R.drawable.order_chengyunzhong);
            ivUrl.setVisibility(View.GONE);
            layMoney.setVisibility(View.VISIBLE);
            tvIn.setVisibility(View.GONE);

            // All four tabs are shown in this state; tabs 2 and 3 get labels and tabs 0 and 1 keep
            // their layout text.
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.VISIBLE);
            tvTab3.setVisibility(View.VISIBLE);

            tvTab2.setText("买货运险");
            tvTab3.setText("取消运单");
        }

        /*已完成*/
        void yiWanChengView() {
            ivTag.setImageResource(R.drawable.order_yiwancheng);
            ivUrl.setVisibility(View.GONE);
            // This state leaves tvIn as the layout sets it, unlike the other three states of this
            // holder.
            layMoney.setVisibility(View.VISIBLE);

            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);

            tvTab3.setText("评价");
        }

        /*已取消*/
        void yiQuXiaoView() {
            ivTag.setImageResource(R.drawable.order_yiquxiao);
            ivUrl.setVisibility(View.GONE);
            // The money block is hidden here, and only tab 2 is shown.
            layMoney.setVisibility(View.GONE);
            tvIn.setVisibility(View.GONE);

            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.VISIBLE);
            tvTab3.setVisibility(View.GONE);

            tvTab2.setText("重新招标");
        }
    }
}
