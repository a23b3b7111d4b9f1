/*
 * Lets a logged-in user top up their account balance. On creation it pre-fills the amount from the
 * "tobepay" extra and posts to the balance endpoint to show the current money. Tapping a payment
 * row or its icon sets chargeType and the check marks. The next button validates the amount and
 * posts it to the recharge endpoint. When the server confirms, type 1 starts PayService, whose
 * result returns through mHandler, and type 2 sends a WeChat request, whose completion is detected
 * in onResume through a LocalParameter flag. Both success paths finish with result code 99. Both
 * requests treat status code 10001 as an expired login.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.service.PayResult;
import com.renbevia.tnpd.service.PayService;
import com.renbevia.tnpd.service.WxPayService;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * <p>Title:AccountChargeActivity.java</p>
 * <p>Description:账户充值界面</p>
 */
public class AccountChargeActivity extends TnBaseActivity implements View.OnClickListener {

	private View vChargeApliy; // 支付宝
	private View vChargeWechat; // 微信
	private View vChargeBank; // 银联

	private ImageView mIvApliy; // 支付宝选中
	private ImageView mIvWechat; // 微信选中
	private ImageView mIvBank; // 银联选中

	private EditText mEtAccount; // 账户
	private EditText mEtBalance; // 余额
	private EditText mEtCharge; // 充值里面
	private Button mBtnChrage; // 充值按钮

	/**
	 * Sent to the server as "paytype" and read again in onSuccess to choose which payment SDK to
	 * start.
	 */
	private int chargeType = 1; // 默认为1-支付宝支付 2-微信支付 3-银联支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_charge_old);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();

		setTitle("账户充值");
		findView();
		chargeShow();

	}

	private void findView() {
		vChargeApliy = findViewById(R.id.rl_charge_alipay);
		vChargeWechat = findViewById(R.id.rl_charge_wechat);
		vChargeBank = findViewById(R.id.rl_charge_bank);

		mIvApliy = (ImageView) findViewById(R.id.v_alipay_right);
		mIvWechat = (ImageView) findViewById(R.id.v_wechat_right);
		mIvBank = (ImageView) findViewById(R.id.v_bank_right);

		mEtAccount = (EditText) findViewById(R.id.et_account);
		mEtBalance = (EditText) findViewById(R.id.et_balance);
		mEtCharge = (EditText) findViewById(R.id.chagre_money);
		mBtnChrage = (Button) findViewById(R.id.btn_next);

		// Any exception while pre-filling is ignored, and the screen continues with whatever the
		// field holds.
		try {
			mEtCharge.setText(getIntent().getStringExtra("tobepay"));
		} catch (Exception e) {
		}

		vChargeApliy.setOnClickListener(this);
		vChargeWechat.setOnClickListener(this);
		vChargeBank.setOnClickListener(this);

		mIvApliy.setOnClickListener(this);
		mIvWechat.setOnClickListener(this);
		mIvBank.setOnClickListener(this);

		mBtnChrage.setOnClickListener(this);

		ToolUtils.setPricePoint(mEtCharge);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The WeChat result arrives outside this activity, so it is checked on return. Clearing
		// the flag before finishing makes it fire only once.
		if (LocalParameter.getInstance().isPayWxSuccess()) {
			LocalParameter.getInstance().setPayWxSuccess(false);
			setResult(99);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		// Each row and its check icon share a case, so tapping either one selects the same method
		// and resets the other two icons.
		switch (v.getId()) {
		case R.id.rl_charge_alipay: // 支付宝
		case R.id.v_alipay_right:
			mIvApliy.setImageResource(R.drawable.icon_charge_checked);
			mIvWechat.setImageResource(R.drawable.icon_charge_unchecked);
			mIvBank.setImageResource(R.drawable.icon_charge_unchecked);
			chargeType = 1;

			break;
		case R.id.rl_charge_wechat: // 微信
		case R.id.v_wechat_right:
			chargeType = 2;
			mIvWechat.setImageResource(R.drawable.icon_charge_checked);
			mIvApliy.setImageResource(R.drawable.icon_charge_unchecked);
			mIvBank.setImageResource(R.drawable.icon_charge_unchecked);

			break;
		case R.id.rl_charge_bank: // 银联
		case R.id.v_bank_right:
			chargeType = 3;
			mIvBank.setImageResource(R.drawable.icon_charge_checked);
			mIvWechat.setImageResource(R.drawable.icon_charge_unchecked);
			mIvApliy.setImageResource(R.drawable.icon_charge_unchecked);
			break;

		case R.id.btn_next: // 充值下一步
			String money = mEtCharge.getText().toString();

			// getText().toString() does not return null, so in practice this catches an empty
			// field.
			if (money == null || money.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
				return;
			}

			double rechargeMoney;
			try {
				// Example: "0" or "-5" parse but fail the > 0 test; "abc" throws
				// NumberFormatException; both show the same toast. "12.5" passes, and the original
				// string, not the parsed double, is what gets sent.
				rechargeMoney = Double.parseDouble(money);
				if (rechargeMoney > 0) {
					recharge(money);
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确格式的充值金额", Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "请输入正确格式的充值金额", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/** 充值 */
	private void recharge(String money) {
		// The dialog shown here is closed in both callbacks.
		showDialog();
		RequestParams params = new RequestParams();
		// The uid and token saved in LocalParameter identify the session; the remaining parameters
		// are fixed strings apart from money and paytype.
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("money", money);
		params.addBodyParameter("paytype", chargeType + "");
		params.addBodyParameter("money_type", "2");

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.RECHARGE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					// A parse failure or a missing key throws into the catch below, which only
					// prints the stack trace, so after the dialog closes the user sees no message.
					JSONObject obj = JSON.parseObject(responseInfo.result);

					// Payment data is expected under data.msg. A success code with chargeType 3
					// starts nothing.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						// success
						if (chargeType == 1) {
							PayService payService = new PayService();
							// mHandler is passed so the result can come back to handleMessage case
							// 1 on the main thread.
							payService.pay(AccountChargeActivity.this, mHandler,
									payService.getOrderInfo(obj.getJSONObject("data").getJSONObject("msg")));
						} else if (chargeType == 2) {
							System.out.println(obj.toJSONString());
							WxPayService wxPaySer = new WxPayService(obj.getJSONObject("data").getJSONObject("msg"),
									AccountChargeActivity.this);
							wxPaySer.sendPayReq();
						}

					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						// The app is exited and LoginActivity is started from the application
						// context, which requires FLAG_ACTIVITY_NEW_TASK because that context is
						// not an activity.
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {

						// Any other code shows the server's own status message.
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/** 账户余额 */
	private void chargeShow() {
		// Fetches the current balance with the same session parameters as recharge, minus the
		// amount and type.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETMONEY, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);

					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						// success
						mEtBalance.setText(obj.getJSONObject("data").getJSONObject("msg").getString("money"));
						// The account field is cleared whenever the balance loads successfully.
						mEtAccount.setText("");

					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {

						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the activity, the main
	 * thread, which makes it safe to show toasts and finish here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// msg.obj must be the result string, or the cast throws.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					// Uses result code 99 and finishes, matching the WeChat path in onResume, so
					// the caller sees one code for either method.
					setResult(99);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending confirmation keeps the screen open, as failure also does, so
						// the user can retry.
						Toast.makeText(getApplicationContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

}
