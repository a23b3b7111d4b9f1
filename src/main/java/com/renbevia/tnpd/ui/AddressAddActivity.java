/*
 * Collects a new address. The user picks a place on NewMapChoseListActivity, which fills the
 * address text, coordinates and area code, then enters extra detail and a phone number before
 * addAddress posts it to the server. The detail and phone fields stay hidden until a pick comes
 * back, and onClick checks that an address is present and that the phone is 11 characters starting
 * with "1". The address type is not chosen here; it is read from LocalParameter, where
 * AddressActivity stores "1" or "2". On success the screen finishes with result code 99.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 添加地址
 */
public class AddressAddActivity extends TnBaseActivity implements
		View.OnClickListener {

	private EditText mEtAddress;
	private EditText etPhone;
	private EditText etAddressInfo;
	private Button mBtnAdd;
	/**
	 * adcode, lat and lng are set only by onActivityResult; until a pick returns they stay null,
	 * 0.0 and 0.0.
	 */
	String adcode;
	private double lng = 0.0D;
	private double lat = 0.0D;
	/**
	 * 地址
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		setTitle("添加地址");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		
		findView();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_add: // 添加地址
			address = mEtAddress.getText().toString();
			if (address == null || "".equals(address)) {
				Toast.makeText(getApplicationContext(), "请选择地址", Toast.LENGTH_SHORT).show();
			} else {
				// Empty phone gives its own toast; otherwise the length must be exactly 11 and the
				// first character "1". substring(0, 1) is reached only after the length test, so
				// it cannot go out of range. For example "10000000000" passes, while a 10-digit
				// value or one starting with "2" fails.
				if (TextUtils.isEmpty(etPhone.getText().toString())) {
					Toast.makeText(getApplicationContext(), "电话号码为空", Toast.LENGTH_SHORT).show();
				} else if (etPhone.getText().toString().length() == 11
						&& "1".equals(etPhone.getText().toString().substring(0, 1))) {
					addAddress();
				} else {
					Toast.makeText(getApplicationContext(), "电话号码不合法", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.et_address:
			// Tapping the address field opens the picker; code 99 matches the check in
			// onActivityResult.
			intent = new Intent(this, NewMapChoseListActivity.class);
			startActivityForResult(intent, 99);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both codes must be 99. The picker is expected to return address, latitude, longitude and
		// adcode extras, and the coordinates default to 0 if absent.
		if (requestCode == 99 && resultCode == 99) {
			address = data.getStringExtra("address");
			mEtAddress.setText(address);
			lat = data.getDoubleExtra("latitude", 0);// 获取选择的位置
			lng = data.getDoubleExtra("longitude", 0);
			adcode = data.getStringExtra("adcode");
			etAddressInfo.setVisibility(View.VISIBLE);
			etPhone.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 
	 * @Description findview
	 * 
	 */
	private void findView() {
		mEtAddress = (EditText) findViewById(R.id.et_address);
		etAddressInfo = (EditText) findViewById(R.id.et_address_info);
		etPhone = (EditText) findViewById(R.id.et_phone);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		// Hidden until a location has been picked; onActivityResult shows them.
		etAddressInfo.setVisibility(View.GONE);
		etPhone.setVisibility(View.GONE);
		mBtnAdd.setOnClickListener(this);
		mEtAddress.setOnClickListener(this);
	}

	/**
	 * 
	 * @Description 添加地址
	 * 
	 */
	private void addAddress() {

		showDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",
				LocalParameter.getInstance().getUid());
		params.addBodyParameter("token",
				LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("addr1", address);
		params.addBodyParameter("addr2", etAddressInfo.getText()
				.toString());
		// Coordinates are sent as decimal strings built by concatenation, so an unset 0.0 goes out
		// as "0.0".
		params.addBodyParameter("lng", lng + "");
		params.addBodyParameter("lat", lat + "");
		params.addBodyParameter("phone", etPhone.getText().toString());
		params.addBodyParameter("status", "2");
		// type comes from the shared LocalParameter, so the new address lands in whichever type
		// was last stored there.
		params.addBodyParameter("type", LocalParameter.getInstance()
				.getType());
		params.addBodyParameter("city_code", adcode);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ADDRESS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT)
										.show();
								// The caller sees result code 99. finish happens only on this
								// success path, so errors keep the form open for another try.
								setResult(99);
								finish();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
