/*
 * Searches drivers by the text typed into the search box and shows the matches in a paged,
 * pull-to-refresh list. Each edit cancels and reposts a delayed runnable, so a search runs only
 * 800 ms after typing stops. That runnable resets to page 1 and calls selectDriver, which posts
 * the module id, page, keyword and a page size of 5. A response is dropped if the keyword changed
 * after the request was sent; otherwise page 1 replaces the list and later pages append to it, and
 * pageIndex moves past the page the server reports. The invite button fetches a message from the
 * server and opens an SMS app addressed to the typed text.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.DriverAdapter;
import com.renbevia.tnpd.bean.DriverBean;
import com.renbevia.tnpd.bean.ShipperBean;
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

/**
 * 类功能：查询司机
 */

public class QueryDriverActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener, TextWatcher {

    EditText etSearch;
    TextView tvCancel;
    SwipeToLoadLayout refreshLayout;
    ListView lvQuery;
    TextView tvInvite;
    View layEmpty;
    View layContent;
    ImageView loading;
    /**
     * Shared with the adapter; rows added or cleared in selectDriver appear only after
     * notifyDataSetChanged.
     */
    List<DriverBean.ListBean> list;
    DriverAdapter adapter;
    /**
     * Read from the intent extra, 0 when absent; it is sent with every search and handed to the
     * adapter.
     */
    int moduleId;

    @Override
    public void initFindView() {
        super.initFindView();
        etSearch = (EditText) findViewById(R.id.et_search);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh);
        lvQuery = (ListView) findViewById(R.id.lv_query);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        layEmpty = findViewById(R.id.lay_empty);
        layContent = findViewById(R.id.lay_content);
        loading = (ImageView) findViewById(R.id.loading);
    }

    @Override
    public void initListener() {
        super.initListener();
        etSearch.addTextChangedListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        tvCancel.setOnClickListener(this);
        tvInvite.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        moduleId = getIntent().getIntExtra("moduleId", 0);
        list = new ArrayList<>();
        adapter = new DriverAdapter(context, list);
        adapter.setModuleId(moduleId);
        lvQuery.setAdapter(adapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Clearing the text fires afterTextChanged with an empty string, so 800 ms later
                // delayRun hides both the content and the empty layouts.
                etSearch.setText("");
                break;
            case R.id.tv_invite:
                shipper();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a search still waiting on the handler, so it cannot run against a destroyed
        // screen.
        handler.removeCallbacks(delayRun);
        super.onDestroy();
    }

    private void shipper() {
        JsonObject jsonObject = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).shipper(body).enqueue(new ObjectCallBack<BaseCallModel<ShipperBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<ShipperBean> model) {
                ShipperBean data = model.data;
                // The typed search text is used as the SMS recipient, and the server's getMyDriver
                // value as the message body.
                if (data != null)
                    doSendSMSTo(etSearch.getText().toString(), data.getMyDriver());
            }
        });
    }

    public void doSendSMSTo(String phoneNumber, String message) {
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient filled in;
        // startActivity throws ActivityNotFoundException if no app handles it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper, which is the
     * thread that also runs the text callbacks.
     */
    private Handler handler = new Handler();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 输入停止后延迟执行搜索
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Reads keywords when the delay ends, so it always searches for the latest text rather
            // than the text at the time of posting.
            if (!TextUtil.isEmpty(keywords)) {
                pageIndex = 1;
                selectDriver();
            }else{
                // An empty search hides both layouts but leaves the old rows in the list.
                layContent.setVisibility(View.GONE);
                layEmpty.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (delayRun != null) {
            // Removing the pending run restarts the wait: keys typed 300 ms apart, "a" then "b",
            // give one search for "ab" 800 ms after the "b".
            handler.removeCallbacks(delayRun);
        }
        keywords = s.toString();
        handler.postDelayed(delayRun, 800);
    }

    /**
     * pageIndex is the next page to request, totalPage comes from the last accepted response, and
     * keywords holds the latest typed text.
     */
    int pageIndex = 1;
    int totalPage;
    String keywords = "";

    @Override
    public void onRefresh() {
        pageIndex = 1;
        selectDriver();
        // The refresh indicator is stopped as soon as the request is queued; the loading image
        // shows progress until the reply arrives.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Example: a reply with pageIndex 2 and totalPage 2 leaves pageIndex at 3, which is
        // greater than 2, so the toast shows; with totalPage 3, page 3 is requested. Before any
        // reply totalPage is 0, so page 1 is greater than 0 and the toast also shows.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            selectDriver();
        }
        refreshLayout.setLoadingMore(false);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    private void selectDriver() {
        JsonObject jsonObject = new JsonObject();
        // Captured at send time so the callback can tell a first-page reply and can detect a
        // keyword that has since changed.
        final int requestPage = pageIndex;
        final String requestKeywords = keywords;
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("current", pageIndex);
        jsonObject.addProperty("param", keywords);
        jsonObject.addProperty("size", 5);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).selectDriver(body).enqueue(new ObjectCallBack<BaseCallModel<DriverBean>>(context) {
            @Override
            public void showDialog() {
                showLoading();
            }

            @Override
            public void hideDialog() {
                hideLoading();
            }

            @Override
            public void onSucceed(BaseCallModel<DriverBean> model) {
                DriverBean data = model.data;
                List<DriverBean.ListBean> list1 = data != null ? data.getList() : null;
                // With no data or no list in the response, or a response to keywords typed over
                // since, the list, page counters and layouts all stay as they were.
                if (data != null && list1 != null && requestKeywords.equals(keywords)) {
                    if (requestPage == 1) {
                        list.clear();
                    }
                    // The page number comes from the server's reply and is then incremented, so
                    // the next load-more asks for the following page.
                    pageIndex = data.getPageIndex();
                    totalPage = data.getTotalPage();
                    pageIndex++;
                    list.addAll(list1);
                    adapter.notifyDataSetChanged();
                    showEmptyView(false);
                    // The empty layout is shown whenever the list holds no rows.
                    if (list.size()==0){
                        showEmptyView(true);
                    }
                }
            }
        });
    }

    private void showEmptyView(boolean isEmpty) {
        // The content and empty layouts are always set to opposite visibilities.
        layContent.setVisibility(isEmpty? View.GONE:View.VISIBLE);
        layEmpty.setVisibility(isEmpty? View.VISIBLE:View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_query_driver;
    }
}
