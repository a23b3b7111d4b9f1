/*
 * Lists invoice records of one type in a paging list inside FaPiaoLiShiActivity. The type comes
 * from newInstance's arguments. Every onResume resets paging and loads page 1, and the list's
 * load-more callback fetches further pages while page has not passed the server's page count. Rows
 * build up in array, which is cleared when page 1 returns and handed to the adapter after each
 * 10008 reply.
 */
package com.renbevia.tnpd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrderKaiPiaoListFragmentAdapter;
import com.renbevia.tnpd.ui.FaPiaoLiShiActivity;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class OrderKaiPiaoListFragment extends Fragment {

    /**
     * The cast in onCreate requires the hosting activity to be FaPiaoLiShiActivity.
     */
    private FaPiaoLiShiActivity activity;
    private View rootView;
    private CustomListView orderListView;
    /**
     * Holds the accumulated rows; it stays null until the first successful reply.
     */
    private JSONArray array;
    private OrderKaiPiaoListFragmentAdapter listAdapter;
    /**
     * current holds the server's total page count, and page holds the next page to request. With
     * pages = 3, page goes 1→2→3→4 across three replies. At 4 it exceeds 3, so onLoad reports that
     * there is no more data.
     */
    private int current = 1;
    private int page = 1;
    private String type;

    /**
     * The type is stored in the arguments Bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static OrderKaiPiaoListFragment newInstance(String type) {
        OrderKaiPiaoListFragment f = new OrderKaiPiaoListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
        activity = (FaPiaoLiShiActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting both counters makes a resume fetch page 1 again, and that reply clears the old
        // rows.
        current = 1;
        page = 1;
        listMyOrders(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_newmy_orderlist, container, false);
        orderListView = (CustomListView) rootView.findViewById(R.id.lv_order);

        // The adapter starts empty; the request sent in onResume fills it later.
        listAdapter = new OrderKaiPiaoListFragmentAdapter(activity, type, new JSONArray());
        orderListView.setAdapter(listAdapter);
        orderListView.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The same test as in onSuccess: a request is sent only while page ≤ current.
                if (page <= current) {
                    listMyOrders(type);
                } else {
                    Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    orderListView.onLoadComplete();
                }
            }
        });


        return rootView;
    }


    private void listMyOrders(String type) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.INVOICELIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The load indicator is stopped first, so it stops even if parsing below
                    // throws.
                    orderListView.onLoadComplete();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
                        current = msg.getIntValue("pages");
                        JSONArray jsonArray = msg.getJSONArray("data");
                        if (array == null) {
                            array = new JSONArray();
                        }
                        // Clearing on page 1 makes a resume replace the list instead of appending
                        // a duplicate copy.
                        if (page == 1) {
                            array.clear();
                        }
                        for (int index = 0; index < jsonArray.size(); index++) {
                            array.add(jsonArray.get(index));
                        }
                        // If pages is 0, page stays 1. The next onLoad then finds 1 > 0 and shows
                        // the no-more-data toast.
                        if (page <= current) {
                            page++;
                        }
                        listAdapter.setArray(array);
                        listAdapter.notifyDataSetChanged();
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(activity, "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance()
                                .getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext()
                                .startActivity(i);
                    } else {
                        // Other codes clear what the adapter shows, but the array field keeps its
                        // rows and page is not reset.
                        listAdapter.setArray(new JSONArray());
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String message) {
                // page is left unchanged on failure, so the next load requests the same page
                // again.
                orderListView.onLoadComplete();
                Toast.makeText(activity, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
