/*
 * Holds the state shared by every module-specific order detail model: context, module id, order id
 * and the loaded bean. It also builds the JSON bodies for the detail and cancel requests. When a
 * detail response carrying data arrives, OrderObjectCallBack stores the bean and its status. It
 * then calls the subclass hooks for the title, head view and bottom view, in that order, before
 * notifying the listener. Cancelling goes through a confirm dialog to the subclass's cancelOrder,
 * whose CancelOrder callback toasts the server message and asks the listener to finish.
 */
package com.renbevia.tnpd.activity.order.factory;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.activity.order.inter.ViewModel;
import com.renbevia.tnpd.activity.order.view.BaseView;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CommonDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BaseViewModel implements ViewModel {

    protected Context context;
    protected int moduleId;
    protected String oid;
    protected BaseView headView, bottomView;
    protected OnSucceedOrderDetailListener onSucceedOrderDetail;

    /**
     * Copied from the bean on each successful load, so subclass hooks can branch on it.
     */
    protected int status;
    /**
     * Set by initTitle(TextView) before loading, for subclasses to use in initTitle().
     */
    protected TextView tvTitle;
    /**
     * Stays null until a response with non-null data arrives.
     */
    protected OrderDetailBean bean;

    /**
     * OrderDetailActivity implements this.
     */
    public interface OnSucceedOrderDetailListener {
        void onSucceedOrderDetail(OrderDetailBean bean);

        void addHeadView(View view);

        void addBottomView(View view);

        void share(OrderDetailBean bean);

        void cancelOrder(OrderDetailBean bean);

        void finishActivity();
    }

    public BaseViewModel(Context context, int moduleId, String oid) {
        this.context = context;
        this.moduleId = moduleId;
        this.oid = oid;
    }

    @Override
    public void initTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    protected abstract void initTitle();

    protected abstract void addHeadView();

    protected abstract void addBottomView();

    /**
     * Example: module 10003 with oid "A1 B2" gives {"moduleId":10003,"oid":"A1 B2"}.
     */
    public RequestBody getBody(){
        JsonObject json = new JsonObject();
        json.addProperty("moduleId", moduleId);
        json.addProperty("oid", oid);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    public class OrderObjectCallBack extends ObjectCallBack<BaseCallModel<OrderDetailBean>> {

        public OrderObjectCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel<OrderDetailBean> model) {
            BaseViewModel.this.bean = model.data;
            // A response without data changes nothing and never reaches the listener.
            if (BaseViewModel.this.bean != null) {
                BaseViewModel.this.status = BaseViewModel.this.bean.getStatus();
                // The hooks run before the listener, so head and bottom views are already attached
                // when the activity fills its texts.
                BaseViewModel.this.initTitle();
                BaseViewModel.this.addHeadView();
                BaseViewModel.this.addBottomView();
                // The listener must be set before the response arrives.
                BaseViewModel.this.onSucceedOrderDetail.onSucceedOrderDetail(BaseViewModel.this.bean);
            }
        }
    }

    protected void showCancelDialog() {
        // The OK-titled button ("再等等") keeps the order; the cancel-titled button ("取消运单") runs the
        // cancellation.
        new CommonDialog.Builder(context)
                .setOKTitle("再等等")
                .setCancelTitle("取消运单")
                .setMsg("运单正在匹配中，系统会自动为您重新派单，确定取消配单吗")
                .setDialogListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void clickCancel() {
                        BaseViewModel.this.cancelOrder();
                    }

                    @Override
                    public void clickOK() {

                    }
                }).build().show();
    }

    public abstract void cancelOrder();

    /**
     * Needs bean, so it may only be called after a successful detail load.
     */
    public RequestBody getCancelBody() {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", bean.getOid());
        json.addProperty("moduleId", moduleId);
        json.addProperty("reason", "");
        // "type" is sent as 2 only when the status is 1; for other statuses the key is left out.
        if (bean.getStatus() == 1) {
            json.addProperty("type", 2);
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    public class CancelOrder extends ObjectCallBack<BaseCallModel> {

        public CancelOrder(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel model) {
            // The server message is shown first, then the listener ends the screen, which in the
            // activity sets result 10.
            showToast(model.msg);
            BaseViewModel.this.onSucceedOrderDetail.finishActivity();
        }
    }

    @Override
    public void setOnSucceedOrderDetail(OnSucceedOrderDetailListener onSucceedOrderDetail) {
        this.onSucceedOrderDetail = onSucceedOrderDetail;
    }
}
