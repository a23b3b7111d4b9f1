/*
 * Lets the user pay for an order that the caller passes as JSON in the "object" intent extra,
 * using Alipay (chargeType 1) or WeChat (chargeType 2). Pressing next posts the order to
 * RECHARGE_PATH. A 10008 reply stores out_trade_no and hands data.msg to PayService, whose outcome
 * comes back through mHandler, or to WxPayService. A confirmation request, getcheckspay, posts
 * out_trade_no to CHECKSPAY in two cases: after an Alipay status of 9000, or when onResume finds
 * LocalParameter's WeChat success flag set. A 10008 reply to that request returns data.msg to the
 * caller with result code 97 and closes the screen. Code 10001 in either reply exits the app and
 * opens LoginActivity, and any other code shows the status msg as a toast.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class OnlinePayActivity extends TnBaseActivity implements View.OnClickListener {

	/**
	 * Starts at 1, so Alipay is used if the user never taps an option; the value is sent as
	 * paytype and later picks the payment branch.
	 */
	private int chargeType = 1;// 1:支付宝 , 2:微信
	private View vChargeApliy, vChargeWechat;
	private ImageView mIvApliy, mIvWechat;

	private EditText mEtCharge;
	private Button mBtnChrage;
	private String id;
	/**
	 * Set from the recharge reply before the payment is launched; both confirmation paths read it,
	 * and it stays null until a recharge succeeds.
	 */
	private String out_trade_no;
	/**
	 * The order passed in by the caller; recharge reads "tobepay" and "num" from it.
	 */
	private JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_pay);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		this.setTitle("订单支付");
		findView();

		// The caller fixes the amount: the field shows tobepay and is disabled, so the user cannot
		// change it.
		object = JSONObject.parseObject(getIntent().getStringExtra("object"));
		mEtCharge.setText(object.getString("tobepay"));
		mEtCharge.setEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the check runs, so a later resume does not confirm the same
		// payment again.
		if (LocalParameter.getInstance().isPayWxSuccess()) {
			LocalParameter.getInstance().setPayWxSuccess(false);
			getcheckspay(out_trade_no);
		}

	}

	private void findView() {
		vChargeApliy = findViewById(R.id.rl_charge_alipay);
		vChargeWechat = findViewById(R.id.rl_charge_wechat);
		mIvApliy = (ImageView) findViewById(R.id.v_alipay_right);
		mIvWechat = (ImageView) findViewById(R.id.v_wechat_right);

		mEtCharge = (EditText) findViewById(R.id.chagre_money);
		mBtnChrage = (Button) findViewById(R.id.btn_next);
		vChargeApliy.setOnClickListener(this);
		vChargeWechat.setOnClickListener(this);
		mIvApliy.setOnClickListener(this);
		mIvWechat.setOnClickListener(this);
		mBtnChrage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping either the row or its tick icon selects the same method and swaps the checked
		// and unchecked images.
		switch (v.getId()) {
		case R.id.rl_charge_alipay:
		case R.id.v_alipay_right:
			mIvApliy.setImageResource(R.drawable.icon_charge_checked);
			mIvWechat.setImageResource(R.drawable.icon_charge_unchecked);
			chargeType = 1;
			break;
		case R.id.rl_charge_wechat:
		case R.id.v_wechat_right:
			chargeType = 2;
			mIvWechat.setImageResource(R.drawable.icon_charge_checked);
			mIvApliy.setImageResource(R.drawable.icon_charge_unchecked);
			break;
		case R.id.btn_next:
			String money = mEtCharge.getText().toString();
			// The field only ever holds tobepay, so this toast appears when that value is missing
			// or empty, and no request is sent.
			if (money == null || money.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入支付金额",
						Toast.LENGTH_SHORT).show();
			} else {
				recharge(money);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * The id parameter receives out_trade_no; it is posted with the session uid and ucode and
	 * user_type 2.
	 */
	private void getcheckspay(String id) {
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("user_type", "2");
		params.addBodyParameter("id", id);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CHECKSPAY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// 10008 means success: data.msg is passed back under "object" with
							// result code 97, and the activity finishes.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Intent intent = new Intent();
								intent.putExtra(
										"object",
										obj.getJSONObject("data")
												.getJSONObject("msg")
												.toJSONString());
								setResult(97, intent);
								finish();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {

								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// Exits the app, then starts LoginActivity from the application
								// context; that context is not an activity, so
								// FLAG_ACTIVITY_NEW_TASK is required.
								App.getInstance().AppExit(true);
								Intent i = new Intent(
										App.getInstance()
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
							// A missing status or data node or bad JSON lands here and is only
							// printed; the dialog was already stopped before parsing.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void recharge(final String money) {
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		// The posted amount and order number come from the intent's order object rather than from
		// the money argument.
		params.addBodyParameter("money", object.getString("tobepay"));
		params.addBodyParameter("pay_ordernum", object.getString("num"));
		params.addBodyParameter("paytype", chargeType + "");
		params.addBodyParameter("money_type", "2");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.RECHARGE_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {

								// Saved before either payment SDK starts so the later confirmation
								// refers to this order.
								out_trade_no = obj.getJSONObject("data")
										.getJSONObject("msg")
										.getString("out_trade_no");
								// For Alipay, getOrderInfo builds the order string from data.msg
								// and the result arrives in mHandler. For WeChat, sendPayReq is
								// called and the outcome is picked up in onResume through the
								// LocalParameter flag.
								if (chargeType == 1) {
									PayService service = new PayService();
									service.pay(
											OnlinePayActivity.this,
											mHandler,
											service.getOrderInfo(obj
													.getJSONObject("data")
													.getJSONObject("msg")));
								} else if (chargeType == 2) {
									System.out.println(obj.toJSONString());
									WxPayService wxPayService = new WxPayService(
											obj.getJSONObject("data")
													.getJSONObject("msg"),
											OnlinePayActivity.this);
									wxPayService.sendPayReq();
								}
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {

								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(
										App.getInstance()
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

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * can show toasts. Only messages with what 1 are handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				// msg.obj holds the raw result string that PayResult parses into its status
				// fields.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getApplicationContext(), "支付成功",
							Toast.LENGTH_SHORT).show();

					// Only status 9000 triggers the confirmation request; 8000 and every other
					// status just show a toast and leave the screen open.
					getcheckspay(out_trade_no);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getApplicationContext(), "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(getApplicationContext(), "支付失败",
								Toast.LENGTH_SHORT).show();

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
