/*
 * Shows a typed order list in a CustomListView and fetches it page by page by POST from
 * PathConfig.ORDERS. The type goes in the "type" parameter, and no page size is sent. onResume
 * resets paging and loads page 1, and the list's load-more callback fetches further pages until
 * page passes the server's "pages" count. Successful replies add their rows to one shared array
 * that the adapter redisplays in full. A status code of 10001 exits the app and opens
 * LoginActivity.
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
import com.renbevia.tnpd.adapter.OrderPuTongListFragmentAdapter;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.NewOrdersActivity;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class OrderListFragment extends Fragment {
	private String type;
	private CustomListView orderListView;
	private OrderPuTongListFragmentAdapter listAdapter;
	private View rootView;
	private NewOrdersActivity activity;
	/**
	 * Page count reported by the last successful reply. It starts at 1 so that the first load-more
	 * check passes.
	 */
	private int current = 1;
	/**
	 * Next page to ask for. It ends one past current once the final page has loaded, and that
	 * stops further requests.
	 */
	private int page = 1;
	/**
	 * All rows loaded since the last page-1 fetch. It is created on the first successful reply.
	 */
	private JSONArray array;

	/**
	 * Stores the order type as an argument that onCreate reads back. Without this, getArguments()
	 * is null and onCreate throws.
	 */
	public static OrderListFragment newInstance(String type) {
		OrderListFragment f = new OrderListFragment();

		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
		// The host must be a NewOrdersActivity or this cast throws. The activity is also used for
		// the toasts in the callbacks.
		activity = (NewOrdersActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		current = 1;
		// Each resume restarts paging from page 1. That page's reply clears array, so returning to
		// the screen does not duplicate rows.
		page = 1;
		listMyOrders(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_newmy_orderlist, container,
				false);
		orderListView = (CustomListView) rootView.findViewById(R.id.lv_order);
		listAdapter = new OrderPuTongListFragmentAdapter(activity, type,
				new JSONArray());
		orderListView.setAdapter(listAdapter);
		orderListView.setonLoadListener(new CustomListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				 // With pages 2, replies for pages 1 and 2 raise page to 2 and then 3. The next
				 // load-more sees 3 <= 2 fail and shows the no-more-data toast.
				 if (page <= current) {
					 listMyOrders(type);
				 } else {
					 Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT)
				 			.show();
					 orderListView.onLoadComplete();
				 }
			}
		});
		return rootView;
	}

	private void listMyOrders(String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance()
				.getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());

		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		params.addBodyParameter("page", page + "");
		params.addBodyParameter("type", type);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDERS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// This runs before the reply is parsed, so the list's loading state
							// ends even when parsing throws below.
							orderListView.onLoadComplete();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								// 成功获取信息
								JSONObject msg = obj.getJSONObject("data")
										.getJSONObject("msg");
								current = msg.getIntValue("pages");
								
								JSONArray data = msg.getJSONArray("data");
								if (array == null) {
									array = new JSONArray();
								}
								
								// A page-1 reply replaces the old rows rather than adding to them.
								if (page == 1) array.clear();
								for (int i = 0; i < data.size(); i++) {
									array.add(data.get(i));
								}
								
								// The increment happens only while page is within the count. When
								// pages is 0, page stays at 1 and load-more always shows the
								// toast.
								if (page <= current ) {
									page = page + 1;
								}

								listAdapter.setArray(array);
								listAdapter.notifyDataSetChanged();
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								// 需要重新登录
								Toast.makeText(activity, "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								// Starting an activity from the application context needs
								// FLAG_ACTIVITY_NEW_TASK.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// Other status codes show an empty list but leave the array field
								// as it was. The next page-1 reply clears it.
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
						// The toast uses the activity captured in onCreate, not the current
						// getActivity().
						Toast.makeText(activity, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
