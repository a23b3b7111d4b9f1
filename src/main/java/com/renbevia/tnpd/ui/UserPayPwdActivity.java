/*
 * Lets the signed-in user set a trade password. Two fields must hold the same non-empty value that
 * passes ToolUtils.isWordAndMath with bounds 6 and 18. Only then is the value posted to
 * PathConfig.USERPAYPWD, together with the uid, token and fixed client and device types. onClick
 * sends the submit button through validate and then updatePass, and sends the forgot-password link
 * to DealForgetPassActivity. validate leaves the entered password in the pass field, which
 * updatePass reads, so the two must run in that order.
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
 * 交易密码设置
 */
public class UserPayPwdActivity extends TnBaseActivity implements
		View.OnClickListener {
	private EditText et_new_pass, et_new_repass;
	private Button btn_submit;
	private TextView tv_forget_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_pwd);
		initBackBtn();
		setTitle("交易密码设置");
		findView();
	}

	private void findView() {

		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_new_repass = (EditText) findViewById(R.id.et_new_repass);
		tv_forget_pass = (TextView) findViewById(R.id.tv_forget_pass);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// The activity itself handles both clicks, and onClick tells them apart by view id.
		btn_submit.setOnClickListener(this);
		tv_forget_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:

			// updatePass is reached only when validate returns true, so a blank, mismatched or
			// ill-formed password is never posted.
			if (validate()) {
				updatePass();
			}
			break;
		case R.id.tv_forget_pass:
			Intent intent = new Intent(UserPayPwdActivity.this,
					DealForgetPassActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Filled in by validate on every submit; updatePass sends pass, so it must not be read before
	 * validate has run.
	 */
	private String pass, repass;

	/**
	 * Returns true only when every check passes; otherwise it shows one message, for the first
	 * failing check in this order: empty password, empty confirmation, mismatch, format. For
	 * example "abc123" against "abc124" gets the mismatch toast, and only the confirmation field
	 * is cleared.
	 */
	private boolean validate() {
		boolean is = false;
		pass = et_new_pass.getText().toString();
		if (pass != null && !pass.equals("")) {
			repass = et_new_repass.getText().toString();
			if (repass != null && !repass.equals("")) {
				if (!pass.equals(repass)) {
					Toast.makeText(getApplicationContext(), "密码不一致，请重新输入确认密码",
							Toast.LENGTH_SHORT).show();
					et_new_repass.setText("");
				} else {
					// The bounds 6 and 18 match the rule text that passDailog shows; a failing
					// password opens that dialog instead of a toast.
					if (!ToolUtils.isWordAndMath(pass, 6, 18)) {
						passDailog(UserPayPwdActivity.this);
					} else {
						is = true;
					}

				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入确认密码",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请输入密码",
					Toast.LENGTH_SHORT).show();
		}
		return is;
	}

	private void paypwd() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAYPWD, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);

							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								et_new_pass.setText("8888888888");
								et_new_repass.setText("8888888888");
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent intent = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(intent);
							} else {
								Toast.makeText(getApplicationContext(),
										 "请先设置交易密码", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posts the password held in pass; the progress dialog opened here is closed by whichever
	 * callback runs.
	 */
	private void updatePass() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("pay_pwd", pass);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USERPAYPWD, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// stopDialog comes first inside the try, so the progress dialog closes
							// even if the parsing below throws and the exception is only printed.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);

							// With code 10008 a confirmation toast is shown and finish returns to
							// the previous screen.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(),
										"交易密码设置成功", Toast.LENGTH_SHORT).show();
								finish();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// AppExit(true) runs before the login screen starts; the intent is
								// started from the application context rather than an activity, so
								// Android requires FLAG_ACTIVITY_NEW_TASK.
								App.getInstance().AppExit(true);
								Intent intent = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(intent);
							} else {
								// Any other code shows the server's status msg and keeps the
								// screen open so the user can try again.
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						// On a network failure the dialog is closed and the entered values stay in
						// the fields.
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Shows a modal notice with the password rule; touching outside does not close it, only its
	 * single button does.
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

			@Override
			public void onClick(View v) {
				downDialog.dismiss();

			}
		});
		downDialog.show();
	}
}
