/*
 * Backs the detail screen for one order type. It loads its data through the selectCompleteList
 * call and lays out an optional driver header and a fixed footer from the loaded bean. It sends no
 * cancel request of its own: cancelOrder is empty, and a tap on the title only closes the host
 * screen.
 */
package com.renbevia.tnpd.activity.order.factory.view;

import android.content.Context;
import android.view.View;

import com.renbevia.tnpd.activity.order.factory.BaseViewModel;
import com.renbevia.tnpd.activity.order.view.bottom.ChengJiZhengCheBottomView;
import com.renbevia.tnpd.activity.order.view.head.DriverHeadView;
import com.renbevia.tnpd.http.ActionHelp;

import xw.library.util.TextUtil;

public class ChengJiZhengCheView extends BaseViewModel implements View.OnClickListener {

    public ChengJiZhengCheView(Context context,int moduleId,String oid) {
        super(context,moduleId,oid);
    }

    @Override
    protected void initTitle() {
        // Statuses 1 and 2 and status 3 get the same two labels the sibling views use for cancel
        // and share. Other statuses keep the existing text.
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
        // The driver detail is null-checked before its account is read, so an order without driver
        // data simply gets no header.
        if(bean.getDriverDetail()!=null){
            if(!TextUtil.isEmpty(bean.getDriverDetail().getAccount())){
                headView = new DriverHeadView(context,moduleId);
                onSucceedOrderDetail.addHeadView(headView.getView());
                headView.setView(bean);
            }
        }


    }

    @Override
    protected void addBottomView() {
        bottomView = new ChengJiZhengCheBottomView(context);
        onSucceedOrderDetail.addBottomView(bottomView.getView());
        bottomView.setView(bean);
    }

    @Override
    public void getOrderDetail() {
        ActionHelp.getCallService(context).selectCompleteList(getBody()).enqueue(new OrderObjectCallBack(context));

    }

    @Override
    public void cancelOrder() {

    }

    @Override
    public void onClick(View v) {
        if(v==tvTitle){
            // Whatever the status or label, tapping the title closes the screen rather than
            // cancelling or sharing.
            onSucceedOrderDetail.finishActivity();

        }
    }


}
