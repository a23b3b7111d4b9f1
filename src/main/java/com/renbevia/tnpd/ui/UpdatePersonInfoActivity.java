/*
 * Lets the user edit a nickname and send it to the server, then hands the accepted name back to
 * the screen that opened this one. onCreate wires the save button to onClick. onClick rejects an
 * empty field and otherwise calls updateInfo. updateInfo posts the name with the stored uid and
 * token, and shows a progress dialog until the response callback handles the server's status code.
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

/**
 * 功能描述 ：修改个人信息
 */
public class UpdatePersonInfoActivity extends TnBaseActivity implements
		View.OnClickListener {
	private EditText mEtInfo;
	private Button mBtnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_person_info);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("修改昵称");
		mEtInfo = (EditText) findViewById(R.id.et_info);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// 保存
			String name = mEtInfo.getText().toString();
			// An empty field stops here with a toast, so no request is sent.
			if (name == null || "".equals(name)) {
				Toast.makeText(getApplicationContext(), "请输入昵称",
						Toast.LENGTH_SHORT).show();
			} else {
				updateInfo(name);
			}

			break;
		}
	}

	/**
	 * Every callback path starts with stopDialog, so the dialog opened here is always closed. The
	 * response is read as JSON with a "status" object carrying an int "code" and a string "msg". A
	 * parse error or a missing "status" is caught and only printed, which leaves the screen open.
	 */
	private void updateInfo(final String name) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		// 客户端类型
		params.addBodyParameter("client_type", "2");
		// 设备类型
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("username", name);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USERNAME, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Status code 10008 is handled as success: result code 99 carries the
							// submitted name under "name" for the caller, and the activity closes.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								setResult(
										99,
										new Intent().putExtra("name", name));
								finish();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// Status code 10001 calls AppExit(true) and opens LoginActivity.
								// FLAG_ACTIVITY_NEW_TASK is required because startActivity is
								// called on the application context, not on an activity.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// Any other status code shows the server's own "msg" text.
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
						// On a transport failure the dialog closes, a network error toast appears,
						// and the screen stays open for a retry.
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
