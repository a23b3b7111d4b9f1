/*
 * Shows a status-filtered order list in a CustomListView and fetches rows by POST from
 * PathConfig.LINE_GOODSER_LIST, ten per page. onResume resets paging and loads page 1. The list's
 * load-more callback asks for the next page for as long as page has not gone past the server's
 * page count. Each successful reply sets current from "pages", appends its rows to the shared
 * array (clearing it first on page 1), moves page forward and gives the whole array to the
 * adapter. A status code of 10001 exits the app and opens LoginActivity instead.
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
import com.renbevia.tnpd.adapter.OrderLingDanListFragmentAdapter;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.OrdersLingDanActivity;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class OrderLingDanListFragment extends Fragment {
	private String type;
	private CustomListView orderListView;
	private OrderLingDanListFragmentAdapter listAdapter;
	private View rootView;
	private OrdersLingDanActivity activity;
	/**
	 * Total page count from the last successful reply. It starts at 1 so the load-more check
	 * passes before any reply arrives.
	 */
	private int current = 1;
	/**
	 * Number of the next page to request. After the last page loads it sits one past current, and
	 * that makes the load-more check fail.
	 */
	private int page = 1;
	/**
	 * Rows from every page loaded so far. It is created on the first successful reply and handed
	 * whole to the adapter each time.
	 */
	private JSONArray array;

	/**
	 * Puts the status filter in the arguments bundle, where onCreate reads it back. A fragment
	 * built without this has null arguments, and onCreate throws.
	 */
	public static OrderLingDanListFragment newInstance(String type) {
		OrderLingDanListFragment f = new OrderLingDanListFragment();

		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
		// This cast throws unless the host is an OrdersLingDanActivity. The activity is passed on
		// to the adapter in onCreateView.
		activity = (OrdersLingDanActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting both counters makes every return to the screen reload from page 1. Because
		// page 1 clears array, rows are not shown twice.
		current = 1;
		page = 1;
		getZhuanGoodserList(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_newmy_orderlist,
				container, false);
		orderListView = (CustomListView) rootView.findViewById(R.id.lv_order);
		listAdapter = new OrderLingDanListFragmentAdapter(activity, type, new JSONArray());
		orderListView.setAdapter(listAdapter);
		orderListView.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// With pages 3, replies for pages 1, 2 and 3 move page to 2, 3 and 4. Then 4 <= 3
				// fails and the no-more-data toast shows. With pages 0, page stays at 1 and every
				// load-more shows the toast.
				if (page <= current) {
					getZhuanGoodserList(type);
				} else {
					Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT)
							.show();
					orderListView.onLoadComplete();
				}
			}
		});

		return rootView;
	}
	
	private void getZhuanGoodserList(String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("status", type);
		params.addBodyParameter("driver_id", "");
		params.addBodyParameter("goodser_id", "");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("pagesize", "10");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GOODSER_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Fastjson's getJSONObject returns null for an absent key. A reply
							// missing "status", "data" or "msg" therefore throws, the catch
							// swallows it, and the list stays as it was.
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								// 成功获取信息
								JSONArray jsonArray = obj.getJSONObject("data").getJSONObject("msg").getJSONArray("data");
								
								JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
								current = msg.getIntValue("pages");
								
								JSONArray data = msg.getJSONArray("data");
								if (array == null) array = new JSONArray();
								
								// Page 1 only comes from a fresh load, so the earlier rows are
								// dropped before the new ones are appended.
								if (page == 1) array.clear();
								for (int i = 0; i < data.size(); i++) {
									array.add(data.get(i));
								}
								
								if (page <= current) page += 1;
								
								listAdapter.setArray(array);
								listAdapter.notifyDataSetChanged();

							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								// 需要重新登录
								Toast.makeText(getActivity(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								// The intent needs FLAG_ACTIVITY_NEW_TASK because it is started
								// from the application context, not from an activity.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								// Any other status code empties the visible list. The array field
								// keeps its rows until the next page-1 load clears it.
								listAdapter.setArray(new JSONArray());
								listAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						orderListView.onLoadComplete();
						// The failure can arrive after the fragment is detached, when
						// getActivity() is null; the toast is skipped then.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取数据失败，请检查您的网络",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
