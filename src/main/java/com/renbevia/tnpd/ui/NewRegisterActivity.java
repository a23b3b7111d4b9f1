/*
 * Runs a phone-number sign-up screen: the user picks an individual or company account, requests an
 * SMS code, ticks the agreement and submits. onClick only submits after earlier steps have run in
 * order: getCode turns true once a code request goes out for a checked number, and the phone field
 * must still equal the stored phoneNumber. reg posts the form with the located city code. On
 * status code 10008 it either saves phone and password and opens LoginActivity (type 1), or saves
 * the returned id and token in the "config" preferences and opens QiYeRenZhenActivity (type 2).
 * Both request callbacks close the dialog opened before sending, and on status 10001 they exit
 * through App and start LoginActivity in a new task.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MyCountTimer;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.PhoneInfoUtils;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 新用户注册
 * 
 */
public class NewRegisterActivity extends TnBaseActivity implements View.OnClickListener{

	private EditText etPhone, etCode,  etPassword,  etRepass,et_yaoqingren;
	private Button btnRegister, btnGetCode;
	private MyCountTimer myCountTimer;
	private TextView mTvAgreeFlag, mTvAgree;
	private RadioGroup rg_xianshi;
	private RadioButton rb_gr, rb_qy;
	/**
	 * Sent as the "type" body parameter and also chooses which branch reg's success handler takes;
	 * the radio listener sets it to 1 or 2.
	 */
	private int type = 1;// 默认为个人
	private ImageView mIvAgreeFlag;

	/**
	 * Turns true as soon as a code request is sent, whatever the server replies, and is never
	 * reset afterwards.
	 */
	private boolean getCode = false;

	/**
	 * Captured by validatePhonenNumber when the code is requested; registration compares the live
	 * field against it, so the submitted number is the one the code was sent to.
	 */
	private String phoneNumber;
	/**
	 * Flipped by a tap on either the agreement icon or its label, which share one case in onClick.
	 */
	private boolean isAggree = false;

