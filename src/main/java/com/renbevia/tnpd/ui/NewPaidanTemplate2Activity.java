/*
 * Drives the order-entry screen for one sender, a first receiver and any number of extra receiver
 * rows, then posts the order. Sender and receiver addresses come from picker activities, contacts
 * or saved-address lists fetched over HTTP. A sender address is applied only after a car check for
 * its city succeeds, and that check replaces citypricedata. Each address change calls
 * calculateSum, which fires one asynchronous drive-route query per leg. onDriveRouteSearched adds
 * each answer to distancesum and raddrsDistance, then recomputes distance, freight, total and
 * time-slot fields from citypricedata. On submit, paiDanParams validates and builds raddrdata,
 * sendPaidan posts it, and the response leads to NewPaidan1IngActivity, the payment dialog or the
 * login screen.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddDaItemTemplate2Adapter;
import com.renbevia.tnpd.adapter.SelectedLastTimeAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MediaPlayUtil;
import com.renbevia.tnpd.util.MediaRecordUtil;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.renbevia.tnpd.view.SwipeMenu;
import com.renbevia.tnpd.view.SwipeMenuCreator;
import com.renbevia.tnpd.view.SwipeMenuItem;
import com.renbevia.tnpd.view.SwipeMenuListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class NewPaidanTemplate2Activity extends TnBaseActivity implements
		View.OnClickListener, RouteSearch.OnRouteSearchListener {

	private ImageView sendMapImg, sendPhoneImg, daMapImg, daPhoneImg;
	private SwipeMenuListView addListview;
	private AddDaItemTemplate2Adapter addDaItemAdapter;
	private EditText et_bz, et_fy, et_fwf, et_yf, et_jl, et_cj, et_sj;
	private EditText daPhoneText, sendPhoneText, daMapText, sendMapText,
			daMapTextbz, sendMapTextbz;
	/**
	 * Extra receiver rows after the first receiver. Each HashMap starts with "map", "phone" and
	 * "beizhu"; a map pick adds "latitude", "longitude" and "city_code" as strings. A row's index
	 * in this list is also the request code its pick results come back with in onActivityResult.
	 */
	private List<HashMap<String, String>> maps;
	private Button btn_my_paidan, btn_all_paidan;
	private ImageView img_dai, img_luyin;
	private TextView tv_miao;
	private ImageView btnRight;
	/**
	 * Pricing and config JSON: first parsed from the launching intent, then replaced by the "msg"
	 * object of each successful car check. calculateYF, calculateSJ, setEtFwf, paiDanParams and
	 * sendPaidan all read it.
	 */
	private JSONObject citypricedata;
	/**
	 * Receiver entries for the request, rebuilt on every paiDanParams call and serialized by
	 * sendPaidan and paiDanIngparams.
	 */
	private JSONArray raddrdata;
	/**
	 * Start time in milliseconds from the intent, 0 when the extra is absent. lastTimeData adds
	 * the travel time to it, and the request sends it divided by 1000.
	 */
	private long time;
	private Context context = this;
	/**
	 * Saved receiver addresses from listAddressSh. While null, da_map_img opens ListAddressDailog
	 * instead of the picker.
	 */
	public List<JSONObject> shouhuoJson;
	/**
	 * Saved sender addresses from listAddress. Each entry gains a "value" key with its addr1 for
	 * display. While null, send_map_img opens ListAddressDailog.
	 */
	private List<JSONObject> dahuoJson;
	/**
	 * Time-slot options built by lastTimeData or lastTimeHuoYunData. Each entry holds a display
	 * "value" and a "val" in epoch seconds. It stays null until a route leg has been answered.
	 */
	private List<JSONObject> lastTime;
	private MediaPlayUtil mMediaPlayUtil;
	private MediaRecordUtil mediaRecordAmr;
	private AnimationDrawable mImageAnim;
	/**
	 * usernumber holds the last phone number getUserNumber read. is_book comes from the intent and
	 * is sent unchanged with the order.
	 */
	private String usernumber, is_book;
	private View lay_luyin;
	private RouteSearch routeSearch;
	/**
	 * One distance per route leg, stored at its leg's index as results arrive and null until then.
	 * paiDanParams reads index 0 as the leg to the first receiver and index i+1 as the leg into
	 * row i.
	 */
	private ArrayList<Float> raddrsDistance;
	/**
	 * Queries of the current route, by leg index; an answered leg's entry is set to null.
	 */
	private ArrayList<RouteSearch.DriveRouteQuery> legQueries;
	/**
	 * 0.0 means "not chosen yet": calculateSum fires queries only when startLat and endLat are
	 * both nonzero.
	 */
	private Double startLat = 0.0, startLon = 0.0, endLat = 0.0, endLon = 0.0;
	/**
	 * Running total of the route legs answered for the current calculateSum call. Every price and
	 * time field is derived from it.
	 */
	float distancesum = 0f;
	int cjbilv=0;
	/**
	 * Built by paiDanIngparams just before the request. The success response or the request-97
	 * result adds "push_count", "id", "allmoney" and "price_cj", and the whole object is passed on
	 * as "paidandata".
	 */
	private JSONObject objectParams;

	/**
	 * Replaces the list reference only; the adapter keeps whatever list it was last given until
	 * setMaps is called on it.
	 */
	public void setMaps(List<HashMap<String, String>> maps) {
		this.maps = maps;
	}

	/**
	 * initView must run before setListener, because the listeners attach to the views that
	 * initView looks up in the inflated header and footer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_paidan);
		setTitle("派单详情");
		setLeftImg(R.drawable.btn_title_back_selector);
		setRightImg(R.drawable.btn_title_guize_selector);
		initBackBtn();
		initView();
		setListener();
	}

	private void initView() {
		// Parsed from a JSON string extra; every pricing method depends on it, so the screen
		// expects this extra to be present.
		citypricedata = JSONObject.parseObject(getIntent().getStringExtra(
				"citypricedata"));
		time = getIntent().getLongExtra("time", 0);
		is_book = getIntent().getStringExtra("is_book");

		// One RouteSearch serves every leg, and this activity receives all of its answers, so the
		// answers are matched to legs through legQueries.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		addListview = (SwipeMenuListView) findViewById(R.id.add_listview);
		// Starts empty. This file hands the list to the adapter only in addItem and in the default
		// branch of onActivityResult, through setMaps.
		maps = new ArrayList<HashMap<String, String>>();
		addDaItemAdapter = new AddDaItemTemplate2Adapter(this);
		View headerView = View.inflate(this,
				R.layout.paidan_template2_header, null);
		View footerView = View.inflate(this,
				R.layout.paidan_template2_footer, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		// List positions therefore count the header as position 0.
		addListview.addHeaderView(headerView);
		addListview.addFooterView(footerView);
		addListview.setAdapter(addDaItemAdapter);

		this.btnRight = (ImageView) findViewById(R.id.btn_right);

		this.sendMapImg = (ImageView) headerView.findViewById(R.id.send_map_img);
		this.sendPhoneImg = (ImageView) headerView
				.findViewById(R.id.send_phone_img);
		this.sendMapText = (EditText) headerView.findViewById(R.id.send_map_text);
		this.sendMapTextbz = (EditText) headerView
				.findViewById(R.id.send_map_textbz);
		this.sendPhoneText = (EditText) headerView
				.findViewById(R.id.send_phone_text);
		
		this.daMapImg = (ImageView) headerView.findViewById(R.id.da_map_img);
		this.daPhoneImg = (ImageView) headerView.findViewById(R.id.da_phone_img);
		this.daMapText = (EditText) headerView.findViewById(R.id.da_map_text);
		this.daMapTextbz = (EditText) headerView
				.findViewById(R.id.da_map_textbz);
		this.daPhoneText = (EditText) headerView
				.findViewById(R.id.da_phone_text);

		this.et_bz = (EditText) headerView.findViewById(R.id.et_bz);
		img_luyin = (ImageView) headerView.findViewById(R.id.img_luyin);
		lay_luyin = headerView.findViewById(R.id.lay_luyin);
		img_dai = (ImageView) headerView.findViewById(R.id.img_dai);
		tv_miao = (TextView) headerView.findViewById(R.id.tv_miao);
		this.et_sj = (EditText) footerView.findViewById(R.id.et_sj);
		this.et_yf = (EditText) footerView.findViewById(R.id.et_yf);
		this.et_jl = (EditText) footerView.findViewById(R.id.et_jl);
		this.et_cj = (EditText) footerView.findViewById(R.id.et_cj);
		this.et_fwf = (EditText) footerView.findViewById(R.id.et_fwf);
		this.et_fy = (EditText) footerView.findViewById(R.id.et_fy);
		this.btn_my_paidan = (Button) footerView.findViewById(R.id.btn_my_paidan);
		this.btn_all_paidan = (Button) footerView.findViewById(R.id.btn_all_paidan);

		et_sj.setHint("立即送达");

		// Gives every row a single delete item. The click handler ignores the item index, so any
		// swipe-menu click deletes the row.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.drawable.corners_pdbtn_bg);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.newdelete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		addListview.setMenuCreator(creator);

		ToolUtils.setPricePoint(et_cj);
		// Type "1" fills dahuoJson with saved sender addresses; type "2" fills shouhuoJson and
		// pre-fills the first receiver. Both requests run in parallel.
		listAddress("1");
		listAddressSh("2");
	}

	/**
	 * Hides the keyboard using the list's window token. The keyboard belongs to the window, so any
	 * view in it serves for the token.
	 */
	private void hideSoftinput(Context mContext) {
		InputMethodManager manager = ((InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(addListview.getWindowToken(), 0);
		}
	}

	private void setListener() {
		// Returns false so the list still scrolls and dispatches the touch after the keyboard is
		// hidden.
		this.addListview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftinput(NewPaidanTemplate2Activity.this);
				return false;
			}
		});

		this.addListview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The chain of legs changes when a row goes away, so calculateSum discards
						// all pending answers and queries the route again.
						maps.remove(position);
						addDaItemAdapter.notifyDataSetChanged();
						calculateSum();
					}
				});
		
		this.sendMapImg.setOnClickListener(this);
		this.sendPhoneImg.setOnClickListener(this);
		this.sendMapText.setOnClickListener(this);
		this.daMapImg.setOnClickListener(this);
		this.daPhoneImg.setOnClickListener(this);
		this.daMapText.setOnClickListener(this);
		this.et_sj.setOnClickListener(this);
		this.btnRight.setOnClickListener(this);
		this.btn_my_paidan.setOnClickListener(this);
		this.btn_all_paidan.setOnClickListener(this);
		this.et_cj.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()==0){
					float f=Float.parseFloat(et_fwf.getText().toString()) + Float.parseFloat(et_yf.getText().toString());
					et_fy.setText(getShiHua(f));
				}else{
					float f=Float.parseFloat(et_fwf.getText().toString())+Float.parseFloat(s.toString());
					et_fy.setText(getShiHua(f));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			setEtFwf();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
		}
		super.onDestroy();
	}

	/**
	 * Turns the "HH:mm" day and night boundaries into today's timestamps. Calendar.set leaves the
	 * current seconds in place. The day fee applies only strictly between the two boundaries.
	 * Example: with day "07:00" and night "22:00", 12:30 picks service_fee_day, while 23:00 or
	 * 06:00 picks service_fee_night. When the night boundary is not later than the day boundary,
	 * the range is empty and the night fee is always chosen.
	 */
	private void setEtFwf() {
		String dayTime = citypricedata.getString("service_fee_day_time");
		String[] dayD = dayTime.split(":");
		int hourday = Integer.parseInt(dayD[0]);
		int minuteday = Integer.parseInt(dayD[1]);

		Calendar calDay = Calendar.getInstance();
		int yearDay = calDay.get(Calendar.YEAR);
		int monthDay = calDay.get(Calendar.MONTH);
		int dayDay = calDay.get(Calendar.DAY_OF_MONTH);

		calDay.set(yearDay, monthDay, dayDay, hourday,minuteday);
		long millisDay = calDay.getTimeInMillis();

		String dayNight = citypricedata.getString("service_fee_night_time");
		String[] dayN = dayNight.split(":");
		int hourNight = Integer.parseInt(dayN[0]);
		int minuteNight = Integer.parseInt(dayN[1]);

		Calendar calNight = Calendar.getInstance();
		int yearNight = calNight.get(Calendar.YEAR);
		int monthNight = calNight.get(Calendar.MONTH);
		int dayNight2 = calNight.get(Calendar.DAY_OF_MONTH);

		calNight.set(yearNight, monthNight, dayNight2, hourNight,minuteNight);
		long millisNight = calNight.getTimeInMillis();

		Calendar cal = Calendar.getInstance();
		long millis = cal.getTimeInMillis();
		if (millis < millisNight && millis > millisDay) {
			this.et_fwf.setText(citypricedata.getString("service_fee_day"));
		} else {
			this.et_fwf.setText(citypricedata.getString("service_fee_night"));

		}
	}
	
	/**
	 * Offered when no saved list exists. "Add" opens AddressActivity with 108 for checkCode "1"
	 * (sender) or 109 for "2" (receiver), and onActivityResult reloads the matching list. Any
	 * other checkCode only dismisses the dialog.
	 */
	public void ListAddressDailog(final Context c,final String checkCode) {
		final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		btn_ok.setText("添加");
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
		btn_cancel.setVisibility(View.VISIBLE);
		btn_cancel.setText("下次再说");
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "无收藏地址!";
		mTvInfo.setText(info);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				if ("1".equals(checkCode)) {
					Intent intent2 = new Intent(c,
							AddressActivity.class);
					startActivityForResult(intent2, 108);
				} else if("2".equals(checkCode)){
					Intent intent2 = new Intent(c,
							AddressActivity.class);
					startActivityForResult(intent2, 109);
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_map_text:
			Intent sendMapPick = new Intent(NewPaidanTemplate2Activity.this, NewMapChoseListActivity.class);
			startActivityForResult(sendMapPick, 101);
			break;
		case R.id.da_map_text:
			Intent daMapPick = new Intent(NewPaidanTemplate2Activity.this, NewMapChoseListActivity.class);
			startActivityForResult(daMapPick, 103);
			break;
		case R.id.send_phone_img:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 100);
			break;
		case R.id.da_phone_img:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 102);
			break;
		case R.id.et_sj:
			showSJDailog();
			break;
		case R.id.da_map_img:
			// A null shouhuoJson means no successful load yet, so the user is offered to add an
			// address instead of a picker.
			if (shouhuoJson == null) {
				ListAddressDailog(this,"2");
			} else {
				showShouHuoDailog();
			}
			break;
		case R.id.send_map_img:
			if (dahuoJson == null) {
				ListAddressDailog(this,"1");
			} else {
				showFahuoDailog();
			}
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, GuizeActivity.class);
			// The rules page URL is PathConfig.GUIZE with "2" appended.
			intent.putExtra("ad_url", PathConfig.GUIZE + "2");
			startActivity(intent);
			break;
		// The string "2" or "1" is both the validation mode of paiDanParams and the to_all value
		// that sendPaidan posts. Only "1" enforces the minimum bid.
		case R.id.btn_my_paidan:
			if (paiDanParams("2")) {
				sendPaidan("2");
			}
			break;
		case R.id.btn_all_paidan:
			if (paiDanParams("1")) {
				sendPaidan("1");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the row's on-screen view when it is visible, otherwise a fresh view built by the
	 * adapter. pos uses the ListView's own numbering, header included. Example: first visible
	 * position 3 with 5 children covers 3..7. pos 5 gives child 2, and pos 9 gives
	 * adapter.getView(9).
	 */
	public View getViewByPosition(int pos, SwipeMenuListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * Options exist only after a route leg has been answered, so until then a toast is shown
	 * instead. The click handler expects each row view's tag to hold its entry's JSON text. It
	 * stores "value" as the field text and "val", in seconds, as the tag, which sendPaidan posts
	 * as lastest_time.
	 */
	public void showSJDailog() 
	{
		if(lastTime == null){
			Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);

		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);

		SelectedLastTimeAdapter adapter = new SelectedLastTimeAdapter(this,
				lastTime);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());

				et_sj.setText(obj.getString("value"));
				et_sj.setTag(obj.getString("val"));
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * The new row has no "latitude", so calculateSum stops its chain at this row until the user
	 * picks an address for it.
	 */
	public void addItem(View view) {
		Log.d("msgdata", maps.toString());
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("map", "");
		hashMap.put("phone", "");
		hashMap.put("beizhu", "");
		maps.add(hashMap);
		Log.d("msgdata", maps.toString());
		addDaItemAdapter.setMaps(maps);
		addDaItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the last row, then queries the route again. With no rows it does nothing.
	 */
	public void delItem(View view) {
		if (maps.size() != 0) {
			maps.remove(maps.size() - 1);
			addDaItemAdapter.notifyDataSetChanged();
			calculateSum();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("msgdata", "requestCode" + requestCode);
		try {
			switch (requestCode) {
			case 100:
				if (resultCode == RESULT_OK) {
					sendPhoneText.setText(this.getUserNumber(data));
				}
				break;
			case 102:
				if (resultCode == RESULT_OK) {
					daPhoneText.setText(this.getUserNumber(data));
				}
				break;
			// Sets the first receiver and clears its phone, because the phone came with the
			// previous address. Then it queries the route again.
			case 103:
				daMapText.setText(data.getStringExtra("address"));
				daMapText.setTag(data.getStringExtra("adcode"));
				endLat = data.getDoubleExtra("latitude", 0);
				endLat = data.getDoubleExtra("latitude", 0);
				endLon = data.getDoubleExtra("longitude", 0);
				daMapTextbz.setText(data.getStringExtra("address1"));
				daPhoneText.setText("");
				calculateSum();
				break;
			case 108:
				listAddress("1");
				break;
			case 109:
				listAddressSh("2");
				break;
			// Return from OnlinePayActivity, started by showOnlineDailog. objectParams already
			// exists because sendPaidan built it before that dialog could appear. Here price_cj is
			// et_yf times price_lowest alone; the direct success path in sendPaidan also adds
			// et_fwf.
			case 97:
				JSONObject object = JSONObject.parseObject(data.getStringExtra("object"));
				objectParams.put("push_count", object.getString("push_count"));
				objectParams.put("id", object.getString("id"));
				objectParams.put("allmoney", object.getString("allmoney"));
				objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString())*citypricedata.getFloatValue("price_lowest")));
				Intent i = new Intent(this,NewPaidan1IngActivity.class);
				i.putExtra("paidandata", objectParams.toJSONString());
				startActivity(i);
				this.finish();
				break;
			// The picked sender address is held back until getCityCarCheck has accepted its city.
			case 101:
				String adcode = data.getStringExtra("adcode");
				getCityCarCheck(adcode, data);
				break;
			// The request code is a row index. Example: a pick for the second extra row returns 1,
			// so maps.get(1) is updated. A contact result sets only the phone. A map result resets
			// the phone and note and stores the coordinates and city code as strings. An index
			// beyond the list throws and the result is dropped.
			default:
				HashMap<String, String> hashMap = maps.get(requestCode);
				if (!TextUtils.isEmpty(this.getUserNumber(data))) {
					hashMap.put("phone", this.getUserNumber(data));
				} else if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
					hashMap.put("map", data.getStringExtra("address"));
					hashMap.put("phone", "");
					hashMap.put("beizhu", "");
					hashMap.put("latitude",
							"" + data.getDoubleExtra("latitude", 0));
					hashMap.put("longitude",
							"" + data.getDoubleExtra("longitude", 0));
					hashMap.put("city_code", "" + data.getStringExtra("adcode"));
				}
				calculateSum();
				addDaItemAdapter.setMaps(maps);
				addDaItemAdapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the point chain: sender, first receiver, then each placed row. It fires one query
	 * per consecutive pair. Example: two placed rows give 4 points and 3 legs, where leg 0 runs
	 * sender to first receiver, leg 1 to row 0 and leg 2 from row 0 to row 1. New lists make
	 * answers to earlier calls miss in legQueries, so those answers are ignored. Without both a
	 * sender and a first receiver, no leg exists and legReady stays false.
	 */
	public void calculateSum() {
		distancesum = 0f;
		raddrsDistance = new ArrayList<>();
		legQueries = new ArrayList<>();

		if (startLat != 0.0 && endLat != 0.0) {
			ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>();
			LatLonPoint startPoint = new LatLonPoint(startLat, startLon);
			LatLonPoint endPoint1 = new LatLonPoint(endLat, endLon);
			points.add(startPoint);
			points.add(endPoint1);
			for (int i = 0; i < maps.size(); i++) {
				// The chain stops at the first row without "latitude", such as a row added by
				// addItem.
				if (maps.get(i).get("latitude") == null) {
					break;
				}
				LatLonPoint endPointN = new LatLonPoint(
						Double.parseDouble(maps.get(i).get("latitude")),
						Double.parseDouble(maps.get(i).get("longitude")));
				points.add(endPointN);
			}

			for (int j = 0; j < points.size() - 1; j++) {
				calculate(points.get(j), points.get(j + 1));
			}
		}
	}


	/**
	 * Same flow as getCityCarCheck, but the sender fields come from a saved-address JSON object
	 * (addr1, addr2, phone, lat, lng) and its phone is kept.
	 */
	private void getCityCarCheckDf(final String adcode,final JSONObject jsonObject){
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("car_id", citypricedata.getString("car_id"));
		params.addBodyParameter("city_code", adcode);
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				PathConfig.CARCHECK,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {

							JSONObject obj = JSON.parseObject(responseInfo.result);
							// On code 10008 the returned "msg" replaces citypricedata before the
							// sender is applied, so the route pricing that follows uses the new
							// city's settings.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								citypricedata = obj.getJSONObject("data").getJSONObject("msg");
								sendMapText.setText(jsonObject.getString("addr1"));
								sendMapText.setTag(adcode);
								sendMapTextbz.setText(jsonObject.getString("addr2"));
								sendPhoneText.setText(jsonObject.getString("phone"));
								startLat = jsonObject.getDoubleValue("lat");
								startLon = jsonObject.getDoubleValue("lng");
								calculateSum();						
							} else if(obj.getJSONObject("status").getIntValue("code") == 10001){
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							}else{
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});		
	}
	
	/**
	 * Posts car_id and the picked city code to PathConfig.CARCHECK. Only code 10008 applies the
	 * picked address; any other code shows the server's message or goes to login, and the sender
	 * stays as it was.
	 */
	private void getCityCarCheck(final String adcode,final Intent data) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("car_id", citypricedata.getString("car_id"));
		params.addBodyParameter("city_code", adcode);
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				PathConfig.CARCHECK,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {

							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								citypricedata = obj.getJSONObject("data").getJSONObject("msg");
								sendMapText.setText(data.getStringExtra("address"));
								sendMapText.setTag(adcode);
								startLat = data.getDoubleExtra("latitude", 0);
								startLon = data.getDoubleExtra("longitude", 0);
								sendMapTextbz.setText(data.getStringExtra("address1"));
								sendPhoneText.setText("");
								calculateSum();						
							} else if(obj.getJSONObject("status").getIntValue("code") == 10001){
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							}else{
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});		
	}
	
	/**
	 * Two lookups: the picked contact URI gives the contact _ID, then the phone table is queried
	 * by that id. When a contact has several numbers, the last row wins. All non-digits are
	 * removed. Example: "(555) 010-2000" becomes "5550102000". Any failure returns "".
	 */
	private String getUserNumber(Intent data) {
		String s = "";
		try {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = reContentResolverol.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
					new String[] { contactId },
					null);
			usernumber = "";
			while (phone.moveToNext()) {
				usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			phone.close();
			String regEx = "[^0-9]";
			Pattern p = Pattern.compile(regEx);
			s = p.matcher(usernumber).replaceAll("").trim();
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * A leg is ready only when it belongs to the current calculateSum call and its answer has
	 * arrived. paiDanParams uses this to refuse legs still pending or failed.
	 */
	private boolean legReady(int leg) {
		return raddrsDistance != null && leg < raddrsDistance.size()
				&& raddrsDistance.get(leg) != null;
	}

	/**
	 * Example: 90 dp on a 2.0-density screen gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * The query and its null distance slot are added at the same index before the asynchronous
	 * call. onDriveRouteSearched can then find its leg by looking up the query it gets back.
	 */
	public void calculate(LatLonPoint startPoint, LatLonPoint endPoint) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				RouteSearch.DrivingDefault, null, null, "");
		legQueries.add(query);
		raddrsDistance.add(null);
		routeSearch.calculateDriveRouteAsyn(query);
	}

	/**
	 * Only drive routes are requested, so the bus and walk callbacks have nothing to do.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				DrivePath drivePath = result.getPaths().get(0);
				// A result whose query is not in the current list, such as one from an earlier
				// calculateSum call, is dropped here so it cannot add to the new total.
				int leg = legQueries.indexOf(result.getDriveQuery());
				if (leg < 0) {
					return;
				}
				legQueries.set(leg, null);
				Log.d("msgdata", drivePath.getDistance() + "米");
				distancesum = distancesum + drivePath.getDistance();
				Log.d("msgdata", distancesum + "米");
				raddrsDistance.set(leg, drivePath.getDistance());
				et_jl.setText(distancesum / 1000 + "km");
				lastTimeData(this.time, calculateSJ(distancesum));
				float yf = calculateYF(distancesum);
				et_yf.setText(getShiHua(yf));
				// The bid is cleared because its minimum, shown in the hint as price_lowest times
				// the new et_yf, has just changed.
				et_cj.setText("");
				et_cj.setHint("派给所有途鸟不低于" + ""+getShiHua(citypricedata.getFloatValue("price_lowest") * yf) + "元");
				et_fy.setText(getShiHua(Float.parseFloat(et_fwf.getText().toString()) + yf));
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT)
					.show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效喔！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Example: 3.456f gives "3.46" and 12f gives "12.00". Later code parses these strings back
	 * with Float.parseFloat.
	 */
	private String getShiHua(float s) {
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		String p = decimalFormat.format(s);
		return p;
	}

	/**
	 * n counts every extra row, placed or not. Without extra rows there are three tiers:
	 * base_price up to base, unit per km up to base2, and unit2 beyond. With rows, the second tier
	 * runs without limit and n times add_one_price is added. Example: base 3, base_price 10, unit
	 * 2, base2 10, unit2 3, distance 12000, n 0: 7 km times 2, plus 10, plus 2 km times 3, gives
	 * 30. With n 1 and add_one_price 5: 9 times 2, plus 10, plus 5, gives 33.
	 */
	private float calculateYF(float distance) {
		float yf = 0;
		int n = maps.size();
		float base = citypricedata.getFloatValue("base") * 1000;
		float base_price = citypricedata.getFloatValue("base_price");
		float unit = citypricedata.getFloatValue("unit");
		float add_one_price = citypricedata.getFloatValue("add_one_price");
		float base2 = citypricedata.getFloatValue("base2") * 1000;
		float unit2 = citypricedata.getFloatValue("unit2");

		if (n == 0) {
			if (distance < base) {
				yf = base_price;
			} else if (distance >= base && distance <= base2) {
				float distanceEnd = distance - base;
				yf = distanceEnd / 1000 * unit + base_price;
			} else if (distance > base2) {
				yf = (base2 - base) / 1000 * unit
						+ base_price
						+ ((distance - base2) / 1000 * unit2);
			}
		} else {
			if (distance < base) {
				yf = base_price + n * add_one_price;
			} else {
				float distanceEnd = distance - base;
				yf = distanceEnd / 1000 * unit + base_price + n * add_one_price;
			}
		}
		return yf;
	}

	/**
	 * The settings are scaled by 1000 for distance and by 60 for time, and the result is returned
	 * in milliseconds. Example: base1 5, base1_time 30, unit1 4 and distance 8000 give 3 times 240
	 * plus 1800, which is 2520 s, returned as 2520000.
	 */
	private long calculateSJ(float distance) {
		float sj;
		float base1 = citypricedata.getFloatValue("base1") * 1000;
		float base1_time = citypricedata.getFloatValue("base1_time") * 60;
		float unit1 = citypricedata.getFloatValue("unit1") * 60;

		if (distance < base1) {
			sj = base1_time;
		} else {
			float distanceEnd = distance - base1;
			sj = distanceEnd / 1000 * unit1 + base1_time;
		}
		return (long) (sj * 1000);

	}

	/**
	 * Lists half-hour slots for the 24 hours after arrival, which is start plus travel time. The
	 * arrival hour contributes only its ":30~" slot, and only if arrival is before half past. Each
	 * later hour contributes two slots, and hours past 23 move to the next day. "val" is the
	 * slot's end in epoch seconds. Example: arrival 14:10 gives "14:30~15:00" first, and 47
	 * entries in all ending with 13:30~14:00 the next day. The first slot is preset into et_sj.
	 */
	public void lastTimeData(long startdate, long calculatedata) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startdate + calculatedata);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		lastTime = new ArrayList<>();

		for (int i = hour; i < (hour + 24); i++) {
			if (i == hour) {
				if (minute < 30) {
					int j;
					if (i < 24) {
						j = i;
					} else {
						j = i - 24;
					}
					Calendar cala = Calendar.getInstance();
					// Hour j + 1 can be 24; the lenient Calendar rolls that to 0:00 on the next
					// day, so month and day are read back from cala.
					cala.set(year, month, day, j + 1, 0);
					int montha = cala.get(Calendar.MONTH);
					int daya = cala.get(Calendar.DAY_OF_MONTH);
					JSONObject objecta = new JSONObject();
					objecta.put("value", montha + 1 + "月" + daya + "日 " + j
							+ ":30~" + (j + 1) + ":00");
					objecta.put("val", cala.getTimeInMillis() / 1000);
					lastTime.add(objecta);
				}
			} else {
				int j;
				if (i < 24) {
					j = i;
					Calendar calb = Calendar.getInstance();
					calb.set(year, month, day, j, 30);
					int monthb = calb.get(Calendar.MONTH);
					int dayb = calb.get(Calendar.DAY_OF_MONTH);
					JSONObject objectb = new JSONObject();
					objectb.put("value", monthb + 1 + "月" + dayb + "日 " + j
							+ ":00~" + j + ":30");
					objectb.put("val", calb.getTimeInMillis() / 1000);
					lastTime.add(objectb);

					Calendar calc = Calendar.getInstance();
					calc.set(year, month, day, j + 1, 0);
					int monthc = calc.get(Calendar.MONTH);
					int dayc = calc.get(Calendar.DAY_OF_MONTH);
					JSONObject objectc = new JSONObject();
					objectc.put("value", monthc + 1 + "月" + dayc + "日 " + j
							+ ":30~" + (j + 1) + ":00");
					objectc.put("val", calc.getTimeInMillis() / 1000);
					lastTime.add(objectc);
				} else {
					j = i - 24;
					Calendar calb = Calendar.getInstance();
					calb.set(year, month, day + 1, j, 30);
					int monthb = calb.get(Calendar.MONTH);
					int dayb = calb.get(Calendar.DAY_OF_MONTH);
					JSONObject objectb = new JSONObject();
					objectb.put("value", monthb + 1 + "月" + dayb + "日 " + j
							+ ":00~" + j + ":30");
					objectb.put("val", calb.getTimeInMillis() / 1000);
					lastTime.add(objectb);

					Calendar calc = Calendar.getInstance();
					calc.set(year, month, day + 1, j + 1, 0);
					int monthc = calc.get(Calendar.MONTH);
					int dayc = calc.get(Calendar.DAY_OF_MONTH);
					JSONObject objectc = new JSONObject();
					objectc.put("value", monthc + 1 + "月" + dayc + "日 " + j
							+ ":30~" + (j + 1) + ":00");
					objectc.put("val", calc.getTimeInMillis() / 1000);
					lastTime.add(objectc);
				}
			}
		}
		et_sj.setText(lastTime.get(0).getString("value"));
		et_sj.setTag(lastTime.get(0).getString("val"));
	}

	/**
	 * Lists whole days starting tomorrow. getMaximum returns the largest day any month can have
	 * (31 in the Gregorian calendar), not this month's length. Example: on day 20 the loop runs i
	 * 21..50 and yields 30 entries: days 21..31 of this month, then 1..19 of the next month, or of
	 * January of the next year in December. "val" is midnight of that day in epoch seconds.
	 */
	public void lastTimeHuoYunData() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int lastday = cal.getMaximum(Calendar.DAY_OF_MONTH);
		Log.d("msgdata", "dayend:" + lastday);
		lastTime = new ArrayList<>();
		for (int i = day + 1; i < lastday + day; i++) {
			int j;
			if (i <= lastday) {
				j = i;
				JSONObject objecta = new JSONObject();
				objecta.put("value", year + "年 " + (month + 1) + "月 " + j + "日");
				Calendar cala = Calendar.getInstance();
				cala.set(year, month, j, 0, 0);
				objecta.put("val", cala.getTimeInMillis() / 1000);
				lastTime.add(objecta);
			} else {
				j = i - lastday;
				if (month == 11) {
					JSONObject objectb = new JSONObject();
					objectb.put("value", (year + 1) + "年 1月 " + j + "日");
					Calendar calb = Calendar.getInstance();
					// January of the following year (months are zero-based)
					calb.set(year + 1, 0, j, 0, 0);
					objectb.put("val", calb.getTimeInMillis() / 1000);
					lastTime.add(objectb);
				} else {
					JSONObject objectb = new JSONObject();
					objectb.put("value", year + "年 " + (month + 1 + 1) + "月 "
							+ j + "日");
					Calendar calb = Calendar.getInstance();
					calb.set(year, month + 1, j, 0, 0);
					objectb.put("val", calb.getTimeInMillis() / 1000);
					lastTime.add(objectb);
				}
			}
		}
		et_sj.setText(lastTime.get(0).getString("value"));
		et_sj.setTag(lastTime.get(0).getString("val"));
	}

	/**
	 * First sets two tags read by the request: et_yf's tag is the amount split across legs, and
	 * et_cj's tag is the isbidding flag, 2 when a parseable bid is used and 1 otherwise. Mode "1"
	 * rejects bids below et_yf times price_lowest. Example: et_yf 20.00 and price_lowest 1.2 give
	 * a minimum of 24, so a bid of 22 fails. An empty et_cj throws in parsing and falls back to
	 * et_yf with flag 1.
	 */
	private boolean paiDanParams(String allCheck) {
		boolean ck = true;
		if(allCheck.equals("2")){
			try {
				float cj = Float
						.parseFloat(et_cj.getText().toString());
				et_yf.setTag(cj);
				et_cj.setTag(2);
			} catch (Exception e) {
				et_yf.setTag(et_yf.getText().toString());
			    et_cj.setTag(1);
			}
		}else if(allCheck.equals("1")){
			try {
				float cjcheck = Float
						.parseFloat(et_yf.getText()
								.toString()) * citypricedata.getFloatValue("price_lowest");
				float cj = Float
						.parseFloat(et_cj.getText().toString());
				if (cj >= cjcheck) {
					et_yf.setTag(et_cj.getText().toString());
				    et_cj.setTag(2);
				} else {
					Toast.makeText(this, "出价低于"+getShiHua(cjcheck)+"元", Toast.LENGTH_SHORT).show();
					et_yf.setTag(et_cj.getText().toString());
					et_cj.setTag(2);
					ck=false;
				}
			} catch (Exception e) {
				et_yf.setTag(et_yf.getText().toString());
			    et_cj.setTag(1);
			}
		}
		

		// Every failed check shows its own toast and clears ck, so several messages can appear in
		// one call.
		if (TextUtils.isEmpty(sendMapText.getText())) {
			Toast.makeText(this, "发货地址为空", Toast.LENGTH_SHORT).show();
			ck = false;
		}
		raddrdata = new JSONArray();
		if (TextUtils.isEmpty(daMapText.getText())) {
			Toast.makeText(this, "第1收货地址为空", Toast.LENGTH_SHORT).show();
			ck = false;
		} else if (TextUtils.isEmpty(daPhoneText.getText())) {
			Toast.makeText(this, "第1收货电话为空", Toast.LENGTH_SHORT).show();
			ck = false;
		} else if (daPhoneText.getText().length() != 11) {
			Toast.makeText(this, "第1收货电话不合法", Toast.LENGTH_SHORT).show();
			ck = false;
		} else if (!legReady(0)) {
			Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
			ck = false;
		} else {
			JSONObject object0 = new JSONObject();
			object0.put("addr1", daMapText.getText().toString());
			object0.put("addr2", daMapTextbz.getText().toString());
			object0.put("phone", daPhoneText.getText().toString());
			object0.put("type", "recv");
			object0.put("city_code", daMapText.getTag().toString());
			object0.put("lng", endLon);
			object0.put("lat", endLat);
			// Each leg's price share is its distance over distancesum times et_yf's tag. Example:
			// legs of 3000 and 2000 with a tag of 25 give 15 and 10.
			object0.put("price", raddrsDistance.get(0) / distancesum
					* Float.parseFloat(et_yf.getTag().toString()));
			object0.put("distance", raddrsDistance.get(0));
			raddrdata.add(object0);
		}
		// A row with an empty address ends the loop. A bad phone or a pending leg only skips that
		// row, and the loop checks the rest.
		for (int i = 0; i < maps.size(); i++) {
			JSONObject object = new JSONObject();
			String map = maps.get(i).get("map");
			String phone = maps.get(i).get("phone");
			if (TextUtils.isEmpty(map)) {
				Toast.makeText(this, "第" + (i + 2) + "收货地址为空",
						Toast.LENGTH_SHORT).show();
				ck = false;
				break;
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "第" + (i + 2) + "收货电话为空",
						Toast.LENGTH_SHORT).show();
				ck = false;
			} else if (phone.length() != 11) {
				Toast.makeText(this, "第" + (i + 2) + "收货电话不合法",
						Toast.LENGTH_SHORT).show();
				ck = false;
			} else if (!legReady(i + 1)) {
				Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
				ck = false;
			} else {
				object.put("addr1", map);
				object.put("addr2", maps.get(i).get("beizhu"));
				object.put("phone", phone);
				object.put("type", "recv");
				object.put("city_code", maps.get(i).get("city_code"));
				object.put("lng", maps.get(i).get("longitude"));
				object.put("lat", maps.get(i).get("latitude"));
				object.put("price",
						raddrsDistance.get(i + 1) / distancesum
								* Float.parseFloat(et_yf.getTag().toString()));
				object.put("distance", raddrsDistance.get(i + 1));
				raddrdata.add(object);
			}
		}
		return ck;
	}
	
	/**
	 * Mirrors the request body as a JSON object for the next screen. The voice note is a path
	 * string here, while sendPaidan uploads it as a File. "expenses" is et_fwf plus et_yf's tag.
	 * Example: 5 and 24 give "29.0". et_bz's tag "1" selects the recording made via onLuyin; any
	 * other value sends the typed text.
	 */
	private void paiDanIngparams(String to_all)
    {
		objectParams = new JSONObject();
		objectParams.put("uid", LocalParameter.getInstance().getUid());
		objectParams.put("ucode", LocalParameter.getInstance().getUcode());
		objectParams.put("pid", LocalParameter.getInstance().getUid());
		objectParams.put("car_id", citypricedata.getString("car_id"));
		objectParams.put("expenses", ""+(Float.parseFloat(et_fwf.getText().toString())+Float
			.parseFloat(et_yf.getTag().toString())));
		objectParams.put("expenses_sys", et_yf.getText().toString());
		objectParams.put("goods", "");
		objectParams.put("is_book", is_book);
		objectParams.put("laddr[addr1]", sendMapText.getText().toString());
		objectParams.put("laddr[addr2]", sendMapTextbz.getText().toString());
		objectParams.put("laddr[city_code]", sendMapText.getTag().toString());
		objectParams.put("laddr[lat]", ""+startLat);
		objectParams.put("laddr[lng]", ""+startLon);
		objectParams.put("laddr[phone]", sendPhoneText.getText().toString());
		objectParams.put("laddr[type]", "send");
		objectParams.put("lastest_time", et_sj.getTag().toString());
		objectParams.put("lastest_time_m", ""+(time / 1000));
		objectParams.put("return_goods_time", ""+(calculateSJ(distancesum) / 1000));
		objectParams.put("push", citypricedata.getString("push"));
		objectParams.put("raddr", raddrdata.toJSONString());
		objectParams.put("tips", "");
		objectParams.put("to_all", to_all);
		objectParams.put("distance", ""+distancesum);
		objectParams.put("user_cityid", LocalParameter.getInstance()
				.getUserCityCode());
		objectParams.put("pai_template", citypricedata.getString("pai_template"));
		objectParams.put("pai_ui", "2");
		objectParams.put("isbidding", et_cj.getTag().toString());
		objectParams.put("buy_type", img_dai.getTag().toString());
		objectParams.put("service_fee", et_fwf.getText().toString());
		objectParams.put("subscription", "1");
		objectParams.put("baoxian", "");
		objectParams.put("car_width", "");
		objectParams.put("weight", "");
		objectParams.put("bulk", "");
		objectParams.put("is_pin", "");
		objectParams.put("pushcar", citypricedata.getString("pushcar"));
		objectParams.put("pai_way", "2");
		objectParams.put("waiting_time", citypricedata.getString("waiting_time"));
		if (et_bz.getTag().toString().equals("1")) 
		{
			objectParams.put("sound_content", mediaRecordAmr.getAMRFilePath());
		} else {
			objectParams.put("text_content", et_bz.getText().toString());
		}
    }

	/**
	 * paiDanIngparams runs first so objectParams exists both for the success branch and for
	 * request 97 after payment. The body reads the tags paiDanParams set, so this is only called
	 * after that method returns true.
	 */
	private void sendPaidan(String to_all) {
		paiDanIngparams(to_all);
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("car_id", citypricedata.getString("car_id"));
		params.addBodyParameter("expenses", ""+(Float.parseFloat(et_fwf.getText().toString())+Float
				.parseFloat(et_yf.getTag().toString())));
		params.addBodyParameter("expenses_sys", et_yf.getText().toString());
		params.addBodyParameter("goods", "");
		params.addBodyParameter("is_book", is_book);
		params.addBodyParameter("laddr[addr1]", sendMapText.getText().toString());
		params.addBodyParameter("laddr[addr2]", sendMapTextbz.getText().toString());
		params.addBodyParameter("laddr[city_code]", sendMapText.getTag().toString());
		params.addBodyParameter("laddr[lat]", ""+startLat);
		params.addBodyParameter("laddr[lng]", ""+startLon);
		params.addBodyParameter("laddr[phone]", sendPhoneText.getText().toString());
		params.addBodyParameter("laddr[type]", "send");
		params.addBodyParameter("lastest_time", et_sj.getTag().toString());
		params.addBodyParameter("lastest_time_m", ""+(time / 1000));
		params.addBodyParameter("return_goods_time", ""+(calculateSJ(distancesum) / 1000));
		params.addBodyParameter("push", citypricedata.getString("push"));
		params.addBodyParameter("raddr", raddrdata.toJSONString());
		params.addBodyParameter("tips", "");
		params.addBodyParameter("to_all", to_all);
		params.addBodyParameter("distance", ""+distancesum);
		params.addBodyParameter("user_cityid", LocalParameter.getInstance()
				.getUserCityCode());
		params.addBodyParameter("pai_template", citypricedata.getString("pai_template"));
		params.addBodyParameter("pai_ui", "2");
		params.addBodyParameter("isbidding", et_cj.getTag().toString());
		params.addBodyParameter("buy_type", img_dai.getTag().toString());
		params.addBodyParameter("service_fee", et_fwf.getText().toString());
		params.addBodyParameter("subscription", "1");
		params.addBodyParameter("baoxian", "");
		params.addBodyParameter("car_width", "");
		params.addBodyParameter("weight", "");
		params.addBodyParameter("bulk", "");
		params.addBodyParameter("is_pin", "");
		params.addBodyParameter("pushcar", citypricedata.getString("pushcar"));
		params.addBodyParameter("pai_way", "2");
		params.addBodyParameter("waiting_time", citypricedata.getString("waiting_time"));
		if (et_bz.getTag().toString().equals("1")) 
		{
			// In voice mode the recorded file is uploaded as a multipart part instead of text.
			params.addBodyParameter("sound_content", new File(mediaRecordAmr.getAMRFilePath()));
		} else {
			params.addBodyParameter("text_content", et_bz.getText().toString());
		}
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				PathConfig.PAIDAN,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// On code 10008 the returned id and counts are added to objectParams.
							// price_cj here is et_yf times price_lowest plus et_fwf. The screen
							// then hands over to NewPaidan1IngActivity and closes itself.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
								objectParams.put("push_count", object.getString("push_count"));
								objectParams.put("id", object.getString("id"));
								objectParams.put("allmoney", object.getString("allmoney"));
								objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString())*citypricedata.getFloatValue("price_lowest")+Float
										.parseFloat(et_fwf.getText().toString())));
							    Intent i = new Intent(NewPaidanTemplate2Activity.this,NewPaidan1IngActivity.class);
									i.putExtra("paidandata", objectParams.toJSONString());
									startActivity(i);
									finish();
							} else if(obj.getJSONObject("status").getIntValue("code") == 10001){
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
								.getApplicationContext(),
								LoginActivity.class);
						         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						         App.getInstance().getApplicationContext()
						               .startActivity(i);
							}else if(obj.getJSONObject("status").getIntValue("code") == 10002){
								JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
								String paytype = object.getString("paytype");
								if("0".equals(paytype)){
									showOnlineDailog(object);
								}
							} else{
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * "Recharge" opens AccountChargeActivity without a result. "Pay" opens OnlinePayActivity for
	 * request 97 with the server's object, and onActivityResult finishes the order flow from
	 * there.
	 */
	private void showOnlineDailog(final JSONObject object) {
		
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);

		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.VISIBLE);
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
		btn_cancle.setVisibility(View.VISIBLE);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = object.getString("msg");
		btn_ok.setText("去充值");
		btn_cancle.setText("去支付");
		mTvInfo.setText(info);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent intent1 = new Intent(NewPaidanTemplate2Activity.this,
						AccountChargeActivity.class);
				startActivity(intent1);
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downDialog.dismiss();
				Intent i = new Intent(NewPaidanTemplate2Activity.this,OnlinePayActivity.class);
				i.putExtra("object", object.toJSONString());
				startActivityForResult(i, 97);
			}
		});
		downDialog.show();
	}
	
	/**
	 * A chosen saved sender goes through getCityCarCheckDf for its city code before it is applied,
	 * as picker results go through getCityCarCheck.
	 */
	public void showFahuoDailog() 
	{
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);

		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);

		SelectedLastTimeAdapter adapter = new SelectedLastTimeAdapter(this,
				dahuoJson);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				JSONObject obj = JSON.parseObject(view.getTag().toString());
				String getcode = obj.getString("city_code");
				getCityCarCheckDf(getcode, obj);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	
	/**
	 * Shows the progress dialog and, on code 10008, builds dahuoJson. An empty response leaves an
	 * empty, non-null list, so send_map_img then shows an empty picker. Codes other than 10008 and
	 * 10001 change nothing.
	 */
	private void listAddress(String type) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if(obj.getJSONObject("status").getIntValue("code") == 10008){
								JSONArray array = obj.getJSONObject("data")
										.getJSONArray("msg");
								dahuoJson = new ArrayList<>();
								if(array.size()!=0){
									for (int i = 0; i < array.size(); i++) {
										JSONObject object = array.getJSONObject(i);
										object.put("value", array
												.getJSONObject(i).getString("addr1"));
										object.put("city_code", array
												.getJSONObject(i).getString("city_code"));
										dahuoJson.add(object);
									}
								}
							} else if(obj.getJSONObject("status").getIntValue("code") == 10001){
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
								.getApplicationContext(),
								LoginActivity.class);
						         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						         App.getInstance().getApplicationContext()
						               .startActivity(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	/**
	 * Applies a saved receiver directly, with no car check, and queries the route again with the
	 * new end point.
	 */
	public void showShouHuoDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);

		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);

		SelectedLastTimeAdapter adapter = new SelectedLastTimeAdapter(this,
				shouhuoJson);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				daMapText.setText(obj.getString("addr1"));
				daMapText.setTag(obj.getString("city_code"));
				daMapTextbz.setText(obj.getString("addr2"));
				daPhoneText.setText(obj.getString("phone"));
				endLat = obj.getDoubleValue("lat");
				endLon = obj.getDoubleValue("lng");
				calculateSum();
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	
	/**
	 * On code 10008 with entries, pre-fills the first receiver from entry 0 and keeps every entry
	 * for the picker. An empty list or any other code except 10001 falls back to the location and
	 * phone stored in LocalParameter. Neither path calls calculateSum, so the route is first
	 * computed after a later address change.
	 */
	private void listAddressSh(String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("type", type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
								shouhuoJson = new ArrayList<>();
								if(array.size() == 0){
									daMapText.setText(LocalParameter.getInstance().getAddress());
									daMapText.setTag(LocalParameter.getInstance().getAdCode());
									endLat=LocalParameter.getInstance().getLatitude();
									endLon=LocalParameter.getInstance().getLongititude();
									daPhoneText.setText(LocalParameter.getInstance().getPhone());
								}else{
								daMapText.setText(array.getJSONObject(0).getString("addr1"));
								daMapText.setTag(array.getJSONObject(0).getString("city_code"));
								daMapTextbz.setText(array.getJSONObject(0).getString("addr2"));
								daPhoneText.setText(array.getJSONObject(0).getString("phone"));
								endLat = array.getJSONObject(0).getDoubleValue("lat");
								endLon = array.getJSONObject(0).getDoubleValue("lng");
								for (int i = 0; i < array.size(); i++) {
									JSONObject object = array.getJSONObject(i);
									object.put("value", array.getJSONObject(i).getString("addr1"));
									shouhuoJson.add(object);
								}
								}
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								daMapText.setText(LocalParameter.getInstance().getAddress());
								daMapText.setTag(LocalParameter.getInstance().getAdCode());
								endLat=LocalParameter.getInstance().getLatitude();
								endLon=LocalParameter.getInstance().getLongititude();
								daPhoneText.setText(LocalParameter.getInstance().getPhone());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	/**
	 * Toggles the view's tag between 1 and 2, which sendPaidan posts as buy_type, and swaps the
	 * icon and hints. Any tag other than "1" switches back to 1. The tag must be set before the
	 * first click, or toString throws.
	 */
	public void onDai(View v) {
		if (v.getTag().toString().equals("1")) {
			((ImageView) v).setImageResource(R.drawable.daiqupai);
			v.setTag(2);
			sendMapText.setHint("您要在哪儿代取（搜索店名、地址）");
			et_bz.setHint("需要代取啥（文字、语音）");
			sendPhoneText.setHint("");
		} else {
			((ImageView) v).setImageResource(R.drawable.daigoupai);
			v.setTag(1);
			sendMapText.setHint("您要在哪儿代购（搜索店名、地址）");
			et_bz.setHint("需要代购啥（文字、语音）");
			sendPhoneText.setHint("联系人手机号（选填）");
		}
	}
	
	/**
	 * mMediaPlayUtil and mediaRecordAmr are first assigned in LuYinDailog, so this expects a
	 * recording to exist.
	 */
	public void onPlay(View v){
		if(mMediaPlayUtil.isPlaying()){
			mMediaPlayUtil.stop();
		}else
		{
			startAnim();
			mMediaPlayUtil.play(mediaRecordAmr.getAMRFilePath());
		}	
	}
	/**
	 * The recording image's background must be an AnimationDrawable. The completion listener stops
	 * the animation and hides the image when playback ends.
	 */
	public void startAnim(){
		mImageAnim = (AnimationDrawable) img_luyin.getBackground();
		img_luyin.setVisibility(View.VISIBLE);
		mImageAnim.start();
		
		mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mImageAnim.stop();
				img_luyin.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Leaves voice mode: tag "0" makes the request send et_bz's text. The layout switches back,
	 * and playback stops if running.
	 */
	public void onChacha(View v){
		et_bz.setTag("0");
		lay_luyin.setVisibility(View.GONE);
		et_bz.setVisibility(View.VISIBLE);
		img_luyin.setVisibility(View.GONE);
		if(mMediaPlayUtil.isPlaying()){
			mMediaPlayUtil.stop();
		}
	}
	/**
	 * The tag is set before recording starts, so the request treats the note as voice even if the
	 * recording is short.
	 */
	public void onLuyin(View v) {
		et_bz.setTag("1");
		LuYinDailog();
	}

	/**
	 * Recording starts as soon as the dialog is built. Touching the image dismisses it, and so
	 * does any other dismissal. On dismiss, the recording is closed, its length goes into tv_miao,
	 * and the voice layout replaces the text field.
	 */
	public void LuYinDailog() {

		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_luyin);
		ImageView img_luyin = (ImageView) downDialog
				.findViewById(R.id.img_luyin);

		mediaRecordAmr = new MediaRecordUtil(context, img_luyin);
		mediaRecordAmr.startRecord();
		mMediaPlayUtil = MediaPlayUtil.getInstance();

		img_luyin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				downDialog.dismiss();
				return false;
			}
		});

		downDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mediaRecordAmr.closeRecord();
				tv_miao.setText(mediaRecordAmr.getMiao() + "''");
				lay_luyin.setVisibility(View.VISIBLE);
				et_bz.setVisibility(View.GONE);
			}
		});
		downDialog.show();
	}
}
