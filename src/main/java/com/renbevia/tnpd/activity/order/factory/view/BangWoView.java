/*
 * Drives the detail screen for one order type. It loads the order through the getOrderSmallDetail
 * call, then fills the host's title, header and footer from the loaded bean. Every hook reads the
 * inherited status, bean and tvTitle fields, so the label, the header and the click behaviour all
 * follow the status of the loaded detail. Cancelling posts the inherited cancel body to
 * orderSmallChangeCancel.
 */
package com.renbevia.tnpd.activity.order.factory.view;

import android.content.Context;
import android.view.View;

import com.renbevia.tnpd.activity.order.factory.BaseViewModel;
import com.renbevia.tnpd.activity.order.view.bottom.BangWoBottomView;
import com.renbevia.tnpd.activity.order.view.head.DriverHeadView;
import com.renbevia.tnpd.http.ActionHelp;

import xw.library.util.TextUtil;

public class BangWoView extends BaseViewModel implements View.OnClickListener {

    public BangWoView(Context context,int moduleId,String oid) {
        super(context,moduleId,oid);
    }

    @Override
    protected void initTitle() {
        // Statuses 1 and 2 get the label paired with the cancel branches in onClick, and 3 and 4
        // the label paired with sharing. Any other status leaves the text untouched, but the
        // listener is still attached.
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
        // A driver header is added only when the driver detail carries a non-empty account;
        // otherwise the screen has no header.
        if(!TextUtil.isEmpty(bean.getDriverDetail().getAccount())){
            headView = new DriverHeadView(context,moduleId);
            onSucceedOrderDetail.addHeadView(headView.getView());
            headView.setView(bean);
        }
    }

    @Override
    protected void addBottomView() {
        // The footer is added unconditionally and bound to the same bean as the header.
        bottomView = new BangWoBottomView(context);
        onSucceedOrderDetail.addBottomView(bottomView.getView());
        bottomView.setView(bean);
    }


    @Override
    public void getOrderDetail() {
        ActionHelp.getCallService(context).getOrderSmallDetail(getBody()).enqueue(new OrderObjectCallBack(context));
    }

    @Override
    public void cancelOrder() {
        ActionHelp.getCallService(context).orderSmallChangeCancel(getCancelBody()).enqueue(new CancelOrder(context));
    }

    @Override
    public void onClick(View v) {
        if(v==tvTitle){
            // Status 1 opens the inherited cancel dialog, while status 2 hands the bean straight
            // to the host's cancel path.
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
