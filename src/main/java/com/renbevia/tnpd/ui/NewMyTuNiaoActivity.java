/*
 * Shows the user's bound entries in a paged list and lets the user open the bind screen or delete
 * an entry. listtuniao posts the session fields and the field page, appends each page of returned
 * rows to array and hands array to the adapter, and stores the server's page count in current. The
 * load-more listener, onResume and deltuniao all read or reset page and current, so each of them
 * depends on that pair staying in step. onResume and a successful delete set both back to 1 and
 * reload, which rebuilds the list from the first page. Status code 10001 from either request exits
 * the app and opens the login screen.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.MyTuniaoAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class NewMyTuNiaoActivity extends TnBaseActivity implements View.OnClickListener {


    private CustomListView tuniao_listview;
    private MyTuniaoAdapter myTuniaoAdapter;
    private ImageView mBtnRight;
    /**
     * Total page count from data.msg.pages. It starts at 1 so the first request passes the
     * load-more guard before any response has arrived.
     */
    private int current = 1;
    /**
     * Next page number to request. It moves up by one after each successful load, but only while
     * it does not exceed current.
     */
    private int page = 1;
    /**
     * Rows gathered across pages. It is created on the first successful response and cleared
     * whenever page 1 is loaded.
     */
    private JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmy_tuniao);
        setTitle("我的途鸟");
        initBackBtn();
        setRightImg(R.drawable.btn_title_add_selector);
        initView();
    }

    private void initView() {
        tuniao_listview = (CustomListView) findViewById(R.id.tuniao_listview);
        mBtnRight = (ImageView) findViewById(R.id.btn_right);
        // The adapter starts with an empty array, so the list stays blank until the first response
        // fills it.
        myTuniaoAdapter = new MyTuniaoAdapter(this,new JSONArray());
        tuniao_listview.setAdapter(myTuniaoAdapter);
        tuniao_listview.setonLoadListener(new CustomListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // More rows load only while the next page is within the count. Example: with pages
                // = 3, loads move page 1→2→3→4, and the fourth pull sees 4 > 3 and shows the
                // no-more toast. With pages = 0, page stays at 1, so the next pull already sees 1
                // > 0.
                if (page <= current) {
                    listtuniao();
                } else {
                    Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    // No request is sent on this path, so the footer's loading state has to be
                    // ended here.
                    tuniao_listview.onLoadComplete();
                }
            }
        });
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right://添加途鸟
                // The list is not refreshed at this point; it reloads in onResume when this screen
                // comes back.
                Intent intent = new Intent(this, NewBindTuniaoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }




    @Override
    public void onResume() {
        super.onResume();
        // Both counters are reset before the reload so the page-1 branch clears array. Returning
        // to the screen therefore replaces the rows instead of appending duplicates.
        current=1;
        page=1;
        listtuniao();
    }


    /**
     * Posts the session fields and page to LISTBIND. The response carries status.code, and on the
     * data branch also data.msg.pages and the rows in data.msg.data.
     */
    private void listtuniao() {
        // The progress dialog opened here is closed by stopDialog in both the success and failure
        // callbacks.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        // page holds the next page to fetch, not the page already on screen.
        params.addBodyParameter("page", page + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                PathConfig.LISTBIND,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // These two calls run before parsing, so the footer and the dialog
                            // close even when the body cannot be parsed and the catch below
                            // absorbs the error.
                            tuniao_listview.onLoadComplete();
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Code 10008 is handled as success and is the only branch that reads
                            // data.msg.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
                                // current is overwritten on every successful response, so a
                                // changed page count on the server is picked up on the next pull.
                                current = msg.getIntValue("pages");
                                JSONArray jsonArray = msg.getJSONArray("data");
                                if (array == null) {
                                    array = new JSONArray();
                                }
                                // On page 1 the old rows are dropped, so a fresh load replaces the
                                // list rather than extending it.
                                if (page == 1) {
                                    array.clear();
                                }
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    array.add(jsonArray.get(i));
                                }
                                // The guard keeps page from going past current + 1. Example: with
                                // pages = 2 and page = 2, page becomes 3. With pages = 0, page
                                // stays at 1.
                                if (page <= current) {
                                    page++;
                                }
                                // The adapter always receives the same accumulated array, not just
                                // the newly fetched page.
                                myTuniaoAdapter.setData(array);
                                myTuniaoAdapter.notifyDataSetChanged();

                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "请重新登陆", Toast.LENGTH_SHORT)
                                        .show();
                                // For code 10001 the app's activities are closed through AppExit
                                // and login is started from the application context. That start
                                // needs FLAG_ACTIVITY_NEW_TASK because the application context is
                                // not an activity.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        obj.getJSONObject("status").getString(
                                                "msg"),
                                        Toast.LENGTH_SHORT).show();
                                // For any other code the server's status.msg is shown and the
                                // adapter is given an empty list. The field array keeps its rows
                                // until the next page-1 load clears it.
                                myTuniaoAdapter.setData(new JSONArray());
                                myTuniaoAdapter.notifyDataSetChanged();

                            }


                        } catch (Exception e) {
                            // Parse or missing-field errors are only printed; the dialog and
                            // footer were already closed above.
                            e.printStackTrace();
                        }

                    }


                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // A network failure leaves page and current unchanged, so the next pull
                        // asks for the same page again.
                        tuniao_listview.onLoadComplete();
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }


    /**
     * Posts the row id with the session fields to DELTUNIAO. On success it resets paging and calls
     * listtuniao, so the list is refetched from page 1 rather than edited locally. The login and
     * message branches behave as they do in listtuniao.
     */
    public void deltuniao(final String id) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                PathConfig.DELTUNIAO,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The dialog is closed before the reload, because listtuniao calls
                            // showDialog again.
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                current = 1;
                                page = 1;
                                listtuniao();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "请重新登陆", Toast.LENGTH_SHORT)
                                        .show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        obj.getJSONObject("status").getString(
                                                "msg"),
                                        Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                    @Override
                    public void onFailure(HttpException exception, String message) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }


}
