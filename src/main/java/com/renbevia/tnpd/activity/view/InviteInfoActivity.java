/*
 * Lists invitation records in pages of five, with pull-to-refresh and load-more. A single list
 * instance is shared with the adapter, so it is always changed in place and never reassigned.
 * pageIndex holds the next page to fetch: record sends it, and each successful reply sets it to
 * the server's page plus one. totalPage from that same reply decides when load-more stops.
 */
package com.renbevia.tnpd.activity.view;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.InviteInfoAdapter;
import com.renbevia.tnpd.bean.InviteInfoBean;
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

/**
 * 邀请记录
 **/
public class InviteInfoActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {

    ListView lvInvite;
    SwipeToLoadLayout refreshLayout;

    InviteInfoAdapter adapter;
    List<InviteInfoBean.ListBean> list;
    /**
     * Next page to request, starting at 1.
     */
    int pageIndex = 1;
    /**
     * Stays 0 until the first reply. Until then, a load-more with pageIndex 1 is already past it
     * and only shows the toast.
     */
    int totalPage;

    @Override
    public void initFindView() {
        super.initFindView();
        lvInvite = findViewById(R.id.lv_invite);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    public void initListener() {
        super.initListener();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("邀请记录");
        list = new ArrayList<>();
        adapter = new InviteInfoAdapter(context, list);
        lvInvite.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        pageIndex = 1;
        record();

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        record();
        // The spinner is cleared right away, not when the asynchronous request finishes.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // For example, after page 3 of 3 comes back pageIndex is 4. Since 4 > 3, no further
        // request is made.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            record();
        }
        refreshLayout.setLoadingMore(false);

    }

    /**
     * Posts {"pageIndex":n,"pageSize":5}. The reply is dropped if its data or list is null.
     */
    private void record() {
        JsonObject object = new JsonObject();
        object.addProperty("pageIndex", pageIndex);
        object.addProperty("pageSize", 5);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).record(body).enqueue(
                new ObjectCallBack<BaseCallModel<InviteInfoBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<InviteInfoBean> model) {
                        InviteInfoBean bean = model.data;
                        if (bean != null) {
                            List<InviteInfoBean.ListBean> beans = bean.getList();
                            if (bean != null && beans != null) {
                                // Checked before pageIndex is overwritten, so only a request for
                                // the first page, such as a refresh, replaces the old rows instead
                                // of appending.
                                if (pageIndex == 1) {
                                    list.clear();
                                }
                                pageIndex = bean.getPageIndex();
                                totalPage = bean.getTotalPage();
                                // If the server reports page 2, the next load asks for page 3.
                                pageIndex++;
                                list.addAll(beans);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_invite_info;
    }
}
