/*
 * Lists enterprises for the module in menuBean five per page, with a debounced name search,
 * pull-to-refresh, load-more and per-row checkboxes. Every load goes through queryEnterprise,
 * which tags each request with a sequence number so only the newest reply is applied. That reply
 * then sets the next page to request and the total page count. Reset paths (shown again, refresh,
 * settled search, return from a launched activity) set pageIndex to 1, so the reply replaces the
 * list instead of extending it. The call button gathers the accounts of checked rows and hands
 * them to CollectActivity.
 */
package com.renbevia.tnpd.fragment.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.CollectActivity;
import com.renbevia.tnpd.activity.view.InviteActivity;
import com.renbevia.tnpd.activity.view.QueryCompanyActivity;
import com.renbevia.tnpd.adapter.CompanyAdapter;
import com.renbevia.tnpd.bean.CompanyBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;
import xw.library.view.refresh.OnLoadMoreListener;
import xw.library.view.refresh.OnRefreshListener;
import xw.library.view.refresh.SwipeToLoadLayout;

public class CollectCompanyFragment extends BaseFragment implements TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    MainBean.ModellistBean menuBean;
    int childCurrIndex;

    ImageView ivInvite;
    SwipeToLoadLayout refreshLayout;
    EditText etSearch;
    ListView lvCollect;
    CheckBox cbAll;
    TextView btnCall;
    TextView tvCollect;
    View layEmpty;
    View layContent;

    CompanyAdapter adapter;
    List<CompanyBean.ListBean> list;
    /**
     * Next page to request, starting at 1; after each applied reply it equals the server's page
     * number plus one.
     */
    int pageIndex = 1;
    int totalPage;
    /**
     * Incremented per request; a reply whose captured seq no longer matches is dropped, so a slow
     * earlier query cannot overwrite a newer one.
     */
    int requestSeq;
    /**
     * Current search text, sent as likeName; empty until the user types.
     */
    String keyword = "";
    /**
     * Accounts of the rows that were checked when the call button was last pressed; rebuilt by
     * check().
     */
    ArrayList<String> drivers;


    public static CollectCompanyFragment newInstance(MainBean.ModellistBean modellistBean, int childCurrIndex) {
        CollectCompanyFragment fragment = new CollectCompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menuBean", modellistBean);
        bundle.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_collect_company;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        ivInvite = rootView.findViewById(R.id.iv_invite);
        etSearch = rootView.findViewById(R.id.et_search);
        refreshLayout = rootView.findViewById(R.id.refresh);
        lvCollect = rootView.findViewById(R.id.lv_collect);
        cbAll = rootView.findViewById(R.id.cb_all);
        btnCall = rootView.findViewById(R.id.btn_call);
        tvCollect = rootView.findViewById(R.id.tv_collect);
        layEmpty = rootView.findViewById(R.id.lay_empty);
        layContent = rootView.findViewById(R.id.lay_content);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivInvite.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        cbAll.setOnCheckedChangeListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        tvCollect.setOnClickListener(this);
        btnCall.setOnClickListener(this);

    }

    @Override
    public void initSetView() {
        super.initSetView();
        // The arguments must hold the bundle built by newInstance; menuBean is read by every query
        // and activity launch below.
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");

        list = new ArrayList<>();
        adapter = new CompanyAdapter(activity, list);
        adapter.setModuleId(menuBean.getModuleId());
        adapter.setCheck(true);
        lvCollect.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        queryEnterprise();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again reloads from page 1 with the current keyword.
        if (!hidden) {
            pageIndex = 1;
            queryEnterprise();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkAll(isChecked);
    }


    /**
     * Setting the box to the state it already has does not fire the listener again, so this does
     * not recurse; it then marks every loaded row to match.
     */
    private void checkAll(boolean isChecked) {
        cbAll.setChecked(isChecked);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setCheck(isChecked);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_collect:
                startActivityForResult(new Intent(activity, QueryCompanyActivity.class).putExtra("moduleId", menuBean.getModuleId()), 0);
                break;
            case R.id.btn_call:
                //  下调单
                if (check()) {
                    // serviceId is taken from the first child of menuBean, so getChildren must be
                    // non-empty when the button is pressed.
                    startActivityForResult(new Intent(activity, CollectActivity.class).putExtra("moduleId", menuBean.getModuleId()).putExtra("serviceId", menuBean.getChildren().get(0).getServiceId()).putStringArrayListExtra("drivers", drivers), 0);
                }
                break;
            case R.id.iv_invite:
                //  招商邀约
                startActivityForResult(new Intent(activity, InviteActivity.class).putExtra("moduleId", menuBean.getModuleId()), 0);
                break;
        }
    }

    /**
     * Collects the accounts of checked rows into drivers; returns false with a toast when none are
     * checked, which blocks the launch.
     */
    private boolean check() {
        drivers = new ArrayList<>();
        drivers.clear();

        for (CompanyBean.ListBean bean : list) {
            if (bean.isCheck()) {
                drivers.add(bean.getAccount());
            }
        }

        if (drivers.size() == 0) {
            showToast("请指定报价企业");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three launches use request code 0, so returning from any of them reloads page 1
        // whatever the result code.
        if (requestCode == 0) {
            pageIndex = 1;
            queryEnterprise();
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        queryEnterprise();
        // The query runs asynchronously, so the refresh indicator is dismissed right away rather
        // than when data arrives.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // pageIndex already points at the next page, so it exceeds totalPage only after the last
        // page has loaded. With totalPage 3, receiving page 3 leaves pageIndex 4 and shows the
        // toast.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            queryEnterprise();
        }
        refreshLayout.setLoadingMore(false);
    }


    private Handler handler = new Handler();
    /**
     * Runs 800 ms after the last edit; either branch restarts at page 1 with the latest keyword,
     * an empty one included.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            if (!TextUtil.isEmpty(keyword)) {
                pageIndex = 1;
                queryEnterprise();
            } else {
                //  清空 显示所有
                keyword = "";
                pageIndex = 1;
                queryEnterprise();
            }

        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (delayRun != null) {
            //每次editText有变化的时候，则移除上次发出的延迟线程
            handler.removeCallbacks(delayRun);
        }
        //	 延迟800ms，如果不再输入字符，则执行该线程的run方法
        keyword = s.toString();
        // keyword is updated at once, so a load-more fired before the delay ends already sends the
        // new text.
        handler.postDelayed(delayRun, 800);
    }


    private void queryEnterprise() {
        JsonObject object = new JsonObject();
        object.addProperty("moduleId", menuBean.getModuleId());
        object.addProperty("current", pageIndex);
        object.addProperty("likeName", keyword);
        object.addProperty("size", 5);

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, object.toString());
        // Captured by the callback for the staleness check below.
        final int seq = ++requestSeq;
        ActionHelp.getCallService(activity).queryEnterprise(body).enqueue(new ObjectCallBack<BaseCallModel<CompanyBean>>(activity) {
            @Override
            public void onSucceed(BaseCallModel<CompanyBean> model) {
                if (seq != requestSeq) {
                    return;
                }
                CompanyBean bean = model.data;
                // A null body or list is ignored, leaving the current rows and the empty view as
                // they are.
                List<CompanyBean.ListBean> temp = bean != null ? bean.getList() : null;
                if (bean != null && temp != null) {
                    // Since only the newest request is applied, pageIndex is still 1 here only
                    // when this request was a reset, so the rows are replaced; otherwise the page
                    // is appended.
                    if (pageIndex == 1) {
                        list.clear();
                    }

                    // The server's page number drives paging: a reply for page 2 of 4 leaves
                    // pageIndex 3 and totalPage 4.
                    pageIndex = bean.getPageIndex();
                    totalPage = bean.getTotalPage();
                    pageIndex++;

                    list.addAll(temp);
                    adapter.notifyDataSetChanged();

                    showEmptyView(false);

                    // The empty view is shown whenever the list holds no rows.
                    if (list.size() == 0) {
                        showEmptyView(true);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops a pending search so it cannot start a query after the views are gone.
        handler.removeCallbacks(delayRun);
        super.onDestroyView();
    }

    private void showEmptyView(boolean flag) {
        // Shows exactly one of the content and empty layouts.
        layContent.setVisibility(flag ? View.GONE : View.VISIBLE);
        layEmpty.setVisibility(flag ? View.VISIBLE : View.GONE);
    }


}
