/*
 * Drives a RecyclerView of orders where one adapter instance serves a single module, chosen by the
 * moduleId passed to the constructor, and each order's status acts as its view type.
 * onCreateViewHolder builds the module's holder class. That holder inflates the module's own head
 * and footer into the slots of a common row and, once at construction, sets the tag image and
 * action tabs for that status. onBindViewHolder then hands the item to the abstract bindBaseView
 * and to the one module-specific bind method, so subclasses fill in data while this class fixes
 * the layout. RecyclerView only reuses a holder for items of the same view type, so the per-status
 * setup done in the constructor stays valid when rows are recycled.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.OrderBean;

import java.util.List;

/**
 * 按模块和订单状态切换布局的订单列表适配器
 */
public abstract class OrderBaseAdapter extends RecyclerView.Adapter<OrderBaseAdapter.BaseViewHolder>{
    Context context;
    /**
     * The inner holder classes inflate their module head and footer through this enclosing
     * adapter's inflater, so it is shared by every holder this adapter creates.
     */
    LayoutInflater inflater;
    /**
     * Held by reference; a null list gives zero items, and the status of each entry becomes its
     * view type.
     */
    List<OrderBean.ListBean> list;
    /**
     * Selects which of the four holder classes and bind methods are used; it must match one of the
     * switch cases below and must not change once holders exist, or the casts in onBindViewHolder
     * fail.
     */
    int moduleId;
    /**
     * Callback target set through setSuccessHandleOrder; it is null until that is called.
     */
    SuccessHandleOrder successHandleOrder;
    public OrderBaseAdapter(Context context, List<OrderBean.ListBean> list, int moduleId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.moduleId = moduleId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // Every module starts from the same base row; the holder constructors then fill its head
        // and footer slots.
        View v = inflater.inflate(R.layout.item_base_order, null);
        // moduleId must be one of 10001 to 10004; for any other value no holder is built here.
        switch (moduleId){
            case 10001: // 小件速递
                // viewType is the item's status from getItemViewType, so the holder is configured
                // for that status once, here. Example: module 10001 with status 3 gives a
                // XiaoJianSuDiViewHolder set up by songHuoZhongView.
                baseViewHolder = new XiaoJianSuDiViewHolder(v,viewType);
                break;
            case 10002: // 货运快车
                baseViewHolder = new HuoYunKuaiCheViewHolder(v,viewType);
                break;
            case 10003: // 城市共配
                baseViewHolder = new ChengShiGongPeiViewHolder(v,viewType);
                break;
            case 10004: // 快递宝
                baseViewHolder = new KuaiDiBaoViewHolder(v,viewType);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The same status value that chose the holder's layout in onCreateViewHolder, passed on so
        // the bind methods can branch on it.
        int viewType = getItemViewType(position);
        // Shared fields are bound first, then exactly one module-specific method runs, so a module
        // method can overwrite what bindBaseView set.
        bindBaseView(holder,list.get(position),position,viewType);
        switch (moduleId){
            case 10001:
                // The cast holds because onCreateViewHolder built this holder class for the same
                // moduleId.
                xiaoJianSuDiBindView((XiaoJianSuDiViewHolder) holder,list.get(position),position,viewType);
                break;
            case 10002:
                huoYunKuaiCheBindView((HuoYunKuaiCheViewHolder) holder,list.get(position),position,viewType);
                break;
            case 10003:
                chengShiGongPeiBindView((ChengShiGongPeiViewHolder) holder,list.get(position),position,viewType);
                break;
            case 10004:
                kuaiDiBaoBindView((KuaiDiBaoViewHolder) holder,list.get(position),position,viewType);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the bind path, which reads list directly, is never
        // reached in that case.
        return list == null ? 0 : list.size();
    }



    @Override
    public int getItemViewType(int position) {

        // The raw status is the view type. RecyclerView therefore keeps a separate holder pool per
        // status and never gives a holder configured for one status to an item with another.
        return list.get(position).getStatus();
    }
    /**
     * Looks up the views every module's row shares. These are the two FrameLayout slots the module
     * holders fill, the two address texts, and the tag image that every state method sets.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        FrameLayout orderHead,orderFooter;
        TextView tvAddressFrom,tvAddressTo;
        ImageView ivTag;
        public BaseViewHolder(View itemView) {
            super(itemView);
            orderHead = (FrameLayout) itemView.findViewById(R.id.order_head);
            orderFooter = (FrameLayout) itemView.findViewById(R.id.order_footer);
            tvAddressFrom = (TextView) itemView.findViewById(R.id.tv_address_from);
            tvAddressTo = (TextView) itemView.findViewById(R.id.tv_address_to);
            ivTag = (ImageView) itemView.findViewById(R.id.iv_tag);
        }
    }
    /**
     * Holder for module 10001. Besides the shared views, it keeps references into its own head and
     * footer for the bind method, and it applies statuses 1 to 5 in its constructor.
     */
    class XiaoJianSuDiViewHolder extends BaseViewHolder {
        ImageView ivReceive;
        View layTime,layDriver;
        TextView tvTime,tvOneKey,tvTab;
        ImageView ivPeople;
        ImageView ivVip;
        TextView tvName,tvCar;
        ImageView ivIm,ivPhone;

        View layPayMoney;
        TextView tvPayMoney,tvGoods,tvMoney;

        TextView tvTab0,tvTab1,tvTab2,tvTab3;
        ImageView ivDevice;

        public XiaoJianSuDiViewHolder(View itemView, int viewType) {
            super(itemView);
            // Looked up before the head and footer are added, so it can only resolve from the base
            // row layout.
            ivReceive = (ImageView) itemView.findViewById(R.id.iv_receive);
            // The module's head and footer go into the slots first; every lookup below searches
            // inside them and would find nothing if run before these two calls.
            orderHead.addView(inflater.inflate(R.layout.item_xiaojian_sudi_order_head,null));
            orderFooter.addView(inflater.inflate(R.layout.item_xiaojian_sudi_order_footer,null));
            layTime = orderHead.findViewById(R.id.lay_time);
            layDriver = orderHead.findViewById(R.id.lay_driver);
            tvTime = (TextView) orderHead.findViewById(R.id.tv_time);
            tvOneKey = (TextView) orderHead.findViewById(R.id.tv_one_key);
            tvTab = (TextView) orderHead.findViewById(R.id.tv_tab);
            ivPeople = (ImageView) orderHead.findViewById(R.id.iv_people);
            ivVip = (ImageView) orderHead.findViewById(R.id.iv_vip);
            tvName = (TextView) orderHead.findViewById(R.id.tv_name);
            tvCar = (TextView) orderHead.findViewById(R.id.tv_car);
            ivIm = (ImageView) orderHead.findViewById(R.id.iv_im);
            ivPhone = (ImageView) orderHead.findViewById(R.id.iv_phone);

            layPayMoney = orderFooter.findViewById(R.id.lay_pay_money);
            tvPayMoney = (TextView) orderFooter.findViewById(R.id.tv_pay_money);
            tvGoods = (TextView) orderFooter.findViewById(R.id.tv_goods);
            tvMoney = (TextView) orderFooter.findViewById(R.id.tv_money);
            tvTab0 = (TextView) orderFooter.findViewById(R.id.tv_tab0);
            tvTab1 = (TextView) orderFooter.findViewById(R.id.tv_tab1);
            tvTab2 = (TextView) orderFooter.findViewById(R.id.tv_tab2);
            tvTab3 = (TextView) orderFooter.findViewById(R.id.tv_tab3);
            ivDevice = (ImageView) orderFooter.findViewById(R.id.iv_device);
            // Status decides the tag image and which tabs show; any status other than 1 to 5 skips
            // this, leaving the layout's default visibility and image.
            switch (viewType){
                case 1:
                    daiJieDanView();
                    break;
                case 2:
                    daiQuHuoView();
                    break;
                case 3:
                    songHuoZhongView();
                    break;
                case 4:
                    yiWanChengView();
                    break;
                case 5:
                    weiWanChengView();
                    break;
            }
        }

        /**
         * Every state method here sets all four tabs explicitly, but sets ivIm and ivPhone only in
         * the states that hide them. Elsewhere those keep their layout defaults, which holds
         * because a holder never changes status.
         */
        void daiJieDanView(){
            ivTag.setImageResource(R.drawable.order_daijiedan);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("取消运单");
        }

        /**
         * Status 2 shows tabs 0, 1 and 3, with tab 3 carrying the same text as in status 1.
         */
        void daiQuHuoView(){
            ivTag.setImageResource(R.drawable.order_daiquhuo);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("取消运单");
        }

        void songHuoZhongView(){
            ivTag.setImageResource(R.drawable.order_songhuozhong);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.GONE);
        }

        /**
         * Statuses 4 and 5 differ only in the tag image and in tab 2 being shown for 5; both hide
         * ivIm and ivPhone.
         */
        void yiWanChengView(){
            ivTag.setImageResource(R.drawable.order_yiwancheng);
            ivIm.setVisibility(View.GONE);
            ivPhone.setVisibility(View.GONE);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("评价");
        }

        void weiWanChengView(){
            ivTag.setImageResource(R.drawable.order_weiwancheng);
            ivIm.setVisibility(View.GONE);
            ivPhone.setVisibility(View.GONE);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.VISIBLE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("评价");
        }
    }

    /**
     * Holder for module 10002, built like the 10001 holder over its own head and footer layouts
     * but without ivDevice. Its status methods match that holder's except for the texts put on
     * tvTab2 and tab 0 being visible in status 4.
     */
    class HuoYunKuaiCheViewHolder extends BaseViewHolder {
        ImageView ivReceive;
        View layTime,layDriver;
        TextView tvTime,tvOneKey,tvTab;
        ImageView ivPeople;
        ImageView ivVip;
        TextView tvName,tvCar;
        ImageView ivIm,ivPhone;

        View layPayMoney;
        TextView tvPayMoney,tvGoods,tvMoney;

        TextView tvTab0,tvTab1,tvTab2,tvTab3;

        public HuoYunKuaiCheViewHolder(View itemView, int viewType) {
            super(itemView);
            ivReceive = (ImageView) itemView.findViewById(R.id.iv_receive);
            orderHead.addView(inflater.inflate(R.layout.item_huoyun_kuaiche_order_head,null));
            orderFooter.addView(inflater.inflate(R.layout.item_huoyun_kuaiche_order_footer,null));
            layTime = orderHead.findViewById(R.id.lay_time);
            layDriver = orderHead.findViewById(R.id.lay_driver);
            tvTime = (TextView) orderHead.findViewById(R.id.tv_time);
            tvOneKey = (TextView) orderHead.findViewById(R.id.tv_one_key);
            tvTab = (TextView) orderHead.findViewById(R.id.tv_tab);
            ivPeople = (ImageView) orderHead.findViewById(R.id.iv_people);
            ivVip = (ImageView) orderHead.findViewById(R.id.iv_vip);
            tvName = (TextView) orderHead.findViewById(R.id.tv_name);
            tvCar = (TextView) orderHead.findViewById(R.id.tv_car);
            ivIm = (ImageView) orderHead.findViewById(R.id.iv_im);
            ivPhone = (ImageView) orderHead.findViewById(R.id.iv_phone);

            layPayMoney = orderFooter.findViewById(R.id.lay_pay_money);
            tvPayMoney = (TextView) orderFooter.findViewById(R.id.tv_pay_money);
            tvGoods = (TextView) orderFooter.findViewById(R.id.tv_goods);
            tvMoney = (TextView) orderFooter.findViewById(R.id.tv_money);
            tvTab0 = (TextView) orderFooter.findViewById(R.id.tv_tab0);
            tvTab1 = (TextView) orderFooter.findViewById(R.id.tv_tab1);
            tvTab2 = (TextView) orderFooter.findViewById(R.id.tv_tab2);
            tvTab3 = (TextView) orderFooter.findViewById(R.id.tv_tab3);
            // Same status-to-method mapping as module 10001: 1 to 5, with anything else left at
            // layout defaults.
            switch (viewType){
                case 1:
                    daiJieDanView();
                    break;
                case 2:
                    daiQuHuoView();
                    break;
                case 3:
                    songHuoZhongView();
                    break;
                case 4:
                    yiWanChengView();
                    break;
                case 5:
                    weiWanChengView();
                    break;
            }
        }

        void daiJieDanView(){
            ivTag.setImageResource(R.drawable.order_daijiedan);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("取消运单");
        }

        void daiQuHuoView(){
            ivTag.setImageResource(R.drawable.order_daiquhuo);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("取消运单");
        }

        void songHuoZhongView(){
            ivTag.setImageResource(R.drawable.order_songhuozhong);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.GONE);
            tvTab2.setText("买货运险");
        }

        void yiWanChengView(){
            ivTag.setImageResource(R.drawable.order_yiwancheng);
            ivIm.setVisibility(View.GONE);
            ivPhone.setVisibility(View.GONE);
            // Unlike module 10001, tab 0 stays visible in status 4.
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab2.setText("重派此单");
            tvTab3.setText("评价");
        }

        void weiWanChengView(){
            ivTag.setImageResource(R.drawable.order_weiwancheng);
            ivIm.setVisibility(View.GONE);
            ivPhone.setVisibility(View.GONE);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.VISIBLE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("评价");
        }
    }

