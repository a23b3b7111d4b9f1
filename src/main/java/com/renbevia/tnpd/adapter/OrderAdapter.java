/*
 * Renders one order list row per bean for four service modules, chosen by moduleId values 10001 to
 * 10004, and turns taps on the row and its buttons into actions. The base class supplies the view
 * holders, context, moduleId and the successHandleOrder host, and calls the per-module bind
 * methods shown here. Each bind method attaches per-module listener objects that carry the row's
 * bean and index. Those listeners pick an action from the view id and often from the button's
 * current label. Cancel and resend build a JSON body and post it to a module-specific endpoint,
 * and their callbacks ask successHandleOrder to refresh the row. Resend is a two-step flow: the
 * bean is parked in a field while a time dialog is open, and onTimeSelect finishes the request
 * with the chosen time.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.ExceptionJointActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.QueryCodeActivity;
import com.renbevia.tnpd.activity.view.TracingActivity;
import com.renbevia.tnpd.bean.OrderBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;
import com.renbevia.tnpd.view.dialog.CommonDialog;
import com.renbevia.tnpd.view.dialog.ModuleTimeDialog;

import io.rong.imkit.RongIM;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.DateUtil;
import xw.library.util.TextUtil;

/**
 * Implements the time-select callback so the resend dialog reports back to this adapter, which
 * then sends the resend request for the bean stored in sendOrderBean.
 */
public class OrderAdapter extends OrderBaseAdapter implements ModuleTimeDialog.OnTimeSelectListener {
    /**
     * Adapter-wide flag, not per row. When it is 0, bindBaseView shows ivTag on every bound row
     * and moves tv_time 15 to the right with a left margin.
     */
    int position;
    /**
     * Holds the bean that is waiting for a resend. resentTimeOrder writes it before the dialog
     * opens, and onTimeSelect reads it, because the dialog callback passes only the time.
     */
    OrderBean.ListBean sendOrderBean;
    /**
     * Built lazily on the first resend and then reused, so its listener is registered only once.
     */
    ModuleTimeDialog timeDialog;

    public void setPosition(int position) {
        this.position = position;
    }

    public OrderAdapter(Context context, List<OrderBean.ListBean> list, int moduleId) {

        super(context, list, moduleId);
    }

