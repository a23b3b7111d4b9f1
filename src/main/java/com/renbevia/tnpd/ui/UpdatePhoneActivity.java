/*
 * A separate phone-change screen that uses a single SMS code sent to the new number. findView
 * wires the get-code button and the next button to onClick. The get-code path validates the
 * number, starts a countdown and calls getCode. The next path calls changePhone when the code
 * field is not empty. Unlike the screens above, success here is status code 0. A successful change
 * exits the app and opens the login screen.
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
 * 功能描述 ：修改手机号码
 */
public class UpdatePhoneActivity extends TnBaseActivity implements
		View.OnClickListener {

	private EditText mEtCode, mEtPhone;
	private Button mBtnGetCode, mBtnSubmit;
	private MyCountTimer myCountTimer;
	/**
	 * Set only by validatePhonenNumber, so it holds the number from the last successful get-code
	 * press. If that button was never pressed, it is still null when changePhone sends it.
	 */
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		initBackBtn();
		setTitle("修改手机号码");
		findView();
	}

	private void findView() {
		mEtCode = (EditText) findViewById(R.id.et_code);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnSubmit = (Button) findViewById(R.id.btn_next);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mBtnGetCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	/**
	 * Sends only "phonenumber", with no uid or token, to GET_CODE_PATH.
	 */
	private void getCode(String phone) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phonenumber", phone);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GET_CODE_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Status code 0 means the code was sent. Status code 10001 follows the
							// same re-login path as the other screens.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// 完成
			String code = mEtCode.getText().toString();
			// An empty code does nothing: there is no toast and no request.
			if (code != null && !"".equals(code)) {
				changePhone();
			}
			break;
		case R.id.btn_get_code:
			// 获取验证码
			if (validatePhonenNumber()) {
				myCountTimer = new MyCountTimer(mBtnGetCode);
				myCountTimer.start();
				getCode(phoneNumber);
			}
			break;
		}
	}

	/**
	 * Sends the stored ucode, the typed code, and the phone number that was validated earlier.
	 * Editing the phone field after requesting a code does not change what is sent here.
	 */
	private void changePhone() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("code", mEtCode.getText().toString());
		params.addBodyParameter("phone", phoneNumber);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CHANGE_PHONE_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Status code 0 is success. LoginActivity is started from this
							// activity, so no NEW_TASK flag is set, unlike the 10001 branch, which
							// uses the application context.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								Toast.makeText(getApplicationContext(),
										"更换手机成功,请重新登录\t", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(UpdatePhoneActivity.this,
										LoginActivity.class);
								startActivity(i);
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
						// On a transport failure the dialog closes and a network error toast
						// appears, and the user can press next again.
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 方法说明：判断手机是否合法
	 */
	private boolean validatePhonenNumber() {
		boolean valid = false;
		// Also stores the number in phoneNumber, which both getCode and changePhone use later.
		phoneNumber = mEtPhone.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码",
					Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
			// A number that fails PhoneInfoUtils.checkPhone is cleared from the field, so the user
			// must type it again.
			mEtPhone.setText("");
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码",
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	@Override
	protected void onDestroy() {
		// The timer is null if get-code never passed validation, so it is cancelled only when it
		// exists.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		super.onDestroy();
	}
}