    /**
     * Holder for module 10003, with two tabs instead of four, a number row in place of the pay
     * row, and a tvMoneyName label. Its statuses are 1, 2, 3, 7, 8 and 9, so 4 to 6 get no state
     * setup.
     */
    class ChengShiGongPeiViewHolder extends BaseViewHolder {
        View layTime,layDriver;
        TextView tvTime;
        ImageView ivPeople;
        ImageView ivVip;
        TextView tvName,tvCar;
        ImageView ivIm,ivPhone;

        View layNumber;
        TextView tvNumber;

        TextView tvGoods,tvMoneyName,tvMoney;

        TextView tvTab0,tvTab1;

        public ChengShiGongPeiViewHolder(View itemView, int viewType) {
            super(itemView);
            orderHead.addView(inflater.inflate(R.layout.item_chengshi_gongpei_order_head,null));
            orderFooter.addView(inflater.inflate(R.layout.item_chengshi_gongpei_order_footer,null));
            layTime = orderHead.findViewById(R.id.lay_time);
            layDriver = orderHead.findViewById(R.id.lay_driver);
            tvTime = (TextView) orderHead.findViewById(R.id.tv_time);
            ivPeople = (ImageView) orderHead.findViewById(R.id.iv_people);
            ivVip = (ImageView) orderHead.findViewById(R.id.iv_vip);
            tvName = (TextView) orderHead.findViewById(R.id.tv_name);
            tvCar = (TextView) orderHead.findViewById(R.id.tv_car);
            ivIm = (ImageView) orderHead.findViewById(R.id.iv_im);
            ivPhone = (ImageView) orderHead.findViewById(R.id.iv_phone);

            layNumber = orderFooter.findViewById(R.id.lay_number);
            tvNumber = (TextView) orderFooter.findViewById(R.id.tv_number);

            tvGoods = (TextView) orderFooter.findViewById(R.id.tv_goods);
            tvMoneyName = (TextView) orderFooter.findViewById(R.id.tv_money_name);
            tvMoney = (TextView) orderFooter.findViewById(R.id.tv_money);
            tvTab0 = (TextView) orderFooter.findViewById(R.id.tv_tab0);
            tvTab1 = (TextView) orderFooter.findViewById(R.id.tv_tab1);
            switch (viewType){
                case 1:
                    daiJieDanView();
                    break;
                case 2:
                    daiQuHuoView();
                    break;
                case 3:
                    peiSongZhongView();
                    break;
                case 7:
                    yiWanChengView();
                    break;
                case 8:
                    weiWanChengView();
                    break;
                case 9:
                    yiChangDanView();
                    break;
            }
        }

