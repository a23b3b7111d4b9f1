/*
 * Builds the detail screen for line orders. It fetches the detail through getOrderLineDetail, then
 * adds optional company and driver headers and a fixed footer from the loaded bean. cancelOrder
 * sends nothing, so cancelling happens only through the host's cancelOrder, which onClick reaches
 * for statuses 1 and 2. Status 3 shares the order instead.
 */
package com.renbevia.tnpd.activity.order.factory.view;

import android.content.Context;
import android.view.View;

import com.renbevia.tnpd.activity.order.factory.BaseViewModel;
import com.renbevia.tnpd.activity.order.view.bottom.LingDanZhuanXianBottomView;
import com.renbevia.tnpd.activity.order.view.head.CompanyHeadView;
import com.renbevia.tnpd.activity.order.view.head.DriverHeadView;
import com.renbevia.tnpd.http.ActionHelp;

import xw.library.util.TextUtil;

public class LingDanZhuanXianView extends BaseViewModel implements View.OnClickListener {

    public LingDanZhuanXianView(Context context ,int moduleId,String oid) {
        super(context,moduleId,oid);
    }

    @Override
    protected void initTitle() {
        // Statuses 1 and 2 get the label paired with cancelling in onClick, and status 3 the one
        // paired with sharing. Other statuses leave the title text as it was.
        switch (status){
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

        // The company header is checked and added first, so when both details have accounts it
        // sits above the driver header. A null detail simply skips its header.
        if(bean.getCompanyDetail()!=null){
            if(!TextUtil.isEmpty(bean.getCompanyDetail().getAccount())){
                headView = new CompanyHeadView(context,moduleId);
                onSucceedOrderDetail.addHeadView(headView.getView());
                headView.setView(bean);
            }
        }

        if(bean.getDriverDetail()!=null){
            if(!TextUtil.isEmpty(bean.getDriverDetail().getAccount())){
                // Reassigning headView here leaves the field pointing at the driver header
                // whenever both headers are shown.
                headView = new DriverHeadView(context,moduleId);
                onSucceedOrderDetail.addHeadView(headView.getView());
                headView.setView(bean);
            }
        }

    }

    @Override
    protected void addBottomView() {
        // The footer is added for every status and is bound to the same bean as the headers.
        bottomView = new LingDanZhuanXianBottomView(context);
        onSucceedOrderDetail.addBottomView(bottomView.getView());
        bottomView.setView(bean);
    }


    @Override
    public void getOrderDetail() {
        // The response goes to the inherited callback, which supplies the bean and status that the
        // title and header hooks read.
        ActionHelp.getCallService(context).getOrderLineDetail(getBody()).enqueue(new OrderObjectCallBack(context));
    }

    @Override
    public void cancelOrder() {
    }

    @Override
    public void onClick(View v) {
        if(v==tvTitle){
            // Statuses 1 and 2 cancel through the host and status 3 shares. Other statuses
            // ignore the tap.
            switch (status){
                case 1:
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
