/*
 * Collects an order on one screen and posts it to the server. Sender address, phone and
 * coordinates start from LocalParameter; map picker results replace addresses and coordinates, and
 * the contacts picker can fill either phone. Edits to value, mass, category or an address rerun
 * validateExpenses. The submit button runs validatePaidan, which copies field texts into instance
 * fields, and only then paiDan, whose reply opens either an online payment dialog (its result
 * returns through onActivityResult with request code 97) or PaidanIngActivity. Each request shows
 * the base class dialog and stops it in both callbacks; status 10001 exits the app and opens
 * LoginActivity.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

import java.util.List;
import java.util.regex.Pattern;

public class PaidanActivity extends TnBaseActivity implements View.OnClickListener {
	private ImageView imgUser, imgReceiveUser;
	private Button mBtnPaidan;
	public TextView mEtLastTime, mEtBagWeight;
	public EditText mEtExpenses, mEtTips, mEtGold, mEtTotal;
	private EditText mEtSendPhone, mEtReceivePhone, mEtBagBig, mEtBagPrice;
	private EditText mEtSendFloors, mEtReceviedFloors;
	public TextView mEtSendAddrss, mEtReceiveAddress;
	public long nowdate;
	public List<JSONObject> hoursAndSencods;
	/**
	 * Gold amount sent as tn_gold; it stays "0" unless the gold toggle is on, and then it holds
	 * goldValue as text.
	 */
	public String gold = "0";
	private ImageView mIvSendMapPick, mIvRecMapPick, mIvUseGold;
	/**
	 * Sender and receiver coordinates; validateExpenses treats an exact 0 in any of them as not
	 * yet chosen.
	 */
	public double sendLat, sendLong, recLat, recLong,
			latest_time_m;

	private String num;
	/**
	 * weight holds the category title picked from the context menu and big holds the mass text.
	 * paiDan sends them under the keys "big" and "weight" respectively, so the names cross over at
	 * the request.
	 */
	public String weight, big, price, lastTime, expenses, tips, sendPhone,
			receivePhone, receiveAddress, sendAddress, recAddress;
	private String receviedFloors, sendFloors;
	public int goldValue;
	public boolean useGold = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidan);
		super.setTitle("派单详情");
		findView();
		this.setLeftImg(R.drawable.btn_title_back_selector);
		this.initBackBtn();
		// Runs after findView because its success callback writes into mEtGold.
		getTnGold();
	}

	private void findView() {
		mBtnPaidan = (Button) findViewById(R.id.btn_paidan);
		mEtSendAddrss = (TextView) findViewById(R.id.et_send_address);
		mEtSendPhone = (EditText) findViewById(R.id.et_send_phone);
		mEtReceiveAddress = (TextView) findViewById(R.id.et_receive_address);
		mEtReceivePhone = (EditText) findViewById(R.id.et_receive_phone);
		mEtLastTime = (TextView) findViewById(R.id.et_last_time);
		mEtBagWeight = (TextView) findViewById(R.id.et_bag_weight);
		mEtBagBig = (EditText) findViewById(R.id.et_bag_big);
		mEtBagPrice = (EditText) findViewById(R.id.et_bag_price);
		mEtExpenses = (EditText) findViewById(R.id.et_expenses);
		mEtTips = (EditText) findViewById(R.id.et_tip);
		mEtGold = (EditText) findViewById(R.id.et_tn_gold);
		mEtTotal = (EditText) findViewById(R.id.et_total);
		mEtSendFloors = (EditText) findViewById(R.id.et_send_floors);
		mEtReceviedFloors = (EditText) findViewById(R.id.et_recevie_floors);

		mIvSendMapPick = (ImageView) findViewById(R.id.iv_location);
		mIvRecMapPick = (ImageView) findViewById(R.id.iv_map_location);
		mIvUseGold = (ImageView) findViewById(R.id.iv_use_gold);

		imgUser = (ImageView) findViewById(R.id.img_user);
		imgReceiveUser = (ImageView) findViewById(R.id.img_receive_user);

		imgUser.setOnClickListener(this);
		imgReceiveUser.setOnClickListener(this);

		mBtnPaidan.setOnClickListener(this);
		mEtBagWeight.setOnClickListener(this);

		mIvSendMapPick.setOnClickListener(this);
		mEtReceiveAddress.setOnClickListener(this);
		mIvRecMapPick.setOnClickListener(this);
		mEtSendAddrss.setOnClickListener(this);
		mIvUseGold.setOnClickListener(this);

		mEtLastTime.setOnClickListener(this);

		registerForContextMenu(mEtBagWeight);
		// Sender address, coordinates and phone start from LocalParameter; a map pick with request
		// code 98 overrides the address and coordinates.
		mEtSendAddrss.setText(LocalParameter.getInstance().getAddress());
		sendLat = LocalParameter.getInstance().getLatitude();
		sendLong = LocalParameter.getInstance().getLongititude();
		mEtSendPhone.setText(LocalParameter.getInstance().getPhone());
		mEtTips.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A field whose whole trimmed text is "0" is emptied, so a value cannot start with
				// zero. Typing "0" and then "." never reaches "0.", since the field is cleared
				// after the first key. Clearing fires this watcher again with "", which does not
				// match.
				if (s.toString().trim().substring(0).equals("0")) {
					PaidanActivity.this.mEtTips.setText("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEtBagPrice.addTextChangedListener(new BigPriceTextWatcher());
		mEtBagBig.addTextChangedListener(new BigWeightTextWatcher());
		// lastTime starts as "0", a non-empty value, so validatePaidan's last-time check passes
		// unless something else sets it empty.
		mEtLastTime.setText("");
		lastTime = "0";
	}

	/**
	 * Items are added each time the menu opens, and only mEtBagWeight is registered, so these
	 * titles are the goods categories.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, "美食");
		menu.add(0, 2, 0, "蛋糕");
		menu.add(0, 3, 0, "鲜花");
		menu.add(0, 4, 0, "生鲜");
		menu.add(0, 4, 0, "其它小件");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The chosen title becomes weight. validatePaidan requires weight to be non-null, and
		// validateExpenses checks it before anything else.
		mEtBagWeight.setText(item.getTitle());
		weight = item.getTitle().toString();
		validateExpenses();
		return true;
	}

	/**
	 * Dispatches by view id for each click listener set in findView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_paidan:
			// paiDan reads the fields that validatePaidan fills, so validation must run first.
			if (validatePaidan()) {
				paiDan();
			}
			break;
		case R.id.et_send_address:
			listAddress(mEtSendAddrss);
			break;
		case R.id.img_user:
			// Request code 0 fills the sender phone and 1 fills the receiver phone in
			// onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.et_receive_address:
			listAddress(mEtReceiveAddress);
			break;
		case R.id.iv_location:
			// Request code 98 means sender and 99 means receiver. Both pickers must return result
			// code 99 with address, latitude and longitude extras.
			startActivityForResult(new Intent(this, NewMapChoseActivity.class), 98);
			break;
		case R.id.iv_map_location:
			startActivityForResult(new Intent(this, NewMapChoseActivity.class), 99);
			break;
		case R.id.img_receive_user:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 1);
			break;
		case R.id.et_bag_weight:
			v.showContextMenu();
			break;
		case R.id.et_last_time:
			// Prompts only while latest_time_m is still 0; otherwise the click has no effect here.
			if (latest_time_m == 0) {
				Toast.makeText(PaidanActivity.this.getApplicationContext(),
						"请先填写基本信息和货物信息", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_use_gold:
			// Toggles between sending no gold and sending the whole balance. With goldValue 12,
			// gold becomes "12", and a second tap resets it to "0". If tapped before getTnGold
			// answers, goldValue is still 0 and gold becomes "0".
			if (useGold) {
				useGold = false;
				gold = "0";
				mIvUseGold.setImageResource(R.drawable.icon_use_money_unchecked);
			} else {

				gold = goldValue + "";
				useGold = true;
				mIvUseGold
						.setImageResource(R.drawable.icon_use_money_checked);

			}

			break;
		}
	}

	String usernumber;
	String username;

	/**
	 * 调用系统通讯录里的联系人
	 */
	private String getUserNumber(Intent data) {
		// Reads the picked contact's display name and _ID, then queries every phone row of that
		// contact and keeps the last number read. Non-digits are removed, so "(555) 010-2000"
		// becomes "5550102000". Any exception leaves the result at "". The username and usernumber
		// fields are set as side effects.
		String num1 = "";
		try {
			final ContentResolver reContentResolverol = getContentResolver();

			Uri contactDataUri = data.getData();

			Cursor cursor = this.managedQuery(contactDataUri, null, null, null,

			null);

			cursor.moveToFirst();

			username = cursor.getString(cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));

			String contactId = cursor.getString(cursor
					.getColumnIndex(Contacts._ID));

			usernumber = "";
			// CONTACT_ID is matched against the _ID read above. If the contact has no phone rows,
			// usernumber stays "" and so does the result.
			Cursor phone = reContentResolverol.query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = " + contactId, null, null);

			try {
				while (phone.moveToNext()) {

					usernumber = phone
							.getString(phone.getColumnIndex(Phone.NUMBER));

				}
			} finally {
				phone.close();
			}
			String regEx = "[^0-9]";
			Pattern p = Pattern.compile(regEx);
			num1 = p.matcher(usernumber).replaceAll("").trim();

		} catch (Exception e) {

		}
		return num1;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled contact pick leaves the phone field as it was.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			mEtSendPhone.setText(getUserNumber(data));
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			mEtReceivePhone.setText(getUserNumber(data));
		}
		// Map picker results arrive with result code 99. A missing coordinate extra becomes 0,
		// which validateExpenses then treats as unset.
		if (requestCode == 98 && resultCode == 99) {
			sendAddress = data.getStringExtra("address");
			sendLat = data.getDoubleExtra("latitude", 0);
			sendLong = data.getDoubleExtra("longitude", 0);
			mEtSendAddrss.setText(sendAddress);
			validateExpenses();
		} else if (requestCode == 99 && resultCode == 99) {
			recAddress = data.getStringExtra("address");
			recLat = data.getDoubleExtra("latitude", 0);
			recLong = data.getDoubleExtra("longitude", 0);
			mEtReceiveAddress.setText(recAddress);
			validateExpenses();
		} else if ((requestCode == 97) && (resultCode == 99)) {
			// 用户选择在线支付成功以后
			Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT)
					.show();
			// Online payment has succeeded. The order number comes back from OnlinePayActivity,
			// and the total is read from the screen at this moment.
			Intent i = new Intent(PaidanActivity.this, PaidanIngActivity.class);
			Log.d("msgdata", "num:" + data.getStringExtra("num"));
			i.putExtra("num", data.getStringExtra("num"));
			i.putExtra("total", mEtTotal.getText().toString());
			startActivity(i);
			finish();
		}
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure with a toast and false. The
	 * order is sender address, sender phone (empty, then PhoneInfoUtils.checkPhone), receiver
	 * phone, receiver address, category, mass, declared value and last time. On success it also
	 * copies fee, tip and both floor fields, which paiDan then sends as captured here.
	 */
	private boolean validatePaidan() {
		boolean ret = false;
		sendAddress = mEtSendAddrss.getText().toString();
		if (sendAddress == null || "".equals(sendAddress)) {
			Toast.makeText(getApplicationContext(), "请先选择送货地址",
					Toast.LENGTH_SHORT).show();
		} else {
			sendPhone = mEtSendPhone.getText().toString();
			if (sendPhone == null || "".equals(sendPhone)) {
				Toast.makeText(getApplicationContext(), "请输入发货人号码",
						Toast.LENGTH_SHORT).show();
			} else if (!PhoneInfoUtils.checkPhone(sendPhone)) {
				Toast.makeText(getApplicationContext(), "请输入正确格式的发货人电话号码",
						Toast.LENGTH_SHORT).show();
			} else {
				receivePhone = mEtReceivePhone.getText().toString();
				if (receivePhone == null || "".equals(receivePhone)) {
					Toast.makeText(getApplicationContext(), "请输入收货人号码",
							Toast.LENGTH_SHORT).show();
				} else if (!PhoneInfoUtils.checkPhone(receivePhone)) {
					Toast.makeText(getApplicationContext(), "请输入正确格式的收货人电话号码",
							Toast.LENGTH_SHORT).show();
				} else {
					receiveAddress = mEtReceiveAddress.getText().toString();
					if (receiveAddress == null || "".equals(receiveAddress)) {
						Toast.makeText(getApplicationContext(), "请先选择收货地址",
								Toast.LENGTH_SHORT).show();
					} else {
						if (weight == null) {
							Toast.makeText(getApplicationContext(), "请选择货物大小",
									Toast.LENGTH_SHORT).show();
						} else {
							big = mEtBagBig.getText().toString();
							if (big == null || "".equals(big)) {
								Toast.makeText(getApplicationContext(),
										"请输入货物质量", Toast.LENGTH_SHORT).show();
							} else {
								price = mEtBagPrice.getText().toString();
								if (price == null || "".equals(price)) {
									Toast.makeText(getApplicationContext(),
											"请输入货物等同金额", Toast.LENGTH_SHORT)
											.show();
								} else {
									if (lastTime == null || "".equals(lastTime)) {
										Toast.makeText(getApplicationContext(),
												"请选择最晚到货时间",
												Toast.LENGTH_SHORT).show();
									} else {
										expenses = mEtExpenses.getText()
												.toString();
										tips = mEtTips.getText().toString();
										sendFloors = mEtSendFloors.getText()
												.toString();
										receviedFloors = mEtReceviedFloors
												.getText().toString();
										ret = true;
									}
								}
							}
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Fetches server time and the gold balance: nowdate gets data.nowtime, and goldValue gets
	 * data.gold.tn_gold, which is then shown in mEtGold.
	 */
	private void getTnGold() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETTIME_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// stopDialog runs first inside the try, so a parse failure still
							// dismisses the dialog.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							Log.d("msgdata", "金币"+obj.toString());

							// Status code 0 means success, 10001 forces a fresh login, and any
							// other code shows the server's status.msg.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								nowdate = obj.getJSONObject("data").getLongValue("nowtime");
								goldValue = obj.getJSONObject("data").getJSONObject(
										"gold").getIntValue("tn_gold");
								mEtGold.setText(goldValue + "");
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								// The application context is not an activity, so starting an
								// activity from it needs FLAG_ACTIVITY_NEW_TASK.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status")
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Posts the order using values captured by validatePaidan and the map results. The declared
	 * value is read again from its field rather than from price.
	 */
	private void paiDan() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("laddr", sendAddress);
		params.addBodyParameter("lphone", sendPhone);
		params.addBodyParameter("rphone", receivePhone);
		params.addBodyParameter("raddr", receiveAddress);
		params.addBodyParameter("lastest_time", lastTime);
		// latest_time_m is sent as the decimal text of a double, so 0 becomes "0.0".
		params.addBodyParameter("lastest_time_m", latest_time_m + "");
		params.addBodyParameter("big", weight);
		params.addBodyParameter("weight", big);
		params.addBodyParameter("price", mEtBagPrice.getText().toString());
		params.addBodyParameter("expenses", expenses);
		params.addBodyParameter("tip", tips);
		params.addBodyParameter("tn_gold", gold);
		// Coordinates also go as double text; an unset sender longitude is sent as "0.0".
		params.addBodyParameter("lng", sendLong + "");
		params.addBodyParameter("lat", sendLat + "");
		params.addBodyParameter("city", LocalParameter.getInstance().getCity());
		params.addBodyParameter("rlng", recLong + "");
		params.addBodyParameter("rlat", recLat + "");
		params.addBodyParameter("laddr_more", sendFloors);
		params.addBodyParameter("raddr_more", receviedFloors);
		Log.d("magdata", params.toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LEAFLET_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							Log.d("msgstatus", obj.toString());
							Log.d("msgdata",
									"num:"
											+ obj.getJSONObject("data")
													.getString("num"));
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								// paytype "0" means the balance was short and the order must be
								// paid online. Any other value goes straight to the in-progress
								// screen, carrying the whole data object as JSON text.
								if (obj.getJSONObject("data")
										.getString("paytype").equals("0")) {
									// 显示在线支付窗口
									showOnlineDailog(obj.getJSONObject("data")
											.getString("num"), obj
											.getJSONObject("data").getString(
													"tobepay"));
								}

								else {
									// 跳转到派单中界面
									Intent i = new Intent(PaidanActivity.this,
											PaidanIngActivity.class);
									i.putExtra("paidandata", obj.getJSONObject("data")
											.toJSONString());
									startActivity(i);
									finish();
								}
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(),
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
										getApplicationContext(),
										obj.getJSONObject("status")
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Fetches the saved address list for the given field. With status 0, only a missing or empty
	 * data array produces a toast.
	 */
	private void listAddress(final TextView text) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ADDR_LIST_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							Log.d("msgdata", obj.toString());

							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								JSONArray array = obj.getJSONArray("data");
								if (array == null || array.size() <= 0) {
									Toast.makeText(getApplicationContext(),
											"常用地址为空", Toast.LENGTH_SHORT).show();
								}
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(),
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
										getApplicationContext(),
										obj.getJSONObject("status")
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}


	/**
	 * Returns silently until a category is chosen, both sender and receiver have non-zero
	 * coordinates, and both value and mass are non-empty. It then checks that each parses as a
	 * double, clearing a bad field with a toast, and caps the declared value at 5000.
	 */
	public void validateExpenses() {
		if (weight == null) {

		} else if (sendLat == 0 || sendLong == 0) {

		} else if (recLat == 0 || recLong == 0) {

		} else {
			double dPrice = 0;
			price = mEtBagPrice.getText().toString();
			big = mEtBagBig.getText().toString();
			if (price.equals("") || big.equals("")) {

			} else {
				try {
					dPrice = Double.parseDouble(price);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请输入正确格式的货物等同价格",
							Toast.LENGTH_SHORT).show();
					mEtBagPrice.setText("");
				}
				try {
					Double.parseDouble(big);
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请输入正确格式的货物质量",
							Toast.LENGTH_SHORT).show();
					mEtBagBig.setText("");
				}
				// With value "6000", both fee and value are cleared. Clearing the value fires
				// BigPriceTextWatcher, whose rerun sees an empty value and returns at once. A
				// value that failed to parse leaves dPrice at 0 and skips this check.
				if (dPrice > 5000) {
					Toast.makeText(getApplicationContext(), "超出派送保货物等同价格",
							Toast.LENGTH_SHORT).show();
					mEtExpenses.setText("");
					mEtBagPrice.setText("");
				}
			}
		}
	}

	/**
	 * The dialog's only button is relabelled to lead to payment. Its click passes num and tobepay
	 * as one JSON string extra "object" and waits on request code 97.
	 */
	private void showOnlineDailog(final String num, final String tobepay) {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_ok);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "余额不足，请在线支付";
		btn_cancel.setText("去支付");
		mTvInfo.setText(info);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent i = new Intent(PaidanActivity.this, OnlinePayActivity.class);
				JSONObject object = new JSONObject();
				object.put("num", num);
				object.put("tobepay", tobepay);
				i.putExtra("object", object.toJSONString());
				// Started on the activity rather than the dialog, so the result reaches
				// onActivityResult above.
				PaidanActivity.this.startActivityForResult(i, 97);
			}
		});
		downDialog.show();
	}

	/**
	 * Watches the declared value field: it clears a lone "0" and reruns validateExpenses after
	 * each change.
	 */
	private class BigPriceTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().trim().substring(0).equals("0")) {
				PaidanActivity.this.mEtBagPrice.setText("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			PaidanActivity.this.validateExpenses();
		}

	}

	/**
	 * Does the same for the mass field. validateExpenses can clear the field it was called for,
	 * which triggers one further pass that returns early on the empty text.
	 */
	private class BigWeightTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().trim().substring(0).equals("0")) {
				PaidanActivity.this.mEtBagBig.setText("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			PaidanActivity.this.validateExpenses();
		}

	}
}
