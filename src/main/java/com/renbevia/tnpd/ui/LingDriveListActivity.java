/*
 * Shows a paged driver list that the user can re-sort, and lets them open a driver or post a new
 * order. Two counters drive paging: page is the next page to request, and current is the total
 * page count from the last response. onResume and a sort change reset both to 1 and reload. Each
 * successful load appends its rows and advances page, and the list's load listener asks for more
 * only while page <= current. The intent's "id" is not sent with the list request; it is only
 * forwarded to LingDanZhuanXianActivity by onFaBu.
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
import com.renbevia.tnpd.adapter.LingSijiAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class LingDriveListActivity extends TnBaseActivity {

	private Context context = LingDriveListActivity.this;
	private TextView tv_paixu;
	private CustomListView lv_driver;
	private PopupWindow popupWindow;
	private LingSijiAdapter lingSijiAdapter;
	private String id;
	/**
	 * All rows loaded so far across pages. It is created on first use and cleared when page 1
	 * arrives.
	 */
	private JSONArray array;
	/**
	 * Starts at 1 so the first load passes the page <= current check.
	 */
	private int current = 1;
	private int page = 1;
	/**
	 * Sort key sent as "order"; it is position + 1 of the chosen popup entry.
	 */
	private String order = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ling_driver_list);
		initBackBtn();
		setTitle("全部专线");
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
				if (popupWindow == null) {
					paiXunPopupWindow(view);
				} else if (!popupWindow.isShowing()) {
					paiXunPopupWindow(view);
				}
			}
		});
		lv_driver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Intent intent = new Intent(context,
						DriverLingInfoActivity.class);
				// Subtracts one from the clicked position before indexing the array; for example,
				// clicked position 3 reads element 2.
				intent.putExtra("id", lingSijiAdapter.getArray()
						.getJSONObject(i - 1).getString("id"));
				startActivity(intent);
			}
		});

	}

	private void init() {
		id = getIntent().getStringExtra("id");
		lingSijiAdapter = new LingSijiAdapter(context, new JSONArray(), "0");
		lv_driver.setAdapter(lingSijiAdapter);
		lv_driver.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Example: after pages 1 and 2 of 2 have loaded, page is 3 and current is 2, so no
				// request is sent and the footer is completed with a no-more-data toast.
				if (page <= current) {
					getDriverList();
				} else {
					Toast.makeText(context, "已经没有更多数据了", Toast.LENGTH_SHORT)
							.show();
					lv_driver.onLoadComplete();
				}
			}
		});
	}

	private void paiXunPopupWindow(View view) {
		View pview = View.inflate(context, R.layout.view_kuaidi, null);
		int w = view.getWidth();
		popupWindow = new PopupWindow(pview, w, w);
		ListView lvPaixu = (ListView) pview.findViewById(R.id.lv_kuaidi);
		String[] paixu = { "时效最快", "仅看冷藏", "起价最低", "泡货起价", "重货起价" };
		KuaiDiAdapter kuaiDiAdapter = new KuaiDiAdapter(paixu, context);
		lvPaixu.setAdapter(kuaiDiAdapter);
		lvPaixu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindow.isShowing()) {
					TextView text = (TextView) view
							.findViewById(R.id.item_text);
					tv_paixu.setText(text.getText().toString());
					order = (position + 1) + "";
					// Resetting to page 1 makes the reload replace the list instead of appending
					// to it under the old sort.
					current = 1;
					page = 1;
					getDriverList();
					popupWindow.dismiss();
				}
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAsDropDown(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate as well, so this is also the first load. Each return to the screen
		// reloads from the first page.
		current = 1;
		page = 1;
		getDriverList();
	}

	public void onFaBu(View view) {
		Intent intent = new Intent(context, LingDanZhuanXianActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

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
		params.addBodyParameter("order", order);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GET_DRIVER_LIST,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONObject msg = obj.getJSONObject("data")
										.getJSONObject("msg");
								// If the server reports 0 pages, page stays 1 (it is not
								// advanced), so the next onLoad finds 1 > 0 and stops.
								current = msg.getIntValue("pages");
								JSONArray jsonArray = msg.getJSONArray("data");
								if (array == null) {
									array = new JSONArray();
								}
								// A page-1 response replaces the earlier content, which keeps
								// results from an older sort or visit from mixing in.
								if (page == 1) {
									array.clear();
								}
								for (int i = 0; i < jsonArray.size(); i++) {
									array.add(jsonArray.get(i));
								}
								// Page advances only while it is within the reported count; after
								// the last page it sits at current + 1, which onLoad treats as the
								// end.
								if (page <= current) {
									page++;
								}
								lingSijiAdapter.setArray(array);
								lingSijiAdapter.notifyDataSetChanged();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(context, "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// Empties the visible list on a server error, while the array
								// field keeps its rows until the next page-1 load clears them.
								lingSijiAdapter.setArray(new JSONArray());
								lingSijiAdapter.notifyDataSetChanged();
								Toast.makeText(
										context,
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// Parsing failures end the footer's loading state here. The progress
							// dialog was already stopped at the top of the try block.
							lv_driver.onLoadComplete();
							Toast.makeText(context, "获取数据失败,请检查你的网络",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						lv_driver.onLoadComplete();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