        /**
         * Status 1 only sets the tabs, so ivPhone, ivIm and tvCar keep their layout defaults;
         * every later state sets all three explicitly.
         */
        void daiJieDanView(){
            ivTag.setImageResource(R.drawable.order_daijiedan);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.VISIBLE);
        }

        void daiQuHuoView(){
            ivTag.setImageResource(R.drawable.order_daiquhuo);
            ivPhone.setVisibility(View.VISIBLE);
            ivIm.setVisibility(View.VISIBLE);
            tvCar.setVisibility(View.VISIBLE);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            // In this holder tvTab0's text is chosen per state, while tvTab1 always keeps its
            // layout text.
            tvTab0.setText("路径跟踪");
        }

        void peiSongZhongView(){
            ivTag.setImageResource(R.drawable.order_peisongzhong);
            ivPhone.setVisibility(View.VISIBLE);
            ivIm.setVisibility(View.GONE);
            tvCar.setVisibility(View.GONE);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab0.setText("查询运单");
        }

        void yiWanChengView(){
            ivTag.setImageResource(R.drawable.order_yiwancheng);
            ivPhone.setVisibility(View.GONE);
            ivIm.setVisibility(View.GONE);
            tvCar.setVisibility(View.GONE);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab0.setText("查询运单");
        }