	/**
	 * The company branch of reg's success handler writes "uid" and "ucode" into these preferences.
	 */
	private SharedPreferences mSpConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_old);
		initBackBtn();
		setLeftImg(R.drawable.btn_title_back_selector);
		setTitle("新用户注册");
		init();
	}

	private void init() {
		mSpConfig = getSharedPreferences("config", MODE_PRIVATE);
		rg_xianshi = (RadioGroup) findViewById(R.id.rg_xianshi);
		rb_gr = (RadioButton) findViewById(R.id.rb_gr);
		rb_qy = (RadioButton) findViewById(R.id.rb_qy);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		etPassword = (EditText) findViewById(R.id.et_password);
		etRepass = (EditText) findViewById(R.id.et_repass);
		mTvAgreeFlag = (TextView) findViewById(R.id.tv_agree_flag);// 是否同意协议
		et_yaoqingren = (EditText) findViewById(R.id.et_yaoqingren);// 邀请人id
		
		mIvAgreeFlag = (ImageView) findViewById(R.id.iv_agree_flag);
		mTvAgree = (TextView) findViewById(R.id.tv_agree);

		btnRegister.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		mTvAgreeFlag.setOnClickListener(this);
		mIvAgreeFlag.setOnClickListener(this);
		mTvAgree.setOnClickListener(this);

		// The company choice relabels the button "下一步" (next step), because a successful company
		// sign-up continues to another screen instead of to login.
		rg_xianshi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rb_gr.getId()) {
					type = 1;
					btnRegister.setText("注册");
				} else if (checkedId == rb_qy.getId()) {
					type = 2;
					btnRegister.setText("下一步");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			if (validatePhonenNumber()) {
				// A new timer is made on each valid tap; onDestroy cancels only the one held in
				// this field.
				myCountTimer = new MyCountTimer(btnGetCode);
				myCountTimer.start();
				getCode(phoneNumber);
				getCode = true;
			}

			break;
		case R.id.iv_agree_flag:
		case R.id.tv_agree_flag:
			if (isAggree) {
				mIvAgreeFlag.setImageResource(R.drawable.icon_radio_normal);
				isAggree = false;
			} else {
				mIvAgreeFlag.setImageResource(R.drawable.icon_agree_flag);
				isAggree = true;
			}
			break;
		case R.id.tv_agree:
			Intent i = new Intent(NewRegisterActivity.this, AgreeActivity.class);
			startActivity(i);
			break;
		case R.id.btn_register:
			// Checks run in a fixed order: code requested, code entered, agreement ticked, phone
			// unchanged, city code known. The first check that fails shows a toast and stops.
			// Example: request a code for one number, then edit the field, and the result is
			// "请不要修改手机号码".
			if (getCode) {
				String code = etCode.getText().toString();
				String password = etPassword.getText().toString();
				String repass = etRepass.getText().toString();
				if (code == null || code.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!isAggree) {
						Toast.makeText(getApplicationContext(), "请勾选飞雁配送协议",
								Toast.LENGTH_SHORT).show();
					} else {
						if (etPhone.getText().toString().equals(phoneNumber)) {
							// An empty city code from the LocalParameter singleton stops
							// registration with a location-failure toast.
							String cityCode = LocalParameter.getInstance()
									.getAdCode();
							if (!TextUtils.isEmpty(cityCode)) {
								reg(phoneNumber, code, password, repass,
										cityCode);
							} else {
								Toast.makeText(getApplicationContext(),
										"定位城市获取失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "请不要修改手机号码",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "请先点击获取验证码",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 注册
	 * 
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证码
	 * @param password
	 *            密码
	 * @param repass
	 *            重复密码
	 */
	private void reg(final String phone, final String code,
			final String password, final String repass,String cityCode) {
		// Every callback path closes this dialog; in onSuccess, stopDialog is the first statement
		// in the try, so a parse error still closes it.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("repassword", repass);
		params.addBodyParameter("code", code);
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("city_code", cityCode);
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("version", ToolUtils.getVersionCode(getApplicationContext()));
		// The inviter field is sent as typed, so it is an empty string when left blank.
		params.addBodyParameter("inviter_id",et_yaoqingren.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.NEW_REGITER__PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// only the status part is logged; the data part may carry a token
							Log.d("resultData", String.valueOf(obj.getJSONObject("status")));
							// Any status code other than 10008 or 10001 shows the server's status
							// "msg" text as a toast.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								// type is read when the response arrives, so it reflects the radio
								// selection at that moment rather than at submit time.
								switch (type) {
								case 1:
									LocalParameter.getInstance().saveString(
											"phone", phoneNumber);
									// The value saved under "pass" is the repeat-password field,
									// the same text sent as "repassword".
									LocalParameter.getInstance().saveString(
											"pass", repass);
									Intent loginIntent = new Intent(
											NewRegisterActivity.this,
											LoginActivity.class);
									startActivity(loginIntent);
									break;
								case 2:
									// Expects data.msg to hold "id" and "token"; if either object
									// is missing, the exception is caught below and the screen
									// stays open.
									JSONObject object = obj.getJSONObject(
											"data").getJSONObject("msg");
									SharedPreferences.Editor editor = mSpConfig
											.edit();
									String uid = object.getString("id");
									editor.putString("uid", uid);
									String ucode = object.getString("token");
									editor.putString("ucode", ucode);
									// commit writes synchronously, so the uid and token are on
									// disk before the next screen starts.
									editor.commit();
									Intent intent = new Intent(
											NewRegisterActivity.this,
											QiYeRenZhenActivity.class);
									startActivity(intent);
									break;
								}
								// Runs after either branch, so the registration screen leaves the
								// back stack.
								finish();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is required because the activity is
								// started from the application context, not from an Activity.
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
							// Parse or missing-key errors are only printed; the user gets no
							// toast.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 验证手机号
	 * 
	 * @return
	 */
	private boolean validatePhonenNumber() {
		// phoneNumber is overwritten even when the check below fails, which then makes the
		// register-time comparison use the new text.
		phoneNumber = etPhone.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
				// A badly formatted number is cleared from the field, not just reported.
				etPhone.setText("");
				Toast.makeText(getApplicationContext(),
						"请输入正确的电话号码", Toast.LENGTH_SHORT).show();
			} else {
				if (type == 0) {
					Toast.makeText(getApplicationContext(), "请选择注册用户类型",
							Toast.LENGTH_SHORT).show();
				} else {
					return true;
				}
			}
		}
		// Reached after any failed check; each failure has already shown its toast.
		return false;
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	private void getCode(String phone) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GET_NEW_CODE_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// The success branch only confirms with a toast; no response data is
							// read here.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(),
										"获取验证码成功", Toast.LENGTH_SHORT).show();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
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

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// The timer is null if no code was ever requested; cancelling it stops the countdown from
		// updating the button after the activity is gone.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		super.onDestroy();
	}
}
