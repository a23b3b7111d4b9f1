/*
 * Shows a paged, searchable list of drivers for one module, lets the user check rows (singly or
 * all at once) and opens screens to invite, add or call the checked drivers. Every reload goes
 * through queryDriver, which posts the module id, the next page number, the current keyword and a
 * page size of 5. Its callback fills the list shared with the adapter, replacing it for page 1 or
 * appending otherwise, and then advances pageIndex. Refresh, becoming visible, returning from a
 * launched screen and a debounced keyword change all reset to page 1 before querying, and a
 * sequence counter discards responses from superseded requests.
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
import com.renbevia.tnpd.activity.view.QueryDriverActivity;
import com.renbevia.tnpd.adapter.DriverAdapter;
import com.renbevia.tnpd.bean.DriverBean;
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

public class CollectFragment extends BaseFragment implements TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    ImageView ivInvite;
    EditText etSearch;
    SwipeToLoadLayout refreshLayout;
    ListView lvCollect;
    CheckBox cbAll;
    TextView btnCall;
    TextView tvCollect;
    View layEmpty;
    View layContent;

    // 列表
    DriverAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is only cleared or appended to, never
     * reassigned.
     */
    List<DriverBean.ListBean> list;
    /**
     * Accounts of the checked rows, rebuilt by check() on each call-button press and passed to the
     * call screen.
     */
    ArrayList<String> drivers;
    // 页码
    int pageIndex = 1;
    // 总页数
    int totalPage;
    /**
     * Incremented by every queryDriver call; a response is applied only if its captured value
     * still equals this field.
     */
    int requestSeq;
    // 关键字
    String keyword = "";

    int childCurrIndex;// 子页面中选中的index
    MainBean.ModellistBean menuBean;

    /**
     * menuBean must be non-null, since initSetView and queryDriver read its module id without a
     * check.
     */
    public static CollectFragment newInstance(MainBean.ModellistBean menuBean,
                                              int childCurrIndex) {
        CollectFragment fragment = new CollectFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menuBean", menuBean);
        bundle.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_collect;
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
        // Arguments exist only when the fragment was built through newInstance.
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");

        list = new ArrayList<>();
        adapter = new DriverAdapter(activity, list);
        adapter.setModuleId(menuBean.getModuleId());
        adapter.setCheck(true);
        lvCollect.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        queryDriver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the list reloads from page 1 with the current
        // keyword.
        if (!hidden) {
            pageIndex = 1;
            queryDriver();
        }
    }

    // 全选勾选框事件
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // checkAll sets cbAll again, but CompoundButton notifies only on a state change, so this
        // does not recurse.
        checkAll(isChecked);
    }

    // 司机全部选中或取消
    private void checkAll(boolean isChecked) {
        cbAll.setChecked(isChecked);
        // Only rows already loaded are changed; rows added later by load-more keep their own flag.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setCheck(isChecked);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 邀请司机
            case R.id.iv_invite:
                // All three screens use request code 0, so returning from any of them triggers the
                // reload in onActivityResult.
                startActivityForResult(new Intent(activity, InviteActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId()), 0);
                break;
            // 添加司机
            case R.id.tv_collect:
                startActivityForResult(new Intent(activity, QueryDriverActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId()), 0);
                break;
            // 呼叫司机
            case R.id.btn_call:
                // Launches only when at least one row is checked; the service id comes from the
                // first child, so menuBean needs at least one child.
                if (check())
                    startActivityForResult(new Intent(activity, CollectActivity.class)
                            .putExtra("moduleId", menuBean.getModuleId())
                            .putExtra("serviceId", menuBean.getChildren().get(0).getServiceId())
                            .putStringArrayListExtra("drivers", drivers), 0);
                break;
        }
    }

    // 检查是否选中司机
    private boolean check() {
        // Collects accounts in list order; with nothing checked it shows a toast and returns
        // false.
        drivers = new ArrayList<>();
        drivers.clear();
        for (DriverBean.ListBean listBean : list) {
            if (listBean.isCheck())
                drivers.add(listBean.getAccount());
        }
        if (drivers.size() == 0) {
            showToast("请指定报价司机");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so a cancelled screen still reloads page 1.
        if (requestCode == 0) {
            pageIndex = 1;
            queryDriver();
        }
    }

    // 刷新
    @Override
    public void onRefresh() {
        pageIndex = 1;
        queryDriver();
        // The spinner is stopped at once; the request finishes asynchronously and the callback
        // clears the list.
        refreshLayout.setRefreshing(false);
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // With totalPage 3 and page 3 loaded, pageIndex is 4, so the toast appears; before any
        // response totalPage is 0 and pageIndex 1, which also shows it.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            queryDriver();
        }
        refreshLayout.setLoadingMore(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Bound to the looper of the thread that creates the fragment, where delayRun runs.
     */
    private Handler handler = new Handler();
    // 输入停止后延迟搜索
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Both branches reset to page 1 and query; an empty keyword is sent as an empty
            // likeName.
            if (!TextUtil.isEmpty(keyword)) {
                pageIndex = 1;
                queryDriver();
            } else {
                keyword = "";
                pageIndex = 1;
                queryDriver();
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        // Debounce: each edit cancels the pending search and schedules a new one 800 ms later, so
        // quickly typing "ab" sends a single query for "ab".
        if (delayRun != null)
            handler.removeCallbacks(delayRun);
        keyword = s.toString();
        handler.postDelayed(delayRun, 800);
    }

    private void queryDriver() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("moduleId", menuBean.getModuleId());
        jsonObject.addProperty("current", pageIndex);
        jsonObject.addProperty("likeName", keyword);
        jsonObject.addProperty("size", 5);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Captured per request so the callback can compare it against the latest counter value.
        final int seq = ++requestSeq;
        ActionHelp.getCallService(activity).queryDriver(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<DriverBean>>(activity) {
            @Override
            public void onSucceed(BaseCallModel<DriverBean> result) {
                if (seq != requestSeq) {
                    return;
                }
                DriverBean data = result.data;
                // If data or its list is null, nothing changes: not the rows, not pageIndex, not
                // the empty view.
                List<DriverBean.ListBean> list = data != null ? data.getList() : null;
                if (data != null && list != null) {
                    // Tested before pageIndex is overwritten, so a page-1 response replaces the
                    // rows instead of appending.
                    if (pageIndex == 1) CollectFragment.this.list.clear();
                    // The server's page number wins; if it returns page 2, pageIndex becomes 3
                    // after the increment below.
                    pageIndex = data.getPageIndex();
                    totalPage = data.getTotalPage();
                    pageIndex += 1;
                    CollectFragment.this.list.addAll(list);
                    adapter.notifyDataSetChanged();

                    // Reset first so a non-empty result hides any empty layout left over from an
                    // earlier response.
                    showEmptyView(false);
                    // The empty layout is shown whenever the list holds no rows.
                    if (CollectFragment.this.list.size() == 0) {
                        showEmptyView(true);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending search so it cannot query after the view is gone.
        handler.removeCallbacks(delayRun);
        super.onDestroyView();
    }

    private void showEmptyView(boolean show) {
        // Exactly one of the content and empty layouts is visible after each call.
        layContent.setVisibility(show ? View.GONE : View.VISIBLE);
        layEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
