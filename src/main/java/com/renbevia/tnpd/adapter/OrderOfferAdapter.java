/*
 * Binds the rows of an order-offer list for three order layouts plus a shared section, and turns
 * taps on a row's icons and tab labels into chat, phone, share, cancel, confirm, end-task,
 * re-tender and navigation actions. bindBaseView fills the address lines and the whole-row click.
 * The three layout-specific bind methods fill the rest of the row and attach a fresh OnTabListener
 * subclass to each icon and tab they bind, capturing that bind's bean and index. Tab listeners
 * mostly pick their action from the tab's current label text, so the text a bind method writes
 * also decides what a later click does. Network actions post a JSON body through ActionHelp, with
 * endpoints chosen by moduleId, and on success show the server message and/or ask
 * successHandleOrder to refresh the order.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.OrderOfferBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;
import com.renbevia.tnpd.view.dialog.CjTimeDialog;
import com.renbevia.tnpd.view.dialog.CommonDialog;
import com.renbevia.tnpd.view.dialog.ModuleTimeDialog;
import com.renbevia.tnpd.view.dialog.ZcTimeDialog;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.TextUtil;

/**
 * Supplies the bind hooks and click handling; context, moduleId and successHandleOrder are
 * inherited from OrderOfferBaseAdapter, since this class uses them but does not declare them.
 */
public class OrderOfferAdapter extends OrderOfferBaseAdapter {
    /**
     * Hands the context, list and status to the superclass unchanged.
     */
    public OrderOfferAdapter(Context context, List<OrderOfferBean.ListBean> list, int status) {
        super(context, list, status);
    }

