/*
 * Shows a login form prefilled with the phone and password kept by LocalParameter, and checks that
 * both are non-empty before posting them with device and location details to
 * PathConfig.LOGIN_PATH. validate() must run before newlogin(), because it fills the name and pass
 * fields that the request and its callback read. When the status code is 10008, the returned id,
 * city code and token are saved with the phone and password in the "config" preferences,
 * PaidanMainActivity opens and this screen finishes. Code 10001 exits the app and starts a fresh
 * LoginActivity, and any other code toasts the server's status message.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LoginActivity extends TnBaseActivity implements View.OnClickListener {
	
	private TextView mTvNewUser;
	private TextView mTvForgetPass;
	private EditText mEtUsername;
	private EditText mEtPass;
	private Button mBtnLogin;
	
	/**
	 * Set by validate() and read again in the success callback, so they keep the values that were
	 * sent even if the fields are edited afterwards.
	 */
	private String name;
	private String pass;
	
	/**
	 * Private "config" preferences that receive the uid, city code, phone, password and token
	 * after a successful login.
	 */
	private SharedPreferences mSpConfig;
	
	private ImageView img_xianshi;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_old);
		
		// Must follow setContentView, since findViewById only finds views in the inflated layout.
		findView();
	}
	
	private void findView(){
		
		mSpConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
		
		mTvNewUser = (TextView)findViewById(R.id.tv_new_user);
		mTvForgetPass = (TextView)findViewById(R.id.tv_forget_pass);
		mBtnLogin = (Button)findViewById(R.id.btn_login);
		
		mEtUsername = (EditText)findViewById(R.id.et_name);
		mEtPass = (EditText)findViewById(R.id.et_pass);
		
		img_xianshi=(ImageView)findViewById(R.id.img_xianshi);
		
		mTvNewUser.setOnClickListener(this);
		mTvForgetPass.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		
		mEtUsername.setText(LocalParameter.getInstance().getPhone());
		mEtPass.setText(LocalParameter.getInstance().getPass());
	}
	
	/**
	 * Reads the tag of the clicked view but writes img_xianshi's tag, so the state only carries
	 * over when the clicked view is img_xianshi, and that view needs a non-null tag. Tag "0" means
	 * the password is masked: the handler shows it and stores "1", and any other tag masks it
	 * again and stores "0".
	 */
	public void onXianshi(View v){
		if("0".equals(v.getTag().toString())){
			img_xianshi.setImageResource(R.drawable.xianshi);
			mEtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			img_xianshi.setTag("1");
		}else{
			img_xianshi.setImageResource(R.drawable.buxianshi);
			mEtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
			img_xianshi.setTag("0");
		}
		 // Puts the cursor after the last character so it stays at the end once the password's
		 // display changes.
		 CharSequence charSequence = mEtPass.getText();  
	        if (charSequence instanceof Spannable) {  
	            Spannable spanText = (Spannable) charSequence;  
	            Selection.setSelection(spanText, charSequence.length());  
	        }  
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// No request is sent unless both fields are non-empty.
			if(validate()){
				newlogin();
			}
			break;
		case R.id.tv_forget_pass:
			Intent forgetPassIntent = new Intent(this, ForgetPassActivity.class);
			startActivity(forgetPassIntent);
			break;
		case R.id.tv_new_user:
			Intent newRegisterIntent = new Intent(this, NewRegisterActivity.class);
			startActivity(newRegisterIntent);
			break;
		}
	}
	
	
	/**
	 * Stops at the first empty field, so with an empty phone the password is not read and pass
	 * keeps its earlier value. For example, phone "" shows the phone prompt and returns false,
	 * while phone "138" and password "" shows the password prompt and returns false.
	 */
	private boolean validate(){
		boolean flag = false;
		name = mEtUsername.getText().toString();
		if (name == null || name.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			pass = mEtPass.getText().toString();
			if (pass == null || pass.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}
	private void  newlogin(){
		 // Each callback closes this dialog, so it is dismissed whether the request succeeds or
		 // fails.
		 showDialog();
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("phone", name);
		 params.addBodyParameter("password", pass);
		 params.addBodyParameter("city_code", LocalParameter.getInstance().getAdCode());
		 // client_type "2" and device_type "1" are fixed values sent with every login.
		 params.addBodyParameter("client_type", "2");
		 params.addBodyParameter("device_type", "1");
		 params.addBodyParameter("device_name", Build.MODEL);
		 // The stored "channelId" is sent as the device code, or an empty string when none has
		 // been saved.
		 params.addBodyParameter("device_code", LocalParameter.getInstance().getString("channelId", ""));
		 params.addBodyParameter("version", ToolUtils.getVersionCode(getApplicationContext()));
		 params.addBodyParameter("os", android.os.Build.VERSION.RELEASE);
		 // The +"" turns the coordinates into strings, which addBodyParameter needs.
		 params.addBodyParameter("lng", LocalParameter.getInstance().getLongititude()+"");
		 params.addBodyParameter("lat", LocalParameter.getInstance().getLatitude()+"");
		 HttpUtils http = new HttpUtils();
	        http.send(HttpRequest.HttpMethod.POST, PathConfig.LOGIN_PATH, params, new RequestCallBack<String>() {

	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo) {
	            	try {
	            		// Runs before parsing, so the dialog still closes if the JSON is malformed
	            		// or a key is missing and the catch below swallows the error without a
	            		// toast.
	            		stopDialog();
	                    JSONObject obj=JSON.parseObject(responseInfo.result);
	                    // only the status part is logged; the data part carries the session token
	                    Log.d("resultData", String.valueOf(obj.getJSONObject("status")));
	                    if(obj.getJSONObject("status").getIntValue("code") == 10008){
	                    	
	                    	JSONObject msg=obj.getJSONObject("data").getJSONObject("msg");
	                    	SharedPreferences.Editor edit = mSpConfig.edit();
                            String uid=msg.getString("id");
                            edit.putString("uid", uid);
                            String usercitycode=msg.getString("city_code");
                            edit.putString("usercitycode", usercitycode);
                            edit.putString("phone", name);
                            edit.putString("pass", pass);
                            String ucode=msg.getString("token");
                            edit.putString("ucode", ucode);
                            // commit() writes to disk before it returns, so the values are saved
                            // before the next screen opens.
                            edit.commit();
	                    	
	                    	Intent paidanIntent = new Intent(LoginActivity.this,PaidanMainActivity.class);
							startActivity(paidanIntent);
							LoginActivity.this.finish();
                            
	                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
	                    	Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
	                    	App.getInstance().AppExit(true);
							Intent appIntent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
							// NEW_TASK is needed because the activity is started from the
							// application context, not from an activity.
							appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							App.getInstance().getApplicationContext().startActivity(appIntent);
	                    } else {
	                    	Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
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
