/*
 * Shows one status tab of a paged order list for one module, and opens order activities on the
 * list adapter's request. A load starts when the tab becomes visible, or from initGetData if it is
 * already visible. Pull-to-refresh restarts at page 1, and load-more asks for the next page until
 * totalPage is passed. getOrder builds a JSON body from pageIndex, a fixed page size of 5 and a
 * status taken from the tab position, then sends it to the endpoint chosen by moduleId.
 * OrderCallBack fills the shared listBeans list and sets pageIndex to the next page. An activity
 * that returns result code 10 reloads the list from page 1.
 */
package com.renbevia.tnpd.fragment.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.activity.view.AppraiseActivity;
import com.renbevia.tnpd.activity.view.OrderCancelActivity;
import com.renbevia.tnpd.activity.view.PayFreightActivity;
import com.renbevia.tnpd.adapter.OrderAdapter;
import com.renbevia.tnpd.adapter.OrderBaseAdapter;
import com.renbevia.tnpd.bean.OrderBean;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;
import xw.library.view.refresh.OnLoadMoreListener;
import xw.library.view.refresh.OnRefreshListener;
import xw.library.view.refresh.SwipeToLoadLayout;

public class OrderChildFragment extends BaseFragment implements
        OrderBaseAdapter.SuccessHandleOrder, OnLoadMoreListener, OnRefreshListener {

    RecyclerView recyclerView;
    SwipeToLoadLayout swipeToLoadLayout;
    /**
     * This is the next page to request. Setting it to 1 starts over, and the callback clears the
     * list when the response is for page 1.
     */
    int pageIndex = 1;
    /**
     * Holds 0 until the first successful response arrives, and after that holds the server's total
     * page count.
     */
    int totalPage;
    OrderAdapter orderAdapter;
    List<OrderBean.ListBean> listBeans;
    /**
     * position is the tab index and moduleId picks the status mapping and the endpoint. Both are
     * read from arguments in initSetView.
     */
    int position, moduleId;

    public static OrderChildFragment newInstance(int position, int moduleId) {
        OrderChildFragment fragment = new OrderChildFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("moduleId", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_order_child;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        swipeToLoadLayout = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.rv);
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
        moduleId = getArguments().getInt("moduleId");
        position = getArguments().getInt("position");
        listBeans = new ArrayList<>();
        // The adapter keeps a reference to listBeans. OrderCallBack changes that same list and
        // then calls notifyDataSetChanged, so the list must not be replaced by a new one.
        orderAdapter = new OrderAdapter(activity, listBeans, moduleId);
        orderAdapter.setSuccessHandleOrder(this);
        orderAdapter.setPosition(position);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final RecycleViewDivider divider = new RecycleViewDivider(activity,
                LinearLayoutManager.HORIZONTAL, 20,
                ContextCompat.getColor(activity, R.color.splitColor));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(orderAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() skips calls that arrive before the view exists. For a tab that is already
        // visible when created, initGetData does the first load instead.
        if (isVisibleToUser && isVisible()) {
            pageIndex = 1;
            getOrder();
        }
    }

    @Override
    public void initGetData() {
        super.initGetData();
        if (getUserVisibleHint()) {
            pageIndex = 1;
            getOrder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Any activity started from here that finishes
        // with code 10 causes a reload.
        switch (resultCode) {
            case 10:
                handleOrderFinish();
                break;
        }
    }

    /**
     * Reloads only when the tab is visible to the user, because initGetData checks
     * getUserVisibleHint.
     */
    public void handleOrderFinish() {
        initGetData();
    }

    @Override
    public void cancelOrder(OrderBean.ListBean listBean, int requestCode) {
        startActivityForResult(
                new Intent(activity, OrderCancelActivity.class)
                        .putExtra("oid", listBean.getOid())
                        .putExtra("moduleId", moduleId)
                , 0);
    }

    @Override
    public void refreshOrder(OrderBean.ListBean listBean) {
        // Removes the order from the shown list at once. On tab 0 it also reloads from page 1.
        listBeans.remove(listBean);
        orderAdapter.notifyDataSetChanged();
        if (position == 0) {
            handleOrderFinish();
        }
    }

    @Override
    public void startOrderDetailActivity(OrderBean.ListBean listBean, int requestCode) {
        Intent intent = new Intent(
                activity, OrderDetailActivity.class);
        intent.putExtra("oid", listBean.getOid());
        intent.putExtra("moduleId", moduleId);
        if (moduleId == 10003) {
            // Only module 10003 passes lid. Other modules leave that extra out.
            intent.putExtra("lid", TextUtil.returnEmpty(listBean.getLid()));
        }
        startActivityForResult(intent, requestCode);
    }


    @Override
    public void startFreightActivity(OrderBean.ListBean listBean, int requestCode) {
        startActivityForResult(
                new Intent(activity, PayFreightActivity.class)
                        .putExtra("oid", listBean.getOid())
                        .putExtra("moduleId", moduleId)
                        .putExtra("serviceId", listBean.getType()), requestCode);
    }

    @Override
    public void startAppraiseActivity(OrderBean.ListBean listBean, int requestCode) {
        startActivityForResult(
                new Intent(activity, AppraiseActivity.class)
                        .putExtra("oid", listBean.getOid())
                        .putExtra("account", listBean.getDriverModel().getDriver())
                        .putExtra("moduleId", moduleId), requestCode);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getOrder();
        // Stops the refresh spinner as soon as the request is queued, without waiting for the
        // response.
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // pageIndex is already the next page to load. For example, with totalPage 3, loading page
        // 3 leaves pageIndex at 4, and 4 > 3 shows the toast. Before any response, totalPage is 0,
        // so load-more also shows the toast.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            getOrder();
        }
        swipeToLoadLayout.setLoadingMore(false);
    }

    class OrderCallBack extends ObjectCallBack<BaseCallModel<OrderBean>> {

        public OrderCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel<OrderBean> baseCallModel) {
            OrderBean data = baseCallModel.data;
            List<OrderBean.ListBean> list = data != null ? data.getList() : null;
            if (data != null && list != null) {
                // Clears the list only when the response is for page 1, which makes a refresh
                // replace the list while later pages are appended to it.
                if (data.getPageIndex() == 1) {
                    listBeans.clear();
                }
                // Takes the page number from the server's response rather than from the request.
                // For example, a response for page 2 sets pageIndex to 3.
                pageIndex = data.getPageIndex();
                totalPage = data.getTotalPage();
                pageIndex++;
                listBeans.addAll(list);
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getOrder() {
        JsonObject objContent = new JsonObject();
        objContent.addProperty("pageIndex", pageIndex);
        objContent.addProperty("pageSize", 5);
        if (moduleId == 10003) {
            // tabs 4..6 of this module map to server status codes 7..9
            switch (position) {
                case 4:
                case 5:
                case 6:
                    // For example, tab 5 sends status 8. For tabs 0 to 3, the status is the same
                    // as the tab position.
                    objContent.addProperty("status", position + 3);
                    break;
                default:
                    objContent.addProperty("status", position);
                    break;
            }
        } else {
            objContent.addProperty("status", position);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, objContent.toString());
        // Module 10003 goes through the joint service and the other three use the common call
        // service. Any other moduleId sends no request, so the list stays as it is.
        switch (moduleId) {
            case 10001:
                ActionHelp.getCallService(activity).getSmallOrderMsg(body).enqueue(new OrderCallBack(activity));
                break;
            case 10002:
                ActionHelp.getCallService(activity).getExpressOrderMsg(body).enqueue(new OrderCallBack(activity));
                break;
            case 10003:
                ActionHelp.getJointCallService(activity).orderStatus(body).enqueue(new OrderCallBack(activity));
                break;
            case 10004:
                ActionHelp.getCallService(activity).getEmsOrderMsg(body).enqueue(new OrderCallBack(activity));
                break;
            default:
                break;
        }
    }
}
