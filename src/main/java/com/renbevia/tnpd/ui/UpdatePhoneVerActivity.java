/*
 * Lets the user confirm ownership of the current phone number with an SMS-style code before moving
 * on to change it. The phone field starts filled from LocalParameter. The get-code button
 * validates that field, starts a countdown on the button and POSTs a code request. The next button
 * POSTs ucode, the typed code and phoneNumber; on success it opens UpdatePhoneActivity. Only
 * validatePhonenNumber sets phoneNumber, so verifyPhone sends the number captured at the last
 * successful get-code tap, not the field's current text.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MyCountTimer;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.PhoneInfoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/** 
 * 修改电话号码认证
 */
public class UpdatePhoneVerActivity extends TnBaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone_ver);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("更换手机号码");
		findView();
	}
	
	private Button mBtnGetCode;
	/**
	 * Created anew on each valid get-code tap and cancelled in onDestroy, so the countdown stops
	 * updating mBtnGetCode once the screen is gone.
	 */
	private MyCountTimer myCountTimer;
	private Button mBtnSubmit;
	private EditText mEtCode;// 验证码
	private EditText mEtPhone;// 手机号码
	/**
	 * Stays null until validatePhonenNumber runs; verifyPhone reads it as it stands, even if the
	 * user edited the field afterwards.
	 */
	private String phoneNumber;
	
	private void findView() {
		mEtCode = (EditText) findViewById(R.id.et_code);// 验证码
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);// 获取验证码
		mBtnSubmit = (Button) findViewById(R.id.btn_next);// 下一步
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPhone.setText(LocalParameter.getInstance().getPhone());
		// 设置按钮监听
		mBtnGetCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

	}
	
	/*
	 * 获取验证码
	 */
	private void getCode(String phone) {
		// The progress dialog opened here is closed at the top of both callbacks, so it closes on
		// a network error and on any server reply.
		showDialog();
		RequestParams params = new RequestParams(); //请求参数
		params.addBodyParameter("phonenumber", phone);
		params.addBodyParameter("type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GET_NEW_CODE_PATH, params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Runs before parsing so the dialog closes even when the JSON below is
							// malformed and the catch block takes over.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// status.code 0 means the code was sent; 10001 means the token check
							// failed and forces a fresh login; any other code shows the server's
							// status.msg.
							if(obj.getJSONObject("status").getIntValue("code")==0){//获取验证码成功
								Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
							}else if(obj.getJSONObject("status").getIntValue("code")==10001){
								//token验证失败后回到登录页面
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is needed because the login screen is
								// started from the application context, not from an Activity.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							}else{//获取验证码失败
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}						
						} catch (Exception e) {
							// Any parse error, such as a reply without a status object, is only
							// logged; the user sees no message.
							e.printStackTrace();
						}						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();							
					}
			
		});
	}

	/*
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_get_code://获取验证码
			if(validatePhonenNumber()){//验证基础信息
				myCountTimer = new MyCountTimer(mBtnGetCode);
			    // The countdown starts before the request is sent and keeps running whether or not
			    // the request succeeds.
			    myCountTimer.start();
				getCode(phoneNumber);
			}			
			break;
		case R.id.btn_next:	//验证码认证
			String code = mEtCode.getText().toString();
			// An empty code does nothing at all, with no toast; getText().toString() does not
			// return null here, so the emptiness test is the one that decides.
			if (code != null && !"".equals(code)) {
				verifyPhone();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交验证码进行手机号认证
	 */
	private void verifyPhone(){
		showDialog();
		RequestParams params = new RequestParams(); //请求参数
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("code", mEtCode.getText().toString());
		params.addBodyParameter("phone", phoneNumber);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.VERIFY_PHONE_PATH, params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if(obj.getJSONObject("status").getIntValue("code")==0){//验证码验证成功
								Intent i = new Intent(UpdatePhoneVerActivity.this, UpdatePhoneActivity.class);
								startActivity(i);
								// Finishing removes this step from the back stack, so pressing
								// back on the next screen skips the verification.
								finish();
							}else if(obj.getJSONObject("status").getIntValue("code")==10001){
								//token验证失败后回到登录页面
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							}else{//验证码认证失败
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}						
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();							
					}
			
		});
	}
	
	/**
	 * 验证手机号码
	 */
	private boolean validatePhonenNumber() {
		// Example: "" gives the "enter a number" toast and false; text rejected by checkPhone
		// clears the field, shows the "correct number" toast and returns false; only text accepted
		// by checkPhone returns true.
		boolean pass = false;
		phoneNumber = mEtPhone.getText().toString();
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
			// Clears the bad input so the user retypes the number from scratch.
			mEtPhone.setText("");
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
		} else {
			pass = true;
		}
		return pass;
	}

	@Override
	protected void onDestroy() {
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		super.onDestroy();
	}
}
