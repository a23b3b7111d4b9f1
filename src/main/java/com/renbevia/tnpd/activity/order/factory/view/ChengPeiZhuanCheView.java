/*
 * Builds the detail screen for an order type that can carry both a company and a driver. It
 * fetches the detail through selectSpecialList, then stacks up to two headers and one footer from
 * the loaded bean. Taps on the title are forwarded to the host's cancel or share handlers. No
 * request is sent from cancelOrder itself. After addHeadView runs, the headView field points at
 * whichever header was added last.
 */
package com.renbevia.tnpd.activity.order.factory.view;

import android.content.Context;
import android.view.View;

import com.renbevia.tnpd.activity.order.factory.BaseViewModel;
import com.renbevia.tnpd.activity.order.view.bottom.ChengPeiZhuanCheBottomView;
import com.renbevia.tnpd.activity.order.view.head.CompanyHeadView;
import com.renbevia.tnpd.activity.order.view.head.DriverHeadView;
import com.renbevia.tnpd.http.ActionHelp;

import xw.library.util.TextUtil;

public class ChengPeiZhuanCheView extends BaseViewModel implements View.OnClickListener {

    public ChengPeiZhuanCheView(Context context,int moduleId,String oid) {
        super(context,moduleId,oid);
    }

    @Override
    protected void initTitle() {
        // Statuses 1 and 2 get the label paired with cancelling in onClick, and 3 and 4 the one
        // paired with sharing. Other statuses keep the existing text.
        switch (status){
            case 1:
            case 2:
                tvTitle.setText("取消运单");
                break;
            case 3:
            case 4:
                tvTitle.setText("分享运单");
                break;
            default:
                break;
        }
        tvTitle.setOnClickListener(this);
    }

    @Override
    protected void addHeadView() {

        // The company header is added before the driver header, so when both details have accounts
        // the host shows them in that order. Each block checks for null before reading the
        // account.
        if(bean.getCompanyDetail()!=null){
            if(!TextUtil.isEmpty(bean.getCompanyDetail().getAccount())){
                headView = new CompanyHeadView(context,moduleId);
                onSucceedOrderDetail.addHeadView(headView.getView());
                headView.setView(bean);
            }
        }

        if(bean.getDriverDetail()!=null){
            if(!TextUtil.isEmpty(bean.getDriverDetail().getAccount())){
                // This reassigns headView, so the field now holds the driver header. The company
                // header remains only inside the host's layout.
                headView = new DriverHeadView(context,moduleId);
                onSucceedOrderDetail.addHeadView(headView.getView());
                headView.setView(bean);
            }
        }

    }

    @Override
    protected void addBottomView() {
        bottomView = new ChengPeiZhuanCheBottomView(context);
        onSucceedOrderDetail.addBottomView(bottomView.getView());
        bottomView.setView(bean);
    }

    @Override
    public void getOrderDetail() {
        // The loaded response goes to the inherited callback, which is expected to supply the bean
        // that the header and footer hooks read.
        ActionHelp.getCallService(context).selectSpecialList(getBody()).enqueue(new OrderObjectCallBack(context));
    }

    @Override
    public void cancelOrder() {

    }

    @Override
    public void onClick(View v) {
        if(v==tvTitle){
            // Statuses 1 and 2 cancel through the host; 3 and 4 share. Other statuses ignore the
            // tap.
            switch (status){
                case 1:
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
