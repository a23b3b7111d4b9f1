/*
 * Lists the user's messages five per page, in two sets chosen by a status of "1" or "2"; the two
 * header TextViews switch between them. Each fetched row is flattened into a HashMap of strings
 * and appended to hashMaps, and the MessageListAdapter is handed that list after each response.
 * page holds the next page to request and pagecount holds the total the server last reported.
 * onResume and each header click reset page to 1 and replace hashMaps with a new empty list before
 * fetching. The list's load-more callback requests the following page until page exceeds
 * pagecount, and tapping a row opens NewMessageDetailActivity with that row's id.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.MessageListAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewMessageListActivity extends TnBaseActivity implements
        View.OnClickListener {

    private TextView tv_new_message;
    private TextView tv_history_message;
    private MessageListAdapter listAdapter;
    /**
     * Refers to this Activity and is used for the adapter, toasts and Intents.
     */
    private Context context = this;
    /**
     * Total page count from the last successful reply. It is 0 until then, so a load-more before
     * the first reply only shows the no-more-data toast.
     */
    private int pagecount;
    private CustomListView mListView;
    /**
     * Status value sent with every list request. It is "1" by default and changed only in onClick.
     */
    private String status = "1";
    /**
     * Replaced, not cleared, on each reset; the adapter keeps pointing at the old list until the
     * next response calls setHashMaps.
     */
    private List<HashMap<String, String>> hashMaps;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_messagelist);
        // Stores "0" under the "message" key each time this screen is created.
        LocalParameter.getInstance().saveString("message", "0");
        setTitle("我的消息");
        findView();
        setLeftImg(R.drawable.btn_title_back_selector);
        // The first fetch isn't made here because onResume, which Android calls after onCreate,
        // makes it.
        initBackBtn();
    }

    private void findView() {
        tv_new_message = (TextView) findViewById(R.id.tv_new_message);
        tv_history_message = (TextView) findViewById(R.id.tv_history_message);
        mListView = (CustomListView) findViewById(R.id.lv_list_view);
        tv_new_message.setOnClickListener(this);
        tv_history_message.setOnClickListener(this);
        hashMaps = new ArrayList<>();
        listAdapter = new MessageListAdapter(hashMaps, context);
        mListView.setAdapter(listAdapter);
        mListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {

                // Worked through with pagecount 3: the first reply leaves page at 2, and the next
                // two load pages 2 and 3. Afterwards page is 4, so this branch is skipped and the
                // toast is shown.
                if (page <= pagecount) {
                    //加载更多数据的代码

                    getMessageList(status, page);
                } else {
                    Toast.makeText(context, "已经没有更多数据了", Toast.LENGTH_SHORT).show();

                    // Ends the list's loading state, since no request will do it on this path.
                    mListView.onLoadComplete();
                }


            }
        });

        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NewMessageDetailActivity.class);
                // Row positions are offset by one from indices into hashMaps: position 1 opens the
                // first loaded message, hashMaps.get(0).
                intent.putExtra("id", hashMaps.get(position - 1).get("id"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        // A fresh empty list, so that returning from the detail screen reloads the first page
        // instead of appending to the rows already shown.
        hashMaps = new ArrayList<>();
        getMessageList(status, page);
    }

    @Override
    public void onClick(View v) {
        // Both headers reset paging, so clicking the header already selected also reloads from
        // page 1.
        page = 1;
        hashMaps = new ArrayList<>();
        switch (v.getId()) {
            case R.id.tv_new_message:
                //调用新消息API，将消息详情列表在ListView中展示。
                tv_history_message.setTextColor(getResources()
                        .getColor(R.color.black));
                tv_history_message.setBackgroundColor(getResources().getColor(
                        R.color.white));
                tv_new_message.setTextColor(getResources().getColor(
                        R.color.white));
                tv_new_message.setBackgroundColor(getResources().getColor(
                        R.color.yellow));
                Log.d("msgdata", page + "");
                status = "1";
                getMessageList(status, page);
                break;
            case R.id.tv_history_message:
                //调用历史消息API，将消息详情列表在ListView中展示。
                tv_new_message.setTextColor(getResources()
                        .getColor(R.color.black));
                tv_new_message.setBackgroundColor(getResources().getColor(
                        R.color.white));
                tv_history_message.setTextColor(getResources().getColor(
                        R.color.white));
                tv_history_message.setBackgroundColor(getResources().getColor(
                        R.color.yellow));
                status = "2";
                getMessageList(status, page);
                break;
        }
    }

    /**
     * The status parameter shadows the field. p is the page number sent, while the page field is
     * advanced only on a 10008 reply.
     */
    private void getMessageList(String status, final int p) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("page", p + "");
        params.addBodyParameter("pagesize", "5");
        params.addBodyParameter("status", status);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.USERMESSAGE, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // Called first so the list's loading indicator and the dialog are
                            // cleared even if the parsing below throws.
                            mListView.onLoadComplete();
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                // pages is read as an Integer and unboxed. If the key is absent,
                                // the resulting exception is caught below and no rows are added.
                                pagecount = obj.getJSONObject("data").getJSONObject("msg").getInteger("pages");

                                JSONArray array = obj.getJSONObject("data").getJSONObject("msg").getJSONArray("data");
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    hashMap.put("id", object.getString("id"));
                                    hashMap.put("message_type", object.getString("message_type"));
                                    hashMap.put("send_time", object.getString("send_time"));
                                    hashMap.put("status", object.getString("status"));
                                    hashMap.put("title", object.getString("title"));
                                    hashMap.put("user_id", object.getString("user_id"));
                                    hashMap.put("view_time", object.getString("view_time"));
                                    hashMap.put("img_title", object.getString("img_title"));
                                    // Rows are appended to whichever list hashMaps refers to when
                                    // the reply arrives.
                                    hashMaps.add(hashMap);
                                }
                                // Passing the list again lets the adapter pick up a list that a
                                // reset created after the adapter was built.
                                listAdapter.setHashMaps(hashMaps);
                                listAdapter.notifyDataSetChanged();
                                // Advanced only after a successful page, so a failed or rejected
                                // request is retried with the same page on the next load-more.
                                page++;
                                Log.d("msgdata", page + "page");
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                                // Rebinds the adapter to the current list, which is empty after a
                                // reset, so the screen clears instead of keeping the previous
                                // tab's rows.
                                listAdapter.setHashMaps(hashMaps);
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        // Unlike onSuccess, this path leaves page and hashMaps untouched.
                        mListView.onLoadComplete();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }


}
