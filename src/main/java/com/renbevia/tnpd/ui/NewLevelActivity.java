/*
 * Shows the user's membership level: the stored phone number appears at once, then one POST to
 * LEVEL fills in the level name, score progress, upgrade hint and a level-specific background. The
 * request is sent only from onCreate, so the screen does not refresh when resumed. Status codes
 * are handled like the other screens: on the success code the views are filled, on the other
 * listed code the user is logged out, and otherwise the server message is shown.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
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

public class NewLevelActivity extends TnBaseActivity {
	private TextView text_phone, tv_jbtext, tv_djzhi, tv_ms;
	private View layout_huiyuan;
	private ProgressBar progressBar_jb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_level);
		setTitle("会员等级");
		findView();
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();

		// Runs once after the views are found, since the callback writes into those fields.
		getLevel();
	}

	private void findView() {
		text_phone = (TextView) findViewById(R.id.text_phone);
		layout_huiyuan = findViewById(R.id.layout_huiyuan);
		tv_jbtext = (TextView) findViewById(R.id.tv_jbtext);
		tv_djzhi = (TextView) findViewById(R.id.tv_djzhi);
		tv_ms = (TextView) findViewById(R.id.tv_ms);
		progressBar_jb = (ProgressBar) findViewById(R.id.progressBar_jb);
		// Taken from local storage, so it shows before the network reply arrives.
		text_phone.setText(LocalParameter.getInstance().getPhone());
	}

	/** 获取会员等级 **/
	private void getLevel() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		// Concatenating "" leaves the values "2" and "1", the same ones the other requests send.
		params.addBodyParameter("client_type", "2" + "");
		params.addBodyParameter("device_type", "1" + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LEVEL, params,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> t) {

						JSONObject obj;
						try {
							obj = JSON.parseObject(t.result);
							// Logs the whole parsed reply under the tag resultData.
							Log.d("resultData", obj.toString());
							// 10008: success, 10001: login expired
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {

								JSONObject msgJson = obj.getJSONObject("data")
										.getJSONObject("msg");

								tv_jbtext.setText(msgJson
										.getString("now_level_name"));
								tv_djzhi.setText(msgJson
										.getString("next_score"));
								// The bar runs from 0 to next_score and is filled to now_score,
								// e.g. now_score 300 and next_score 1000 fill it 30%, while
								// tv_djzhi shows 1000.
								progressBar_jb.setMax(msgJson
										.getIntValue("next_score"));
								progressBar_jb.setProgress(msgJson
										.getIntValue("now_score"));
								tv_ms.setText("在消费" + msgJson.getString("next_up")
										+ "元升级为"
										+ msgJson.getString("next_level_name"));
								// Levels 1 to 4 each pick a background; any other value leaves the
								// layout's existing background in place.
								switch (msgJson.getIntValue("now_level")) {
								case 1:
									layout_huiyuan
											.setBackgroundResource(R.drawable.huiyuan1);
									break;
								case 2:
									layout_huiyuan
											.setBackgroundResource(R.drawable.huiyuan2);
									break;
								case 3:
									layout_huiyuan
											.setBackgroundResource(R.drawable.huiyuan3);
									break;
								case 4:
									layout_huiyuan
											.setBackgroundResource(R.drawable.huiyuan4);
									break;

								default:
									break;
								}

							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								// Uses the activity as the toast context, then exits the app and
								// opens LoginActivity in a new task.
								Toast.makeText(NewLevelActivity.this,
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
										NewLevelActivity.this,
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// Parse errors or missing fields stop the update partway and are only
							// printed, so some views may already be filled.
							e.printStackTrace();
						}

					}

					// No dialog was opened for this request, so failure only shows the network
					// toast.
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(NewLevelActivity.this, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();

					}

				});

	}

}
