/*
 * Shows a posted delivery request with a sortable list of drivers, and lets the user open the
 * request or a driver, or cancel the request. The request id comes from the launching intent; init
 * then fetches the request's details (start and end address) and the drivers sorted by order "1".
 * Every request sends uid and token from LocalParameter plus fixed client and device types. Status
 * code 10008 is handled as success, 10001 exits the app and opens LoginActivity, and any other
 * code toasts the server's "msg". The details land in data, which stays null until getGoodser
 * succeeds.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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

public class LingDanZhuanXianSuccessActivity extends TnBaseActivity {
	/**
	 * Holds the activity itself, so the anonymous callbacks can build toasts, intents and adapters
	 * from it.
	 */
	private Context context = LingDanZhuanXianSuccessActivity.this;
	private ImageView btnRight;
	private TextView tv_f_address, tv_d_address, tv_paixu;
	private ListView lv_driver;
	private LingSijiAdapter lingSijiAdapter;
	private PopupWindow popupWindow;
	/**
	 * Request id from the intent's "id" extra; sent as "id" by every request here and passed on as
	 * "gid" when a driver is opened.
	 */
	private String id;
	private JSONObject data;

	/**
	 * Returns null until getGoodser has succeeded.
	 */
	public JSONObject getData() {
		return data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ling_success);
		initBackBtn();
		setTitle("送货需求已发布");
		// findView must run before init, because it sets id and the views that init's requests and
		// adapter use.
		findView();
		init();
		setListener();
	}

	private void findView() {
		id = getIntent().getStringExtra("id");
		btnRight = (ImageView) findViewById(R.id.btn_right);
		btnRight.setImageResource(R.drawable.shunquxiao);
		tv_f_address = (TextView) findViewById(R.id.tv_f_address);
		tv_d_address = (TextView) findViewById(R.id.tv_d_address);
		tv_paixu = (TextView) findViewById(R.id.tv_paixu);
		lv_driver = (ListView) findViewById(R.id.lv_driver);
	}

	/**
	 * Passes the details as a JSON string; before getGoodser succeeds, the data being serialized
	 * is still null.
	 */
	public void onHuoZhu(View v) {
		Intent intent = new Intent(this, GoodserLingInfoActivity.class);
		intent.putExtra("data", JSONObject.toJSONString(data));
		startActivity(intent);
	}

	private void init() {
		// Starts the list empty so it can be shown at once; getDriver later swaps in the server's
		// array on this same adapter.
		lingSijiAdapter = new LingSijiAdapter(context, new JSONArray(), "1");
		lv_driver.setAdapter(lingSijiAdapter);
		getGoodser();
		// Initial sort "1" matches the first popup entry, since the popup sends position + 1.
		getDriver("1");
	}

	private void setListener() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showQuXiaoDailog();
			}
		});
		tv_paixu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new popup is built only when none exists or the last one is hidden, so tapping
				// while it is open does not stack a second window.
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
				// Position i indexes the adapter's current array directly, so it reads whatever
				// the latest getDriver call loaded.
				intent.putExtra("id", lingSijiAdapter.getArray()
						.getJSONObject(i).getString("id"));
				intent.putExtra("gid", id);
				startActivity(intent);
			}
		});
	}

	/**
	 * The confirm button calls cancleOrder2 with this dialog, which is dismissed there only on
	 * success. The cancel button just closes it.
	 */
	private void showQuXiaoDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_ling_quxiao);
		downDialog.setCancelable(true);
		downDialog.setCanceledOnTouchOutside(true);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancleOrder2(id, downDialog);
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * On success the toast is shown, then the dialog is dismissed and the activity finished. On
	 * any other code the confirm dialog stays open so the user can retry or back out.
	 */
	public void cancleOrder2(final String orderId, final Dialog downDialog) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GOODSER_CANCEL,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Hides the progress indicator before parsing, so it closes even if
							// parsing or the field lookups below throw.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// If the body is not JSON or lacks "status", the exception is only
							// printed, with no toast and the dialog still open.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(context, "取消订单成功",
										Toast.LENGTH_SHORT).show();
								downDialog.dismiss();
								finish();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(context, "请重新登陆",
										Toast.LENGTH_SHORT).show();
								// LoginActivity is started from the application context, which is
								// not an activity, so FLAG_ACTIVITY_NEW_TASK is added.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										context,
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Builds a square popup, w by w, where w is the width of the tapped sort label, and drops it
	 * below that label. Choosing entry p relabels the sort text and reloads drivers with order p +
	 * 1; for example, the third entry sends "3".
	 */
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
				// Ignores taps that arrive after the popup has started closing.
				if (popupWindow.isShowing()) {
					TextView text = (TextView) view
							.findViewById(R.id.item_text);
					tv_paixu.setText(text.getText().toString());
					getDriver(position + 1 + "");
					popupWindow.dismiss();
				}
			}
		});
		// A focusable popup with a background drawable closes on an outside touch or back press,
		// which lets the sort label's guard open it again.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAsDropDown(view);
	}

	private void setView(JSONObject jsonObject) {
		tv_f_address.setText(jsonObject.getString("start_address"));
		tv_d_address.setText(jsonObject.getString("end_address"));
	}

	/**
	 * Unlike the other two requests it shows no progress dialog, so it runs beside getDriver
	 * without touching the indicator.
	 */
	public void getGoodser() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GET_GOODSER,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								// Only place data is assigned; setView then fills the from and to
								// address views.
								data = obj.getJSONObject("data").getJSONObject("msg");
								setView(data);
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
								Toast.makeText(
										context,
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends the sort key as "order" and replaces the adapter's whole array with the response.
	 * There is no paging, so each call reloads the full list.
	 */
	public void getDriver(String sort) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		params.addBodyParameter("order", sort);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_DRIVER_GOODSER,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONArray jsonArray = obj
										.getJSONObject("data").getJSONArray(
												"msg");
								lingSijiAdapter.setArray(jsonArray);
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
								Toast.makeText(
										context,
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
