/*
 * Shows the user's account balances and links to related screens. onCreate binds the views, then
 * chargeShow posts the stored uid and token to PathConfig.GETMONEY. On code 10008 it writes
 * data.msg.money and data.msg.money_give into the two text views. The iv_tx and iv_cz buttons open
 * their screens under request code 99, and any return under that code calls chargeShow again so
 * the balances are refetched. The other rows and the right title button open their screens without
 * waiting for a result.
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

public class MyAccountActivity extends TnBaseActivity implements View.OnClickListener{
	private ImageView btn_right;
	private ImageView iv_tx;
	private ImageView iv_cz;
	private TextView tv_yu_e;
	private TextView tv_zengsong;
	private View rl_to_yongjin;
	private View rl_to_jinbi;
	private View rl_to_fapiao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_my);
		setTitle("我的账户");
		findView();
		initBackBtn();
		
		chargeShow();
	}

	private void findView() {
		// The right-hand title area is made visible so btn_right, which opens BillActivity, can be
		// tapped.
		findViewById(R.id.fl_right).setVisibility(View.VISIBLE);
		btn_right = (ImageView) findViewById(R.id.btn_right);
		iv_tx = (ImageView) findViewById(R.id.iv_tx);
		iv_cz = (ImageView) findViewById(R.id.iv_cz);
		
		rl_to_yongjin = findViewById(R.id.rl_to_yongjin);
		rl_to_jinbi = findViewById(R.id.rl_to_jinbi);
		rl_to_fapiao = findViewById(R.id.rl_to_fapiao);
		tv_yu_e = (TextView) findViewById(R.id.tv_yu_e);
		tv_zengsong = (TextView) findViewById(R.id.tv_zengsong);
		
		btn_right.setOnClickListener(this);
		iv_tx.setOnClickListener(this);
		iv_cz.setOnClickListener(this);
		
		rl_to_yongjin.setOnClickListener(this);
		rl_to_jinbi.setOnClickListener(this);
		rl_to_fapiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// iv_tx and iv_cz share request code 99, so onActivityResult cannot tell them apart and
		// refreshes after either.
		case R.id.iv_tx:
			Intent intent2 = new Intent(this, NewAccountOutActivity.class);
			startActivityForResult(intent2, 99);
			break;
		case R.id.iv_cz:
			Intent intent1 = new Intent(this, AccountChargeActivity.class);
			startActivityForResult(intent1, 99);
			break;
		case R.id.rl_to_fapiao:
			Intent intentf = new Intent(this, FaPiaoActivity.class);
			startActivity(intentf);
			break;
		case R.id.rl_to_yongjin:
			Intent intentyj = new Intent(this, YongJinActivity.class);
			startActivity(intentyj);
			break;
		case R.id.rl_to_jinbi:
			Intent intentj = new Intent(this, TuniaoMoneyActivity.class);
			startActivity(intentj);
			break;
		//账单
		case R.id.btn_right:
			Intent intent3 = new Intent(this, BillActivity.class);
			startActivity(intent3);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 99:
			if(requestCode == 99) {
				chargeShow();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 显示数据
	 */
	private void chargeShow() {
		// Each call, including refreshes from onActivityResult, shows the progress dialog, which
		// both callbacks close.
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETMONEY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								// money is shown as returned and money_give gets 元 appended; a
								// missing data or msg object throws a NullPointerException that
								// the catch below only logs.
								tv_yu_e.setText(obj.getJSONObject("data").getJSONObject("msg").getString("money"));
								tv_zengsong.setText(obj.getJSONObject("data").getJSONObject("msg").getString("money_give")+"元");
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
									Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
									
									App.getInstance().AppExit(true);
									Intent i = new Intent(App.getInstance().getApplicationContext() ,LoginActivity.class);
									// Starting LoginActivity from the application context, which
									// is not an Activity, requires FLAG_ACTIVITY_NEW_TASK.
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
					public void onFailure(HttpException exception, String message) {
						// A network failure leaves the balances already shown unchanged.
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
					
				});
	}
	
}
