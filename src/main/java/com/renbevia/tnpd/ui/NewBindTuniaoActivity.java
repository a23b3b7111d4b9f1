/*
 * Binds the signed-in user to the entered identifier by posting it, with the stored uid and ucode,
 * to the bind endpoint, and closes on success. The button's click starts bindtuniao, which shows a
 * progress dialog, builds the form and sends it asynchronously. The callback closes the dialog and
 * then acts on the server's status code.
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
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewBindTuniaoActivity extends TnBaseActivity implements
		View.OnClickListener {

	private EditText et_tnid;
	private Button btn_bind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newbind_tuniao);
		setTitle("绑定途鸟");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		initView();
	}

	private void initView() {
		et_tnid = (EditText) findViewById(R.id.et_tnid);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// No input check happens here: an empty field is sent as an empty work_num, and each click
		// sends another request.
		bindtuniao();
	}

	private void bindtuniao() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",
				LocalParameter.getInstance().getUid());
		params.addBodyParameter("token",
				LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// 11 位输入按手机号提交，否则按工号提交
		final String input = et_tnid.getText().toString();
		// Only the length is checked, not whether the characters are digits. For example, "12345"
		// (5 characters) is sent as work_num, while any 11-character text is sent as phone.
		if (input.length() == 11) {
			params.addBodyParameter("phone", input);
		} else {
			params.addBodyParameter("work_num", input);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.BINDTUNIAO, params,
				new RequestCallBack<String>() {

					@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Closed before parsing, so the dialog is gone even if the body is
							// malformed.
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Code 10008 means bound, and 10001 means the login has expired. Any
							// other code shows the server's status msg.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(NewBindTuniaoActivity.this,
										"绑定成功", Toast.LENGTH_SHORT).show();
								finish();

							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(NewBindTuniaoActivity.this,
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// Exits the app's activities, then starts login as a new task from
								// the application context.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								Toast.makeText(
										NewBindTuniaoActivity.this,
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
						// The exception is not logged here. Only the dialog is closed and the
						// network toast is shown.
						stopDialog();
						Toast.makeText(NewBindTuniaoActivity.this,
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
