/*
 * Searches companies by a typed keyword and lists them page by page. Each edit restarts an 800 ms
 * timer. When the timer fires, a non-empty keyword resets to page 1 and calls selectEnterprise,
 * while an empty one hides both the result panel and the empty panel. Pull-to-refresh reloads page
 * 1, and load-more asks for pageIndex until it passes totalPage; each response sets both values
 * from the server. A response is applied only if the keyword is unchanged since the request was
 * sent: page 1 replaces the list and later pages append to it.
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
import com.renbevia.tnpd.adapter.CompanyAdapter;
import com.renbevia.tnpd.bean.CompanyBean;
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
 * 类功能：查询企业 (the company counterpart of QueryDriverActivity). Companies found can be
 * collected from the list; when none matches, the typed number can be invited by SMS.
 */
public class QueryCompanyActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener, TextWatcher {

    EditText etSearch;
    TextView tvCancel;
    SwipeToLoadLayout refreshLayout;
    ListView lvQuery;
    TextView tvInvite;
    View layEmpty;
    View layContent;
    ImageView loading;
    List<CompanyBean.ListBean> list;
    CompanyAdapter adapter;
    int moduleId;

    /**
     * pageIndex is the next page to request; it starts at 1 and is advanced by each response.
     */
    int pageIndex = 1;
    /**
     * Page count from the last response. It is 0 before any response arrives, so a load-more
     * before the first result only shows the "all loaded" toast, since 1 > 0.
     */
    int totalPage;
    /**
     * Text of the search box as of the last edit. Requests read it when they are built, and
     * responses compare against it.
     */
    String keywords = "";

    /**
     * Created on the main thread during construction, so delayRun runs there and may touch views.
     */
    private Handler handler = new Handler();

    // 输入停止后延迟执行搜索
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Reads the keyword as it stands when the timer fires, which is the text after the
            // last edit.
            if (!TextUtil.isEmpty(keywords)) {
                pageIndex = 1;
                selectEnterprise();
            } else {
                layContent.setVisibility(View.GONE);
                layEmpty.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_query_company;
    }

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
        // Both taps reach this activity's onClick, which also passes the click on to super.
        tvCancel.setOnClickListener(this);
        tvInvite.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("查找企业");
        moduleId = getIntent().getIntExtra("moduleId", 0);
        list = new ArrayList<>();
        // The adapter holds this list, so responses change it in place.
        adapter = new CompanyAdapter(context, list);
        // The adapter gets the same moduleId that is sent with each search.
        adapter.setModuleId(moduleId);
        lvQuery.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Clearing the text fires afterTextChanged. Its delayed run then finds an empty
                // keyword and hides both panels.
                etSearch.setText("");
                break;
            case R.id.tv_invite:
                shipper();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending search so it cannot start a request after the activity is destroyed.
        handler.removeCallbacks(delayRun);
        super.onDestroy();
    }

    /**
     * Fetches the invite text for companies and opens the SMS composer for the number typed in the
     * search box.
     */
    private void shipper() {
        JsonObject jsonObject = new JsonObject();
        // The invite request sends an empty JSON object as its body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).shipper(body).enqueue(new ObjectCallBack<BaseCallModel<ShipperBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<ShipperBean> model) {
                ShipperBean data = model.data;
                // The phone number is read from the search box when the response arrives, not when
                // the button was tapped. Without data, no SMS screen opens.
                if (data != null)
                    doSendSMSTo(etSearch.getText().toString(), data.getMyLine());
            }
        });
    }

    public void doSendSMSTo(String phoneNumber, String message) {
        // The smsto: URI opens an SMS app addressed to the number, with the message prefilled
        // through sms_body; the user still sends it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounce: a request goes out 800 ms after the last edit.
        handler.removeCallbacks(delayRun);
        keywords = s.toString();
        handler.postDelayed(delayRun, 800);
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1 with the current keyword, even an empty one.
        pageIndex = 1;
        selectEnterprise();
        // The pull indicator stops at once. The request carries on, and its progress shows through
        // the loading image.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Example: a response with pageIndex 3 and totalPage 3 sets pageIndex to 4, so the next
        // load-more shows the toast instead of sending a request.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            selectEnterprise();
        }
        refreshLayout.setLoadingMore(false);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Requests one page of 5 companies for the current keywords and moduleId; the spinner image
     * stands in for the loading dialog.
     */
    private void selectEnterprise() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("current", pageIndex);
        jsonObject.addProperty("param", keywords);
        jsonObject.addProperty("size", 5);
        // Page and keyword are captured so the callback knows which page this reply is for and
        // whether the search box still holds the same text.
        final int requestPage = pageIndex;
        final String requestKeywords = keywords;
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).selectEnterprise(body).enqueue(new ObjectCallBack<BaseCallModel<CompanyBean>>(context) {
            @Override
            public void showDialog() {
                showLoading();
            }

            @Override
            public void hideDialog() {
                hideLoading();
            }

            @Override
            public void onSucceed(BaseCallModel<CompanyBean> model) {
                CompanyBean data = model.data;
                List<CompanyBean.ListBean> page = data != null ? data.getList() : null;
                // A response for an older keyword, or one without a list, changes nothing.
                if (page != null && requestKeywords.equals(keywords)) {
                    // Page 1 replaces the list; later pages append to it.
                    if (requestPage == 1) {
                        list.clear();
                    }
                    // The next page is taken from the server's page number, not from requestPage.
                    // For example, a reply for page 2 sets pageIndex to 3.
                    pageIndex = data.getPageIndex() + 1;
                    totalPage = data.getTotalPage();
                    list.addAll(page);
                    adapter.notifyDataSetChanged();
                    // The empty panel appears only when the whole list is empty, so a later page
                    // with no rows keeps the rows already shown.
                    showEmptyView(list.isEmpty());
                }
            }
        });
    }

    private void showEmptyView(boolean isEmpty) {
        layContent.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        layEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
