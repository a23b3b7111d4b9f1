/*
 * Shows the waiting screen for an order being dispatched. It reads the order and city-price JSON
 * from the launching intent, tells the user the fare was deducted, and runs a countdown on a
 * background thread. The thread reaches the UI only through the handler's message codes, which
 * disable the resubmit button, poll the order status every third second, redraw the mm:ss timer
 * and re-enable the button when the count runs out. A successful poll moves to the main screen,
 * and the three buttons resubmit the order, cancel it or leave the page running in the background.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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

public class NewPaidanIngActivity extends TnBaseActivity implements View.OnClickListener {
	/**
	 * Keep-running flag shared with the countdown thread. onDestroy clears it so the loop stops
	 * within about a second and skips re-enabling the button, and editOrders sets it again before
	 * restarting the countdown.
	 */
	private boolean isDestory=true;

	/**
	 * Remaining countdown seconds, decremented by the countdown thread and read by the handler to
	 * draw the timer; getmyIntent replaces the default 180 with the city's waiting_time.
	 */
	private int seconds=180;
	
	private Button mBtnReSend,btn_houtai,btn_quxiao;
	private TextView mTvTime,mTvTnCount,tv_sj;
	
	/**
	 * Order data from the intent: its id is sent with every request, and allmoney and push_count
	 * are shown on screen.
	 */
	private JSONObject paidandata;
	
	/**
	 * Holds waiting_time, which is read again to reset the countdown after a resubmitted order is
	 * accepted.
	 */
	private JSONObject citypricedata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpaidan_ing);
		// Must run before findView, which reads seconds and paidandata and starts the countdown.
		getmyIntent();
		setTitle("派单中");
		findView();
		Log.d("msgdata","paidandata"+paidandata);
		Log.d("msgdata","citypricedata"+citypricedata);
		showPayInfoDailog();
	}

	/**
	 * Both extras must be present and hold JSON objects. fastjson's getIntValue yields 0 for a
	 * missing waiting_time, in which case the countdown loop never runs and the resubmit button is
	 * enabled at once.
	 */
	private void getmyIntent() {
		Intent intent = getIntent();
		paidandata=JSONObject.parseObject(intent.getStringExtra("paidandata"));
		citypricedata=JSONObject.parseObject(intent.getStringExtra("citypricedata"));
		seconds=citypricedata.getIntValue("waiting_time");
	}
	
	/**
	 * Informational dialog with the amount taken from the account. Its button, the back key or an
	 * outside touch closes it, and nothing else on the page waits for it.
	 */
	private void showPayInfoDailog() {
		Dialog downDialog = new Dialog(NewPaidanIngActivity.this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_ok);
		downDialog.setCancelable(true);
		downDialog.setCanceledOnTouchOutside(true);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
		TextView  mTvInfo=(TextView) downDialog.findViewById(R.id.tv_info);
		String info = "温馨提示：系统已经自动从\n"
				+"您的账号中扣除"+paidandata.getString("allmoney")+"运费";
		mTvInfo.setText(info);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	private void findView() {
		// Hides the title bar's left area; together with onKeyDown this leaves the three buttons
		// as the only ways out of the page.
		findViewById(R.id.fl_left).setVisibility(View.GONE);
		mBtnReSend = (Button) findViewById(R.id.btn_next);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvTnCount = (TextView) findViewById(R.id.tv_num);
		btn_houtai=(Button) findViewById(R.id.btn_houtai);
		btn_quxiao=(Button) findViewById(R.id.btn_quxiao);
		tv_sj=(TextView) findViewById(R.id.tv_sj);
		btn_quxiao.setOnClickListener(this);
		btn_houtai.setOnClickListener(this);
		mBtnReSend.setOnClickListener(this);
		// Built from seconds once, so the note keeps showing the initial waiting time while the
		// countdown runs.
		tv_sj.setText("备注："+seconds+"秒无人抢单，可以点击重新提交订单");
		mTvTnCount.setText(paidandata.getString("push_count"));
		startEndTime();
	}

	/**
	 * Each tick checks seconds%3 before decrementing. With 180 seconds the status is polled at
	 * 180, 177, ..., 3, which is sixty polls, and the timer shows 2:59 after the first tick.
	 * Message 3 is sent only when the loop ended because the count reached 0 while the page is
	 * still alive.
	 */
	private void startEndTime() {
		new Thread(){
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				while (seconds > 0&&isDestory) {
					if (seconds%3==0) {
						handler.sendEmptyMessage(1);
					}
					seconds--;
					handler.sendEmptyMessage(2);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (isDestory) {
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	
	/**
	 * Created on the main thread, so these cases run on the UI thread and may touch views: 0
	 * disables resubmit, 1 polls, 2 redraws the timer and 3 enables resubmit.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mBtnReSend.setBackgroundResource(R.drawable.btn_set_default_address_selector);
				mBtnReSend.setEnabled(false);
				break;
			case 1:
				loadOrderInfo();
				break;
			case 2:
				String mSecond;
				// Pads the seconds to two digits. For 65 seconds, 65/60 = 1 and 65%60 = 5, shown
				// as 1:05.
				if (seconds%60<10) {
					mSecond="0"+seconds%60;
				}else {
					mSecond=""+seconds%60;
				}
				String time = seconds / 60 + ":" + mSecond;
				mTvTime.setText(time);
				break;
			case 3:
				// Resubmitting becomes possible only here, after the thread has ended, so
				// editOrders does not start a second countdown thread next to a running one.
				mBtnReSend.setBackgroundResource(R.drawable.btn_login_selector);
				mBtnReSend.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next://重新提交订单
			editOrders("2");
			break;
		case R.id.btn_quxiao://取消订单
			cancleOrder("1");
			break;
		// Opens the main screen without finishing this page, so the countdown and polling keep
		// running while the page is alive.
		case R.id.btn_houtai://后台运行
			Intent intent=new Intent(NewPaidanIngActivity.this, NewMainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether the order has been taken. Code 10008 means it has: the order id and
	 * its qrab object are stored in LocalParameter, the main screen is opened and this page is
	 * closed. Code 10001 calls AppExit(true) and starts the login screen. Other codes are ignored,
	 * and a missing field ends in the caught exception.
	 */
	private void loadOrderInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("id", paidandata.getString("id"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CHECKSTATUS, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status")
									.getIntValue("code") == 10008) {
								String id=obj.getJSONObject("data").getJSONObject("msg").getString("id");
								LocalParameter.getInstance().setNum(id);
								LocalParameter.getInstance().setNumQrab(obj.getJSONObject("data").getJSONObject("msg").getJSONObject("qrab").toJSONString());
								Intent intent=new Intent(NewPaidanIngActivity.this, NewMainActivity.class);
								Log.d("qrab", "qrab0"+obj.getJSONObject("data").getJSONObject("msg").getJSONObject("qrab").toJSONString());
								startActivity(intent);
								finish();
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								// NEW_TASK is needed because the login activity is started from
								// the application context rather than from an activity.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							}
					        
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(getApplicationContext(), "获取是否被抢数据失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	
	//取消订单
	private void cancleOrder(String type) {
		// Posts the order id with type 1 to EDIT_ORDER. The page finishes as soon as any response
		// arrives, before the response is parsed, and it also finishes on failure. Cancelling
		// therefore always leaves the page, and the toasts only report the outcome.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("id", paidandata.getString("id"));
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_ORDER, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						NewPaidanIngActivity.this.finish();
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status")
									.getIntValue("code") == 10008) {
								NewPaidanIngActivity.this.finish();
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT)
										.show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(NewPaidanIngActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
						NewPaidanIngActivity.this.finish();
					}
				});
	}
	
	//重新上传订单
	private void editOrders(String type) {
		// Posts the order id with type 2 to EDIT_ORDER_PATH behind a progress dialog. On 10008 the
		// countdown is reset to waiting_time and restarted, which disables the button again and
		// resumes polling. On other codes except 10001, the server's status msg is shown and the
		// button stays enabled for another try.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("id", paidandata.getString("id"));
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_ORDER_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status")
									.getIntValue("code") == 10008) {
								seconds=citypricedata.getIntValue("waiting_time");
								isDestory=true;
								startEndTime();
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT)
										.show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	

	@Override
	protected void onDestroy() {//销毁页面时，结束倒计时
		super.onDestroy();
		// Clearing the flag is what ends the countdown loop; otherwise the thread would keep
		// posting polls and timer updates after the page is gone.
		isDestory=false;
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so the user cannot leave while the order is dispatching except by
		// cancelling or choosing background mode.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
