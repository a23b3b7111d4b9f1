/*
 * Shows a pull-to-refresh list of score-deduction records, five per page, fetched by creditLog.
 * pageIndex and totalPage are shared between the refresh and load-more handlers and the response
 * callback. The callback sets pageIndex to the returned page plus one and totalPage to the
 * returned page count. Refresh restarts at page 1, while load-more requests pageIndex only while
 * it is not past totalPage. A page-1 response clears the list before its records are added.
 */
package com.renbevia.tnpd.activity.view;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.CreditListAdapter;
import com.renbevia.tnpd.bean.CreditListBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.view.refresh.OnLoadMoreListener;
import xw.library.view.refresh.OnRefreshListener;
import xw.library.view.refresh.SwipeToLoadLayout;

public class CreditLogActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {

    ListView lvCredit;
    SwipeToLoadLayout refreshLayout;

    CreditListAdapter adapter;
    List<CreditListBean.RecordsBean> list;
    /**
     * The next page to request; it starts at 1 and is reset to 1 by initGetData and onRefresh.
     */
    int pageIndex = 1;
    /**
     * Stays 0 until the first response, so a load-more before then sees 1 > 0 and only shows the
     * toast.
     */
    int totalPage;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_credit_log;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        lvCredit = findViewById(R.id.lv_credit);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    protected void initListener() {
        super.initListener();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("扣分记录");

        list = new ArrayList<>();
        adapter = new CreditListAdapter(context, list);
        lvCredit.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        pageIndex = 1;
        creditLog();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        creditLog();
        // Runs right after the request is queued, so the refresh indicator stops without waiting
        // for the response.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // After page 3 of 3 pageIndex is 4, and 4 > 3 shows the toast; after page 2 of 3 pageIndex
        // is 3, so page 3 is requested.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            creditLog();
        }
        // The loading indicator is cleared in both branches, before any response arrives.
        refreshLayout.setLoadingMore(false);
    }

    private void creditLog() {
        JsonObject obj = new JsonObject();
        obj.addProperty("current", pageIndex);
        // The page size is fixed at 5 records.
        obj.addProperty("size", 5);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), obj.toString());
        ActionHelp.getCallService(context)
                .creditLog(body)
                .enqueue(new ObjectCallBack<BaseCallModel<CreditListBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<CreditListBean> model) {
                        CreditListBean data = model.data;
                        if (data != null) {
                            List<CreditListBean.RecordsBean> records = data.getRecords();
                            // A response without records leaves the list, pageIndex and totalPage
                            // unchanged.
                            if (data != null && records != null) {

                                // A page-1 response replaces the list while later pages append.
                                if (data.getCurrent() == 1) {
                                    list.clear();
                                }
                                // pageIndex now points at the next page to request
                                pageIndex = data.getCurrent();
                                // Taken from each response, so the load-more limit follows the
                                // latest page count from the server.
                                totalPage = data.getPages();
                                pageIndex++;
                                list.addAll(records);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

}
