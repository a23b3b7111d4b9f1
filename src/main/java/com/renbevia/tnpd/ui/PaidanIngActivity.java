/*
 * Shows an order that has been dispatched and keeps it running until it is taken, cancelled or
 * runs out of time. findView reads the order JSON from the launching intent into paidandata and
 * the id, count, amount and deadline fields, then starts a once-a-second countdown. That countdown
 * also asks the server about the order, and on one reply code it opens the main screen and closes
 * this one. cancleOrder and loadOrderInfo both send the current id. A successful sendPaidan
 * replaces id, push_count and allmoney, so later polls and cancels use the new order. The back key
 * is swallowed, so the buttons, the timeout and the server replies are the ways out.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

public class PaidanIngActivity extends TnBaseActivity implements View.OnClickListener {
	private Button btn_chujia, btn_quxiao, btn_houtai;
	private TextView tv_time_day, tv_time_hour, tv_time_minute, tv_time_miao;
	private TextView mTvTnCount;
	/**
	 * Deadline in seconds since the epoch, read from lastest_time_m. The countdown multiplies it
	 * by 1000 before comparing it with the clock.
	 */
	private long time_m = 0;
	/**
	 * Order parsed from the intent extra. setCjParams writes bid fields into it, and sendPaidan
	 * posts its values back.
	 */
	private JSONObject paidandata;
	/**
	 * id goes with every status poll and cancel request. A resend that succeeds with code 10008
	 * replaces id, push_count and allmoney.
	 */
	private String id, subscription, push_count, allmoney;
	/**
	 * Lowest bid accepted by setCjParams when to_all is anything other than "2".
	 */
	private float price_cj;
	/**
	 * Multiplier applied to the bid in setCjParams. It is read only when subscription is "2" and
	 * otherwise keeps its default of 0, which that path never uses.
	 */
	private float xianxia_bizhi;
	private String to_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpaidan1_ing);
		setTitle("派单中");
		// findView must run before showPayInfoDailog, because the dialog text is built from the
		// allmoney that findView reads.
		findView();
		showPayInfoDailog();
	}

	private void findView() {
		// Every later field comes from this object, so the intent must carry "paidandata" as JSON
		// text.
		paidandata = JSONObject.parseObject(getIntent().getStringExtra("paidandata"));
		time_m = paidandata.getLongValue("lastest_time_m");
		id = paidandata.getString("id");
		push_count = paidandata.getString("push_count");
		allmoney = paidandata.getString("allmoney");
		price_cj = paidandata.getFloatValue("price_cj");
		to_all = paidandata.getString("to_all");
		subscription = paidandata.getString("subscription");
		if (subscription.equals("2"))
			xianxia_bizhi = paidandata.getFloatValue("xianxia_bizhi");
		findViewById(R.id.fl_left).setVisibility(View.GONE);
		btn_chujia = (Button) findViewById(R.id.btn_chujia);
		tv_time_day = (TextView) findViewById(R.id.tv_time_day);
		tv_time_hour = (TextView) findViewById(R.id.tv_time_hour);
		tv_time_minute = (TextView) findViewById(R.id.tv_time_minute);
		tv_time_miao = (TextView) findViewById(R.id.tv_time_miao);
		mTvTnCount = (TextView) findViewById(R.id.tv_num);
		btn_houtai = (Button) findViewById(R.id.btn_houtai);
		btn_quxiao = (Button) findViewById(R.id.btn_quxiao);
		btn_quxiao.setOnClickListener(this);
		btn_houtai.setOnClickListener(this);
		btn_chujia.setOnClickListener(this);
		mTvTnCount.setText(push_count);
		// The first tick comes one second after setup. The runnable then schedules itself again
		// for as long as time remains.
		handler.postDelayed(runnable, 1000);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_quxiao:
			// Passing 0 as the second argument makes a successful cancel close the screen instead
			// of resending the order.
			cancleOrder("1", 0);
			break;
		case R.id.btn_houtai:
			 // Opens the main screen without finishing this one, so the countdown and polling keep
			 // running behind it.
			 intent = new Intent(this, NewMainActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_chujia:
			showCJDailog();
			break;
		default:
			break;
		}
	}

	public void showCJDailog() {
		
	}

	/**
	 * Returns false only when to_all is not "2" and the bid is below price_cj; in that case
	 * paidandata is left untouched. Otherwise it sets expenses and isbidding "2", and splits the
	 * bid over the raddr stops by each stop's share of the total distance. Example: a total
	 * distance of 10, stops at 4 and 6 and a bid of 50 give prices of 20 and 30.
	 */
	private boolean setCjParams(float chuyf) {
		boolean ck = true;
		if (subscription.equals("2")) {
			// When subscription is "2" the whole bid is scaled first. For example, 50 × 0.8 = 40
			// gives stop prices of 16 and 24 with the distances above.
			float chuyf_xx = chuyf*xianxia_bizhi;
			if (to_all.equals("2")) {
				paidandata.put("expenses", "" + chuyf_xx);
				paidandata.put("isbidding", "2");
				float distance = paidandata.getFloatValue("distance");
				// raddr is kept in paidandata as JSON text. It is parsed, its elements are changed
				// in place, and it is written back as text so that sendPaidan can post it as a
				// single field.
				JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
				for (int i = 0; i < raddr.size(); i++) {
					JSONObject object = raddr.getJSONObject(i);
					float distance_i = object.getFloatValue("distance");
					object.put("price", "" + (distance_i / distance * chuyf_xx));
				}
				paidandata.put("raddr", raddr.toJSONString());
			} else {
				// The minimum is checked against the bid before scaling, not against chuyf_xx.
				if (chuyf < price_cj) {
					Toast.makeText(this, "派给所有途鸟，出价小于" + price_cj + "元", Toast.LENGTH_SHORT).show();
					ck = false;
				} else {
					paidandata.put("expenses", "" + chuyf_xx);
					paidandata.put("isbidding", "2");
					float distance = paidandata.getFloatValue("distance");
					JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
					for (int i = 0; i < raddr.size(); i++) {
						JSONObject object = raddr.getJSONObject(i);
						float distance_i = object.getFloatValue("distance");
						object.put("price", "" + (distance_i / distance * chuyf_xx));
					}
					paidandata.put("raddr", raddr.toJSONString());
				}
			}
		} else {
			if (to_all.equals("2")) {
				paidandata.put("expenses", "" + chuyf);
				paidandata.put("isbidding", "2");
				float distance = paidandata.getFloatValue("distance");
				JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
				for (int i = 0; i < raddr.size(); i++) {
					JSONObject object = raddr.getJSONObject(i);
					float distance_i = object.getFloatValue("distance");
					object.put("price", "" + (distance_i / distance * chuyf));
				}
				paidandata.put("raddr", raddr.toJSONString());
			} else {
				if (chuyf < price_cj) {
					Toast.makeText(this, "派给所有途鸟，出价小于" + price_cj + "元", Toast.LENGTH_SHORT).show();
					ck = false;
				} else {
					paidandata.put("expenses", "" + chuyf);
					paidandata.put("isbidding", "2");
					float distance = paidandata.getFloatValue("distance");
					JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
					for (int i = 0; i < raddr.size(); i++) {
						JSONObject object = raddr.getJSONObject(i);
						float distance_i = object.getFloatValue("distance");
						object.put("price", "" + (distance_i / distance * chuyf));
					}
					paidandata.put("raddr", raddr.toJSONString());
				}
			}
		}
		return ck;
	}

	private void sendPaidan() {
		// The progress dialog opened here is closed at the start of both callbacks.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", paidandata.getString("uid"));
		params.addBodyParameter("ucode", paidandata.getString("ucode"));
		params.addBodyParameter("pid", paidandata.getString("pid"));
		params.addBodyParameter("car_id", paidandata.getString("car_id"));
		params.addBodyParameter("expenses", paidandata.getString("expenses"));
		params.addBodyParameter("expenses", paidandata.getString("expenses"));
		params.addBodyParameter("goods", paidandata.getString("goods"));
		params.addBodyParameter("is_book", paidandata.getString("is_book"));
		params.addBodyParameter("laddr[addr1]", paidandata.getString("laddr[addr1]"));
		params.addBodyParameter("laddr[addr2]", paidandata.getString("laddr[addr2]]"));
		// The city code and the user's city id come from LocalParameter, not from the order JSON.
		params.addBodyParameter("laddr[city_code]", LocalParameter.getInstance().getAdCode());
		params.addBodyParameter("laddr[lat]", paidandata.getString("laddr[lat]"));
		params.addBodyParameter("laddr[lng]", paidandata.getString("laddr[lng]"));
		params.addBodyParameter("laddr[phone]", paidandata.getString("laddr[phone]"));
		// The loading address type is always sent as "send", whatever the order holds.
		params.addBodyParameter("laddr[type]", "send");
		params.addBodyParameter("lastest_time", paidandata.getString("lastest_time"));
		params.addBodyParameter("lastest_time_m", paidandata.getString("lastest_time_m"));
		params.addBodyParameter("return_goods_time", paidandata.getString("return_goods_time"));
		params.addBodyParameter("push", paidandata.getString("push"));
		params.addBodyParameter("raddr", paidandata.getString("raddr"));
		params.addBodyParameter("tips", "");
		params.addBodyParameter("to_all", paidandata.getString("to_all"));
		params.addBodyParameter("distance", paidandata.getString("distance"));
		params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
		params.addBodyParameter("pai_template", paidandata.getString("pai_template"));
		params.addBodyParameter("pai_ui", paidandata.getString("pai_ui"));
		params.addBodyParameter("isbidding", paidandata.getString("isbidding"));
		params.addBodyParameter("buy_type", paidandata.getString("buy_type"));
		params.addBodyParameter("service_fee", paidandata.getString("service_fee"));
		params.addBodyParameter("subscription", paidandata.getString("subscription"));
		params.addBodyParameter("baoxian", paidandata.getString("baoxian"));
		params.addBodyParameter("car_width", paidandata.getString("car_width"));
		params.addBodyParameter("weight", paidandata.getString("weight"));
		params.addBodyParameter("bulk", paidandata.getString("bulk"));
		params.addBodyParameter("is_pin", paidandata.getString("is_pin"));
		params.addBodyParameter("baoe", paidandata.getString("baoe"));
		params.addBodyParameter("pushcar", paidandata.getString("pushcar"));
		params.addBodyParameter("pai_way", paidandata.getString("pai_way"));
		params.addBodyParameter("waiting_time", paidandata.getString("waiting_time"));
		String text_content = paidandata.getString("text_content");
		// Only one of the two content fields is sent: the text when it is non-empty, otherwise the
		// sound content.
		if (text_content != null && !text_content.equals("")) {
			params.addBodyParameter("text_content", paidandata.getString("text_content"));
		} else {
			params.addBodyParameter("sound_content", paidandata.getString("sound_content"));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The dialog is closed before parsing, so a malformed reply, which is caught
					// and printed below, still leaves the screen usable.
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// On 10008 the reply's msg object replaces id, push_count and allmoney. The
					// deduction notice is then shown again with the new amount.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
						id = object.getString("id");
						push_count = object.getString("push_count");
						allmoney = object.getString("allmoney");
						showPayInfoDailog();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						// AppExit(true) runs first, and the login screen is then started from the
						// application context. That context needs FLAG_ACTIVITY_NEW_TASK to start
						// an activity.
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else if (obj.getJSONObject("status").getIntValue("code") == 10002) {
						// On 10002, as on any other code, the server's message is shown and the
						// screen closes.
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				stopDialog();
				// On a network failure the screen stays open and the countdown goes on.
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	Handler handler = new Handler();
	// Counts down to lastest_time_m once a second and polls the order status every third second
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Calendar cal = Calendar.getInstance();
			long millis = cal.getTimeInMillis();
			// Worked example: a deadline 90061 seconds ahead gives 1 day, 1 hour, 1 minute and 1
			// second, because 86400 + 3600 + 60 + 1 = 90061.
			long chaMillis = time_m * 1000 - millis;
			int day = (int) (chaMillis / (24 * 3600 * 1000));
			int hour = (int) ((chaMillis - (24 * 3600 * 1000 * day)) / (3600 * 1000));
			int minute = (int) ((chaMillis - (24 * 3600 * 1000 * day) - hour * 60 * 60 * 1000) / (60 * 1000));
			// Once the deadline has passed, chaMillis is zero or negative, so these parts show
			// zero or negative values on that final tick.
			int miao = (int) ((chaMillis - (24 * 3600 * 1000 * day) - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000);
			tv_time_day.setText("" + day);
			tv_time_hour.setText("" + hour);
			tv_time_minute.setText("" + minute);
			tv_time_miao.setText("" + miao);
			// The test uses the displayed seconds, so 0, 57, 54 and so on trigger a poll. The tick
			// at the deadline itself can also poll, since its value is 0 or negative.
			if (miao % 3 == 0) {
				loadOrderInfo();
			}
			// When time runs out, the screen only stops the timer and closes. No cancel request is
			// sent from here.
			if (chaMillis > 0) {
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(runnable);
				Toast.makeText(PaidanIngActivity.this, "时间超时，自动取消", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	/**
	 * Credentials come from LocalParameter and the order from the current id, so a resend that
	 * changed id moves polling to the new order.
	 */
	private void loadOrderInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CHECKSTATUS, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject obj = JSON.parseObject(responseInfo.result);
				if (obj.getJSONObject("status").getIntValue("code") == 10008) {
					// The reply's id and its qrab object are saved in LocalParameter before the
					// main screen opens. The timer is removed before finish so that no further
					// tick runs.
					String id = obj.getJSONObject("data").getJSONObject("msg").getString("id");
					LocalParameter.getInstance().setNum(id);
					LocalParameter.getInstance()
							.setNumQrab(obj.getJSONObject("data").getJSONObject("msg").getJSONObject("qrab").toJSONString());
					Intent intent = new Intent(PaidanIngActivity.this, NewMainActivity.class);
					startActivity(intent);
					handler.removeCallbacks(runnable);
					finish();
				} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
					Toast.makeText(PaidanIngActivity.this, "请重新登陆", Toast.LENGTH_SHORT).show();
					App.getInstance().AppExit(true);
					Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.getInstance().getApplicationContext().startActivity(i);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only a toast is shown; the next qualifying tick polls again.
				Toast.makeText(PaidanIngActivity.this, "获取是否被抢数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * type is passed on unchanged to the server. The flag i decides what follows a successful
	 * reply: 1 resends through sendPaidan, anything else finishes. The only call in this class
	 * passes "1" and 0.
	 */
	private void cancleOrder(final String type, final int i) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("id", id);
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_ORDER, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopDialog();
				JSONObject obj = JSON.parseObject(responseInfo.result);
				if (obj.getJSONObject("status").getIntValue("code") == 10008) {
					if (i == 1) {
						sendPaidan();
					} else {
						finish();
					}
				} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
					Toast.makeText(PaidanIngActivity.this, "请重新登陆", Toast.LENGTH_SHORT).show();
					// AppExit(true) runs, and the login screen is started from the application
					// context with FLAG_ACTIVITY_NEW_TASK, as in sendPaidan.
					App.getInstance().AppExit(true);
					Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.getInstance().getApplicationContext().startActivity(i);
				} else {
					// For other codes the server's message is shown and the screen stays open, so
					// the user can try again.
					Toast.makeText(PaidanIngActivity.this, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(PaidanIngActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
				// On a network failure the screen closes, even though the server's state is
				// unknown.
				finish();
			}
		});
	}

	/**
	 * Builds a fresh notice from the current allmoney each time. It is called from onCreate and
	 * again after a resend succeeds.
	 */
	private void showPayInfoDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_ok);
		downDialog.setCancelable(true);
		downDialog.setCanceledOnTouchOutside(true);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "温馨提示：系统已经自动从\n" + "您的账号中扣除" + allmoney + "运费";
		mTvInfo.setText(info);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping outside the dialog or pressing back also dismisses it, because both
				// cancel options are enabled above.
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops a pending tick from touching views or starting requests
		// after the activity is destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back press is consumed, so the user cannot leave this way and must use the buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
