/*
 * Shows a paged list of orders and lets the user delete one or send one. Pages come from
 * elemeOrders, and pageIndex and totalPage decide what onRefresh and onLoadMore request next.
 * Sending takes three steps: elemeOrderCount fetches the amounts and shows a SendOrderDialog,
 * confirming calls elemeSendOrder, and a successful send opens OrderQiangDanActivity. When that
 * activity returns, the list reloads from page 1. If the server answers a send with error code 6,
 * the pending send is stored in moneyPayW, payOid and beanEW. A payment dialog is then shown, and
 * the send is repeated with the payment oid, either from the dialog's success callback or from
 * onRestart.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.OrderSendListAdapter;
import com.renbevia.tnpd.bean.ElemeOderBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.bean.TotalPriceBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.SendOrderDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import xw.library.view.refresh.OnLoadMoreListener;
import xw.library.view.refresh.OnRefreshListener;
import xw.library.view.refresh.SwipeToLoadLayout;

public class OrderSendListActivity extends BaseActivity implements OrderSendListAdapter.OnClickViewListener, OnLoadMoreListener, OnRefreshListener {

    SwipeToLoadLayout swipeToLoadLayout;
    ListView lv;

    /**
     * Shared with the adapter and changed in place, so every change must be followed by
     * adapter.notifyDataSetChanged().
     */
    List<ElemeOderBean.ListBean> list;
    OrderSendListAdapter adapter;

    /**
     * Holds the next page to request, not the page on screen: after each successful load it
     * becomes the response's page plus one.
     */
    int pageIndex = 1;

    /**
     * moneyPayW, payOid and beanEW hold the last send that needed payment, so that onRestart can
     * resend it.
     */
    double moneyPayW;
    String payOid;
    ElemeOderBean.ListBean beanEW;
    /**
     * Page count from the last response; it stays 0 until a page has loaded.
     */
    int totalPage;

    @Override
    public void initFindView() {
        super.initFindView();
        swipeToLoadLayout = findViewById(R.id.refresh);
        lv = findViewById(R.id.lv);
    }

    @Override
    protected void initListener() {
        super.initListener();
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("接单");

        list = new ArrayList<>();
        adapter = new OrderSendListAdapter(context, list);
        adapter.setOnClickViewListener(this);
        lv.setAdapter(adapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        // Resetting to 1 makes the response clear the list instead of appending to it.
        pageIndex = 1;
        elemeOrders();
    }

    @Override
    public void onSend(ElemeOderBean.ListBean bean) {
        elemeOrderCount(bean);
    }

    @Override
    public void onDel(ElemeOderBean.ListBean bean) {
        elemeOrderDelete(bean);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        elemeOrders();
        // The indicator is stopped as soon as the request is queued; the list itself updates
        // later, when the response arrives.
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Because pageIndex is already the next page, a value above totalPage means the last page
        // is loaded. For example, with totalPage 3, loading page 3 leaves pageIndex at 4, so the
        // toast is shown.
        if (pageIndex > totalPage){
            showToast("已经加载全部数据");
        }else {
            elemeOrders();
        }
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_send_list;
    }

    public void elemeOrders() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pageIndex", pageIndex);
        // Each request asks for a fixed 5 orders per page.
        jsonObject.addProperty("pageSize", 5);

        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).elemeOrders(requestBody).enqueue(new ObjectCallBack<BaseCallModel<ElemeOderBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<ElemeOderBean> info) {
                ElemeOderBean bean = info.data;
                // If data or its list is null, nothing changes, including pageIndex, so the same
                // page is requested again next time.
                List<ElemeOderBean.ListBean> listBean = bean != null ? bean.getList() : null;
                if (bean != null && listBean != null) {
                    // The page this response is for decides whether it replaces the list or
                    // extends it.
                    if (bean.getPageIndex() == 1) {
                        list.clear();
                    }
                    // Taking the page from the response keeps pageIndex in step with the server.
                    // For example, a response for page 2 sets pageIndex to 3.
                    pageIndex = bean.getPageIndex();
                    totalPage = bean.getTotalPage();
                    pageIndex++;
                    list.addAll(listBean);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void elemeOrderDelete(final ElemeOderBean.ListBean bean) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eid", bean.getEid());

        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).elemeOrderDelete(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel info) {
                // Removes the same bean instance the adapter passed to onDel, and only after the
                // server confirms the delete.
                list.remove(bean);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void elemeOrderCount(final ElemeOderBean.ListBean bean) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eid", bean.getEid());

        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).elemeOrderCount(requestBody).enqueue(new ObjectCallBack<BaseCallModel<TotalPriceBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TotalPriceBean> info) {
                final TotalPriceBean priceBean = info.data;
                // The dialog shows the amount payable and the deduction. Confirming starts the
                // send with the payable amount and an empty oid, which a retry replaces after
                // payment.
                final SendOrderDialog dialog = new SendOrderDialog(context);
                dialog.setText("本单应付" + priceBean.getMoneyPay() + "元\n抵扣" + priceBean.getMoneyGive() + "元");
                dialog.setSendOrderListener(new SendOrderDialog.SendOrderListener() {
                    @Override
                    public void onPrice() {
                        if (priceBean != null)
                            startActivity(new Intent(context, FreightDetailActivity.class).putExtra("moduleId", 10001).putExtra("serviceId", 1000101).putExtra("bean", priceBean));
                    }

                    @Override
                    public void clickOK() {
                        elemeSendOrder(bean, priceBean.getMoneyPay(), "");
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();
            }
        });
    }

    public void elemeSendOrder(final ElemeOderBean.ListBean beanE, final double moneyPay, String oid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eid", beanE.getEid());
        jsonObject.addProperty("moneyPay", moneyPay);
        jsonObject.addProperty("oid", oid);

        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).elemeSendOrder(requestBody).enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<SendOrderBean> info) {
                // Request code 10 is the one onActivityResult checks to reload the list.
                startActivityForResult(new Intent(context, OrderQiangDanActivity.class).putExtra("sendOrder", info.data), 10);
            }

            @Override
            public void onError(int code, Response<BaseCallModel<SendOrderBean>> response) {
                // For code 6, the error body carries a SendOrderBean with an oid and balances. The
                // send is stored and a payment dialog is shown; when payment succeeds, the same
                // send is repeated with that oid.
                if (code == 6) {
                    BaseCallModel<SendOrderBean> baseCallModel = response.body();
                    final SendOrderBean bean = baseCallModel.data;
                    if (bean != null) {
                        payOid = bean.getOid();
                        beanEW = beanE;
                        moneyPayW = moneyPay;
                        PayOrder.getInstance(OrderSendListActivity.this).showPayDialog(10001, 1000101, payOid, bean.getAvailableBalance(), bean.getDifferenceBalance(), bean.getPaymentBalance()).setPaySucceedListener(new PayOrder.PaySucceedListener() {
                            @Override
                            public void onPaySucceed() {
                                elemeSendOrder(beanE, moneyPay, payOid);
                            }
                        });
                    }
                } else if (code == 500999){
                    super.onError(code, response);
                    elemeOrderCount(beanE);
                }else{
                    super.onError(code, response);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity comes back to the foreground. If the stored flag reports a
        // successful payment, the stored send is repeated.
        boolean isSuccessW = LocalParameter.getInstance().isPayWxSuccess();
        if (isSuccessW) {
            elemeSendOrder(beanEW, moneyPayW, payOid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result from OrderQiangDanActivity reloads the
        // list from page 1.
        if(requestCode == 10){
            initGetData();
        }
    }
}
