/*
 * Shows one tab of orders as a paged RecyclerView list, where moduleId picks which of three
 * endpoints is queried and the tab position is sent as the order status. newInstance must supply
 * the arguments that initSetView reads, and initSetView creates the listBeans list, which the
 * adapter displays and OrderCallBack fills. Page 1 loads when the fragment becomes visible, on
 * pull-to-refresh, or when an activity returns result code 10; load-more requests the next page
 * until totalPage is passed. The adapter calls back through SuccessHandleOrder to share an order
 * or start the insurance, cancel, detail, payment, appraisal and enquiry activities.
 */
package com.renbevia.tnpd.fragment.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.activity.view.AppraiseActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheOrderActivity;
import com.renbevia.tnpd.activity.view.EnquiryActivity;
import com.renbevia.tnpd.activity.view.InsuranceActivity;
import com.renbevia.tnpd.activity.view.InsuranceInfoActivity;
import com.renbevia.tnpd.activity.view.OrderCancelActivity;
import com.renbevia.tnpd.activity.view.PayFreightActivity;
import com.renbevia.tnpd.adapter.OrderOfferAdapter;
import com.renbevia.tnpd.adapter.OrderOfferBaseAdapter;
import com.renbevia.tnpd.bean.OrderOfferBean;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.RecycleViewDivider;
import com.renbevia.tnpd.view.dialog.ShareDialog;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.view.refresh.OnLoadMoreListener;
import xw.library.view.refresh.OnRefreshListener;
import xw.library.view.refresh.SwipeToLoadLayout;

public class OrderOfferChildFragment extends BaseFragment implements OrderOfferBaseAdapter.SuccessHandleOrder, OnLoadMoreListener, OnRefreshListener {


    SwipeToLoadLayout swipeToLoadLayout;
    RecyclerView recyclerView;

    /**
     * The same list instance is held by the adapter, so OrderCallBack changes it in place and then
     * notifies the adapter.
     */
    List<OrderOfferBean.ListBean> listBeans;
    OrderOfferAdapter orderAdapter;
    /**
     * The tab index, sent to the server as the status filter and also passed to the adapter.
     */
    int position;
    int moduleId;
    /**
     * The next page to request; it starts at 1 and becomes the server's page plus one after each
     * successful response.
     */
    int pageIndex = 1;
    /**
     * Stays 0 until the first response arrives.
     */
    int totalPage;
    ShareDialog shareDialog;
    ImageView iv;


    public static OrderOfferChildFragment newInstance(int position, int moduleId) {
        OrderOfferChildFragment tabFragment = new OrderOfferChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("moduleId", moduleId);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }


