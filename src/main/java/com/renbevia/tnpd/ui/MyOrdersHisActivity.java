/*
 * Shows order history in two tabs, deal and undeal, each with its own cached array, next-page
 * counter and total page count. isUnDeal picks the visible tab. initViewInfo recolours the tab
 * titles and either shows the cached array or fetches page one. The list's load-more callback asks
 * for further pages, and listMyOrdersIng posts the request and merges the reply into the array of
 * the tab that was active when it was sent. Tapping an item opens the order detail by its "num". A
 * result of 99 for request code 99 reloads the current tab from page one.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.MyOrderHisAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class MyOrdersHisActivity extends TnBaseActivity implements View.OnClickListener {

    private MyOrderHisAdapter adapter;
    /**
     * Both arrays stay null until that tab's first successful reply; initViewInfo treats null as
     * "not fetched yet".
     */
    private JSONArray dealArray;
    private JSONArray unDealArray;
    private boolean isUnDeal = false;
    /**
     * Next page to request for each tab, starting at 1; setting one back to 1 makes the next reply
     * replace that array instead of appending.
     */
    private int pageDeal = 1;
    private int pageUnDeal = 1;
    /**
     * Page totals from the reply's "numberofpage"; they stay 0 until a reply arrives.
     */
    private int totalPageUnDeal;
    private int totalPageDeal;

    private CustomListView mListView;
    private TextView mTvDeal;
    private TextView mTvUnDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders_his);
        setTitle("历史订单");
        findView();
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();

        // findView has already started the first deal request through initViewInfo; the request is
        // asynchronous, so the adapter only needs to exist before its reply calls adapter.setData.
        adapter = new MyOrderHisAdapter(MyOrdersHisActivity.this, false, new JSONArray());
        mListView.setAdapter(adapter);

    }

    private void findView() {
        mTvUnDeal = (TextView) findViewById(R.id.tv_un_deal);
        mTvDeal = (TextView) findViewById(R.id.tv_deal);
        mListView = (CustomListView) findViewById(R.id.lv_list_view);
        mTvUnDeal.setOnClickListener(this);
        mTvDeal.setOnClickListener(this);
        // The deal tab is shown first, and since dealArray is still null this starts the page-one
        // request.
        initViewInfo(false);
        mListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (isUnDeal) {
                    // Another page is requested only while the server's total is at least the
                    // current counter. Otherwise the footer is released with a message.
                    if (totalPageUnDeal < pageUnDeal) {
                        Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                        mListView.onLoadComplete();
                    } else {
                        listMyOrdersIng();
                    }
                } else {
                    // Example: with numberofpage 3, replies for pages 1, 2 and 3 raise pageDeal to
                    // 4, and then 3 < 4 ends loading.
                    if (totalPageDeal < pageDeal) {
                        Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                        mListView.onLoadComplete();
                    } else {
                        listMyOrdersIng();
                    }
                }
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject data;
                // The array read is the one of the tab shown now, which is the array the adapter
                // was last given.
                if (isUnDeal) {
                    data = unDealArray.getJSONObject(position - 1);
                } else {
                    data = dealArray.getJSONObject(position - 1);
                }
                Intent i = new Intent(MyOrdersHisActivity.this, NewOrderDetailActivity.class);
                i.putExtra("num", data.getString("num"));
                startActivity(i);
            }
        });
    }

    /**
     * The parameter shadows the field; both callers pass the field's current value.
     */
    private void initViewInfo(boolean isUnDeal) {
        if (isUnDeal) {
            mTvDeal.setTextColor(getResources().getColor(R.color.lighter_gray));
            mTvUnDeal.setTextColor(getResources().getColor(R.color.yellow));
            if (unDealArray == null) {
                listMyOrdersIng();
            } else {
                // Switching to a tab that was already fetched only rebinds its cached array, with
                // no request.
                adapter.setData(isUnDeal, unDealArray);
                adapter.notifyDataSetChanged();
            }
        } else {
            mTvUnDeal.setTextColor(getResources().getColor(R.color.lighter_gray));
            mTvDeal.setTextColor(getResources().getColor(R.color.yellow));
            if (dealArray == null) {
                listMyOrdersIng();
            } else {
                adapter.setData(isUnDeal, dealArray);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_un_deal:
            // Tapping the tab already shown does nothing, so no request is repeated.
            if (!isUnDeal) {
                isUnDeal = true;
                initViewInfo(isUnDeal);
            }
            break;
        case R.id.tv_deal:
            if (isUnDeal) {
                isUnDeal = false;
                initViewInfo(isUnDeal);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the visible tab's counter is reset, so only that tab is refetched; the other keeps
        // its cache and counter.
        if (requestCode == 99 && resultCode == 99) {
            if (isUnDeal) {
                pageUnDeal = 1;
            } else {
                pageDeal = 1;
            }
            listMyOrdersIng();
        }
    }

    private void listMyOrdersIng() {
        String page;
        String type;

        // The tab decides both the page counter sent and the type code: "4" for undeal and "7" for
        // deal.
        if (isUnDeal) {
            page = pageUnDeal + "";
            type = "4";

        } else {
            page = pageDeal + "";
            type = "7";
        }
        // Captured so the reply is stored in the tab that asked, even if the user switches tabs
        // while it is in flight.
        final boolean requestUnDeal = isUnDeal;
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("page", page);
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDERS, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The load-more footer and the dialog are released before parsing, so a parse
                    // error still leaves the list usable.
                    mListView.onLoadComplete();
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // For this endpoint a reply with the list has status code 10008.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONArray array = obj.getJSONArray("data");
                        if (requestUnDeal) {
                            if (unDealArray == null) {
                                unDealArray = new JSONArray();
                            }
                            // On page 1 the array is cleared so it is replaced; later pages are
                            // appended.
                            if (pageUnDeal == 1) {
                                unDealArray.clear();
                            }
                            for (int i = 0; i < array.size(); i++) {
                                unDealArray.add(array.get(i));
                            }
                            // The adapter is pointed at this array only if its tab is still the
                            // visible one.
                            if (isUnDeal) {
                                adapter.setData(isUnDeal, unDealArray);
                            }
                            totalPageUnDeal = obj.getIntValue("numberofpage");
                            // The counter moves forward while the total is at least it, so it
                            // passes numberofpage by one only after the last page.
                            if (totalPageUnDeal >= pageUnDeal) {
                                pageUnDeal++;
                            }
                        } else {
                            if (dealArray == null) {
                                dealArray = new JSONArray();
                            }
                            if (pageDeal == 1) {
                                dealArray.clear();
                            }
                            for (int i = 0; i < array.size(); i++) {
                                dealArray.add(array.get(i));
                            }
                            if (!isUnDeal) {
                                adapter.setData(isUnDeal, dealArray);
                            }
                            totalPageDeal = obj.getIntValue("numberofpage");
                            // Example: numberofpage 2 turns pageDeal from 1 to 2 and then to 3,
                            // and onLoad then sees 2 < 3 and stops.
                            if (totalPageDeal >= pageDeal) {
                                pageDeal++;
                            }
                        }
                        // This refresh runs even when the reply filled the hidden tab's array.
                        adapter.notifyDataSetChanged();
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        // On other codes the visible list is emptied only if the reply belongs to
                        // the visible tab; the cached array itself is kept.
                        if (isUnDeal == requestUnDeal) {
                            adapter.setData(isUnDeal, new JSONArray());
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                stopDialog();
                // Counters are not moved on failure, so the next load-more asks for the same page
                // again.
                mListView.onLoadComplete();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
