/*
 * Shows the invitation record list one page at a time. findView binds an empty adapter, requests
 * page 1 and hooks the list's load callback, which asks for more pages until the server's page
 * count is passed. getYaoqingList posts the page, uid and token to PathConfig.INVITER. On success
 * it appends the rows to the array field, advances the page field and refreshes the adapter. page
 * and pagecount are shared state: the response handler updates both, and the load callback reads
 * them to decide whether to request more.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.YaoqingAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class YaoqingActivity extends TnBaseActivity {
    /**
     * Holds every row loaded so far; it is created on the first successful response and handed to
     * the adapter after each one.
     */
    private JSONArray array;
    private CustomListView mListView;
    private YaoqingAdapter yaoqingAdapter;
    /**
     * page is the next page to request and starts at 1; pagecount stays 0 until a response
     * supplies the page total.
     */
    private int page = 1, pagecount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaoqing);
        setTitle("邀请记录");
        findView();
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
    }

    private void findView() {
        mListView = (CustomListView) findViewById(R.id.lv_list_view);
        yaoqingAdapter = new YaoqingAdapter(this, new JSONArray());
        mListView.setAdapter(yaoqingAdapter);
        // The first request passes 1 directly; the page field reaches 2 only after that response
        // arrives.
        getYaoqingList(1);
        mListView.setonLoadListener(new CustomListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Before the first response pagecount is still 0, so a load here shows the no-more
                // toast instead of sending a request.
                if (page <= pagecount) {
                    getYaoqingList(page);
                } else {
                    Toast.makeText(YaoqingActivity.this, "已经没有更多数据了",
                            Toast.LENGTH_SHORT).show();
                    mListView.onLoadComplete();
                }
            }
        });
    }

    /**
     * The parameter shadows the page field, so the handler below uses YaoqingActivity.this.page to
     * read and advance the field.
     */
    private void getYaoqingList(int page) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.INVITER, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Ends the list's loading indicator before parsing, so it stops even
                            // if the response cannot be read.
                            mListView.onLoadComplete();
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                pagecount = obj.getJSONObject("data")
                                        .getJSONObject("msg").getInteger("pages");
                                JSONArray jsonArray = obj.getJSONObject("data")
                                        .getJSONObject("msg").getJSONArray("data");
                                if (array == null) {
                                    array = new JSONArray();
                                }
                                // The field is 1 only when the first page's response is handled,
                                // and that response replaces the list rather than appending to it.
                                if (YaoqingActivity.this.page == 1) {
                                    array.clear();
                                }
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    array.add(jsonArray.get(i));
                                }

                                // Trace with pages = 3: the responses for pages 1, 2 and 3 move
                                // page to 2, 3 and 4, and the next load sees 4 > 3 and stops.
                                if (YaoqingActivity.this.page <= pagecount) {
                                    YaoqingActivity.this.page++;
                                }
                                yaoqingAdapter.setJsonArray(array);
                                yaoqingAdapter.notifyDataSetChanged();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent intent = new Intent(App.getInstance()
                                        .getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                                // Other status codes show the server msg and empty the shown list,
                                // while the array field keeps its rows.
                                yaoqingAdapter.setJsonArray(new JSONArray());
                                yaoqingAdapter.notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        // On failure page is not advanced, so the next load asks for the same page
                        // again.
                        stopDialog();
                        mListView.onLoadComplete();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
