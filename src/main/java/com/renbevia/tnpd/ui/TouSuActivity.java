/*
 * Lets the user file a complaint about an order. On creation it reads user_id, order_id and
 * car_type from the launching Intent, fetches the complaint categories from the server and shows
 * them in the list. On submit it posts the typed text plus the id of the checked category. The
 * category array stored by touSuList in jsonArray is read by onTiJiao, which indexes it by the
 * list's checked position, so a submission can only succeed after the list request has succeeded.
 * Both requests show a progress dialog that their callbacks stop, and both treat status code 10001
 * as an expired login.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.TouSuAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class TouSuActivity extends TnBaseActivity {
	/**
	 * Held so the anonymous callbacks can reach the activity for toasts; it is the activity
	 * itself, not the application context.
	 */
	private Context context = this;
	/**
	 * content and cp_type_id are filled by onTiJiao just before touSu reads them as request
	 * fields.
	 */
	private String user_id, order_id, car_type, content = "", cp_type_id = "";
	private ListView lv_tousu;
	private TouSuAdapter touSuAdapter;
	private EditText et_tousu;
	/**
	 * Stays null until the category request succeeds; it is the same array handed to the adapter,
	 * so list positions map one-to-one onto its entries.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tou_su);
		setTitle("投诉");
		initBackBtn();
		initView();
	}

	private void initView() {
		user_id = getIntent().getStringExtra("user_id");
		order_id = getIntent().getStringExtra("order_id");
		car_type = getIntent().getStringExtra("car_type");
		lv_tousu = (ListView) findViewById(R.id.lv_tousu);
		et_tousu = (EditText) findViewById(R.id.et_tousu);
		// The adapter starts with an empty array so the list can be attached before data arrives;
		// touSuList swaps in the real array later.
		touSuAdapter = new TouSuAdapter(context, new JSONArray());
		lv_tousu.setAdapter(touSuAdapter);
		touSuList();
	}

	public void onDianHua(View view) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Uri uri = Uri.parse("tel:4000000000");
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	public void onTiJiao(View view) {
		content = et_tousu.getText().toString();
		// Empty text returns here before the category is looked up, so when both are missing only
		// the content prompt appears.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, "请填写投诉内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		// getCheckedItemPosition gives -1 when no row is checked, and jsonArray is still null
		// before the list loads; either way the lookup throws and the catch shows the
		// select-a-category prompt instead of sending.
		try {
			cp_type_id = jsonArray.getJSONObject(lv_tousu.getCheckedItemPosition()).getString("id");
			touSu();

		} catch (Exception e) {
			Toast.makeText(context, "请选择投诉选项！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 投诉
	 */
	private void touSu() {

		// The dialog opened here is closed as the first step of either callback.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("car_type", car_type);
		params.addBodyParameter("content", content);
		params.addBodyParameter("cp_type_id", cp_type_id);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.COMPLAIN, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					Log.d("resultData", obj.toString());
					// 10008 counts as success: the complaint was accepted, so the screen closes.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						Toast.makeText(context, "投诉成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {// 需要重新登陆
						// For 10001 the app is shut down through AppExit and the login screen is
						// started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
						// because that context is not an activity.
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {
						// Any other code shows the server's own message and leaves the form filled
						// in for another try.
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// A malformed reply is printed and reported with a message, and the screen
					// stays open.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "服务器返回数据异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 投诉列表
	 */
	private void touSuList() {

		// Sends only the session fields; the reply carries every category the user can pick.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETTYPELIST, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					Log.d("resultData", obj.toString());
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						// The categories sit under data.msg; storing them in jsonArray as well as
						// in the adapter is what lets onTiJiao resolve the checked row to an id.
						jsonArray = obj.getJSONObject("data").getJSONArray("msg");
						touSuAdapter.setArray(jsonArray);
						touSuAdapter.notifyDataSetChanged();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {// 需要重新登陆
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// A reply that cannot be parsed leaves the list empty, so any later submit
					// falls into the select-a-category prompt.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "服务器返回数据异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
