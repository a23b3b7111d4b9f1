/*
 * Lists drivers on the ride-sharing screen in pages of 10. The list reloads from page 1 on every
 * onResume and on each sort change, and grows page by page when the list's load listener fires.
 * The fields page (next page to request) and current (page count from the last reply) decide
 * whether another request is made. The rows gathered so far live in array and are handed to the
 * adapter. Tapping a row opens DriverInfoActivity for that driver's id, and the sort label opens a
 * popup to choose between nearest distance and earliest time.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.KuaiDiAdapter;
import com.renbevia.tnpd.adapter.ShunSijiAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

/**
 * 司机列表
 */
public class DriveListActivity extends TnBaseActivity {

	private CustomListView lv_driver;
	private Context context = this;
	/**
	 * The id passed in by the launching screen; it is only forwarded to ShunFeiCheActivity in
	 * onFaBu.
	 */
	private String id;
	private ShunSijiAdapter shunSijiAdapter;
	private PopupWindow popupWindow;
	private TextView tv_paixu;
	/**
	 * Sort key sent to the server: "1" or "2", the popup position plus one.
	 */
	private String sort = "1";
	/**
	 * Page count reported by the last successful reply; it starts at 1 so the first load is
	 * allowed.
	 */
	private int current = 1;
	/**
	 * Next page to request; it only moves forward after a successful reply.
	 */
	private int page = 1;
	private JSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_list);
		initBackBtn();
		setTitle("顺路司机");
		findView();
		setListener();
		init();
	}

	private void findView() {
		lv_driver = (CustomListView) findViewById(R.id.lv_driver);
		tv_paixu = (TextView) findViewById(R.id.tv_paixu);
	}

	private void setListener() {
		tv_paixu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a fresh popup only when none is showing, so repeated taps do not stack
				// popups.
				if (popupWindow == null) {
					paiXunPopupWindow(view);
				} else if (!popupWindow.isShowing()) {
					paiXunPopupWindow(view);
				}
			}
		});

		lv_driver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent = new Intent(context, DriverInfoActivity.class);
				// List positions run one ahead of the adapter's array, so the row at position 1
				// reads element 0.
				intent.putExtra("id",shunSijiAdapter.getArray().getJSONObject(position-1).getString("id"));
				startActivity(intent);
			}
		});
	}

	private void init() {
		id = getIntent().getStringExtra("id");
		shunSijiAdapter = new ShunSijiAdapter(context, new JSONArray());
		lv_driver.setAdapter(shunSijiAdapter);

		lv_driver.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: with 3 pages, successive loads raise page to 2, 3 and 4; the next
				// scroll sees 4 > 3 and only reports that there is no more data.
				if (page <= current) {
					getDriverList();
				} else {
					Toast.makeText(context, "已经没有更多数据了", Toast.LENGTH_SHORT).show();
					lv_driver.onLoadComplete();
				}
			}
		});
	}

	/**
	 * 显示排序方式的弹出列表
	 */
	private void paiXunPopupWindow(View view) {
		View popupView = View.inflate(context, R.layout.view_kuaidi, null);
		int width = view.getWidth();
		// The popup is square, as wide and as tall as the sort label it drops below.
		popupWindow = new PopupWindow(popupView, width, width);
		ListView lv_paixu = (ListView) popupView.findViewById(R.id.lv_kuaidi);
		String[] paixu = { "距离最近", "时间最早" };
		KuaiDiAdapter adapter = new KuaiDiAdapter(paixu, context);
		lv_paixu.setAdapter(adapter);
		lv_paixu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (popupWindow.isShowing()) {
					TextView text = (TextView) view.findViewById(R.id.item_text);
					tv_paixu.setText(text.getText().toString());
					// Position 0 gives sort "1" and position 1 gives "2"; paging resets so the
					// list reloads from the first page in the new order.
					sort = position + 1 + "";
					current = 1;
					page = 1;
					getDriverList();
					popupWindow.dismiss();
				}
			}
		});
		// Focusable with a background set, so a touch outside or Back dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAsDropDown(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting here means that returning from a detail or publish screen refreshes the list
		// from the first page.
		current = 1;
		page = 1;
		getDriverList();
	}

	public void onFaBu(View view) {
		Intent intent = new Intent(context, ShunFeiCheActivity.class);
		intent.putExtra("id",id);
		startActivity(intent);
	}

	/**
	 * 获取司机列表
	 */
	public void getDriverList() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("status", "1");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("pagesize", "10");
		params.addBodyParameter("sort", sort);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_GET_DRIVER_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
								// pages is the total page count; it bounds both the increment
								// below and the load listener.
								current = msg.getIntValue("pages");
								JSONArray jsonArray = msg.getJSONArray("data");

								if (array == null) {
									array = new JSONArray();
								}
								// Page 1 replaces the rows gathered so far; later pages append to
								// them.
								if (page == 1) {
									array.clear();
								}
								for (int i = 0; i < jsonArray.size(); i++) {
									array.add(jsonArray.get(i));
								}
								// Raised once per successful reply while within the count, so page
								// names the next page to fetch.
								if (page <= current) {
									page++;
								}
								shunSijiAdapter.setArray(array);
								shunSijiAdapter.notifyDataSetChanged();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								// Any other status empties what the adapter shows and toasts the
								// server message.
								shunSijiAdapter.setArray(new JSONArray());
								shunSijiAdapter.notifyDataSetChanged();
								Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A parse error ends the list's loading state and shows the network
							// message.
							lv_driver.onLoadComplete();
							Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						lv_driver.onLoadComplete();
						Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
