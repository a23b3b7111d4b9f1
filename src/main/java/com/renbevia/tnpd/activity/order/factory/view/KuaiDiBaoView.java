/*
 * Drives the detail screen for parcel orders that can show both a company and a driver. It fetches
 * the detail through getOrderEmsDetail and cancels through orderEmsChangeCancel using the
 * inherited cancel body. Once loaded, the bean feeds up to two headers and a footer, and the
 * inherited status picks the title label and the tap action.
 */
package com.renbevia.tnpd.activity.order.factory.view;

import android.content.Context;
import android.view.View;

import com.renbevia.tnpd.activity.order.factory.BaseViewModel;
import com.renbevia.tnpd.activity.order.view.bottom.KuaiDiBaoBottomView;
import com.renbevia.tnpd.activity.order.view.head.CompanyHeadView;
import com.renbevia.tnpd.activity.order.view.head.DriverHeadView;
import com.renbevia.tnpd.http.ActionHelp;

import xw.library.util.TextUtil;

public class KuaiDiBaoView extends BaseViewModel implements View.OnClickListener {

    public KuaiDiBaoView(Context context, int moduleId,String oid) {
        super(context,moduleId,oid);
    }

    @Override
    protected void initTitle() {
        // Statuses 1 and 2 get the label paired with cancelling and status 3 the one paired with
        // sharing. Other statuses keep the existing text.
        switch (status){
            case 1:
            case 2:
                tvTitle.setText("取消运单");
                break;
            case 3:
                tvTitle.setText("分享运单");
                break;
        }
        tvTitle.setOnClickListener(this);
    }
   
    @Override
    protected void addHeadView() {
        // Both the company and the driver detail are read here without a null check, and each
        // header appears only when its account is non-empty. The company header comes first.
        if(!TextUtil.isEmpty(bean.getCompanyDetail().getAccount())){
            headView = new CompanyHeadView(context,moduleId);
            onSucceedOrderDetail.addHeadView(headView.getView());
            headView.setView(bean);
        }
        if(!TextUtil.isEmpty(bean.getDriverDetail().getAccount())){
            // headView is reassigned, so when both headers exist the field refers to the driver
            // header.
            headView = new DriverHeadView(context,moduleId);
            onSucceedOrderDetail.addHeadView(headView.getView());
            headView.setView(bean);
        }
    }

    @Override
    protected void addBottomView() {
        bottomView = new KuaiDiBaoBottomView(context);
        onSucceedOrderDetail.addBottomView(bottomView.getView());
        bottomView.setView(bean);
    }



    @Override
    public void getOrderDetail() {
        ActionHelp.getCallService(context).getOrderEmsDetail(getBody()).enqueue(new OrderObjectCallBack(context));
    }

    @Override
    public void cancelOrder() {
        ActionHelp.getCallService(context).orderEmsChangeCancel(getCancelBody()).enqueue(new CancelOrder(context));
    }

    @Override
    public void onClick(View v) {
        if(v==tvTitle){
            // Status 1 opens the inherited cancel dialog and status 2 cancels through the host.
            // Statuses 3 and 4 share, and other statuses do nothing.
            switch (status){
                case 1:
                    showCancelDialog();
                    break;
                case 2:
                    onSucceedOrderDetail.cancelOrder(bean);
                    break;
                case 3:
                case 4:
                    onSucceedOrderDetail.share(bean);
                    break;
            }
        }
    }

}
