/*
 * Lets the user build an address and post it to the server. Creation opens AddresMapListActivity
 * at once under request 200, and tapping the address text reopens it. The returned coordinates,
 * region fields, code and address line are kept in fields. A contact pick under request 100,
 * started by onPhone, fills the phone field with digits only. onQueDing checks the address and
 * phone, then addAddress posts them with the stored uid and token and closes the screen with
 * result 99 when the server accepts.
 */
package com.renbevia.tnpd.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.PhoneInfoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

public class MapPhoneAddActivity extends TnBaseActivity{
	private Context c = this;
	private TextView daMapText;//地址
	private TextView daMapTextbz;//地址补充
	private TextView daPhoneText;//联系电话
	/**
	 * Boxed Doubles stay null until a location result arrives; addAddress sends them by string
	 * concatenation, so an unset value goes out as the text "null".
	 */
	private Double latitude;//纬度
	private Double longitude;//经度
	
	private String province;//省
	private String city;//市
	private String area;//区
	private String adcode;//市区代码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_phone_add);
		initBackBtn();
		setTitle("添加地址");
		// The picker is started before findView runs, but its result comes later through
		// onActivityResult, by which time the text views are assigned.
		Intent intent = new Intent(c, AddresMapListActivity.class);
		startActivityForResult(intent, 200);
		findView();
	}

	private void findView() {
		daMapText = (TextView) findViewById(R.id.da_map_text);
		daMapTextbz = (TextView) findViewById(R.id.da_map_textbz);
		daPhoneText = (TextView) findViewById(R.id.da_phone_text);
		
		daMapText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(c, AddresMapListActivity.class);
				startActivityForResult(intent, 200);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			try {
				String phone = getUserNumber(data);
				if (!TextUtils.isEmpty(phone)) {
					daPhoneText.setText(phone);
				}
			} catch (Exception e) {
			}
			break;
		case 200:
			try{
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				area = data.getStringExtra("area");
				
				// Concatenating with "" turns a missing extra into the string "null" rather than a
				// null reference.
				adcode = ""+data.getStringExtra("adcode");
				
				daMapText.setText(data.getStringExtra("addr1"));
			} catch(Exception e) {
				
			}
			break;
		}
	}
	
	/**
	 * 获取phone
	 * @param data 选中结果
	 * @return 只含数字的电话号码
	 */
	private String getUserNumber(Intent data){
		String usernumber = null;
		String s = "";
		try{
			ContentResolver reContentResolverol = getContentResolver();  
			Uri contactData = data.getData();  
			//查询就是输入URI等参数,返回一个Cursor对象   
			Cursor cursor = managedQuery(contactData,null,null,null,null);  
			cursor.moveToFirst(); 
			//获得联系人ID 
			String contactId = cursor.getString(cursor.getColumnIndex("_id"));
			cursor = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, "contact_id = "+contactId,null, null);
			// Each phone row overwrites usernumber, so a contact with several numbers yields the
			// last row returned.
			while (cursor.moveToNext()) { 
				//取得电话号码  
				usernumber = cursor.getString(cursor.getColumnIndex("data1"));

			}
			cursor.close();
			String regEx = "[^0-9]";
			Pattern p = Pattern.compile(regEx);
			// Strips every non-digit, e.g. "+86 138-0013-8000" becomes "8613800138000". With no
			// phone rows usernumber is still null, the matcher throws, and the method returns "",
			// which onActivityResult ignores.
			s = p.matcher(usernumber).replaceAll("").trim();
		}catch (Exception e) {
		}
		return s;
	}
	public void onPhone(View v) {
		// The system contact picker's result comes back to onActivityResult under request 100.
		startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI), 100);
	}
	
	
	public void onQueDing(View v) {
		if(TextUtils.isEmpty(daMapText.getText().toString())) {
			Toast.makeText(c, "请输入地址！", Toast.LENGTH_SHORT).show();
		} else if(!PhoneInfoUtils.checkPhone(daPhoneText.getText().toString())) {
			Toast.makeText(c, "请输入正确电话！", Toast.LENGTH_SHORT).show();
		} else {
			addAddress();
		}
		
	}
	
	private void addAddress() {
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		
		params.addBodyParameter("addr1", daMapText.getText().toString());
		params.addBodyParameter("addr2", daMapTextbz.getText().toString());
		params.addBodyParameter("lng", ""+longitude);
		params.addBodyParameter("lat", ""+latitude);
		params.addBodyParameter("phone", daPhoneText.getText().toString());
		params.addBodyParameter("status", "2");
		params.addBodyParameter("type", LocalParameter.getInstance().getType());
		params.addBodyParameter("city_code", adcode);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ADDRESS, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// status.code picks one of three outcomes: 10008 shows a toast, sets
							// result 99 for the launching screen and finishes; 10001 sends the
							// user to login; any other code shows the server's msg.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
								setResult(99);
								finish();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
									Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
									
									App.getInstance().AppExit(true);
									Intent i = new Intent(App.getInstance().getApplicationContext() ,LoginActivity.class);
									// The login screen is started from the application context,
									// not an Activity, which is why FLAG_ACTIVITY_NEW_TASK is
									// needed.
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									App.getInstance().getApplicationContext().startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Unparseable JSON or a missing status object lands here and is only
							// logged; the dialog was already closed at the top of the try.
							e.printStackTrace();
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
