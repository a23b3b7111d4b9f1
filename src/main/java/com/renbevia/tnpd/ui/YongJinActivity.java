/*
 * Shows an account-figures screen for the logged-in user. Each time the screen resumes, it posts
 * the stored uid and token to PathConfig.GETYONGJIN and copies six string fields from the reply's
 * data.msg object into TextViews. One button opens NewYongJinAccountOutActivity and one row opens
 * MyYongJinBillActivity. Code 10001 calls App.AppExit(true) and restarts at LoginActivity, and any
 * other non-10008 code shows the server's status message.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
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

public class YongJinActivity extends TnBaseActivity {

	private View rl_set_yongjinshouru;
	private Button btn_yjtx;
	/**
	 * These views show only what the last reply with code 10008 held; until then they keep the
	 * text the layout gives them.
	 */
	private TextView tv_yongjiye, v_ss_right1,
			v_ss_right2,
			v_ss_right3,
			v_ss_right4,
			v_sxf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yongjin_my);
		initBackBtn();
		setTitle("我的佣金");
		// This must follow setContentView, because the findViewById lookups in initview only
		// resolve once the layout is inflated.
		initview();
	}

	private void initview() {
		tv_yongjiye = ((TextView) findViewById(R.id.tv_yongjiye));
		v_ss_right1 = ((TextView) findViewById(R.id.v_ss_right1));
		v_ss_right2 = ((TextView) findViewById(R.id.v_ss_right2));
		v_ss_right3 = ((TextView) findViewById(R.id.v_ss_right3));
		v_ss_right4 = ((TextView) findViewById(R.id.v_ss_right4));
		v_sxf = ((TextView) findViewById(R.id.v_sxf));
		rl_set_yongjinshouru = findViewById(R.id.rl_set_yongjinshouru);
		btn_yjtx = ((Button) findViewById(R.id.btn_yjtx));

		btn_yjtx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent(YongJinActivity.this,NewYongJinAccountOutActivity.class);
				startActivity(intent5);
			}
		});

		rl_set_yongjinshouru.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YongJinActivity.this,
						MyYongJinBillActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs on every resume rather than in onCreate. The first load comes from the
		// first onResume, and returning from either opened screen reloads the figures.
		getyongjin();
	}

	private void getyongjin() {
		showDialog();

		RequestParams params = new RequestParams();

		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token",
				LocalParameter.getInstance().getUcode());
		// client_type and device_type are fixed values; only uid and token vary between users.
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETYONGJIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject obj;
						try {
							// The dialog is closed before parsing. A malformed body or a missing
							// status, data or msg object, caught below, only prints a stack trace,
							// with no toast.
							stopDialog();
							obj = JSON.parseObject(responseInfo.result);
							// Only code 10008 writes the figures. A key absent from msg makes
							// getString return null, which leaves that TextView empty.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONObject msg = obj.getJSONObject("data")
										.getJSONObject("msg");
								tv_yongjiye.setText(msg
										.getString("money_brokerage"));
								v_ss_right1.setText(msg.getString("total"));
								v_ss_right2.setText(msg
										.getString("s_brokerage"));
								v_ss_right3.setText(msg
										.getString("z_brokerage"));
								v_ss_right4.setText(msg.getString("user"));
								v_sxf.setText(msg.getString("fee"));
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								// AppExit runs first, and LoginActivity is then started from the
								// application context. That start needs FLAG_ACTIVITY_NEW_TASK
								// because the context is not an activity.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								// For any other code the fields keep their previous values, and
								// only status.msg is shown.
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
						// On a network failure the dialog is closed and the figures from the last
						// successful load stay on screen.
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
