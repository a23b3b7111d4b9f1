/*
 * Shows the current user's saved addresses in two tabs, type "1" for shipping and type "2" for
 * delivery, and offers setting a default, deleting and adding. The selected type is kept in the
 * LocalParameter singleton rather than a field, so every refresh after a set-default, delete or
 * add reads it back from there and reloads the same tab. Each request posts uid, token and fixed
 * client_type/device_type values through xUtils HttpUtils and parses the reply with fastjson.
 * Status code 10008 takes the success path, 10001 exits the app and opens LoginActivity, and any
 * other code toasts the server's status msg. setDefaultAddress and deleteAddress are public and
 * are not called inside this class.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddressListAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 获取地址列表
 */
public class AddressActivity extends TnBaseActivity implements
		View.OnClickListener {
	
	private ImageView mBtnRight;
	private TextView tv_f_address;
	private TextView tv_s_address;
	private ListView mListview;
	/**
	 * Starts empty in findView and is refilled by listAddress; the same instance serves both tabs.
	 */
	private AddressListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresses);
		// findView also stores type "1" and fires the first load, so the shipping tab shows on
		// open; the title and buttons are set up after that request has been sent.
		findView();		
		setTitle("地址管理");
		initBackBtn();
		setRightImg(R.drawable.btn_title_add_selector);

	}

	/**
	 * 
	 * @Description findview
	 * 
	 */
	private void findView() {
		mBtnRight = (ImageView) findViewById(R.id.btn_right);
		tv_f_address = (TextView) findViewById(R.id.tv_f_address);
		tv_s_address = (TextView) findViewById(R.id.tv_s_address);
		mListview = (ListView) findViewById(R.id.lv_list_view);
		tv_f_address.setOnClickListener(this);
		tv_s_address.setOnClickListener(this);
		// An empty JSONArray lets the list attach before any data arrives; listAddress swaps in
		// the server array later.
		adapter = new AddressListAdapter(this, new JSONArray());
		mBtnRight.setOnClickListener(this);
		mListview.setAdapter(adapter);
		
		// The type is stored before loading because later refreshes read it back from
		// LocalParameter, not from this method's argument.
		LocalParameter.getInstance().setType("1");
		listAddress(LocalParameter.getInstance().getType());

	}

	@Override
	public void onClick(View v) {
		// Both tabs restyle the same way: the chosen one gets white text on yellow and the other
		// black on white. The type is then saved and the list reloaded, so tapping the active tab
		// again simply reloads it.
		switch (v.getId()) {
		case R.id.tv_f_address: // 发货地址
			tv_s_address.setTextColor(getResources().getColor(R.color.black));
			tv_s_address.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_f_address.setTextColor(getResources().getColor(R.color.white));
			tv_f_address.setBackgroundColor(getResources().getColor(
					R.color.yellow));
			LocalParameter.getInstance().setType("1");
			listAddress(LocalParameter.getInstance().getType());
			break;
		case R.id.tv_s_address: // 送达地址
			tv_s_address.setTextColor(getResources().getColor(R.color.white));
			tv_s_address.setBackgroundColor(getResources().getColor(
					R.color.yellow));
			tv_f_address.setTextColor(getResources().getColor(R.color.black));
			tv_f_address.setBackgroundColor(getResources().getColor(
					R.color.white));
			LocalParameter.getInstance().setType("2");
			listAddress(LocalParameter.getInstance().getType());
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, MapPhoneAddActivity.class);
			// Request code 99 pairs with onActivityResult, which refreshes only when the result
			// code is also 99.
			startActivityForResult(intent, 99);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @Description 按类型获取地址列表（收发货地址）
	 *
	 */
	private void listAddress(String type) {

		// Every callback path, success or failure, closes this dialog before doing anything else.
		showDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",
				LocalParameter.getInstance().getUid());
		params.addBodyParameter("token",
				LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// type picks which list the server returns, for example "2" after tapping the delivery
		// tab.
		params.addBodyParameter("type", type);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// stopDialog runs before parsing so the dialog closes even when the
							// reply is malformed and the catch below swallows the exception.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// On 10008 an empty msg array only hides the list, leaving the adapter
							// holding its previous rows; a non-empty array replaces the adapter
							// data and shows the list.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
								if (array.size() == 0) {
									mListview.setVisibility(View.GONE);
								} else {
									adapter.setData(array);
									adapter.notifyDataSetChanged();
									mListview.setVisibility(View.VISIBLE);
								}
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								// On 10001 the app is exited and LoginActivity is started from the
								// application context, which needs FLAG_ACTIVITY_NEW_TASK because
								// it is not an activity context.
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// Any other code shows the server's own status msg and hides the
								// list.
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
								mListview.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// Missing status or data objects, or a non-JSON body, end up here and
							// are only printed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Network or HTTP errors give a fixed network toast; the list keeps
						// whatever it showed before.
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 
	 * @Description 设置默认地址
	 *
	 */
	public void setDefaultAddress(final String addrId) {

		showDialog();

		RequestParams params = new RequestParams();
		// addrId is the server id of the address; this request carries no type, only the id plus
		// the session fields.
		params.addBodyParameter("id", addrId);
		params.addBodyParameter("uid",
				LocalParameter.getInstance().getUid());
		params.addBodyParameter("token",
				LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ADDRESSSTATUS, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT)
										.show();
								// After success the list is reloaded for whichever tab
								// LocalParameter currently holds, so the new default shows without
								// leaving the screen.
								listAddress(LocalParameter.getInstance().getType());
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
	
	/**
	 * 
	 * @Description 删除地址
	 *
	 */
	public void deleteAddress(final String addrId) {

		showDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", addrId);
		params.addBodyParameter("uid",
				LocalParameter.getInstance().getUid());
		params.addBodyParameter("token",
				LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ADDRESSDEL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
										.show();
								// Same refresh as after setting a default: the current tab is
								// fetched again so the removed row disappears, and if it was the
								// last one the empty reply hides the list.
								listAddress(LocalParameter.getInstance().getType());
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 99; any other return leaves the list untouched.
		if (resultCode == 99 && requestCode == 99) {
			listAddress(LocalParameter.getInstance().getType());
		}
	}
}
