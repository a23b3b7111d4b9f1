/*
 * Shows whether the user's share task is done: on creation it inflates the layout, wires the back
 * button, finds the two views and at once posts the user's uid and token to the share-status
 * endpoint. The reply sets the coin count and the done badge, sends the user to login on code
 * 10001, or toasts the server's status message.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class RenWuActivity extends TnBaseActivity {
	private TextView tv_jinbi;
	private ImageView iv_wancheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_wu);
		setTitle("任务中心");
		initBackBtn();
		findView();
	}

	/**
	 * Must run after setContentView, since it looks up views in the inflated layout and then
	 * starts the query whose reply writes to them.
	 */
	private void findView() {
		tv_jinbi = (TextView) findViewById(R.id.tv_jinbi);
		iv_wancheng = (ImageView) findViewById(R.id.iv_wancheng);
		isShare();
	}

	// 查询分享任务是否完成
	private void isShare() {
		// The dialog opened here is closed at the top of onSuccess and in onFailure, so both
		// request outcomes dismiss it.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());// 用户id
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());// 用户令牌
		params.addBodyParameter("client_type", "2");// 客户端类型
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("way", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ISSHARE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					// stopDialog runs first, so a reply that fails to parse or lacks a status or
					// data object throws into the catch below with the dialog already closed and
					// the views left as they were.
					JSONObject obj = JSON.parseObject(responseInfo.result);

					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						String msg = obj.getJSONObject("data").getString("msg");
						// A msg of "1" shows 20 coins and the done badge; any other non-null
						// value, such as "0", resets the count to 0 and hides the badge.
						switch (msg) {
							case "1":
								tv_jinbi.setText("20");
								iv_wancheng.setVisibility(View.VISIBLE);
								break;

							default:
								tv_jinbi.setText("0");
								iv_wancheng.setVisibility(View.GONE);
								break;
						}
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						final Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						// NEW_TASK is needed because the login screen is started from the
						// application context, not from an activity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
