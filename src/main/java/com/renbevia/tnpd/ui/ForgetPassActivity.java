/*
 * Resets a forgotten password through two server calls made from one screen. A tap on the get-code
 * button checks the phone number, starts MyCountTimer on that button and posts the number to
 * request a code. A tap on submit checks the code and both password fields, then posts them
 * together with the stored number. The values read during validation are kept in fields, so each
 * request method relies on its validate method having run first. Both requests read the response's
 * status code: 10008 shows a message, 10001 forces a return to login, and any other code shows the
 * server's own text.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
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

public class ForgetPassActivity extends TnBaseActivity implements
		View.OnClickListener {
	private EditText mEtPhone;
	private EditText mEtCode;
	private EditText mEtNewPass;
	private EditText mEtNewRePass;

	private Button mBtnGetCode;
	/**
	 * Created anew on each accepted get-code tap. Only the latest instance is kept, and that is
	 * the one onDestroy cancels.
	 */
	private MyCountTimer myCountTimer;
	private Button mBtnSubmit;

	/**
	 * Set by validatePhonenNumber even when the number is rejected. updatePass sends whatever this
	 * field holds, because validate reads only the code and the two passwords.
	 */
	private String phoneNumber;
	private String code;
	private String pass;
	private String repass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		initBackBtn();
		setLeftImg(R.drawable.btn_title_back_selector);
		setTitle("找回密码");

		findView();
	}

	private void findView() {
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtNewPass = (EditText) findViewById(R.id.et_new_pass);
		mEtNewRePass = (EditText) findViewById(R.id.et_new_repass);

		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		mBtnGetCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			// The timer and the request start only after the number passes both checks in
			// validatePhonenNumber.
			if (validatePhonenNumber()) {
				myCountTimer = new MyCountTimer(mBtnGetCode);
				myCountTimer.start();
				getCode(phoneNumber);
			}
			break;
		case R.id.btn_submit:
			if (validate()) {
				updatePass();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only for a non-empty number that PhoneInfoUtils.checkPhone accepts. A number
	 * that fails the check is also wiped from the field, while an empty one only shows a different
	 * message.
	 */
	private boolean validatePhonenNumber() {
		boolean valid = false;
		phoneNumber = mEtPhone.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
				mEtPhone.setText("");
				Toast.makeText(getApplicationContext(), "请输入正确的电话号码",
						Toast.LENGTH_SHORT).show();
			} else {
				valid = true;
			}

		}
		return valid;
	}

	/**
	 * Checks the fields in a fixed order and stops at the first problem, showing one message for
	 * it: code, new password, confirmation, match, then format. Each value read is stored in its
	 * field for updatePass. Example: pass and repass both "abc" pass the match step and reach
	 * isWordAndMath with bounds 6 and 18; if that returns false, passDailog opens and the method
	 * returns false.
	 */
	private boolean validate() {
		boolean valid = false;
		code = mEtCode.getText().toString();
		if (code.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT)
					.show();

		} else {
			pass = mEtNewPass.getText().toString();
			if (pass == null || pass.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT)
						.show();
			} else {
				repass = mEtNewRePass.getText().toString();
				if (repass == null || repass.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入确认密码",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!pass.equals(repass)) {
						Toast.makeText(getApplicationContext(), "密码不一致，请重新输入确认密码",
								Toast.LENGTH_SHORT).show();
						// On a mismatch only mEtNewRePass is cleared; mEtNewPass keeps its text.
						mEtNewRePass.setText("");
					} else {
						if (!ToolUtils.isWordAndMath(pass, 6, 18)) {
							passDailog(ForgetPassActivity.this);
						} else {
							valid = true;
						}
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Shows a modal info dialog whose single OK button only dismisses it, and outside touches do
	 * not close it. The activity stays open, so the entered values remain for editing.
	 */
	public void passDailog(Context c) {
		final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_ok);
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "密码需要由6-18的数字+字母组成";
		mTvInfo.setText(info);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * 获取验证码
	 * */
	private void getCode(String phone) {
		// This showDialog is paired with stopDialog at the start of both callbacks. The form body
		// carries the phone number with type "1".
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GET_NEW_CODE_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ForgetPassActivity.this.stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Text that cannot be parsed, or that has no status object, throws
							// inside the try. The trace is printed and no message appears.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(),
										"获取验证码成功", Toast.LENGTH_SHORT).show();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								// The login screen is started from the application context rather
								// than an activity, which requires FLAG_ACTIVITY_NEW_TASK.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// Any other status code shows the server's msg text unchanged.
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
						ForgetPassActivity.this.stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 重置密码
	 * */
	private void updatePass() {
		showDialog();
		RequestParams params = new RequestParams();
		// Sends type "2" with the values captured by validatePhonenNumber and validate. The
		// confirmation goes alongside the password even though validate has already checked that
		// they match.
		params.addBodyParameter("type", "2");
		params.addBodyParameter("phone", phoneNumber);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", pass);
		params.addBodyParameter("repassword", repass);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.FORGET, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ForgetPassActivity.this.stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(),
										"成功找回,请登录", Toast.LENGTH_SHORT).show();
								// Only this status code closes the screen. Every other outcome
								// leaves the form filled for another attempt.
								finish();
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

					@Override
					public void onFailure(HttpException error, String msg) {
						ForgetPassActivity.this.stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	@Override
	protected void onDestroy() {
		// myCountTimer stays null if the get-code button was never accepted, so the check skips
		// cancelling a timer that was never created.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		super.onDestroy();
	}
}
