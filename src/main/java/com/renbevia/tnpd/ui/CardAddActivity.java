/*
 * Collects a withdrawal account (the type-2 entry or one of the banks) with holder name, ID
 * number, phone and verification code, and posts it to the server. The account kind comes from
 * showKaDailog. The pick there sets type and val and hides or shows lay_khh, and validate requires
 * et_khh only while that layout is visible. btn_add is refused until btn_get_code has passed
 * validatePhonenNumber, which starts a MyCountTimer and requests a code through getCode. validate
 * copies the inputs into member strings that addCard then sends, so validate must run right before
 * addCard.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.SelectedLastTimeAdapter;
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

import java.util.ArrayList;

public class CardAddActivity extends TnBaseActivity implements View.OnClickListener {

	/**
	 * 银行卡卡号
	 */
	private EditText mEtCardNum;

	/**
	 * 银行卡名称
	 */
	private EditText mEtBankName;

	/**
	 * 开户姓名
	 */
	private EditText mEtRealName;

	/**
	 * 获取验证码
	 */
	private Button btnGetCode;
	/**
	 * Created anew for each accepted code request and null until the first one; onDestroy cancels
	 * only the latest instance.
	 */
	private MyCountTimer myCountTimer;

	/**
	 * 身份证号
	 */
	private EditText etSfz;

	/**
	 * 手机号
	 */
	private EditText etPhone;

	/**
	 * 验证码
	 */
	private EditText etCode;
	
	/**
	 * 开户行
	 */
	private EditText et_khh;

	/**
	 * 是否获取验证码
	 */
	private boolean getCode = false;
	
	/**
	 * Set only by a pick in the dialog: "2" for the first entry, "1" for every bank; null until a
	 * pick, and addCard sends it as type.
	 */
	private String type;
	
	/**
	 * Id of the picked entry, "1" to "15", sent as bank_id.
	 */
	private String val;
	
	/**
	 * Snapshots taken by validate, except phoneNumber, which validatePhonenNumber fills; addCard
	 * reads these instead of the views, apart from et_khh.
	 */
	private String cardNum, realName, sfz, bankName, phone, code, phoneNumber;
	
	private Button mBtnAdd;
	
	/** 开户行所在布局 */
	private View lay_khh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_old);
		initBackBtn();
		setTitle("添加提现账户");
		setLeftImg(R.drawable.btn_title_back_selector);
		findView();
	}

	private void findView() {
		mEtCardNum = (EditText) findViewById(R.id.et_card_num);
		mEtBankName = (EditText) findViewById(R.id.et_bank_name);
		mEtRealName = (EditText) findViewById(R.id.et_real_name);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		etSfz = (EditText) findViewById(R.id.et_sfz);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		et_khh = (EditText) findViewById(R.id.et_khh);
		lay_khh = findViewById(R.id.lay_khh);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mBtnAdd.setOnClickListener(this);
		mEtBankName.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_bank_name:
			showKaDailog();
			break;
		case R.id.btn_get_code:
			// validatePhonenNumber refreshes phoneNumber, so it has to run before getCode reads
			// it.
			if (validatePhonenNumber()) {
				// 开始执行倒计时
				myCountTimer = new MyCountTimer(btnGetCode);
				myCountTimer.start();
				// 请求服务器
				getCode(phoneNumber);
				// The flag turns true as soon as a request is sent, whatever the server answers;
				// it only gates btn_add and is never set back to false.
				getCode = true;
			}
			break;
		case R.id.btn_add:
			// Without an earlier code request, validate is skipped and only a toast is shown.
			if (getCode) {
				if (validate()) {
					addCard();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请先点击获取验证码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            电话号码
	 */
	private void getCode(String phone) {
		// Both callbacks close this progress dialog through stopDialog.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		// This fixed type "1" belongs to the code request and is separate from the account type
		// field.
		params.addBodyParameter("type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GET_NEW_CODE_PATH, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The dialog closes before parsing, so a malformed reply still clears
							// it; parse errors are only printed.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// The reply must carry status.code and status.msg; 10008 counts as the
							// code being sent.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(), "获取验证码成功", Toast.LENGTH_SHORT).show();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								// On 10001 the app exits through AppExit(true) and LoginActivity
								// is started from the application context, which needs
								// FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								// Any other code shows the server's status.msg text.
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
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
	 * 检测电话号码是否正确
	 * 
	 * @return true:正确;false:错误
	 */
	private boolean validatePhonenNumber() {
		boolean bo = false;
		phoneNumber = etPhone.getText().toString();
		// An empty field and a rejected number are told apart; only the rejected case clears
		// etPhone.
		if (phoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
		} else if (!PhoneInfoUtils.checkPhone(phoneNumber)) {
			etPhone.setText("");
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
		} else {
			bo = true;
		}
		return bo;
	}

	/**
	 * 选中银行卡之间对话框
	 */
	public void showKaDailog() {
		// A new dialog and list are built on every tap; nothing is kept between taps.
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
		// Each entry holds value (the shown text), val (sent as bank_id) and type ("2" for the
		// first entry, "1" for each bank).
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		//2   支付宝
		JSONObject object0 = new JSONObject();
		object0.put("value", "支付宝");
		object0.put("val", "1");
		object0.put("type", "2");
		list.add(object0);
		//1   银行卡
		JSONObject object1 = new JSONObject();
		object1.put("value", "中国工商银行");
		object1.put("val", "2");
		object1.put("type", "1");
		list.add(object1);
		JSONObject object2 = new JSONObject();
		object2.put("value", "中国建设银行");
		object2.put("val", "3");
		object2.put("type", "1");
		list.add(object2);
		JSONObject object3 = new JSONObject();
		object3.put("value", "中国农业银行");
		object3.put("val", "4");
		object3.put("type", "1");
		list.add(object3);
		JSONObject object4 = new JSONObject();
		object4.put("value", "中国银行");
		object4.put("val", "5");
		object4.put("type", "1");
		list.add(object4);
		JSONObject object5 = new JSONObject();
		object5.put("value", "招商银行");
		object5.put("val", "6");
		object5.put("type", "1");
		list.add(object5);
		JSONObject object6 = new JSONObject();
		object6.put("value", "交通银行");
		object6.put("val", "7");
		object6.put("type", "1");
		list.add(object6);
		JSONObject objec7 = new JSONObject();
		objec7.put("value", "兴业银行");
		objec7.put("val", "8");
		objec7.put("type", "1");
		list.add(objec7);
		JSONObject objec8 = new JSONObject();
		objec8.put("value", "浦发银行");
		objec8.put("val", "9");
		objec8.put("type", "1");
		list.add(objec8);
		JSONObject objec9 = new JSONObject();
		objec9.put("value", "华夏银行");
		objec9.put("val", "10");
		objec9.put("type", "1");
		list.add(objec9);
		JSONObject objec10 = new JSONObject();
		objec10.put("value", "中国光大银行");
		objec10.put("val", "11");
		objec10.put("type", "1");
		list.add(objec10);
		JSONObject objec11 = new JSONObject();
		objec11.put("value", "中国民生银行");
		objec11.put("val", "12");
		objec11.put("type", "1");
		list.add(objec11);
		JSONObject objec12 = new JSONObject();
		objec12.put("value", "广东发展银行");
		objec12.put("val", "13");
		objec12.put("type", "1");
		list.add(objec12);
		JSONObject objec13 = new JSONObject();
		objec13.put("value", "中国邮政储蓄");
		objec13.put("val", "14");
		objec13.put("type", "1");
		list.add(objec13);
		JSONObject objec14 = new JSONObject();
		objec14.put("value", "平安银行");
		objec14.put("val", "15");
		objec14.put("type", "1");
		list.add(objec14);
		mListView.setAdapter(new SelectedLastTimeAdapter(this, list));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entry is rebuilt by parsing the clicked row's tag string, not taken from
				// list by position.
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				mEtBankName.setText(obj.getString("value"));
				bankName = obj.getString("value");
				type = obj.getString("type");
				val = obj.getString("val");
				// Example: picking 中国工商银行 gives type "1" and val "2", so lay_khh shows and
				// validate requires et_khh. Picking the first entry gives type "2", which hides
				// the layout and skips that check.
				if(type.equals("2")){
					lay_khh.setVisibility(View.GONE);
				}else{
					lay_khh.setVisibility(View.VISIBLE);
				}
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * 添加提现账户
	 */
	private void addCard() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		// The stored ucode is sent under the name token here.
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("type", type);
		params.addBodyParameter("num", cardNum);
		params.addBodyParameter("name", realName);
		params.addBodyParameter("bank_id", val);
		// Read straight from the view, unlike the other inputs, which validate copied.
		params.addBodyParameter("bank", et_khh.getText().toString());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		params.addBodyParameter("card", sfz);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.BANK, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
						// On success the result code 99 is set before finish.
						setResult(99);
						finish();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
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
	 * 检验输入合法性
	 * 
	 * @return true:成功，false：失败
	 */
	private boolean validate() {
		// Checks run in order and stop at the first empty field with its own toast; each value
		// that passes is stored in its member for addCard.
		boolean bo = false;
		realName = mEtRealName.getText().toString();
		if (realName == null || "".equals(realName)) {
			Toast.makeText(getApplicationContext(), "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
			return bo;
		}
		cardNum = mEtCardNum.getText().toString();
		if (cardNum == null || "".equals(cardNum)) {
			Toast.makeText(getApplicationContext(), "请输入银行卡号或者支付宝账号", Toast.LENGTH_SHORT).show();
			return bo;
		}
		// et_khh is required only while lay_khh is visible, which a type "1" pick ensures; before
		// any pick, the layout's initial visibility decides.
		if(lay_khh.getVisibility() == View.VISIBLE){
			if(TextUtils.isEmpty(et_khh.getText().toString())){
				Toast.makeText(getApplicationContext(), "请输入开户行", Toast.LENGTH_SHORT).show();
				return bo;
			}
		}
		bankName = mEtBankName.getText().toString();
		if (bankName == null || "".equals(bankName)) {
			Toast.makeText(getApplicationContext(), "请输入银行名称", Toast.LENGTH_SHORT).show();
			return bo;
		}
		sfz = etSfz.getText().toString();
		if (sfz == null || "".equals(sfz)) {
			Toast.makeText(getApplicationContext(), "请输入开户身份证号", Toast.LENGTH_SHORT).show();
			return bo;
		}
		phone = etPhone.getText().toString();
		if (phone == null || "".equals(phone)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			return bo;
		}
		code = etCode.getText().toString();
		if (code == null || "".equals(code)) {
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			return bo;
		}
		bo = true;
		return bo;
	}

	@Override
	protected void onDestroy() {
		// Null when no code was ever requested.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		super.onDestroy();
	}
}
