/*
 * Shows the commission bill as a growing list, one server page per request. onCreate loads page 1,
 * and each pull-up calls loadBills again only while page does not exceed totalPage. Each
 * successful response appends its rows to bills, refreshes totalPage from the server's page count
 * and advances page. A failed or rejected request leaves page unchanged, so the next pull asks for
 * the same page again. Every outcome ends with onLoadComplete so the list can load again.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorlavik.mylib.listview.CustomListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.YongJinBillsAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;

/**
 * Commission bill: the commissions earned from invited users (phone, amount, time), loaded page
 * by page from PathConfig.YONGJINGBILL as the list is pulled up.
 */
public class MyYongJinBillActivity extends TnBaseActivity {

    private CustomListView mListView;
    private YongJinBillsAdapter adapter;
    /**
     * The adapter is given this same array, and each page's rows are appended to it.
     */
    private JSONArray bills = new JSONArray();
    /**
     * page is the next page to request; totalPage is the server's page count, 0 until the first
     * successful load.
     */
    private int page = 1;
    /**
     * Example: with pages = 3, onCreate loads page 1 (page becomes 2), two pulls load pages 2 and
     * 3, and page 4 > 3 then shows the no-more toast. Before any success, 1 <= 0 fails, so a pull
     * only shows that toast.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yongjin_bills);
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        setTitle("佣金账单");
        findView();
    }

    private void findView() {
        mListView = (CustomListView) findViewById(R.id.lv_list_view);
        adapter = new YongJinBillsAdapter(this, bills);
        mListView.setAdapter(adapter);
        mListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (page <= totalPage) {
                    loadBills();
                } else {
                    Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    // Called even without a request so the list's loading state is reset.
                    mListView.onLoadComplete();
                }
            }
        });
        // The first page is requested directly because totalPage is still 0 and the guard would
        // refuse it.
        loadBills();
    }

    /**
     * 获取佣金账单
     */
    private void loadBills() {
        // Every callback path below calls stopDialog.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("page", "" + page);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.YONGJINGBILL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            // A missing status, data or msg object throws NullPointerException. It
                            // is caught below, so page stays the same and a retry asks for the
                            // same page.
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
                                JSONArray data = msg.getJSONArray("data");
                                // Pages are appended in order.
                                if (data != null) {
                                    bills.addAll(data);
                                }
                                // Read on every success, so a change in the server's page count
                                // takes effect on the next pull.
                                totalPage = msg.getIntValue("pages");
                                page++;
                                adapter.setData(bills);
                                adapter.notifyDataSetChanged();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every outcome of onSuccess, including a caught parse error.
                        mListView.onLoadComplete();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        stopDialog();
                        // page is not advanced here, so the next pull repeats the failed page.
                        mListView.onLoadComplete();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