        void weiWanChengView(){
            ivTag.setImageResource(R.drawable.order_weiwancheng);
            ivPhone.setVisibility(View.GONE);
            ivIm.setVisibility(View.GONE);
            tvCar.setVisibility(View.GONE);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab0.setText("重派此单");
        }

        /**
         * Status 9 uses the same tag image as status 8; it differs from 8 by keeping ivPhone
         * visible and by tvTab0's text.
         */
        void yiChangDanView(){
            ivTag.setImageResource(R.drawable.order_weiwancheng);
            ivPhone.setVisibility(View.VISIBLE);
            ivIm.setVisibility(View.GONE);
            tvCar.setVisibility(View.GONE);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.GONE);
            tvTab0.setText("异常状态");
        }
    }

    /**
     * Holder for module 10004, with no tvMoney and no ivReceive. Status 4 goes to weiWanChengView,
     * and any status outside 1 to 4 gets no state setup.
     */
    class KuaiDiBaoViewHolder extends BaseViewHolder {
        View layTime,layDriver;
        TextView tvTime;
        ImageView ivPeople;
        ImageView ivVip;
        TextView tvName,tvCar;
        ImageView ivIm,ivPhone;

        View layPayMoney;
        TextView tvPayMoney,tvGoods;

        TextView tvTab0,tvTab1,tvTab2,tvTab3;

        public KuaiDiBaoViewHolder(View itemView, int viewType) {
            super(itemView);
            orderHead.addView(inflater.inflate(R.layout.item_kuaidibao_order_head,null));
            orderFooter.addView(inflater.inflate(R.layout.item_kuaidibao_order_footer,null));
            layTime = orderHead.findViewById(R.id.lay_time);
            layDriver = orderHead.findViewById(R.id.lay_driver);
            tvTime = (TextView) orderHead.findViewById(R.id.tv_time);
            ivPeople = (ImageView) orderHead.findViewById(R.id.iv_people);
            ivVip = (ImageView) orderHead.findViewById(R.id.iv_vip);
            tvName = (TextView) orderHead.findViewById(R.id.tv_name);
            tvCar = (TextView) orderHead.findViewById(R.id.tv_car);
            ivIm = (ImageView) orderHead.findViewById(R.id.iv_im);
            ivPhone = (ImageView) orderHead.findViewById(R.id.iv_phone);

            layPayMoney = orderFooter.findViewById(R.id.lay_pay_money);
            tvPayMoney = (TextView) orderFooter.findViewById(R.id.tv_pay_money);
            tvGoods = (TextView) orderFooter.findViewById(R.id.tv_goods);
            tvTab0 = (TextView) orderFooter.findViewById(R.id.tv_tab0);
            tvTab1 = (TextView) orderFooter.findViewById(R.id.tv_tab1);
            tvTab2 = (TextView) orderFooter.findViewById(R.id.tv_tab2);
            tvTab3 = (TextView) orderFooter.findViewById(R.id.tv_tab3);
            switch (viewType){
                case 1:
                    daiJieDanView();
                    break;
                case 2:
                    daiQuHuoView();
                    break;
                case 3:
                    songHuoZhongView();
                    break;
                case 4:
                    weiWanChengView();
                    break;
            }
        }

        void daiJieDanView(){
            ivTag.setImageResource(R.drawable.order_daijiedan);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("取消运单");
        }

        void daiQuHuoView(){
            // Uses its own order_daiqujian tag image, unlike status 2 in the other modules.
            ivTag.setImageResource(R.drawable.order_daiqujian);
            tvTab0.setVisibility(View.VISIBLE);
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("取消运单");
        }

        void songHuoZhongView(){
            // Status 3 here shows the order_yiwancheng tag, with the same tab visibility and
            // tvTab3 text as status 4 of module 10001.
            ivTag.setImageResource(R.drawable.order_yiwancheng);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("评价");
        }

        void weiWanChengView(){
            ivTag.setImageResource(R.drawable.order_weiwancheng);
            tvTab0.setVisibility(View.GONE);
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.VISIBLE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab3.setText("评价");
        }
    }

    /**
     * Called for every item before the module method, with the holder typed as the shared base, so
     * only the common views are reachable without a cast.
     */
    protected abstract void bindBaseView(BaseViewHolder holder, OrderBean.ListBean bean, int position, int viewType);
    /**
     * Exactly one of these four runs per bind, the one matching moduleId; a subclass must
     * implement all four, but only that one is ever reached for a given adapter.
     */
    protected abstract void xiaoJianSuDiBindView(XiaoJianSuDiViewHolder holder, OrderBean.ListBean bean, int position, int viewType);
    protected abstract void huoYunKuaiCheBindView(HuoYunKuaiCheViewHolder holder, OrderBean.ListBean bean, int position, int viewType);
    protected abstract void chengShiGongPeiBindView(ChengShiGongPeiViewHolder holder, OrderBean.ListBean bean, int position, int viewType);
    protected abstract void kuaiDiBaoBindView(KuaiDiBaoViewHolder holder, OrderBean.ListBean bean, int position, int viewType);

    /**
     * Replaces any previous listener; passing null clears it.
     */
    public void setSuccessHandleOrder(SuccessHandleOrder successHandleOrder) {
        this.successHandleOrder = successHandleOrder;
    }

    /**
     * Callbacks the hosting screen implements to act on an order row. Each receives the bean, and
     * all except refreshOrder also receive its adapter position.
     */
    public interface SuccessHandleOrder{
        void cancelOrder(OrderBean.ListBean bean,int position);
        void startAppraiseActivity(OrderBean.ListBean bean,int position);
        void startFreightActivity(OrderBean.ListBean bean,int position);
        void startOrderDetailActivity(OrderBean.ListBean bean,int position);

        /**
         * 刷新订单列表
         */
        void refreshOrder(OrderBean.ListBean bean);
    }

}
