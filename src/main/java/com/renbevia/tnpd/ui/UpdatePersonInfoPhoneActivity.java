/*
 * Changes the account's phone number by checking two SMS codes. One code goes to the old number
 * stored locally under "phone", and the other to the new number typed into etPhone. Each get-code
 * button starts a countdown on its own button and calls getCode. Save is allowed only after a code
 * has been requested for the new number, and updateInfo then posts both numbers with both codes.
 * On success the new number is saved, the stored "pass" is cleared, and the app exits to the login
 * screen. onDestroy cancels whichever countdown timers exist.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MyCountTimer;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.PhoneInfoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 功能描述 ：修改个人信息
 */
public class UpdatePersonInfoPhoneActivity extends TnBaseActivity implements
		View.OnClickListener {
	/**
	 * et_jiu_phone shows the stored old number, et_jiu_code takes the old number's code, and
	 * etCode takes the new number's code.
	 */
	private EditText etPhone, et_jiu_phone, et_jiu_code;
	private EditText etCode;
	private Button btnGetCode, btn_get_jiu_code;
	/**
	 * One timer per get-code button. Each stays null until its button is first pressed, which is
	 * why onDestroy checks for null.
	 */
	private MyCountTimer myCountTimer, myCountTimerjiu;
	private Button mBtnSave;
	/**
	 * Set only by the new-number get-code path and never reset. The old-number button does not set
	 * it.
	 */
	private boolean getCode = false;
	/**
	 * Written by validatePhonenNumber as a side effect and then passed to getCode.
	 */
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_person_info_phone);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("修改手机号");
		etPhone = (EditText) findViewById(R.id.et_phone);
		et_jiu_phone = (EditText) findViewById(R.id.et_jiu_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		et_jiu_code = (EditText) findViewById(R.id.et_jiu_code);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		btn_get_jiu_code = (Button) findViewById(R.id.btn_get_jiu_code);
		mBtnSave.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btn_get_jiu_code.setOnClickListener(this);
		// Prefills the old number from local storage, or an empty string if none is stored.
		et_jiu_phone.setText(LocalParameter.getInstance().getString("phone", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// 保存
			if (getCode) {
				updateInfo();
			} else {
				Toast.makeText(getApplicationContext(), "请先点击获取验证码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_get_code:
			// 验证手机号
			if (validatePhonenNumber()) {
				// Each press creates a new timer and overwrites the field, so onDestroy can cancel
				// only the most recent one.
				myCountTimer = new MyCountTimer(btnGetCode);
				myCountTimer.start();
				getCode(phoneNumber);
				// The flag is set as soon as the request is sent, before any response arrives.
				getCode = true;
			}
			break;
		case R.id.btn_get_jiu_code:
			//获取老号码验证码
			myCountTimerjiu = new MyCountTimer(btn_get_jiu_code);
			myCountTimerjiu.start();
			getCode(LocalParameter.getInstance().getString("phone", ""));
			break;
		}
	}

	/**
	 * 验证号码是否合法
	 * 
	 * @return
	 */
	private boolean validatePhonenNumber() {
		// Reads etPhone into phoneNumber. An empty value only shows a toast. A value that fails
		// PhoneInfoUtils.checkPhone clears the field and shows a toast. Returns true only when
		// both checks pass.
		boolean valid = false;
		phoneNumber = etPhone.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码",
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
			etPhone.setText("");
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码",
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 功能描述：获取验证码
	 */
	private void getCode(String phone) {
		// Both get-code buttons use this method, and only the "phone" argument differs between
		// them. SMS code type "1" is sent for both.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		// 客户端类型
		params.addBodyParameter("client_type", "2");
		// 设备类型
		params.addBodyParameter("device_type", "1");
		// 短信验证码类型
		params.addBodyParameter("type", "1");
		params.addBodyParameter("phone", phone);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GET_NEW_CODE_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Status code 10008 only shows a toast here; no local state changes.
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
					public void onFailure(HttpException exception, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void updateInfo() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		// 客户端类型
		params.addBodyParameter("client_type", "2");
		// 设备类型
		params.addBodyParameter("device_type", "1");
		// Field mapping: "code" is the old number's code and "oldphone" is the stored number,
		// while "newcode" and "phone" belong to the new number. All values are read from the
		// fields when the request is sent.
		params.addBodyParameter("code", et_jiu_code.getText().toString());
		params.addBodyParameter("oldphone", LocalParameter.getInstance()
				.getString("phone", ""));
		params.addBodyParameter("newcode", etCode.getText().toString());
		params.addBodyParameter("phone", etPhone.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USERPHONE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								// On success the stored "phone" is replaced with the new number
								// and "pass" is cleared before the app exits. The toast text here
								// comes from "data".msg, not "status".msg.
								LocalParameter.getInstance().saveString(
										"phone", etPhone.getText().toString());
								LocalParameter.getInstance().saveString(
										"pass", "");
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("data").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();

								// After a successful change the app exits and LoginActivity opens
								// in a new task from the application context.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								// Status code 10001 takes the same exit-to-login path as a
								// success, but local storage is left unchanged.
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
					public void onFailure(HttpException exception, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdowns so their timers stop when the screen is destroyed.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		if (myCountTimerjiu != null) {
			myCountTimerjiu.cancel();
		}
		super.onDestroy();
	}
}