    @Override
    public void initFindView() {
        super.initFindView();
        swipeToLoadLayout = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.rv);
        iv = rootView.findViewById(R.id.iv);
    }

    @Override
    public void initListener() {
        super.initListener();
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        // Needs the Bundle from newInstance; a fragment built without setArguments has null
        // arguments here.
        moduleId = getArguments().getInt("moduleId");
        position = getArguments().getInt("position");

        listBeans = new ArrayList<>();
        orderAdapter = new OrderOfferAdapter(activity, listBeans, moduleId);
        orderAdapter.setPosition(position);
        orderAdapter.setSuccessHandleOrder(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new RecycleViewDivider(activity, 0, 20, ContextCompat.getColor(activity, R.color.splitColor)));
        recyclerView.setAdapter(orderAdapter);

        // Only for moduleId 10005 does the image show and open ChengPeiZhuanCheOrderActivity.
        if (moduleId == 10005) {
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(activity, ChengPeiZhuanCheOrderActivity.class), 0);
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached, so a hint that arrives before layout
        // loads nothing here, and initGetData makes the first request instead.
        if (isVisibleToUser && isVisible()) {
            pageIndex = 1;
            getOrder();
        }
    }

    @Override
    public void initGetData() {
        super.initGetData();
        // Loads only if this tab is the one the user sees, so tabs that are created but hidden do
        // not request.
        if (getUserVisibleHint()) {
            pageIndex = 1;
            getOrder();
        }
    }

    // 处理成功---刷新订单
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 from any started activity reloads page 1, and every other result is
        // passed to UMShareAPI so share results are delivered.
        if (resultCode == 10) {
            handleOrderFinish();
        } else {
            UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Goes through initGetData, so the reload happens only while the tab is user-visible.
     */
    public void handleOrderFinish() {
        initGetData();
    }

    // 分享
    @Override
    public void share(OrderOfferBean.ListBean bean) {
        // The dialog is created once and reused, and its URL and texts are set again for each
        // order.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
        }
        shareDialog.setUrl(bean.getShareurl());
        shareDialog.setTitle("我正在用鸿雁发货找车!");
        shareDialog.setDescription("点击查看订单向我报价！");
        shareDialog.showShare();
        shareDialog.show();

    }

    // 购买保险
    @Override
    public void startInsuranceActivity(OrderOfferBean.ListBean bean, int requestCode) {

        // Insurance 1 opens the purchase screen and 2 opens the info screen; any other value
        // starts nothing.
        switch (bean.getInsurance()) {
            case 1:
                startActivityForResult(new Intent(activity, InsuranceActivity.class)
                        .putExtra("oid", bean.getOid())
                        .putExtra("moduleId", moduleId)
                        .putExtra("serviceId", bean.getType()), requestCode);
                break;
            case 2:
                startActivityForResult(new Intent(activity, InsuranceInfoActivity.class)
                        .putExtra("oid", bean.getOid())
                        .putExtra("moduleId", moduleId)
                        .putExtra("serviceId", bean.getType()), requestCode);
                break;

        }

    }

    // 取消订单
    @Override
    public void cancelOrder(OrderOfferBean.ListBean bean, int requestCode) {
        startActivityForResult(new Intent(activity, OrderCancelActivity.class)
                .putExtra("oid", bean.getOid())
                .putExtra("moduleId", moduleId)
                .putExtra("deposit", bean.getDriverInfoMoney()), 0);
    }

    @Override
    public void refreshOrder(OrderOfferBean.ListBean bean) {
        // Removes the row locally at once; on tab 0 the list is also reloaded from page 1.
        listBeans.remove(bean);
        orderAdapter.notifyDataSetChanged();

        if (position == 0) {
            handleOrderFinish();
        }
    }

    // 订单详情
    @Override
    public void startOrderDetailActivity(OrderOfferBean.ListBean bean, int requestCode) {
        startActivityForResult(new Intent(activity, OrderDetailActivity.class)
                .putExtra("oid", bean.getOid())
                .putExtra("moduleId", moduleId), requestCode);
    }

    // 订单支付
    @Override
    public void startFreightActivity(OrderOfferBean.ListBean bean, int requestCode) {
        startActivityForResult(new Intent(activity, PayFreightActivity.class)
                .putExtra("oid", bean.getOid())
                .putExtra("moduleId", moduleId)
                .putExtra("serviceId", bean.getType()), requestCode);
    }

    // 订单评价
    @Override
    public void startAppraiseActivity(OrderOfferBean.ListBean bean, int requestCode) {
        startActivityForResult(new Intent(activity, AppraiseActivity.class)
                .putExtra("oid", bean.getOid())
                .putExtra("account", moduleId == 10006 ?
                        bean.getCompanyModel().getAccount() : bean.getDriverModel().getDriver())
                .putExtra("moduleId", moduleId), requestCode);
    }

    // 订单询价
    @Override
    public void startEnquiryActivity(OrderOfferBean.ListBean bean, int requestCode) {

        startActivityForResult(new Intent(activity, EnquiryActivity.class)
                .putExtra("moduleId", moduleId)
                .putExtra("bean", bean), requestCode);

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getOrder();
        // Stops the spinner at once, because getOrder only enqueues the request and returns before
        // the response arrives.
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // After a response with page 3 of 3, pageIndex is 4, and 4 > 3 shows the toast. Before any
        // response, totalPage is 0 and pageIndex is 1, so load-more also only shows the toast.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            getOrder();
        }
        swipeToLoadLayout.setLoadingMore(false);
    }

    // 返回订单数据
    class OrderCallBack extends ObjectCallBack<BaseCallModel<OrderOfferBean>> {

        // The page this request asked for, captured when the request is made.
        private final int requestPage = pageIndex;

        public OrderCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel<OrderOfferBean> body) {
            OrderOfferBean orderOfferBean = body.data;
            List<OrderOfferBean.ListBean> list = orderOfferBean != null ? orderOfferBean.getList() : null;
            // A missing data object or list leaves the current rows and page counters unchanged.
            if (orderOfferBean == null || list == null) {
                return;
            }
            // A page-1 request replaces the rows, and any later page appends to them.
            if (requestPage == 1) {
                listBeans.clear();
            }
            // Takes the page number from the server and then adds one; a response for page 2
            // leaves pageIndex at 3 for the next load-more.
            pageIndex = orderOfferBean.getPageIndex();
            totalPage = orderOfferBean.getTotalPage();
            pageIndex++;

            listBeans.addAll(list);
            orderAdapter.notifyDataSetChanged();

        }
    }

    // 获取不同类型订单
    private void getOrder() {
        JsonObject object = new JsonObject();
        object.addProperty("pageIndex", pageIndex);
        // Each request asks for five rows.
        object.addProperty("pageSize", 5);
        object.addProperty("status", position);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());

        // A moduleId other than 10006, 10007 or 10005 sends no request, and the list stays empty.
        switch (moduleId) {
            case 10006:
                ActionHelp.getCallService(activity).getLineOrderMsg(requestBody).enqueue(new OrderCallBack(activity));
                break;
            case 10007:
                ActionHelp.getCallService(activity).getCompleteOrderMsg(requestBody).enqueue(new OrderCallBack(activity));
                break;
            case 10005:
                ActionHelp.getCallService(activity).selectSpecial(requestBody).enqueue(new OrderCallBack(activity));
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_order_child;
    }
}