    /**
     * Reads the adapter-wide position field, not the index parameter, to decide on the tag icon.
     * It then formats the from and to address lines by moduleId and sets the row click, which
     * depends on the status passed to this call.
     */
    @Override
    protected void bindBaseView(BaseViewHolder holder, OrderOfferBean.ListBean bean, int index, int status) {
        // position is one value for the whole adapter, so every row bound while it is 0 shows the
        // tag, and the time label's margins are set to 15, 0, 0, 0 next to it.
        if(position == 0){
            holder.ivTag.setVisibility(View.VISIBLE);
            ViewUtil.setMargins(holder.orderHead.findViewById(R.id.tv_time), 15, 0, 0, 0);
        }
        OrderOfferBean.ListBean.FromModelBean fromModel = bean.getFromModel();
        // For 10006 and 10007 the from line joins getFromSsq with every comma removed, then the
        // location, then the address. For example, "a,b,c" with location "L" and address "D" gives
        // "abcLD". Other modules show only the location.
        switch (moduleId) {
            case 10006:
            case 10007:
                holder.tvAddressFrom.setText(fromModel.getFromSsq().replace(",","") + fromModel.getFromLocation() + TextUtil.returnEmpty(fromModel.getFromAddress()));
                break;
            default:
                holder.tvAddressFrom.setText(fromModel.getFromLocation());
                break;
        }
        // A null to-list leaves tvAddressTo holding whatever text the recycled holder already had.
        // Exactly one destination is formatted per module. Any other size, including 0, shows only
        // the count, so three destinations give "3个送达地址".
        if (bean.getToModels() != null) {
            if (bean.getToModels().size() == 1) {
                OrderOfferBean.ListBean.ToModelsBean bean2 = bean.getToModels().get(0);
                switch (moduleId) {
                    // For 10005, an address containing "http" or "个配送点" is dropped and only the
                    // location is shown; otherwise location and address are joined.
                    case 10005:
                        if (TextUtil.returnEmpty(bean2.getToAddress()).contains("http")) {
                            holder.tvAddressTo.setText(bean2.getToLocation());
                        } else if (TextUtil.returnEmpty(bean2.getToAddress()).contains("个配送点")) {
                            holder.tvAddressTo.setText(bean2.getToLocation());
                        } else {
                            holder.tvAddressTo.setText(bean2.getToLocation() + TextUtil.returnEmpty(bean2.getToAddress()));
                        }
                        break;
                    case 10006:
                    case 10007:
                        holder.tvAddressTo.setText(bean2.getToSsq().replace(",","") +bean2.getToLocation() + TextUtil.returnEmpty(bean2.getToAddress()));
                        break;
                    default:
                        holder.tvAddressTo.setText(bean2.getToLocation() + TextUtil.returnEmpty(bean2.getToAddress()));
                        break;
                }
            } else {
                holder.tvAddressTo.setText(bean.getToModels().size() + "个送达地址");
            }
        }
        // The listener captures this call's status and index: status 1 opens the enquiry screen
        // through successHandleOrder, and any other status opens the order detail.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(status == 1){
                    successHandleOrder.startEnquiryActivity(bean, index);
                }else {
                    startOrderDetailActivity(bean, index);
                }

            }
        });
    }

    /**
     * Shared flag read during binding. When it is 0, bindBaseView shows the tag. When it is
     * non-zero, chengPeiZhuanCheBindView shows the tag and picks its image from the order mode.
     */
    int position;

    /**
     * Only stores the value; rows already on screen keep their look until they are bound again.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Fills the driver, goods, money and offer sections, the long-running switch for status 0, and
     * the tab states. The order of steps matters: the status 0 block runs after the mode-based tag
     * choice and replaces that image.
     */
    @Override
    protected void chengPeiZhuanCheBindView(ChengPeiZhuanCheViewHolder holder, final OrderOfferBean.ListBean bean, final int index, int status) {
        // For status 4 or 5, tab 3 becomes the appraisal tab. isAppraise 1 shows "评价", which the
        // listener matches exactly to open appraisal. 2 shows "已评价", which fails both the "取消" and
        // the "评价" test, so taps on it do nothing. Other values hide the tab.
        if (status == 5 || status == 4) {
            switch (bean.getIsAppraise()) {
                case 1:
                    holder.tvTab3.setText("评价");
                    holder.tvTab3.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tvTab3.setBackgroundResource(R.drawable.ripple_order_textview1);
                    holder.tvTab3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tvTab3.setText("已评价");
                    holder.tvTab3.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tvTab3.setBackgroundResource(R.drawable.order_textview3);
                    holder.tvTab3.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tvTab3.setVisibility(View.GONE);
                    break;
            }
        }
        // The driver block appears only with a driver whose nickname is non-empty. The car line
        // joins name, params and a metre suffix, so name "X" with params "4.2" gives "X|4.2米".
        if (bean.getDriverModel() == null || TextUtil.isEmpty(bean.getDriverModel().getNickname())) {
            holder.layDriver.setVisibility(View.GONE);
        } else {
            holder.layDriver.setVisibility(View.VISIBLE);
            Glide.with(context).load(bean.getDriverModel().getFace()).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivPeople);
            holder.tvName.setText(bean.getDriverModel().getNickname());
            holder.tvChepai.setText(bean.getDriverModel().getCarLicense());
            holder.tvCar.setText(bean.getDriverModel().getCarName() + "|" + bean.getDriverModel().getParams() + "米");
        }

        // Pickup time gets the "取货" suffix in this layout.
        holder.tvTime.setText(bean.getLatePickTimeString() + "取货");
        holder.tvGoods.setText(bean.getGoodsNewDetails());
        holder.tvCars.setText(bean.getCarDetails());
        holder.tvDemand.setText(bean.getActionDetails());
        holder.tvMoney.setText(bean.getMoney() + "元");
        // Each amount row is hidden when its value is exactly 0, so a zero price is not shown as
        // "0元"; the text is still written first.
        holder.layMoney.setVisibility(bean.getMoney() == 0 ? View.GONE : View.VISIBLE);
        holder.tvPayMoney.setText(bean.getShipperMoney() + "元");
        holder.layPayMoney.setVisibility(bean.getShipperMoney() == 0 ? View.GONE : View.VISIBLE);
        // A positive offer count shows in yellow; 3 offers gives "已有3位司机报价". Zero or less falls
        // back to "报价进行中" in the hint colour.
        if (bean.getOfferNum() > 0) {
            holder.tvIn.setText("已有" + bean.getOfferNum() + "位司机报价");
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            holder.tvIn.setText("报价进行中");
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
        }
        // This test is the opposite of bindBaseView's: a non-zero position shows the tag. Mode 1
        // picks order_dq and any other mode picks order_cq.
        if(position != 0){
            holder.ivTag.setVisibility(View.VISIBLE);
            ViewUtil.setMargins(holder.orderHead.findViewById(R.id.tv_time), 15, 0, 0, 0);
            if(bean.getMode() == 1){
                holder.ivTag.setImageResource(R.drawable.order_dq);
            }else {
                holder.ivTag.setImageResource(R.drawable.order_cq);
            }
        }
        // Only status 0 gets extra handling. With isComplete 1, the tag switches to the
        // in-progress image, overriding the mode image chosen above.
        switch (status) {
            case 0:
                holder.tvTab0.setVisibility(View.VISIBLE);
                holder.tvTab1.setVisibility(View.VISIBLE);

                if (bean.getIsComplete() == 1) {
                    holder.ivTag.setImageResource(R.drawable.order_jingxingzhong);
                    // Clearing the listener before setChecked matters on a recycled holder.
                    // Otherwise restoring the checked state would fire the previous row's listener
                    // and send a doTask request for that row.
                    holder.sw.setOnCheckedChangeListener(null);
                    holder.sw.setVisibility(View.VISIBLE);
                    // longSwitch 1 shows the switch on, 2 shows it off, and any other value hides
                    // the switch, although the new listener is still attached below.
                    switch (bean.getLongSwitch()) {
                        case 1:
                            holder.sw.setChecked(true);
                            break;
                        case 2:
                            holder.sw.setChecked(false);
                            break;
                        default:
                            holder.sw.setVisibility(View.GONE);
                            break;
                    }
                    // Only user toggles reach this listener. Turning the switch on sends state 1
                    // and turning it off sends state 2; the server message is toasted and the
                    // local bean is left unchanged.
                    holder.sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            doTask(bean, isChecked ? 1 : 2);
                        }

                        // Posts {"oid", "state"} as a UTF-8 JSON body through the doTask endpoint;
                        // only the success path is overridden here.
                        void doTask(OrderOfferBean.ListBean bean1, int state) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("oid", bean1.getOid());
                            jsonObject.addProperty("state", state);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                            ActionHelp.getCallService(context).doTask(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
                                @Override
                                public void onSucceed(BaseCallModel phoneModel) {
                                    showToast(phoneModel.msg);
                                }
                            });
                        }
                    });
                } else {
                    // Any isComplete other than 1 shows the completed image and hides the switch
                    // and tabs 0 and 1. doEnd sets isComplete to 2 locally, so a successful end
                    // lands here on the next bind.
                    holder.ivTag.setImageResource(R.drawable.order_yiwancheng);
                    holder.sw.setVisibility(View.GONE);
                    holder.tvTab0.setVisibility(View.GONE);
                    holder.tvTab1.setVisibility(View.GONE);
                }
                break;
        }
        // Each view gets its own listener instance holding this bean and index. The listener
        // chooses the action by view id, and for tabs also by label text.
        holder.ivIm.setOnClickListener(new ChengPeiZhuanCheListener(bean, index));
        holder.ivPhone.setOnClickListener(new ChengPeiZhuanCheListener(bean, index));
        holder.ivUrl.setOnClickListener(new ChengPeiZhuanCheListener(bean, index));
        holder.tvTab0.setOnClickListener(new ChengPeiZhuanCheListener(bean, index));
        holder.tvTab1.setOnClickListener(new ChengPeiZhuanCheListener(bean, index));
        holder.tvTab2.setOnClickListener(new ChengPeiZhuanCheListener(bean, index));
        holder.tvTab3.setOnClickListener(new ChengPeiZhuanCheListener(bean, index));
    }

    /**
     * Same pattern as the driver layout, but contact details come from getCompanyModel and the
     * action tabs are 0 to 2.
     */
    @Override
    protected void lingDanZhuanXianBindView(LingDanZhuanXianViewHolder holder, final OrderOfferBean.ListBean bean, final int index, int status) {
        // For status 3 or 4, tab 2 shows the appraisal state. There is no default branch, so other
        // isAppraise values leave tab 2's earlier text and visibility as they were.
        if (status == 3 || status == 4) {
            switch (bean.getIsAppraise()) {
                case 1:
                    holder.tvTab2.setText("评价");
                    holder.tvTab2.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tvTab2.setBackgroundResource(R.drawable.ripple_order_textview1);
                    holder.tvTab2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tvTab2.setText("已评价");
                    holder.tvTab2.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tvTab2.setBackgroundResource(R.drawable.order_textview3);
                    holder.tvTab2.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Shown only with a company whose nickname is non-empty; the nickname is written to both
        // tvName and tvCar.
        if (bean.getCompanyModel() == null || TextUtil.isEmpty(bean.getCompanyModel().getNickname())) {
            holder.layDriver.setVisibility(View.GONE);
        } else {
            holder.layDriver.setVisibility(View.VISIBLE);
            Glide.with(context).load(bean.getCompanyModel().getFace()).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivPeople);
            holder.tvName.setText(bean.getCompanyModel().getNickname());
            holder.tvCar.setText(bean.getCompanyModel().getNickname());
        }

        holder.tvTime.setText(bean.getLatePickTimeString() + "取货");
        holder.tvGoods.setText(bean.getGoodsNewDetails());
        holder.tvDemand.setText(bean.getActionDetails());
        holder.tvMoney.setText(bean.getMoney() + "元");
        holder.tvPayMoney.setText(bean.getShipperMoney() + "元");
        if (bean.getOfferNum() > 0) {
            // Offers are counted here as 专线 quotes; for example, 2 gives "已有2位专线报价".
            holder.tvIn.setText("已有" + bean.getOfferNum() + "位专线报价");
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            holder.tvIn.setText("报价进行中");
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
        }
        // Tab 3 gets no listener in this layout. Tab 2 carries the cancel, appraisal and re-tender
        // actions.
        holder.ivIm.setOnClickListener(new LingDanZhuanXianListener(bean, index));
        holder.ivPhone.setOnClickListener(new LingDanZhuanXianListener(bean, index));
        holder.ivUrl.setOnClickListener(new LingDanZhuanXianListener(bean, index));
        holder.tvTab0.setOnClickListener(new LingDanZhuanXianListener(bean, index));
        holder.tvTab1.setOnClickListener(new LingDanZhuanXianListener(bean, index));
        holder.tvTab2.setOnClickListener(new LingDanZhuanXianListener(bean, index));
    }

    /**
     * Status 3 puts appraisal on tab 3, and status 2 puts insurance on tab 2. For status 4 with a
     * driver present, tab 0 is shown.
     */
    @Override
    protected void chengJiZhengCheBindView(ChengJiZhengCheViewHolder holder, final OrderOfferBean.ListBean bean, final int index, int status) {
        // Same appraisal mapping as the driver layout, but only for status 3.
        if (status == 3) {
            switch (bean.getIsAppraise()) {
                case 1:
                    holder.tvTab3.setText("评价");
                    holder.tvTab3.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tvTab3.setBackgroundResource(R.drawable.ripple_order_textview1);
                    holder.tvTab3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tvTab3.setText("已评价");
                    holder.tvTab3.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.tvTab3.setBackgroundResource(R.drawable.order_textview3);
                    holder.tvTab3.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tvTab3.setVisibility(View.GONE);
                    break;
            }
        }
        // For status 2, the insurance tab is shown only when getSwitchSurance is 1. Insurance 1
        // shows "买货运险" in yellow and 2 shows "查看保单"; the listener sends both labels to
        // startInsuranceActivity. Other insurance values keep the tab's earlier text.
        if (status == 2) {
            if (bean.getSwitchSurance() != 1) {
                holder.tvTab2.setVisibility(View.GONE);
            } else {
                holder.tvTab2.setVisibility(View.VISIBLE);
                switch (bean.getInsurance()) {
                    case 1:
                        holder.tvTab2.setText("买货运险");
                        holder.tvTab2.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                        holder.tvTab2.setBackgroundResource(R.drawable.ripple_order_textview2);
                        break;
                    case 2:
                        holder.tvTab2.setText("查看保单");
                        holder.tvTab2.setTextColor(ContextCompat.getColor(context, R.color.white));
                        holder.tvTab2.setBackgroundResource(R.drawable.order_textview3);
                        break;
                }
            }
        }
        if (bean.getDriverModel() == null || TextUtil.isEmpty(bean.getDriverModel().getNickname())) {
            holder.layDriver.setVisibility(View.GONE);
        } else {
            holder.layDriver.setVisibility(View.VISIBLE);
            Glide.with(context).load(bean.getDriverModel().getFace()).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivPeople);
            holder.tvName.setText(bean.getDriverModel().getNickname());
            holder.tvChepai.setText(bean.getDriverModel().getCarLicense());
            holder.tvCar.setText(bean.getDriverModel().getCarName() + "|" + bean.getDriverModel().getParams() + "米");
            // Tab 0 opens the freight screen. It is made visible only for status 4 with a driver,
            // and this method never hides it.
            if (status == 4) {
                holder.tvTab0.setVisibility(View.VISIBLE);
            }
        }

        // Pickup time is shown without the "取货" suffix used by the driver layout.
        holder.tvTime.setText(bean.getLatePickTimeString());
        holder.tvGoods.setText(bean.getGoodsNewDetails());
        holder.tvCars.setText(bean.getCarDetails());
        holder.tvDemand.setText(bean.getActionDetails());
        holder.tvMoney.setText(bean.getMoney() + "元");
        holder.tvPayMoney.setText(bean.getShipperMoney() + "元");
        // Deposit lines come from getDriverInfoMoney and getShipperInfoMoney, each followed by 元.
        holder.tvDeposit.setText(bean.getDriverInfoMoney() + "元");
        holder.tvPayDeposit.setText(bean.getShipperInfoMoney() + "元");
        if (bean.getOfferNum() > 0) {
            holder.tvIn.setText("已有" + bean.getOfferNum() + "位司机报价");
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            holder.tvIn.setText("报价进行中");
            holder.tvIn.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
        }
        holder.ivIm.setOnClickListener(new ChengJiZhengCheListener(bean, index));
        holder.ivPhone.setOnClickListener(new ChengJiZhengCheListener(bean, index));
        holder.ivUrl.setOnClickListener(new ChengJiZhengCheListener(bean, index));
        holder.tvTab0.setOnClickListener(new ChengJiZhengCheListener(bean, index));
        holder.tvTab1.setOnClickListener(new ChengJiZhengCheListener(bean, index));
        holder.tvTab2.setOnClickListener(new ChengJiZhengCheListener(bean, index));
        holder.tvTab3.setOnClickListener(new ChengJiZhengCheListener(bean, index));
    }


    /**
     * Reached from a tab whose label contains "取消". When the bean's status is 2, cancellation goes
     * straight to successHandleOrder.cancelOrder. Any other status asks the user first through
     * showCancelDialog.
     */
    public void orderChangeCancel(OrderOfferBean.ListBean bean, int index) {
        if (bean.getStatus() == 2) {
            successHandleOrder.cancelOrder(bean, index);
        } else {
            showCancelDialog(bean, index);
        }
    }

    /**
     * The OK button, labelled "再等等", has an empty handler. Only the button set as cancel, labelled
     * "取消运单", goes on to cancelOrder.
     */
    protected void showCancelDialog(OrderOfferBean.ListBean bean, int index) {
        new CommonDialog.Builder(context)
                .setOKTitle("再等等")
                .setCancelTitle("取消运单")
                .setMsg("已经通知一大波运力来报价，是否再等一会？")
                .setDialogListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void clickOK() {

                    }

                    @Override
                    public void clickCancel() {
                        cancelOrder(bean, index);
                    }
                })
                .build().show();
    }


    /**
     * Builds a body with orderId, moduleId and an empty reason, and adds type 2 only when the
     * bean's status is 1. The endpoint depends on moduleId (10005, 10006 or 10007); any other id
     * builds the body but sends nothing.
     */
    public void cancelOrder(OrderOfferBean.ListBean bean, int index) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderId", bean.getOid());
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("reason", "");
        if (bean.getStatus() == 1) {
            jsonObject.addProperty("type", 2);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        switch (moduleId) {
            case 10005:
                ActionHelp.getCallService(context).orderSpecialChangeCancel(body)
                        .enqueue(new CancelObjectCallBack(context, bean, index));
                break;
            case 10006:
                ActionHelp.getCallService(context).orderLineChangeCancel(body)
                        .enqueue(new CancelObjectCallBack(context, bean, index));
                break;
            case 10007:
                ActionHelp.getCallService(context).orderCompleteChangeCancel(body)
                        .enqueue(new CancelObjectCallBack(context, bean, index));
                break;
        }
    }

    /**
     * On success, toasts the server message and calls refreshOrder(bean) so the handler can reload
     * that order.
     */
    public class CancelObjectCallBack extends ObjectCallBack<BaseCallModel> {
        OrderOfferBean.ListBean bean;
        int index;

        public CancelObjectCallBack(Context context,
                                    OrderOfferBean.ListBean bean, int index) {
            super(context);
            this.bean = bean;
            this.index = index;
        }

        @Override
        public void onSucceed(BaseCallModel phoneModel) {
            showToast(phoneModel.msg);
            successHandleOrder.refreshOrder(bean);
        }
    }

    /**
     * 确认
     */
    public void confirm(OrderOfferBean.ListBean bean, int index) {
        // Only 10005 and 10007 have a confirm endpoint. For 10006 or any other module, the body is
        // built and nothing is sent.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oid", bean.getOid());
        jsonObject.addProperty("moduleId", moduleId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        switch (moduleId) {
            case 10005:
                ActionHelp.getCallService(context).specialConfirm(body).enqueue(new ConfirmCallBack(context,
                        bean, index));
                break;
            case 10007:
                ActionHelp.getCallService(context).completeConfirm(body).enqueue(new ConfirmCallBack(context,
                        bean, index));
                break;
        }
    }

    /**
     * Success handling is the same as CancelObjectCallBack: toast the message, then refresh the
     * order.
     */
    public class ConfirmCallBack extends ObjectCallBack<BaseCallModel> {
        OrderOfferBean.ListBean bean;
        int index;
        public ConfirmCallBack(Context context, OrderOfferBean.ListBean bean,  int index) {
            super(context);
            this.bean = bean;
            this.index = index;
        }
        @Override
        public void onSucceed(BaseCallModel phoneModel) {
            showToast(phoneModel.msg);
            successHandleOrder.refreshOrder(bean);
        }
    }


    /**
     * Re-tender success only refreshes the order, with no toast, unlike the cancel and confirm
     * callbacks.
     */
    public class ResentOrderObjectCallBack extends ObjectCallBack<BaseCallModel> {
        OrderOfferBean.ListBean bean;

        public ResentOrderObjectCallBack(Context context, OrderOfferBean.ListBean bean) {
            super(context);
            this.bean = bean;
        }

        @Override
        public void onSucceed(BaseCallModel phoneModel) {
            successHandleOrder.refreshOrder(bean);
        }
    }

    /**
     * Base for the tab listeners, holding the bean and index of the bind that created it. Since
     * each bind makes new instances, a recycled view always acts on the row it was last bound to.
     */
    private abstract class OnTabListener implements View.OnClickListener {
        OrderOfferBean.ListBean bean;
        int index;

        public OnTabListener(OrderOfferBean.ListBean bean, int index) {
            this.bean = bean;
            this.index = index;
        }
    }

    /**
     * Navigation helpers that pass the bean and index straight to successHandleOrder.
     */
    private void startOrderDetailActivity(OrderOfferBean.ListBean bean, int index) {
        successHandleOrder.startOrderDetailActivity(bean, index);
    }

    private void startFreightActivity(OrderOfferBean.ListBean bean, int index) {
        successHandleOrder.startFreightActivity(bean, index);
    }

    private void startAppraiseActivity(OrderOfferBean.ListBean bean, int index) {
        successHandleOrder.startAppraiseActivity(bean, index);
    }


    /**
     * Click handling for the layout filled by chengPeiZhuanCheBindView.
     */
    private class ChengPeiZhuanCheListener extends OnTabListener {
        public ChengPeiZhuanCheListener(OrderOfferBean.ListBean bean, int index) {
            super(bean, index);
        }

        @Override
        public void onClick(View view) {
            // Chat uses the driver's rongcloud id and nickname, and phone uses getDriver. Both
            // need getDriverModel to be non-null at click time.
            switch (view.getId()) {
                case R.id.iv_im:
                    sendRongIM(bean.getDriverModel().getRongcloudId(), bean.getDriverModel().getNickname());
                    break;
                case R.id.iv_phone:
                    call(bean.getDriverModel().getDriver());
                    break;
                case R.id.iv_url:
                    successHandleOrder.share(bean);
                    break;
                default:
                    // The only other views given this listener are the tab TextViews, so the cast
                    // holds for them.
                    TextView tvTab = (TextView) view;
                    switch (view.getId()) {
                        // A label containing "取消" anywhere starts cancellation, while appraisal
                        // needs the exact text "评价".
                        case R.id.tv_tab3:
                            if (tvTab.getText().toString().contains("取消")) {
                                orderChangeCancel(bean, index);
                            } else if (tvTab.getText().toString().equals("评价")) {
                                startAppraiseActivity(bean, index);
                            }
                            break;
                        case R.id.tv_tab1:
                            // Tab 1 ends the task only for the exact label "结束任务"; any other label
                            // sends a confirm.
                            if(tvTab.getText().toString().equals("结束任务")){
                                doEnd(bean);
                            }else {
                                confirm(bean, index);
                            }

                            break;
                        case R.id.tv_tab2:
                            // Only the exact label "重新招标" opens the re-tender time dialog from
                            // this tab.
                            if (tvTab.getText().toString().equals("重新招标")) {
                                resentMode();
                            } else if (tvTab.getText().toString().equals("买货运险")) {

                            }
                            break;
                        case R.id.tv_tab0:
                            startFreightActivity(bean, index);
                            break;
                    }
            }
        }
        /**
         * Posts the oid to doEnd. On success it toasts, sets isComplete to 2 on the bean and calls
         * notifyDataSetChanged. The status 0 rebind then shows the completed image and hides the
         * switch and tabs 0 and 1.
         */
        void doEnd(OrderOfferBean.ListBean bean) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("oid", bean.getOid());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            ActionHelp.getCallService(context).doEnd(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
                @Override
                public void onSucceed(BaseCallModel phoneModel) {
                    showToast(phoneModel.msg);
                    bean.setIsComplete(2);
                    notifyDataSetChanged();
                }
            });
        }
        /**
         * 重新设置时间模式
         */
        private void resentMode() {
            // Mode other than 1 uses ZcTimeDialog, which supplies timeDifferent, the week list and
            // endTime. Mode 1 uses ModuleTimeDialog, which supplies only timeDifferent, so week
            // and endTime keep what was last set on this listener (null and 0 if never set). Each
            // selection sends the re-tender request at once.
            if (bean.getMode() != 1) {
                ZcTimeDialog dialog = new ZcTimeDialog(context, moduleId);
                dialog.setOnTimeSelectListener(new ZcTimeDialog.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(int rankIndex, String timeText, long timeDifferent, ArrayList<Integer> week, long endTime) {
                        ChengPeiZhuanCheListener.this.timeDifferent = timeDifferent;
                        ChengPeiZhuanCheListener.this.week = week;
                        ChengPeiZhuanCheListener.this.endTime = endTime;
                        resentOrder();
                    }
                });
                dialog.show();
            } else {
                ModuleTimeDialog dialog = new ModuleTimeDialog(context, moduleId);
                dialog.setOnTimeSelectListener(new ModuleTimeDialog.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(String timeText, long timeDifferent) {
                        ChengPeiZhuanCheListener.this.timeDifferent = timeDifferent;
                        resentOrder();
                    }
                });
                dialog.show();
            }
        }

        /**
         * Values passed from the dialog callbacks to resentOrder. They live as long as this
         * listener instance, which a rebind replaces.
         */
        long timeDifferent;
        ArrayList<Integer> week;
        long endTime;

        /**
         * 重新招标
         */
        public void resentOrder() {
            // The same timeDifferent is sent as lastestTimeM, intervalTime and startLong. Gson
            // turns week into the longWeek tree and endTime goes as endLong, with device fixed at
            // 1. The request always goes to resentOrderSpecial, whatever moduleId is.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device", 1);
            jsonObject.addProperty("moduleId", moduleId);
            jsonObject.addProperty("oid", bean.getOid());
            jsonObject.addProperty("mode", bean.getMode());
            jsonObject.addProperty("lastestTimeM", timeDifferent);
            jsonObject.add("longWeek", new Gson().toJsonTree(week));
            jsonObject.addProperty("intervalTime", timeDifferent);
            jsonObject.addProperty("startLong", timeDifferent);
            jsonObject.addProperty("endLong", endTime);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            ActionHelp.getCallService(context).resentOrderSpecial(body).enqueue(new OrderOfferAdapter.ResentOrderObjectCallBack(context, bean));
        }
    }

    /**
     * Click handling for the company layout: chat uses the company's rongcloud id, and phone uses
     * getAccount rather than a driver number.
     */
    private class LingDanZhuanXianListener extends OnTabListener {
        public LingDanZhuanXianListener(OrderOfferBean.ListBean bean, int index) {
            super(bean, index);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_im:
                    sendRongIM(bean.getCompanyModel().getRongcloudId(), bean.getCompanyModel().getNickname());
                    break;
                case R.id.iv_phone:
                    call(bean.getCompanyModel().getAccount());
                    break;
                case R.id.iv_url:
                    successHandleOrder.share(bean);
                    break;
                default:
                    TextView tvTab = (TextView) view;
                    switch (view.getId()) {
                        // Tab 2's label decides the action: any label containing "取消" cancels,
                        // exact "评价" opens appraisal, and exact "重新招标" opens the time dialog.
                        case R.id.tv_tab2:
                            if (tvTab.getText().toString().contains("取消")) {
                                orderChangeCancel(bean, index);
                            }  else if (tvTab.getText().toString().equals("评价")) {
                                startAppraiseActivity(bean, index);
                            }else if (tvTab.getText().toString().equals("重新招标")) {
                                resentMode();
                            }
                            break;
                        case R.id.tv_tab1:
                            // Tab 1 opens the freight screen whatever its label says.
                            startFreightActivity(bean, index);
                            break;
                        case R.id.tv_tab0:
                            if (tvTab.getText().toString().equals("查看保单")) {

                            }else if (tvTab.getText().toString().equals("买货运险")) {

                            }
                            break;
                    }
            }
        }

        /**
         * Last time difference chosen in ModuleTimeDialog, read by resentOrder; it stays 0 until a
         * selection is made.
         */
        long timeDifferent;
        /**
         * 重新设置时间模式
         */
        private void resentMode() {
            // Always uses ModuleTimeDialog here, whatever the order mode, and re-tenders as soon
            // as a time is chosen.
            ModuleTimeDialog dialog = new ModuleTimeDialog(context, moduleId);
            dialog.setOnTimeSelectListener(new ModuleTimeDialog.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(String timeText, long timeDifferent) {
                    LingDanZhuanXianListener.this.timeDifferent = timeDifferent;
                    resentOrder();
                }
            });
            dialog.show();
        }

        /**
         * 重新招标
         */
        public void resentOrder() {
            // Among the time fields, only lastestTimeM is sent, and mode is not sent. The request
            // goes to resentOrderLine.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device", 1);
            jsonObject.addProperty("moduleId", moduleId);
            jsonObject.addProperty("oid", bean.getOid());
            jsonObject.addProperty("lastestTimeM", timeDifferent);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            ActionHelp.getCallService(context).resentOrderLine(body).enqueue(new OrderOfferAdapter.ResentOrderObjectCallBack(context, bean));
        }
    }

    /**
     * Click handling for the layout filled by chengJiZhengCheBindView. Chat and phone again read
     * getDriverModel, which must be non-null.
     */
    private class ChengJiZhengCheListener extends OnTabListener {
        public ChengJiZhengCheListener(OrderOfferBean.ListBean bean, int index) {
            super(bean, index);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_im:
                    sendRongIM(bean.getDriverModel().getRongcloudId(), bean.getDriverModel().getNickname());
                    break;
                case R.id.iv_phone:
                    call(bean.getDriverModel().getDriver());
                    break;
                case R.id.iv_url:
                    successHandleOrder.share(bean);
                    break;
                default:
                    TextView tvTab = (TextView) view;
                    switch (view.getId()) {
                        case R.id.tv_tab0:

                            startFreightActivity(bean, index);

                            break;
                        // Tab 1 always confirms; confirm only sends a request for modules 10005
                        // and 10007.
                        case R.id.tv_tab1:
                            confirm(bean, index);
                            break;
                        case R.id.tv_tab2:
                            // Both insurance labels lead to the same startInsuranceActivity call;
                            // "重新招标" opens the CjTimeDialog flow instead.
                            if (tvTab.getText().toString().equals("重新招标")) {
                                resentMode();
                            } else if (tvTab.getText().toString().equals("买货运险")) {
                                successHandleOrder.startInsuranceActivity(bean, index);
                            }else if (tvTab.getText().toString().equals("查看保单")) {
                                successHandleOrder.startInsuranceActivity(bean, index);
                            }
                            break;
                        case R.id.tv_tab3:
                            // Same cancel and appraisal rules as tab 3 of the driver layout: "取消"
                            // as a substring, "评价" as an exact match.
                            if (tvTab.getText().toString().contains("取消")) {
                                orderChangeCancel(bean, index);
                            }  else if (tvTab.getText().toString().equals("评价")) {
                                startAppraiseActivity(bean, index);
                            }
                            break;
                    }
            }
        }

        /**
         * Set from CjTimeDialog and sent as reservationTime and loadTime; both stay 0 until a
         * selection is made.
         */
        long secondDay;
        long secondHour;

        /**
         * 重新设置时间模式
         */
        private void resentMode() {
            // Re-tenders as soon as CjTimeDialog reports the chosen day and hour values.
            CjTimeDialog dialog = new CjTimeDialog(context, moduleId);
            dialog.setOnTimeSelectListener(new CjTimeDialog.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(String timeText, long second, long secondHour) {
                    ChengJiZhengCheListener.this.secondDay = second;
                    ChengJiZhengCheListener.this.secondHour = secondHour;
                    resentOrder();
                }
            });
            dialog.show();
        }

        /**
         * 重新招标
         */
        public void resentOrder() {
            // Sends the two CjTimeDialog values with device 1 and the oid to resentOrderComplete.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device", 1);
            jsonObject.addProperty("moduleId", moduleId);
            jsonObject.addProperty("oid", bean.getOid());
            jsonObject.addProperty("reservationTime", secondDay);
            jsonObject.addProperty("loadTime", secondHour);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            ActionHelp.getCallService(context).resentOrderComplete(body).enqueue(new OrderOfferAdapter.ResentOrderObjectCallBack(context, bean));
        }
    }

    /**
     * The chat opens only when RongIM.getInstance returns an instance; otherwise the tap does
     * nothing.
     */
    private void sendRongIM(String id, String name) {
        if (RongIM.getInstance() != null)
            RongIM.getInstance().startPrivateChat(context, id, name);
    }

    /**
     * Shows CallPhoneDialog with the number; this method does not place the call itself.
     */
    private void call(String phone) {
        new CallPhoneDialog(context, phone).show();
    }
}
