/*
 * Shows in-progress orders in one list with two tabs, the send tab (request type 3) and the unget
 * tab (request type 2), which share a single adapter. Each tab keeps its own accumulated JSON
 * array, next-page counter and total page count. listMyOrdersIng posts the visible tab's page and
 * type to the orders endpoint, and its callback appends the returned rows to that tab's array.
 * Tapping a tab calls initViewInfo, which either reuses the cached array or starts the first
 * request. The list's load-more gesture requests the next page until the counter passes the total.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.MyOrderIngAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class MyOrdersIngActivity extends TnBaseActivity implements
		View.OnClickListener {

	private TextView mTvSend;
	private TextView mTvUnGet;
	private CustomListView mListView;

	private MyOrderIngAdapter adapter;

	/**
	 * Selects the tab whose data is shown and requested: true is the send tab, false the unget
	 * tab. It starts false, so the unget tab is the one loaded when the screen opens.
	 */
	private boolean sendIng = false;

	/**
	 * Next page to request for the send tab, starting at 1. A response to a request made while it
	 * is 1 replaces the tab's array instead of appending to it.
	 */
	private int pageSend = 1;
	/**
	 * Null until the send tab's first successful response. This lets initViewInfo tell a tab that
	 * was never loaded from one that loaded but came back empty.
	 */
	private JSONArray sendArray;
	private int totalPageSend;
	private int pageUnGet = 1;
	private JSONArray ungetArray;
	private int totalPageUnGet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_orders_ing);
		this.setTitle("进行订单");

		findView();

		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();

		// The adapter starts empty and is rebound to whichever tab's array is current. The first
		// request, already sent from findView, does not touch the adapter until its response is
		// handled.
		adapter = new MyOrderIngAdapter(this, false, new JSONArray());
		mListView.setAdapter(adapter);
	}

	private void findView() {
		mTvSend = (TextView) findViewById(R.id.tv_send_ing);
		mTvUnGet = (TextView) findViewById(R.id.tv_un_get);
		mListView = (CustomListView) findViewById(R.id.lv_list_view);

		mTvSend.setOnClickListener(this);
		mTvUnGet.setOnClickListener(this);

		initViewInfo(sendIng);

		mListView.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (sendIng) {
					// The total is 0 until a response arrives, so a load gesture before then only
					// reports no more data. With 3 pages, the counter reaches 4 after page 3
					// loads, and 3 < 4 stops further requests.
					if (totalPageSend < pageSend) {
						Toast.makeText(getApplicationContext(), "已经没有更多数据了",
								Toast.LENGTH_SHORT).show();
						mListView.onLoadComplete();
					} else {
						listMyOrdersIng();
					}
				} else {
					if (totalPageUnGet < pageUnGet) {
						Toast.makeText(getApplicationContext(), "已经没有更多数据了",
								Toast.LENGTH_SHORT).show();
						mListView.onLoadComplete();
					} else {
						listMyOrdersIng();
					}
				}
			}

		});
	}

	private void initViewInfo(boolean sendIng) {
		// Recolours the tab labels, then shows the tab's cached rows. The first time a tab is
		// opened it requests page 1 instead, since its counter is still 1 then. After a failed
		// first request the array stays null, so visiting the tab again retries.
		if (sendIng) {
			mTvUnGet.setTextColor(getResources().getColor(R.color.lighter_gray));
			mTvSend.setTextColor(getResources().getColor(R.color.yellow));
			if (sendArray == null) {
				listMyOrdersIng();
			} else {
				adapter.setData(sendIng, sendArray);
				adapter.notifyDataSetChanged();
			}
		} else {
			mTvSend.setTextColor(getResources().getColor(R.color.lighter_gray));
			mTvUnGet.setTextColor(getResources().getColor(R.color.yellow));
			if (ungetArray == null) {
				listMyOrdersIng();
			} else {
				adapter.setData(sendIng, ungetArray);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_ing:
			if (!sendIng) {
				sendIng = true;
				initViewInfo(sendIng);
			}
			break;
		case R.id.tv_un_get:
			if (sendIng) {
				sendIng = false;
				initViewInfo(sendIng);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 99 with result 99 refreshes the visible tab. Resetting its counter to 1
		// makes the next response clear the cached array before adding rows, instead of appending
		// a duplicate first page.
		if (requestCode == 99 && resultCode == 99) {
			if (sendIng) {
				pageSend = 1;
			} else {
				pageUnGet = 1;
			}
			listMyOrdersIng();
		}
	}

	private void listMyOrdersIng() {
		String page;
		String type;
		if (sendIng) {
			page = pageSend + "";
			type = "3";
		} else {
			page = pageUnGet + "";
			type = "2";
		}
		// Captured so the response is filed under the tab that made the request, even if the user
		// switches tabs before it returns. The adapter is rebound only when that tab is still the
		// visible one.
		final boolean requestSend = sendIng;
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("page", page);
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDERS,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Done before parsing, so the load-more footer and the progress dialog
							// are cleared even when the body is malformed and the exception below
							// is swallowed.
							mListView.onLoadComplete();
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Status code 10008 marks success for this endpoint. 10001 means the
							// session is no longer valid and restarts at the login screen; any
							// other code shows the server's message.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONArray array = obj.getJSONArray("data");
								if (requestSend) {
									if (sendArray == null) {
										sendArray = new JSONArray();
									}
									if (pageSend == 1) {
										sendArray.clear();
									}
									for (int i = 0; i < array.size(); i++) {
										sendArray.add(array.get(i));
									}
									if (sendIng) {
										adapter.setData(sendIng, sendArray);
									}
									totalPageSend = obj.getIntValue("numberofpage");
									// Advance while pages remain, so the counter passes the total
									// by one only after the last page.
									if (totalPageSend >= pageSend) {
										pageSend++;
									}
								} else {
									if (ungetArray == null) {
										ungetArray = new JSONArray();
									}
									if (pageUnGet == 1) {
										ungetArray.clear();
									}
									for (int i = 0; i < array.size(); i++) {
										ungetArray.add(array.get(i));
									}
									if (!sendIng) {
										adapter.setData(sendIng, ungetArray);
									}
									totalPageUnGet = obj.getIntValue("numberofpage");
									if (totalPageUnGet >= pageUnGet) {
										pageUnGet++;
									}
								}
								adapter.notifyDataSetChanged();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// On an error code the visible list is emptied only if it belongs
								// to the tab that made the request. The cached array is left as it
								// was, so initViewInfo can show it again later.
								if (sendIng == requestSend) {
									adapter.setData(sendIng, new JSONArray());
								}
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String message) {
						// A network failure leaves counters and arrays unchanged, so the next load
						// gesture requests the same page again.
						stopDialog();
						mListView.onLoadComplete();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
