/*
 * Shows the detail screen for an order type served by the joint service. Both the detail fetch
 * (findOrderDetail) and cancellation (jointCancelOrder) go through getJointCallService instead of
 * the regular service. The detail request body comes from getGpBody, which splits a composite oid
 * into two ids. Header layout depends on status: status 1 shows only the GongPei header. Every
 * other status shows a trimmed company header and/or a driver header. The title maps statuses 1
 * and 2 to the cancel paths and 3 and 7 to sharing.
 */
package com.renbevia.tnpd.activity.order.factory.view;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.factory.BaseViewModel;
import com.renbevia.tnpd.activity.order.view.bottom.ChengShiGongPeiBottomView;
import com.renbevia.tnpd.activity.order.view.head.CompanyHeadView;
import com.renbevia.tnpd.activity.order.view.head.DriverHeadView;
import com.renbevia.tnpd.activity.order.view.head.GongPeiHeadView;
import com.renbevia.tnpd.http.ActionHelp;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class ChengShiGongPeiView extends BaseViewModel implements View.OnClickListener {

    public ChengShiGongPeiView(Context context, int moduleId, String oid) {
        super(context,moduleId,oid);
    }

    @Override
    protected void initTitle() {
        // Statuses 3 and 7 share one label and 1 and 2 the other, matching the branches in
        // onClick. Other statuses keep the existing text.
        switch (status) {
            case 7:
                tvTitle.setText("分享运单");
                break;
            case 1:
            case 2:
                tvTitle.setText("取消运单");
                break;
            case 3:
                tvTitle.setText("分享运单");
                break;
            default:
                break;
        }
        tvTitle.setOnClickListener(this);
    }

    @Override
    protected void addHeadView() {
        // Status 1 replaces the company and driver headers entirely. Those are built only for the
        // other statuses.
        if (status == 1) {
            headView = new GongPeiHeadView(context, moduleId);
            onSucceedOrderDetail.addHeadView(headView.getView());
            headView.setView(bean);
        }else{
            if (bean.getCompanyDetail() != null) {
                if (!TextUtil.isEmpty(bean.getCompanyDetail().getAccount())) {
                    headView = new CompanyHeadView(context, moduleId);
                    onSucceedOrderDetail.addHeadView(headView.getView());
                    headView.setView(bean);
                    // These views are looked up inside the company header just added. The rating
                    // block and the IM icon are hidden for every status that reaches this point.
                    View lay_pingfen = headView.getView().findViewById(R.id.lay_pingfen);
                    View iv_qy_im = headView.getView().findViewById(R.id.iv_qy_im);
                    View iv_qy_phone = headView.getView().findViewById(R.id.iv_qy_phone);
                    lay_pingfen.setVisibility(View.GONE);
                    iv_qy_im.setVisibility(View.GONE);
                    // The phone icon is hidden for 1, 2, 7 and 8 and shown for 3 and 9. Any other
                    // status leaves the icon as the header layout set it.
                    switch (status) {
                        case 1:
                        case 2:
                        case 7:
                        case 8:
                            iv_qy_phone.setVisibility(View.GONE);
                            break;
                        case 3:
                        case 9:
                            iv_qy_phone.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            if (bean.getDriverDetail() != null) {
                if (!TextUtil.isEmpty(bean.getDriverDetail().getAccount())) {
                    // headView is reassigned here, so when both headers exist the field refers to
                    // the driver header.
                    headView = new DriverHeadView(context, moduleId);
                    onSucceedOrderDetail.addHeadView(headView.getView());
                    headView.setView(bean);
                }
            }
        }

    }

    @Override
    protected void addBottomView() {
        bottomView = new ChengShiGongPeiBottomView(context);
        onSucceedOrderDetail.addBottomView(bottomView.getView());
        bottomView.setView(bean);
    }

    /**
     * Builds the JSON body for the joint detail call from oid, which holds the order id and an
     * optional lid separated by a space. For example, oid "A12 7" gives orderId "A12" and lid "7",
     * while oid "A12" gives lid "".
     */
    public RequestBody getGpBody(){
        String[] ids =oid.split(" ");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderId", TextUtil.returnEmpty(ids[0]));
        // When oid has no space there is no second part, so lid falls back to an empty string
        // instead of indexing past the array.
        jsonObject.addProperty("lid", ids.length>1?TextUtil.returnEmpty(ids[1]):"");
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
    }

    @Override
    public void getOrderDetail() {
        ActionHelp.getJointCallService(context).findOrderDetail(getGpBody()).enqueue(new OrderObjectCallBack(context));
    }

    @Override
    public void cancelOrder() {
        ActionHelp.getJointCallService(context).jointCancelOrder(getCancelBody()).enqueue(new CancelOrder(context));
    }

    @Override
    public void onClick(View v) {
        if (v == tvTitle) {
            // Status 1 opens the inherited cancel dialog, status 2 cancels through the host, and 3
            // and 7 share. Other statuses ignore the tap.
            switch (status) {
                case 7:
                    onSucceedOrderDetail.share(bean);
                    break;
                case 1:
                    showCancelDialog();
                    break;
                case 2:
                    onSucceedOrderDetail.cancelOrder(bean);
                    break;
                case 3:
                    onSucceedOrderDetail.share(bean);
                    break;
            }
        }
    }

}
