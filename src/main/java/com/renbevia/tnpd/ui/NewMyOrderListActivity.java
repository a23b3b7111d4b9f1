/*
 * Shows a paged list of orders of the kind named by the "type" extra. That value is sent as the
 * type parameter to PathConfig.ORDERS, together with the stored uid and ucode. page is the next
 * page to request and current is the page total from the last accepted reply; onResume returns
 * both to 1 and makes the first request. Accepted rows accumulate in array, which is emptied when
 * page 1 loads, and the whole array is handed to OrderListAdapter after each reply. The list's
 * load-more callback asks for the next page only while page does not exceed current.
 */
package com.renbevia.tnpd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrderListAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class NewMyOrderListActivity extends TnBaseActivity {
    private Activity context = this;
    private CustomListView orderListView;
    private OrderListAdapter listAdapter;
    /**
     * current starts at 1, so a load-more before any reply asks for page 1 rather than reporting
     * no more data.
     */
    private int current = 1, page = 1;
    /**
     * Created on the first accepted reply and reused afterwards; the adapter receives this same
     * instance.
     */
    private JSONArray array;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmy_orderlist);
        setTitle("订单列表");
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        initView();
    }

    private void initView() {
        // Read once here; onResume reuses it for every reload.
        type = getIntent().getStringExtra("type");
        orderListView = (CustomListView) this.findViewById(R.id.lv_order);
        // Starts empty until the first accepted reply fills array.
        listAdapter = new OrderListAdapter(this, type, new JSONArray());
        orderListView.setAdapter(listAdapter);
        orderListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (page <= current) {
                    listMyOrders(type);
                } else {
                    Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();

                    orderListView.onLoadComplete();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        current = 1;
        // Both counters reset, so the reply to this request is treated as page 1 and clears the
        // accumulated rows.
        page = 1;
        listMyOrders(type);
    }

    private void listMyOrders(final String type) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        // Captured at send time so the callback can compare it with page when the reply arrives.
        final int requestPage = page;
        params.addBodyParameter("page", requestPage + "");
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDERS, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Runs before the page check, so a dropped reply still clears the
                            // loading state and the dialog.
                            orderListView.onLoadComplete();
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                // A response for a page other than the one now expected is dropped.
                                if (requestPage != page) {
                                    return;
                                }
                                JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
                                // getIntValue yields 0 for a missing key. That leaves page above
                                // current, so load-more then only shows the no-more-data toast.
                                current = msg.getIntValue("pages");
                                JSONArray jsonArray = msg.getJSONArray("data");
                                if (array == null) {
                                    array = new JSONArray();
                                }
                                // On a reload from onResume, page is 1 here, so the previous rows
                                // are replaced rather than duplicated.
                                if (page == 1) {
                                    array.clear();
                                }
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    array.add(jsonArray.get(i));
                                }
                                // Example with 2 pages: replies to pages 1 and 2 move page to 2
                                // and then 3. The next load-more sees 3 > 2 and stops.
                                if (page <= current) {
                                    page++;
                                }
                                listAdapter.setArray(array);
                                listAdapter.notifyDataSetChanged();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(i);
                            } else {
                                // Only the adapter is emptied. array keeps its rows and page is
                                // unchanged, so a later successful reply for a page above 1
                                // appends to them.
                                listAdapter.setArray(new JSONArray());
                                listAdapter.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        orderListView.onLoadComplete();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
