/*
 * Shows the signed-in user's bank cards as a swipeable list, and lets them delete a card, set a
 * card as the default withdrawal account, or open CardAddActivity to add one. Each of the three
 * server calls posts uid, token and fixed client_type/device_type fields, parses the reply with
 * fastjson and branches on the status code. The banklist field is shared state: cardShow replaces
 * it and hands it to the adapter, and both click handlers index into it by list position. The list
 * is fetched in onResume, and again after each successful delete or default change.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.CardsAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.view.SwipeMenu;
import com.renbevia.tnpd.view.SwipeMenuCreator;
import com.renbevia.tnpd.view.SwipeMenuItem;
import com.renbevia.tnpd.view.SwipeMenuListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewCardShowActivity extends TnBaseActivity {

	private SwipeMenuListView cardListview;
	private CardsAdapter adapter;
	/**
	 * Same array object that is passed to the adapter, so a list position is also an index here;
	 * it is replaced only when a listing reply is parsed.
	 */
	private JSONArray banklist;
	private View add_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcard_show);
		setTitle("选择提现账户");
		initBackBtn();
		initView();

	}

	private void initView() {
		add_card = findViewById(R.id.add_card);
		cardListview = (SwipeMenuListView) findViewById(R.id.card_listview);
		// Builds exactly one delete item per row, so the menu click handler can ignore the index
		// argument.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem delItem = new SwipeMenuItem(
						getApplicationContext());
				delItem.setBackground(R.drawable.corners_pdbtn_bg);
				// Width is given in dp and converted, e.g. 90 dp at density 2.0 becomes 180 px.
				delItem.setWidth(dp2px(90));
				delItem.setIcon(R.drawable.newdelete);
				menu.addMenuItem(delItem);
			}
		};

		cardListview.setMenuCreator(creator);
		cardListview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Sends the row's "id" field; this relies on the adapter listing banklist
						// in the same order.
						delcard(banklist.getJSONObject(position).getString(
								"id"));
					}

				});
		adapter = new CardsAdapter(this);
		cardListview.setAdapter(adapter);

		add_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewCardShowActivity.this,
						CardAddActivity.class);
				startActivity(intent);
			}
		});

		cardListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row sends the card's "num" field, not its "id", to make it the
				// default.
				defaultcard(banklist.getJSONObject(position).getString("num"));
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here covers both the first display and the return from CardAddActivity, with no
		// result callback needed.
		cardShow();
	}

	/**
	 * Posts the chosen card number to CARDNUM; on the success code it refetches the list so the
	 * adapter reflects the new default.
	 */
	private void defaultcard(String card) {
		// Every showDialog here is matched by stopDialog as the first step of both callbacks, so
		// the dialog closes on success, error code or network failure.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("num", card);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CARDNUM, params,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> t) {
						stopDialog();
						JSONObject obj;
						try {
							obj = JSON.parseObject(t.result);
							// 10008: success, 10001: login expired
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(),
										"设置默认提现账户成功", Toast.LENGTH_SHORT)
										.show();
								cardShow();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {

								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								// The app is closed first, then LoginActivity is started from the
								// application context, which needs FLAG_ACTIVITY_NEW_TASK because
								// that context is not an activity.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// A body that is not JSON, or that has no "status" object, ends here
							// and is only printed; the user sees no message.
							e.printStackTrace();
						}

					}

					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	/**
	 * Posts the card's id to DELBANK; on success it shows a toast and reloads the list so the
	 * deleted row disappears.
	 */
	private void delcard(String id) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.DELBANK, params,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> t) {
						stopDialog();
						JSONObject obj;
						try {
							obj = JSON.parseObject(t.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(), "删除成功",
										Toast.LENGTH_SHORT).show();
								cardShow();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {

								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	/**
	 * Fetches the card list from LISTBANK and rebuilds the adapter's data from data.msg.
	 */
	private void cardShow() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LISTBANK, params,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> t) {
						stopDialog();
						JSONObject obj;
						try {
							obj = JSON.parseObject(t.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								banklist = obj.getJSONObject("data")
										.getJSONArray("msg");
								// With at least one card, the first row is marked selected after
								// each reload, whatever was selected before.
								if (banklist.size() > 0) {
									adapter.setData(banklist);
									adapter.setSelectedPosition(0);
								} else {
									// An empty reply is swapped for a new empty array, so the
									// adapter and the click handlers share that array too.
									banklist = new JSONArray();
									adapter.setData(banklist);
								}
								adapter.notifyDataSetChanged();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// Any other status code clears the list silently, unlike the other
								// two requests, which show the server's msg.
								banklist = new JSONArray();
								adapter.setData(banklist);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	/**
	 * Converts a dp value to pixels for the current screen density; the result is truncated to an
	 * int.
	 */
	private int dp2px(int px) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				px, getResources().getDisplayMetrics());
	}

}