    /**
     * Shared part of every row: the pickup address, the destination text and the click on the
     * whole row.
     */
    @Override
    protected void bindBaseView(BaseViewHolder holder, final OrderBean.ListBean bean, final int index, final int status) {
        if (position == 0) {
            holder.ivTag.setVisibility(View.VISIBLE);
            ViewUtil.setMargins(holder.orderHead.findViewById(R.id.tv_time), 15, 0, 0, 0);
        }
        OrderBean.ListBean.FromModelBean fromModel = bean.getFromModel();
        // Only module 10004 prefixes the address with the region string, with its commas removed.
        // For example, a region "A,B,C" with location "X" and address "Y" shows "ABCXY".
        if (moduleId != 10004) {
            holder.tvAddressFrom.setText(fromModel.getFromLocation() + TextUtil.returnEmpty(fromModel.getFromAddress()));
        } else
            holder.tvAddressFrom.setText(fromModel.getFromSsq().replace(",", "") + fromModel.getFromLocation() + TextUtil.returnEmpty(fromModel.getFromAddress()));
        // When toModels is null the destination text is not set here.
        if (bean.getToModels() != null) {
            // One destination shows its full address. Any other size shows a count, for example 3
            // destinations give "3个送达地址".
            if (bean.getToModels().size() == 1) {
                OrderBean.ListBean.ToModelsBean toModel = bean.getToModels().get(0);
                if (moduleId != 10004) {
                    holder.tvAddressTo.setText(toModel.getToLocation() + TextUtil.returnEmpty(toModel.getToAddress()));
                } else
                    holder.tvAddressTo.setText(toModel.getToSsq().replace(",", "") + toModel.getToLocation() + TextUtil.returnEmpty(toModel.getToAddress()));
            } else
                holder.tvAddressTo.setText(bean.getToModels().size() + "个送达地址");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 1 goes through the grab-order flow in startDaiQiangDanActivity. Every
                // other status opens the order detail page through the host.
                if (status == 1)
                    startDaiQiangDanActivity(bean, index);
                else
                    startOrderDetailActivity(bean, index);
            }
        });
    }

    /**
     * Row body for the module whose listener is XiaoJianSuDiListener. It shows goods, fees, a type
     * label, the appraise tab, the receive badge, the driver and the source-device icon.
     */
    @Override
    protected void xiaoJianSuDiBindView(XiaoJianSuDiViewHolder holder, final OrderBean.ListBean bean, final int index, int orderStatus) {

        // A one-key order hides the goods line, shows tvOneKey and greys the destination text.
        // Otherwise the first goods item's name is shown in black. When the goods list is empty,
        // only tvGoods is hidden.
        if (bean.getIsOneKey() != 1) {
            if (bean.getGoods() != null && bean.getGoods().size() > 0) {
                holder.tvAddressTo.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tvGoods.setText(bean.getGoods().get(0).getName());
                holder.tvOneKey.setVisibility(View.GONE);
                holder.tvGoods.setVisibility(View.VISIBLE);
            } else
                holder.tvGoods.setVisibility(View.GONE);
        } else {
            holder.tvGoods.setVisibility(View.GONE);
            holder.tvOneKey.setVisibility(View.VISIBLE);
            holder.tvAddressTo.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
        }
        // Amounts are shown as the raw value followed by "元".
        holder.tvMoney.setText(bean.getMoney() + "元");
        // The extra-fee row appears only for a nonzero additionalFees.
        if (bean.getAdditionalFees() != 0) {
            holder.layPayMoney.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setText(bean.getAdditionalFees() + "元");
        } else
            holder.layPayMoney.setVisibility(View.GONE);
        // Maps the three service type codes to tab labels. Any other code leaves tvTab's text as
        // it was.
        switch (bean.getType()) {
            case 1000101:
                holder.tvTab.setText("帮送");
                break;
            case 1000102:
                holder.tvTab.setText("帮买");
                break;
            case 1000103:
                holder.tvTab.setText("帮取");
                break;

        }
        // Only for statuses 4 and 5. isAppraise 1 shows "评价", which the listener routes to the
        // appraise page. isAppraise 2 shows "已评价", which matches no listener branch, so tapping it
        // does nothing. For other statuses tvTab3 is not changed here.
        if (orderStatus == 4 || orderStatus == 5)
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
        // Status 4 shows the receive badge. receiveStatus 1 and 2 choose its image, and any other
        // value keeps the image the view already had.
        if (orderStatus == 4) {
            holder.ivReceive.setVisibility(View.VISIBLE);
            switch (bean.getReceiveStatus()) {
                case 1:
                    holder.ivReceive.setImageResource(R.drawable.order_zhunshi);
                    break;
                case 2:
                    holder.ivReceive.setImageResource(R.drawable.order_yanshi);
                    break;
            }
        } else
            holder.ivReceive.setVisibility(View.GONE);
        holder.tvTime.setText(DateUtil.dateFormat(bean.getLatePickTime()));
        // The driver block is shown only when a driver model exists and its nickname is non-empty.
        // The chat and phone buttons in the listener read the driver model.
        if (bean.getDriverModel() == null || TextUtil.isEmpty(bean.getDriverModel().getNickname())) {
            holder.layDriver.setVisibility(View.GONE);
        } else {
            holder.layDriver.setVisibility(View.VISIBLE);
            // Glide loads the face URL into ivPeople with a circular crop.
            Glide.with(context).load(bean.getDriverModel().getFace()).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivPeople);
            holder.tvName.setText(bean.getDriverModel().getNickname());
            holder.tvCar.setText(bean.getDriverModel().getCarName());

        }
        // Device codes 5 and 7 each get their own badge image. Any other code hides the badge.
        switch (bean.getDevice()) {
            case 5:
                holder.ivDevice.setImageResource(R.drawable.order_cd);
                holder.ivDevice.setVisibility(View.VISIBLE);
                break;
            case 7:
                holder.ivDevice.setImageResource(R.drawable.order_elm);
                holder.ivDevice.setVisibility(View.VISIBLE);
                break;
            default:
                holder.ivDevice.setVisibility(View.GONE);
                break;
        }
        // Each clickable view gets its own listener instance holding this bean and index. onClick
        // then branches on the view id.
        holder.ivIm.setOnClickListener(new XiaoJianSuDiListener(bean, index));
        holder.ivPhone.setOnClickListener(new XiaoJianSuDiListener(bean, index));
        holder.tvTab0.setOnClickListener(new XiaoJianSuDiListener(bean, index));
        holder.tvTab1.setOnClickListener(new XiaoJianSuDiListener(bean, index));
        holder.tvTab2.setOnClickListener(new XiaoJianSuDiListener(bean, index));
        holder.tvTab3.setOnClickListener(new XiaoJianSuDiListener(bean, index));
    }

    /**
     * Row body for the module handled by HuoYunKuaiCheListener. It is like the method above, but
     * the goods line can carry icons and the tab label comes from carName instead of the type
     * code.
     */
    @Override
    protected void huoYunKuaiCheBindView(HuoYunKuaiCheViewHolder holder, OrderBean.ListBean bean, int index, int orderStatus) {

        if (bean.getIsOneKey() != 1) {
            if (bean.getGoods() != null && bean.getGoods().size() > 0) {
                holder.tvAddressTo.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.tvGoods.setText(bean.getGoods().get(0).getName());
                holder.tvOneKey.setVisibility(View.GONE);
                holder.tvGoods.setVisibility(View.VISIBLE);
                // With isImage 1 the goods text gets a left icon and a second icon on the right.
                // Otherwise it gets only the left icon. setBounds is required because
                // setCompoundDrawables draws each drawable at its existing bounds, so the minimum
                // size is used here.
                if (bean.getIsImage() == 1) {
                    Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.order_goods);
                    Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.order_goods_1);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    holder.tvGoods.setCompoundDrawables(drawable1, null, drawable2, null);//画在右边
                } else {
                    Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.order_goods_1);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    holder.tvGoods.setCompoundDrawables(drawable1, null, null, null);//画在左边
                }
            } else
                holder.tvGoods.setVisibility(View.GONE);
        } else {
            holder.tvGoods.setVisibility(View.GONE);
            holder.tvOneKey.setVisibility(View.VISIBLE);
            holder.tvAddressTo.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
        }
        if (orderStatus == 4 || orderStatus == 5)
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
        if (orderStatus == 4) {
            holder.ivReceive.setVisibility(View.VISIBLE);
            switch (bean.getReceiveStatus()) {
                case 1:
                    holder.ivReceive.setImageResource(R.drawable.order_zhunshi);
                    break;
                case 2:
                    holder.ivReceive.setImageResource(R.drawable.order_yanshi);
                    break;
            }
        } else
            holder.ivReceive.setVisibility(View.GONE);

        holder.tvMoney.setText(bean.getMoney() + "元");
        if (bean.getAdditionalFees() != 0) {
            holder.layPayMoney.setVisibility(View.VISIBLE);
            holder.tvPayMoney.setText(bean.getAdditionalFees() + "元");
        } else
            holder.layPayMoney.setVisibility(View.GONE);
        // The vehicle name is used as the tab label.
        holder.tvTab.setText(bean.getCarName());
        holder.tvTime.setText(DateUtil.dateFormat(bean.getLatePickTime()));
        if (bean.getDriverModel() == null || TextUtil.isEmpty(bean.getDriverModel().getNickname())) {
            holder.layDriver.setVisibility(View.GONE);
        } else {
            holder.layDriver.setVisibility(View.VISIBLE);
            Glide.with(context).load(bean.getDriverModel().getFace()).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivPeople);
            holder.tvName.setText(bean.getDriverModel().getNickname());
            holder.tvCar.setText(bean.getDriverModel().getCarName());
        }
        holder.ivIm.setOnClickListener(new HuoYunKuaiCheListener(bean, index));
        holder.ivPhone.setOnClickListener(new HuoYunKuaiCheListener(bean, index));
        holder.tvTab0.setOnClickListener(new HuoYunKuaiCheListener(bean, index));
        holder.tvTab1.setOnClickListener(new HuoYunKuaiCheListener(bean, index));
        holder.tvTab2.setOnClickListener(new HuoYunKuaiCheListener(bean, index));
        holder.tvTab3.setOnClickListener(new HuoYunKuaiCheListener(bean, index));
    }

    /**
     * Row body for the module handled by ChengShiGongPeiListener. It shows goods details, the lid
     * number, the freight amount, and the company plus an optional driver.
     */
    @Override
    protected void chengShiGongPeiBindView(final ChengShiGongPeiViewHolder holder, OrderBean.ListBean bean, int index, int orderStatus) {
        if (!TextUtil.isEmpty(bean.getGoodsDetails())) {
            holder.tvGoods.setText(bean.getGoodsDetails());
            holder.tvGoods.setVisibility(View.VISIBLE);
            if (bean.getIsImage() == 1) {
                Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.order_goods);
                Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.order_goods_1);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                holder.tvGoods.setCompoundDrawables(drawable1, null, drawable2, null);//画在右边
            } else {
                Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.order_goods_1);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                holder.tvGoods.setCompoundDrawables(drawable1, null, null, null);//画在左边
            }
        } else
            holder.tvGoods.setVisibility(View.GONE);
        // The lid doubles as the shown number, and its row is hidden when the lid is empty.
        holder.tvNumber.setText(bean.getLid());
        holder.layNumber.setVisibility(TextUtil.isEmpty(bean.getLid()) ? View.GONE : View.VISIBLE);

        // Statuses 1, 2 and 8 show the expected freight "预计运费" from expectFreight. Every other
        // status shows "运费" with realMoney. Putting default first does not change which case
        // matches.
        switch (bean.getStatus()) {
            default:
                holder.tvMoneyName.setText("运费");
                holder.tvMoney.setText(bean.getRealMoney() + "元");
                break;
            case 1:
            case 2:
            case 8:

                holder.tvMoneyName.setText("预计运费");
                holder.tvMoney.setText(bean.getExpectFreight() + "元");
                break;
        }
        holder.tvTime.setText(DateUtil.dateFormat(bean.getLatePickTime()));
        // This block is driven by the company model: its avatar and nickname. tvCar shows the
        // driver's nickname only when a driver model with a non-empty nickname exists.
        if (bean.getCompanyModel() == null || TextUtil.isEmpty(bean.getCompanyModel().getNickname())) {
            holder.layDriver.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(bean.getCompanyModel().getFace()).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivPeople);
            holder.layDriver.setVisibility(View.VISIBLE);
            holder.tvName.setText(bean.getCompanyModel().getNickname());
            if (bean.getDriverModel() != null && !TextUtil.isEmpty(bean.getDriverModel().getNickname())) {
                holder.tvCar.setText(bean.getDriverModel().getNickname());
                holder.tvCar.setVisibility(View.VISIBLE);
            } else
                holder.tvCar.setVisibility(View.GONE);
        }
        // Only four views are wired here, and tvTab2 and tvTab3 get no listener in this module.
        holder.ivIm.setOnClickListener(new ChengShiGongPeiListener(bean, index));
        holder.ivPhone.setOnClickListener(new ChengShiGongPeiListener(bean, index));
        holder.tvTab0.setOnClickListener(new ChengShiGongPeiListener(bean, index));
        holder.tvTab1.setOnClickListener(new ChengShiGongPeiListener(bean, index));
    }

    /**
     * Row body for the module handled by KuaidibaoListener. Here the appraise tab is evaluated for
     * statuses 3 and 4, unlike 4 and 5 in the other modules.
     */
    @Override
    protected void kuaiDiBaoBindView(KuaiDiBaoViewHolder holder, OrderBean.ListBean bean, int index, int orderStatus) {
        if (orderStatus == 3 || orderStatus == 4)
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
        holder.tvGoods.setText(bean.getGoodsDetails());
        // shipperMoney 0 hides the pay row, and any other value shows it with "元".
        if (bean.getShipperMoney() == 0)
            holder.layPayMoney.setVisibility(View.GONE);
        else {
            holder.tvPayMoney.setText(bean.getShipperMoney() + "元");
            holder.layPayMoney.setVisibility(View.VISIBLE);
        }
        holder.tvTime.setText(DateUtil.dateFormat(bean.getLatePickTime()));
        if (bean.getCompanyModel() == null || TextUtil.isEmpty(bean.getCompanyModel().getNickname())) {
            holder.layDriver.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(bean.getCompanyModel().getFace()).bitmapTransform(new CropCircleTransformation(context)).into(holder.ivPeople);
            holder.layDriver.setVisibility(View.VISIBLE);
            holder.tvName.setText(bean.getCompanyModel().getNickname());
            // tvCar falls back to an empty string when there is no driver model.
            holder.tvCar.setText(bean.getDriverModel() == null ? "" : bean.getDriverModel().getNickname());
        }
        holder.ivIm.setOnClickListener(new KuaidibaoListener(bean, index));
        holder.ivPhone.setOnClickListener(new KuaidibaoListener(bean, index));
        holder.tvTab0.setOnClickListener(new KuaidibaoListener(bean, index));
        holder.tvTab1.setOnClickListener(new KuaidibaoListener(bean, index));
        holder.tvTab2.setOnClickListener(new KuaidibaoListener(bean, index));
        holder.tvTab3.setOnClickListener(new KuaidibaoListener(bean, index));
    }

    /**
     * Status 2 hands the cancel to the host's cancelOrder with no dialog. Every other status first
     * asks for confirmation and then posts the cancel from this adapter.
     */
    public void orderChangeCancel(OrderBean.ListBean bean, int index) {
        if (bean.getStatus() == 2) {
            successHandleOrder.cancelOrder(bean, index);
        } else
            showCancelDialog(bean, index);
    }

    /**
     * The OK button, labelled "再等等", only closes the dialog. The cancel button, labelled "取消运单",
     * is the one that sends the cancel request.
     */
    protected void showCancelDialog(final OrderBean.ListBean bean, final int index) {
        new CommonDialog.Builder(context)
                .setOKTitle("再等等")
                .setCancelTitle("取消运单")
                .setMsg("运单正在匹配中，系统会自动为您重新派单，确定取消配单吗")
                .setDialogListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void clickOK() {

                    }

                    @Override
                    public void clickCancel() {
                        cancelOrder(bean, index);
                    }
                })
                .build()
                .show();
    }

    /**
     * Listener for XiaoJianSuDi rows. Chat and phone use the driver model, tab0 opens freight,
     * tab1 opens tracing, and tab2 resends without checking its label.
     */
    private class XiaoJianSuDiListener extends OnTabListener {

        public XiaoJianSuDiListener(OrderBean.ListBean bean, int index) {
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
                default:
                    // All other views this listener is attached to are the tab TextViews, so the
                    // cast holds for them.
                    TextView textView = (TextView) view;
                    switch (view.getId()) {
                        case R.id.tv_tab0:
                            startFreightActivity(bean, index);
                            break;
                        case R.id.tv_tab1:
                            startTracingActivity(bean.getOid());
                            break;
                        case R.id.tv_tab2:
                            resentTimeOrder(bean);
                            break;
                        case R.id.tv_tab3:
                            // The label set on the row decides the action. "取消运单" cancels and "评价"
                            // opens the appraise page. Any other text, such as "已评价", does
                            // nothing.
                            if (textView.getText().toString().equals("取消运单"))
                                orderChangeCancel(bean, index);
                            else if (textView.getText().toString().equals("评价"))
                                startAppraiseActivity(bean, index);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Listener for Kuaidibao rows. It matches XiaoJianSuDiListener except that tab2 resends only
     * when its label reads "重派此单".
     */
    private class KuaidibaoListener extends OnTabListener {
        public KuaidibaoListener(OrderBean.ListBean bean, int index) {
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
                default:
                    TextView textView = (TextView) view;
                    switch (view.getId()) {
                        case R.id.tv_tab0:
                            startFreightActivity(bean, index);
                            break;
                        case R.id.tv_tab1:
                            startTracingActivity(bean.getOid());
                            break;
                        case R.id.tv_tab2:
                            if (textView.getText().toString().equals("重派此单"))
                                resentTimeOrder(bean);
                            break;
                        case R.id.tv_tab3:
                            if (textView.getText().toString().equals("取消运单"))
                                orderChangeCancel(bean, index);
                            else if (textView.getText().toString().equals("评价"))
                                startAppraiseActivity(bean, index);

                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Listener for ChengShiGongPei rows, where the order status decides who is contacted.
     */
    private class ChengShiGongPeiListener extends OnTabListener {
        public ChengShiGongPeiListener(OrderBean.ListBean bean, int index) {
            super(bean, index);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_im:
                    // Chat opens only when the status is 2. Taps at any other status are ignored.
                    if (bean.getStatus() == 2)
                        sendRongIM(bean.getDriverModel().getRongcloudId(), bean.getDriverModel().getNickname());
                    break;
                case R.id.iv_phone:
                    // At status 2 the phone button calls the driver's number. At every other
                    // status it calls the company account.
                    if (bean.getStatus() != 2)
                        call(bean.getCompanyModel().getAccount());
                    else
                        call(bean.getDriverModel().getDriver());
                    break;
                default:
                    TextView textView = (TextView) view;
                    switch (view.getId()) {
                        case R.id.tv_tab0:
                            // The single tab0 button changes role by label: tracing, waybill
                            // query, resend or exception page. An unknown label does nothing.
                            if (textView.getText().toString().equals("路径跟踪"))
                                startTracingActivity(bean.getOid());
                            else if (textView.getText().toString().equals("查询运单"))
                                query(bean.getLid());
                            else if (textView.getText().toString().equals("重派此单"))
                                resentTimeOrder(bean);
                            else if (textView.getText().toString().equals("异常状态"))
                                exceptionOrder(bean.getLid());
                            break;
                        case R.id.tv_tab1:
                            // tab1 always leads to the cancel flow, without checking its label.
                            orderChangeCancel(bean, index);
                            break;
                    }
                    break;
            }
        }

        /**
         * Opens the code query screen with the module and the lid passed as "number".
         */
        private void query(String lid) {
            context.startActivity(new Intent(context, QueryCodeActivity.class).putExtra("moduleId", moduleId).putExtra("number", lid));
        }

        /**
         * Opens the exception screen for the given lid.
         */
        private void exceptionOrder(String lid) {
            context.startActivity(new Intent(context, ExceptionJointActivity.class).putExtra("lid", lid));
        }
    }

    /**
     * Listener for HuoYunKuaiChe rows, with the same dispatch as KuaidibaoListener.
     */
    private class HuoYunKuaiCheListener extends OnTabListener {
        public HuoYunKuaiCheListener(OrderBean.ListBean bean, int index) {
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
                default:
                    TextView textView = (TextView) view;
                    switch (view.getId()) {
                        case R.id.tv_tab0:
                            startFreightActivity(bean, index);
                            break;
                        case R.id.tv_tab1:
                            startTracingActivity(bean.getOid());
                            break;
                        case R.id.tv_tab2:
                            if (textView.getText().toString().equals("重派此单"))
                                resentTimeOrder(bean);
                            break;
                        case R.id.tv_tab3:
                            if (textView.getText().toString().equals("取消运单"))
                                orderChangeCancel(bean, index);
                            else if (textView.getText().toString().equals("评价"))
                                startAppraiseActivity(bean, index);

                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Result of a cancel request posted from this adapter. On success it shows the server's
     * message as a toast and asks the host to refresh that bean.
     */
    public class CancelObjectCallBack extends ObjectCallBack<BaseCallModel> {
        OrderBean.ListBean bean;
        int index;

        public CancelObjectCallBack(Context context, OrderBean.ListBean bean, int index) {
            super(context);
            this.bean = bean;
            this.index = index;
        }

        @Override
        public void onSucceed(BaseCallModel model) {
            showToast(model.msg);
            successHandleOrder.refreshOrder(bean);
        }
    }

    /**
     * Base for the four row listeners. It captures the row's bean and index at bind time so
     * onClick acts on that order.
     */
    private abstract class OnTabListener implements View.OnClickListener {
        OrderBean.ListBean bean;
        int index;

        public OnTabListener(OrderBean.ListBean bean, int index) {
            this.bean = bean;
            this.index = index;
        }
    }

    /**
     * Builds the cancel body with orderId, moduleId and an empty reason. "type" is added with
     * value 2 only when the status is 1. The body is posted to the endpoint for the current
     * module, and module 10003 uses the joint service. For any other moduleId no request is sent.
     */
    private void cancelOrder(final OrderBean.ListBean bean, final int index) {
        JsonObject object = new JsonObject();
        object.addProperty("orderId", bean.getOid());
        object.addProperty("moduleId", moduleId);
        object.addProperty("reason", "");
        if (bean.getStatus() == 1)
            object.addProperty("type", 2);
        // The JSON object is sent as a UTF-8 application/json body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        switch (moduleId) {
            case 10001:
                ActionHelp.getCallService(context).orderSmallChangeCancel(requestBody).enqueue(new CancelObjectCallBack(context, bean, index));
                break;
            case 10002:
                ActionHelp.getCallService(context).orderExpressChangeCancel(requestBody).enqueue(new CancelObjectCallBack(context, bean, index));
                break;
            case 10003:
                ActionHelp.getJointCallService(context).jointCancelOrder(requestBody).enqueue(new CancelObjectCallBack(context, bean, index));
                break;
            case 10004:
                ActionHelp.getCallService(context).orderEmsChangeCancel(requestBody).enqueue(new CancelObjectCallBack(context, bean, index));
                break;
        }
    }

    /**
     * Stores the bean first, because onTimeSelect receives only the chosen time and reads the bean
     * from the field.
     */
    private void resentTimeOrder(final OrderBean.ListBean sendOrderBean) {
        this.sendOrderBean = sendOrderBean;
        // The dialog is created once with this adapter's moduleId. Later resends reuse it and show
        // it again for the newly stored bean.
        if (timeDialog == null) {
            timeDialog = new ModuleTimeDialog(context, moduleId);
            timeDialog.setOnTimeSelectListener(this);
        }
        timeDialog.show();

    }

    /**
     * Only the millisecond time is used, and the formatted string is ignored.
     */
    @Override
    public void onTimeSelect(String stringTime, long longTime) {
        resentOrder(sendOrderBean, longTime);
    }

    /**
     * Resend body: orderId, moduleId, the chosen time as lastestTimeM, and device 1. Endpoint
     * selection matches cancelOrder, and an unknown moduleId sends nothing.
     */
    public void resentOrder(OrderBean.ListBean bean, long lastestTime) {
        JsonObject object = new JsonObject();
        object.addProperty("orderId", bean.getOid());
        object.addProperty("moduleId", moduleId);
        object.addProperty("lastestTimeM", lastestTime);
        object.addProperty("device", 1);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        switch (moduleId) {
            case 10001:
                ActionHelp.getCallService(context).resentOrderSmall(requestBody).enqueue(new resentOrderObjectCallBack(context, bean));
                break;
            case 10002:
                ActionHelp.getCallService(context).resentOrderExpress(requestBody).enqueue(new resentOrderObjectCallBack(context, bean));
                break;
            case 10003:
                ActionHelp.getJointCallService(context).jointResendOrder(requestBody).enqueue(new resentOrderObjectCallBack(context, bean));
                break;
            case 10004:
                ActionHelp.getCallService(context).resentOrderEms(requestBody).enqueue(new resentOrderObjectCallBack(context, bean));
                break;
        }
    }

    /**
     * On a successful resend it opens the grab-order screen with the returned SendOrderBean as
     * "sendOrder", then refreshes the old row through the host.
     */
    public class resentOrderObjectCallBack extends ObjectCallBack<BaseCallModel<SendOrderBean>> {
        OrderBean.ListBean bean;

        public resentOrderObjectCallBack(Context context, OrderBean.ListBean bean) {
            super(context);
            this.bean = bean;
        }

        @Override
        public void onSucceed(BaseCallModel<SendOrderBean> model) {
            context.startActivity(new Intent(context, OrderQiangDanActivity.class).putExtra("sendOrder", model.data));
            successHandleOrder.refreshOrder(bean);
        }
    }

    /**
     * Fetches the dispatch data for a status-1 order, using the bean's type as serviceId. It
     * always uses getCallService, whatever the module. On success it opens the grab-order screen
     * but does not refresh the row.
     */
    public void getTuniao(final OrderBean.ListBean bean, final int index) {
        JsonObject object = new JsonObject();
        object.addProperty("oid", bean.getOid());
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", bean.getType());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());

        ActionHelp.getCallService(context).getTuniao(requestBody).enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<SendOrderBean> model) {
                context.startActivity(new Intent(context, OrderQiangDanActivity.class).putExtra("sendOrder", model.data));
            }
        });
    }

    /**
     * Module 10003 skips the grab-order request and opens the detail page. Every other module
     * fetches the data first.
     */
    private void startDaiQiangDanActivity(OrderBean.ListBean bean, int index) {
        if (moduleId == 10003)
            startOrderDetailActivity(bean, index);
        else
            getTuniao(bean, index);
    }

    /**
     * Tracing is keyed by order id and module.
     */
    private void startTracingActivity(String oid) {
        context.startActivity(new Intent(context, TracingActivity.class).putExtra("oid", oid).putExtra("moduleId", moduleId));
    }

    /**
     * Detail, freight and appraise navigation are all handled by the host object
     * successHandleOrder.
     */
    private void startOrderDetailActivity(OrderBean.ListBean bean, int index) {
        successHandleOrder.startOrderDetailActivity(bean, index);
    }

    private void startFreightActivity(OrderBean.ListBean bean, int index) {
        successHandleOrder.startFreightActivity(bean, index);
    }

    private void startAppraiseActivity(OrderBean.ListBean bean, int index) {
        successHandleOrder.startAppraiseActivity(bean, index);
    }

    /**
     * Starts a private RongIM chat only when RongIM.getInstance() is not null. Otherwise the tap
     * does nothing.
     */
    private void sendRongIM(String id, String nickName) {
        if (RongIM.getInstance() != null)
            RongIM.getInstance().startPrivateChat(context, id, nickName);
    }

    /**
     * Shows a CallPhoneDialog for the number instead of dialing directly.
     */
    private void call(String number) {
        new CallPhoneDialog(context, number).show();
    }
}
