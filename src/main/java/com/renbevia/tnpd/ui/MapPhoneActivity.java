/*
 * Builds an address and a contact phone for the calling screen. On creation it opens
 * AddresMapListActivity (request 200) with the incoming "type" and "xianzhetype" extras. Every
 * result that comes back reloads the address history from PathConfig.GETHISTORY. A map result, a
 * tapped history row or a contact chosen through onPhone (request 100) fills the shared location
 * fields and the text views. onQueDing checks the address and phone, then returns everything with
 * result code 10 and finishes.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddresLiShiListAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.PhoneInfoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MapPhoneActivity extends TnBaseActivity {

	private TextView daMapText;
	private TextView daMapTextbz;
	private TextView daPhoneText;
	/**
	 * Location fields written by the map result or a history row and sent back unchanged by
	 * onQueDing; they stay null until one of these sets them.
	 */
	private Double latitude;
	private Double longitude;
	private Context c = this;
	private String province;
	private String city;
	private String area;
	private String adcode;
	private ListView lv_lishi_addres;
	private AddresLiShiListAdapter addresLiShiListAdapter;
	
	private String type="1";
	/**
	 * Null until listAddress succeeds for the first time; the list has no adapter until then, so
	 * rows cannot be tapped before it exists.
	 */
	private ArrayList<HashMap<String, String>> hashMaps;
	private String xianzhetype="1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_phone);
		initBackBtn();
		this.setTitle("地址信息");
		findView();
	}

	private void findView() {
		daMapText = (TextView) findViewById(R.id.da_map_text);
		daMapTextbz = (TextView) findViewById(R.id.da_map_textbz);
		daPhoneText = (TextView) findViewById(R.id.da_phone_text);
		lv_lishi_addres = (ListView) findViewById(R.id.lv_lishi_addres);
		
		try {
			// getStringExtra returns null rather than throwing when an extra is absent, so the "1"
			// fallback applies only if an exception occurs, and a missing extra leaves null.
			type = getIntent().getStringExtra("type");
			xianzhetype = getIntent().getStringExtra("xianzhetype");
		} catch (Exception e) {
			type="1";
			xianzhetype = "1";
		}
		

		Intent intent = new Intent(c, AddresMapListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("xianzhetype", xianzhetype);
		// The map picker opens at once, before the user does anything; tapping the address text
		// opens it again.
		startActivityForResult(intent, 200);

		daMapText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(c, AddresMapListActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("xianzhetype", xianzhetype);
				startActivityForResult(intent, 200);
			}
		});
		
		lv_lishi_addres.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				HashMap<String, String> data = hashMaps.get(position);
				latitude = Double.parseDouble(data.get("latitude"));
				longitude = Double.parseDouble(data.get("longitude"));
				province = data.get("province");
				city = data.get("city");
				area = data.get("area");
				adcode = data.get("adcode");
				daMapText.setText(data.get("addr1"));
				// listAddress stores no "addr2" key, so this get returns null.
				daMapTextbz.setText(data.get("addr2"));
				daPhoneText.setText(data.get("phone"));
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result, including cancelled ones and both request codes, before the
		// result itself is handled.
		listAddress();
		switch (requestCode) {
		case 100:
			// On cancel data can be null, and the exception is swallowed so the current fields
			// stay unchanged.
			try {
				String phone = getUserNumber(data);
				if (!TextUtils.isEmpty(phone)) {
					daPhoneText.setText(phone);
				}
			} catch (Exception e) {
			}
			break;
		case 200:
			try {
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				province = data.getStringExtra("province");

				city = data.getStringExtra("city");

				area = data.getStringExtra("area");

				// The +"" turns a missing adcode into the string "null" rather than null.
				adcode = data.getStringExtra("adcode")+"";
				daMapText.setText(data.getStringExtra("addr1"));
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the picked contact's id, then loops over its phone rows, so the last number wins. All
	 * non-digits are stripped, so "(555) 123-4567" becomes "5551234567". If the contact has no
	 * number, usernumber stays null, the matcher throws, and the catch leaves the result "".
	 */
	private String getUserNumber(Intent data) {
		String usernumber = null;
		String result="";
		try {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			while (phone.moveToNext()) {
				usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			phone.close();
			// 其他符号的匹配及去除
			String regEx = "[^0-9]";
			Pattern pattern = Pattern.compile(regEx);
			result = pattern.matcher(usernumber).replaceAll("").trim();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The result arrives in onActivityResult as request 100.
	 */
	public void onPhone(View v) {
		Intent PhoneIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(PhoneIntent, 100);
	}

	/**
	 * Both checks must pass before anything is returned. The address text keys "address" and the
	 * remark text keys "address1", and the whole result goes back with result code 10.
	 */
	public void onQueDing(View v) {
		if (TextUtils.isEmpty(daMapText.getText().toString())) {
			Toast.makeText(c, "请输入地址！", Toast.LENGTH_SHORT).show();
			return;
		} else if (!PhoneInfoUtils.checkPhone(daPhoneText.getText().toString())) {
			Toast.makeText(c, "请输入正确电话！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("latitude", latitude);
			resultIntent.putExtra("longitude", longitude);
			resultIntent.putExtra("province", province);
			resultIntent.putExtra("city", city);
			resultIntent.putExtra("area", area);
			resultIntent.putExtra("address", daMapText.getText().toString());
			resultIntent.putExtra("address1", daMapTextbz.getText().toString());
			resultIntent.putExtra("adcode", adcode);
			resultIntent.putExtra("phone", daPhoneText.getText().toString());
			setResult(10, resultIntent);
			finish();
		}
	}

	/**
	 * Sends the stored uid and token and uses type as list_type. On status 10008 it rebuilds
	 * hashMaps, renaming the server keys (lat to latitude, lng to longitude, prov to province,
	 * city_code to adcode). The adapter is created on the first load and has its list swapped on
	 * later loads. Codes other than 10008 and 10001 are ignored without a message.
	 */
	private void listAddress(){
		 showDialog();
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		 params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		 params.addBodyParameter("client_type", "2");
		 params.addBodyParameter("device_type", "1");
		 params.addBodyParameter("list_type", type);
		 HttpUtils http = new HttpUtils();
	        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETHISTORY, params, new RequestCallBack<String>() {

	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo) {
	            	try {
	            		stopDialog();
	                    JSONObject obj=JSON.parseObject(responseInfo.result);
	                    if(obj.getJSONObject("status").getIntValue("code") == 10008){
	                    	JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
	                    	hashMaps = new ArrayList<HashMap<String,String>>();
	                    	for (int i = 0; i < array.size(); i++) {
	                    		HashMap<String, String> hashMap = new HashMap<String, String>();
	                    		JSONObject object = array.getJSONObject(i);
	                    		hashMap.put("latitude", object.getString("lat"));
	                    		hashMap.put("longitude", object.getString("lng"));
	                    		hashMap.put("addr1", object.getString("addr1"));
	                    		hashMap.put("province", object.getString("prov"));
	                    		hashMap.put("city", object.getString("city"));
	                    		hashMap.put("area", object.getString("area"));
	                    		
	                    		hashMap.put("adcode", object.getString("city_code"));
	                    		hashMap.put("phone", object.getString("phone"));
	                    		hashMaps.add(hashMap);
	                    	}
	                    	// Reusing the adapter after the first load keeps the ListView bound to
	                    	// the same adapter while its data is replaced.
	                    	if (addresLiShiListAdapter == null) {
	                    		addresLiShiListAdapter = new AddresLiShiListAdapter(c, hashMaps);
	                    		lv_lishi_addres.setAdapter(addresLiShiListAdapter);
							} else {
								addresLiShiListAdapter.setNewList(hashMaps);
								addresLiShiListAdapter.notifyDataSetChanged();
							}
	                    	
	                    	
	                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) { 
	                    	Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
	                    	App.getInstance().AppExit(true);
							Intent appIntent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
							appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							App.getInstance().getApplicationContext().startActivity(appIntent);
	                    } 
						} catch (Exception e) {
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
