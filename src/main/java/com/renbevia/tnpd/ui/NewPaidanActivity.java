/*
 * Builds a delivery order from a sender, a first receiver and any number of extra receiver rows,
 * prices it from the city price JSON passed in the intent, and posts it to PathConfig.PAIDAN.
 * Picking an address from a saved list, the map screen or a contact sets the start or end
 * coordinates, or a row's latitude and longitude strings, and calls calculateSum. calculateSum
 * starts one asynchronous drive-route query per leg of the chain sender → first receiver → each
 * located extra row. onDriveRouteSearched stores each leg's meters in raddrsDistance, re-sums
 * distancesum and, by pai_template, refreshes the distance, fee, minimum bid or time-slot fields.
 * paiDanParams refuses to build the receiver array until every leg has an answer, then splits the
 * fee across receivers by leg length, and sendPaidan or sendPaidanHy posts it and acts on the
 * returned status code.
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
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddDaItemAdapter;
import com.renbevia.tnpd.adapter.SelectedLastTimeAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MediaPlayUtil;
import com.renbevia.tnpd.util.MediaRecordUtil;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.view.SwipeMenu;
import com.renbevia.tnpd.view.SwipeMenuCreator;
import com.renbevia.tnpd.view.SwipeMenuItem;
import com.renbevia.tnpd.view.SwipeMenuListView;
import com.renbevia.tnpd.view.SwipeMenuListView.OnMenuItemClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as click listener for the header and footer widgets wired in setListener and as
 * route-search listener, so drive results from routeSearch come back to onDriveRouteSearched; the
 * bus and walk callbacks are left empty.
 */
public class NewPaidanActivity extends TnBaseActivity implements
		OnClickListener, OnRouteSearchListener {

	/**
	 * Same object as this; kept so LuYinDailog can hand the activity to MediaRecordUtil as a
	 * Context.
	 */
	private Context context = this;

	private CheckBox ck_dj;
	private SwipeMenuListView addListview;
	private Button btn_my_paidan, btn_all_paidan;
	private ImageView sendMapImg, sendPhoneImg, daMapImg,
			daPhoneImg, btnRight, img_luyin;
	/**
	 * Header fields hold the sender and first receiver; footer fields hold the order details. Some
	 * carry state in their tags: et_cc and et_ldtj hold the selected car_width_price rule read by
	 * huocheCJ, et_sj holds the chosen option's epoch seconds, and the et_yf, et_dj and et_kdfwf
	 * tags are read as fees when paiDanParams or a send runs with the tag-based option.
	 */
	private EditText sendMapText, sendMapTextbz, sendPhoneText, et_cc, et_bz,
			daMapText, daMapTextbz, daPhoneText, et_jl, et_yf, et_sj, et_xf,
			et_dj, et_pl, et_cj, et_zl, et_tj, et_xq, et_kdgs, et_ckjg,
			et_ldtj, et_ldxq, et_kdfwf;
	private AddDaItemAdapter addDaItemAdapter;
	private RouteSearch routeSearch;
	/**
	 * Intent-supplied price table. The comma lists goods, car_width, car_width_price and tips feed
	 * the pickers, with car_width and car_width_price paired by index, and numeric keys such as
	 * base, base_price, unit, add_one_price, base1, base1_time, unit1 and subscription drive the
	 * fee, time and deposit formulas.
	 */
	private JSONObject citypricedata;
	private AnimationDrawable mImageAnim;
	private MediaPlayUtil mMediaPlayUtil;
	/**
	 * pai_template is compared with "1" to "4" to choose the footer layout in initView, the
	 * pricing after each route answer, and the submit path in onClick; is_book is only forwarded
	 * to the server.
	 */
	private String goods, is_book, pai_template;
	/**
	 * Zero means not set: calculateSum routes only when both startLat and endLat are non-zero, and
	 * listAddress keeps an existing sender when startLat is non-zero.
	 */
	private Double startLat = 0.0, startLon = 0.0, endLat = 0.0, endLon = 0.0;
	/**
	 * Receiver JSON rebuilt from scratch by each paiDanParams call and posted as the raddr
	 * parameter.
	 */
	private JSONArray raddrdata;
	private View lay_luyin, layout_xiaoche, layout_huoyun, layout_lingdan,
			layout_kuaidibao, layout_songdasj;
	/**
	 * lastTime holds the pickable time options and is replaced whole by lastTimeData or
	 * lastTimeHuoYunData; dahuoJson holds saved sender addresses and stays null until listAddress
	 * gets a success response.
	 */
	private List<JSONObject> lastTime, dahuoJson;
	/**
	 * Saved receiver addresses; null until listAddressSh succeeds, which decides whether the
	 * receiver icon opens the picker or the no-address dialog.
	 */
	public List<JSONObject> shouhuoJson;
	/**
	 * Extra receiver rows after the first receiver. Each row has map, phone and beizhu keys, plus
	 * latitude and longitude as decimal strings once an address result arrives; rows without
	 * latitude are left out of routing but are still counted by calculateYF and checked by
	 * paiDanParams.
	 */
	private List<HashMap<String, String>> maps;
	/**
	 * Meters per route leg, index 0 being sender to first receiver. Each slot is null from
	 * calculate until its drive result arrives, and paiDanParams treats any null as not ready.
	 */
	private ArrayList<Float> raddrsDistance;
	/**
	 * Queries of the current route, by leg index; an answered leg's entry is set to null.
	 */
	private ArrayList<DriveRouteQuery> driveQueries = new ArrayList<DriveRouteQuery>();
	private MediaRecordUtil mediaRecordAmr;
	/**
	 * Start time in milliseconds from the intent, 0 if absent; lastTimeData counts slots from it
	 * and both sends post it in seconds.
	 */
	private long time;
	private String username;
	/**
	 * Total meters over answered legs; reset to 0 by calculateSum and re-summed on each drive
	 * result.
	 */
	float distancesum = 0;
	private String usernumber;
	/**
	 * Minimum bid, set to 60% of the computed vehicle price with the fraction dropped;
	 * sendPaidanHyCjCheck rejects bids below it.
	 */
	int cjbilv = 0;

	/**
	 * Replaces the extra-row list that calculateSum, calculateYF and paiDanParams read;
	 * addDaItemAdapter keeps whatever list it was last given through its own setMaps.
	 */
	public void setMaps(List<HashMap<String, String>> maps) {
		this.maps = maps;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_paidan);
		setTitle("派单详情");
		setLeftImg(R.drawable.btn_title_back_selector);
		setRightImg(R.drawable.dingdan);
		initBackBtn();
		// initView has to run before setListener, which attaches listeners to the views initView
		// looks up.
		initView();
		setListener();
	}

	private void initView() {
		// The citypricedata extra is required: every option list and price rule below is read from
		// it, and goods is kept for the goods picker.
		citypricedata = JSONObject.parseObject(getIntent().getStringExtra(
				"citypricedata"));
		goods = citypricedata.getString("goods");
		time = getIntent().getLongExtra("time", 0);
		is_book = getIntent().getStringExtra("is_book");
		pai_template = getIntent().getStringExtra("pai_template");
		// The listener must be in place before calculate issues queries, since results arrive only
		// through it.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		addListview = (SwipeMenuListView) findViewById(R.id.add_listview);
		maps = new ArrayList<HashMap<String, String>>();
		addDaItemAdapter = new AddDaItemAdapter(this);
		// The header holds the sender and first receiver fields and the footer the order details,
		// so the extra receiver rows from the adapter sit between them. Both are added before
		// setAdapter, which older ListView implementations required.
		View headerView = View.inflate(this, R.layout.paidan_header, null);
		View footerView = View.inflate(this, R.layout.paidan_footer, null);
		addListview.addHeaderView(headerView);
		addListview.addFooterView(footerView);
		addListview.setAdapter(addDaItemAdapter);

		btnRight = (ImageView) findViewById(R.id.btn_right);

		sendMapImg = (ImageView) headerView.findViewById(R.id.send_map_img);
		sendPhoneImg = (ImageView) headerView
				.findViewById(R.id.send_phone_img);

		sendMapText = (EditText) headerView.findViewById(R.id.send_map_text);
		sendMapTextbz = (EditText) headerView
				.findViewById(R.id.send_map_textbz);
		sendPhoneText = (EditText) headerView
				.findViewById(R.id.send_phone_text);

		daMapImg = (ImageView) headerView.findViewById(R.id.da_map_img);
		daPhoneImg = (ImageView) headerView.findViewById(R.id.da_phone_img);

		daMapText = (EditText) headerView.findViewById(R.id.da_map_text);
		daMapTextbz = (EditText) headerView.findViewById(R.id.da_map_textbz);
		daPhoneText = (EditText) headerView.findViewById(R.id.da_phone_text);

		layout_xiaoche = footerView.findViewById(R.id.layout_xiaoche);
		layout_huoyun = footerView.findViewById(R.id.layout_huoyun);

		et_pl = (EditText) footerView.findViewById(R.id.et_pl);
		et_sj = (EditText) footerView.findViewById(R.id.et_sj);
		et_yf = (EditText) footerView.findViewById(R.id.et_yf);
		et_xf = (EditText) footerView.findViewById(R.id.et_xf);
		et_jl = (EditText) footerView.findViewById(R.id.et_jl);
		et_cc = (EditText) footerView.findViewById(R.id.et_cc);
		et_zl = (EditText) footerView.findViewById(R.id.et_zl);
		et_tj = (EditText) footerView.findViewById(R.id.et_tj);
		et_cj = (EditText) footerView.findViewById(R.id.et_cj);
		et_dj = (EditText) footerView.findViewById(R.id.et_dj);
		et_xq = (EditText) footerView.findViewById(R.id.et_xq);
		et_kdgs = (EditText) footerView.findViewById(R.id.et_kdgs);
		et_kdfwf = (EditText) footerView.findViewById(R.id.et_kdfwf);

		btn_my_paidan = (Button) footerView.findViewById(R.id.btn_my_paidan);
		btn_all_paidan = (Button) footerView.findViewById(R.id.btn_all_paidan);

		ck_dj = (CheckBox) footerView.findViewById(R.id.ck_dj);
		et_ckjg = (EditText) footerView.findViewById(R.id.et_ckjg);
		lay_luyin = footerView.findViewById(R.id.lay_luyin);
		et_bz = (EditText) footerView.findViewById(R.id.et_bz);
		img_luyin = (ImageView) footerView.findViewById(R.id.img_luyin);
		layout_lingdan = footerView.findViewById(R.id.layout_lingdan);
		layout_kuaidibao = footerView.findViewById(R.id.layout_kuaidibao);
		layout_songdasj = footerView.findViewById(R.id.layout_songdasj);
		et_ldtj = (EditText) footerView.findViewById(R.id.et_ldtj);
		et_ldxq = (EditText) footerView.findViewById(R.id.et_ldxq);

		// Each template shows its own footer sections. Templates 2 and 3 preselect the first
		// car_width entry and put its matching car_width_price rule in the field tag, so huocheCJ
		// has a rule before any picker is used, and they fill the date list at once; templates 1
		// and 4 get their slot list only when a route distance arrives.
		if (pai_template.equals("1")) {
			layout_xiaoche.setVisibility(View.VISIBLE);
			layout_huoyun.setVisibility(View.GONE);
			layout_lingdan.setVisibility(View.GONE);
			layout_kuaidibao.setVisibility(View.GONE);
			et_sj.setHint("立即送达");
		} else if (pai_template.equals("2")) {
			layout_huoyun.setVisibility(View.VISIBLE);
			layout_xiaoche.setVisibility(View.GONE);
			layout_lingdan.setVisibility(View.GONE);
			layout_kuaidibao.setVisibility(View.GONE);
			// Example: car_width "A,B" with car_width_price "50-5-3,80-5-4" shows A and tags
			// "50-5-3", which huocheCJ reads as base price 50 for the first 5 km, then 3 per km.
			et_cc.setText(citypricedata.getString("car_width").split(",")[0]);
			et_cc.setTag(citypricedata.getString("car_width_price").split(",")[0]);
			lastTimeHuoYunData();
		} else if (pai_template.equals("3")) {
			layout_huoyun.setVisibility(View.GONE);
			layout_kuaidibao.setVisibility(View.GONE);
			layout_xiaoche.setVisibility(View.VISIBLE);
			layout_lingdan.setVisibility(View.VISIBLE);
			et_ldtj.setText(citypricedata.getString("car_width").split(",")[0]);
			et_ldtj.setTag(citypricedata.getString("car_width_price").split(",")[0]);
			lastTimeHuoYunData();
		} else if (pai_template.equals("4")) {
			layout_xiaoche.setVisibility(View.GONE);
			layout_huoyun.setVisibility(View.GONE);
			layout_lingdan.setVisibility(View.GONE);
			layout_songdasj.setVisibility(View.GONE);
			layout_kuaidibao.setVisibility(View.VISIBLE);
			// For template 4 the service fee field starts at base_price and is sent as expenses by
			// sendPaidan.
			et_kdgs.setText(citypricedata.getString("car_width").split(",")[0]);
			et_kdfwf.setText(citypricedata.getString("base_price"));
			et_sj.setHint("立即送达");
		}

		// Restores the last goods choice. showPLDailog saves the picked index as pospl together
		// with the onItemposition and position values current at that moment; the index is reused
		// only when both still match, otherwise the first goods entry is shown.
		try {
			int onItempositionpl = LocalParameter.getInstance().getPosition(
					"onItempositionpl");
			int positionpl = LocalParameter.getInstance().getPosition(
					"positionpl");
			int pospl = LocalParameter.getInstance().getPosition("pospl");

			if (onItempositionpl == LocalParameter.getInstance().getPosition(
					"onItemposition")
					&& positionpl == LocalParameter.getInstance().getPosition(
							"position")) {
				et_pl.setText(goods.split(",")[pospl]);
			} else {
				et_pl.setText(goods.split(",")[0]);
			}
		} catch (Exception e) {
			// Also reached when the saved index lies beyond the current goods list, since the
			// array access then throws.
			et_pl.setText(goods.split(",")[0]);
		}

		// Each row gets one 90 dp delete button; its click is handled by the menu listener in
		// setListener, whatever the index.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(R.drawable.corners_pdbtn_bg);
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.newdelete);
				menu.addMenuItem(deleteItem);
			}
		};
		addListview.setMenuCreator(creator);
	}

	/**
	 * Hides the keyboard using the list's window token; the isActive check skips the call when the
	 * input method is not active.
	 */
	private void hideSoftinput(Context mContext) {
		InputMethodManager manager = ((InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(addListview.getWindowToken(), 0);
		}
	}

	private void setListener() {
		// Returning false leaves the touch to the list, so scrolling still works while the
		// keyboard is dismissed.
		addListview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftinput(NewPaidanActivity.this);
				return false;
			}
		});
		addListview.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removing a row changes the stop chain, so calculateSum re-routes every leg and
				// the distance, fee and per-leg slots are rebuilt.
				maps.remove(position);
				addDaItemAdapter.notifyDataSetChanged();
				calculateSum();
			}
		});
		sendMapImg.setOnClickListener(this);
		sendPhoneImg.setOnClickListener(this);
		daMapImg.setOnClickListener(this);
		daPhoneImg.setOnClickListener(this);
		et_pl.setOnClickListener(this);
		et_sj.setOnClickListener(this);
		et_xf.setOnClickListener(this);
		ck_dj.setOnClickListener(this);
		et_cc.setOnClickListener(this);
		et_ldtj.setOnClickListener(this);
		et_kdgs.setOnClickListener(this);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ordersIntent = new Intent(NewPaidanActivity.this,
						NewOrdersActivity.class);
				startActivity(ordersIntent);
			}
		});
		// The deposit follows the bid: et_dj becomes bid × subscription with the fraction cut off,
		// e.g. bid 200 and subscription 0.15 gives 30. An emptied field leaves the old deposit.
		et_cj.addTextChangedListener(new TextWatcher() {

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
				if (s.toString().length() > 0) {
					float dj = Float.parseFloat(s.toString())
							* Float.parseFloat(citypricedata
									.getString("subscription"));
					et_dj.setText("" + (int) dj);
				}
			}
		});
		// Request code 101 marks the sender map pick and 103 the first-receiver pick in
		// onActivityResult; 100 and 102 are the matching contact picks.
		sendMapText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendMapPick = new Intent(NewPaidanActivity.this,
						NewMapChoseActivity.class);
				startActivityForResult(sendMapPick, 101);
			}
		});
		daMapText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent daMapPick = new Intent(NewPaidanActivity.this,
						NewMapChoseListActivity.class);
				startActivityForResult(daMapPick, 103);
			}
		});
		btn_my_paidan.setOnClickListener(this);
		btn_all_paidan.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Reloads both address lists every time this screen comes back to the front, including
		// after the map, contact and address screens. The sender fields are filled with the default
		// address only while no sender is set.
		super.onResume();
		listAddress("1");
		listAddressSh("2");
	}

	@Override
	protected void onDestroy() {
		// Stops voice-note playback so it does not outlive the screen; mMediaPlayUtil is null
		// until a note has been recorded.
		if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
		}
		super.onDestroy();
	}

	/**
	 * Shown when an address list has not been loaded. Both codes open AddressActivity; on return
	 * onResume reloads both lists, so the icon can then open the picker.
	 */
	public void ListAddressDailog(final Context c, final String checkCode) {
		final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);

		btn_cancel.setVisibility(View.VISIBLE);

		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "无收藏地址!";
		mTvInfo.setText(info);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				if ("1".equals(checkCode)) {
					Intent addressIntent = new Intent(c, AddressActivity.class);
					startActivity(addressIntent);
				} else if ("2".equals(checkCode)) {
					Intent addressIntent = new Intent(c, AddressActivity.class);
					startActivity(addressIntent);
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.send_map_img:
			// dahuoJson is non-null once listAddress has had a success response, even one with no
			// saved addresses.
			if (dahuoJson != null) {
				showFahuoDailog();
			} else {
				ListAddressDailog(this, "1");
			}
			break;
		case R.id.da_map_img:
			if (shouhuoJson != null) {
				showShouHuoDailog();
			} else {
				ListAddressDailog(this, "2");
			}
			break;
		case R.id.send_phone_img:
			intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 100);
			break;
		case R.id.da_phone_img:
			intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 102);
			break;
		case R.id.btn_my_paidan:
			// The tags are reset to 0 before validating with checkid 2, which prices each receiver
			// from the et_yf or et_dj tag, so those per-receiver prices come out 0.
			et_yf.setTag(0);
			et_dj.setTag(0);
			if (paiDanParams(2)) {
				if (pai_template.equals("1")) {
					showCJDailog();
				} else if (pai_template.equals("2")) {
					if (sendPaidanHyCheck()) {
						showCJDailog();
					}
				} else if (pai_template.equals("3")) {
					showCJDailog();
				} else if (pai_template.equals("4")) {
					showCJDailog();
				}
			}
			break;
		case R.id.btn_all_paidan:
			// checkid 1 prices receivers from the visible fee text. Template 2 must also pass the
			// weight and volume check and the minimum-bid check before sendPaidanHy posts with
			// to_all "1".
			if (paiDanParams(1)) {
				if (pai_template.equals("1")) {
					sendPaidan("1");
				} else if (pai_template.equals("2")) {
					if (sendPaidanHyCheck()) {
						if (sendPaidanHyCjCheck()) {
							sendPaidanHy("1");
						}
					}
				} else if (pai_template.equals("3")) {
					sendPaidan("1");
				} else if (pai_template.equals("4")) {
					sendPaidan("1");
				}
			}
			break;
		case R.id.et_pl:
			showPLDailog();
			break;
		case R.id.et_sj:
			showSJDailog();
			break;
		case R.id.et_kdgs:
			showKJBDailog();
			break;
		case R.id.et_ldtj:
			showLDTJDailog();
			break;
		case R.id.et_cc:
			showCCDailog();
			break;
		case R.id.et_xf:
			showXFDailog();
			break;
		}
	}

	/**
	 * Returns the row view for a list position. getFirstVisiblePosition counts header rows, so
	 * position must too. Example: first visible 3 with 5 children covers 3 to 7, and position 5
	 * gives child 2. A row off screen is built fresh by the adapter and is not the view on screen,
	 * so changes to it are not shown.
	 */
	public View getViewByPosition(int position, SwipeMenuListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (position < firstListItemPosition
				|| position > lastListItemPosition) {
			return listView.getAdapter().getView(position, null, listView);
		} else {
			final int childIndex = position - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	public void showCJDailog() {

	}

	/**
	 * Options are the car_width entries, each wrapped as a value object; the click handler parses
	 * the clicked row's view tag as JSON and reads value from it. Only the et_kdgs text changes;
	 * the service fee field is left as it is.
	 */
	public void showKJBDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		String[] strings = citypricedata.getString("car_width").split(",");
		for (int i = 0; i < strings.length; i++) {
			JSONObject object = new JSONObject();
			object.put("value", strings[i]);
			jsonObjects.add(object);
		}
		mListView.setAdapter(new SelectedLastTimeAdapter(this, jsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				et_kdgs.setText(obj.getString("value"));
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * Picking a size stores its paired price rule in the tag and recomputes the fee at once from
	 * the current distancesum; with no route yet distancesum is 0, so the fee is the rule's base
	 * price, e.g. "30-3-2" gives "30.00".
	 */
	public void showLDTJDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		String[] strings = citypricedata.getString("car_width").split(",");
		String[] stringps = citypricedata.getString("car_width_price").split(",");
		// stringps is indexed alongside strings, so car_width_price needs at least as many entries
		// as car_width.
		for (int i = 0; i < strings.length; i++) {
			JSONObject object = new JSONObject();
			object.put("value", strings[i]);
			object.put("val", stringps[i]);
			jsonObjects.add(object);
		}
		mListView.setAdapter(new SelectedLastTimeAdapter(this, jsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				et_ldtj.setText(obj.getString("value"));
				et_ldtj.setTag(obj.getString("val"));
				et_yf.setText(
						geShiHua(huocheCJ(et_ldtj.getTag().toString(), distancesum)));
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * Picking a vehicle size stores its price rule in the tag, shows the computed price as a whole
	 * number and sets the minimum-bid hint. Example: a computed 123.9 shows "123" and cjbilv
	 * becomes (int) 74.34 = 74.
	 */
	public void showCCDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		String[] strings = citypricedata.getString("car_width").split(",");
		String[] stringps = citypricedata.getString("car_width_price").split(",");
		for (int i = 0; i < strings.length; i++) {
			JSONObject object = new JSONObject();
			object.put("value", strings[i]);
			object.put("val", stringps[i]);
			jsonObjects.add(object);
		}
		mListView.setAdapter(new SelectedLastTimeAdapter(this, jsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				et_cc.setText(obj.getString("value"));
				et_cc.setTag(obj.getString("val"));
				et_ckjg.setText(""
						+ (int) huocheCJ(et_cc.getTag().toString(), distancesum));
				cjbilv = (int) (huocheCJ(et_cc.getTag().toString(), distancesum) * 0.6);
				et_cj.setHint("大于" + cjbilv);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * Besides setting the goods text, saves the picked index and the current onItemposition and
	 * position values to LocalParameter, which initView compares to restore this choice next time.
	 */
	public void showPLDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		String[] strings = goods.split(",");
		for (int i = 0; i < strings.length; i++) {
			JSONObject object = new JSONObject();
			object.put("value", strings[i]);
			jsonObjects.add(object);
		}
		mListView.setAdapter(new SelectedLastTimeAdapter(this, jsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LocalParameter.getInstance().setPosition("onItempositionpl",
						LocalParameter.getInstance().getPosition("onItemposition"));
				LocalParameter.getInstance().setPosition("positionpl",
						LocalParameter.getInstance().getPosition("position"));
				LocalParameter.getInstance().setPosition("pospl", position);

				JSONObject obj = JSON.parseObject(view.getTag().toString());
				et_pl.setText(obj.getString("value"));
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * Tip options come from the comma-separated tips entry; the chosen text is posted as tips.
	 */
	public void showXFDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		String[] strings = citypricedata.getString("tips").split(",");
		for (int i = 0; i < strings.length; i++) {
			JSONObject object = new JSONObject();
			object.put("value", strings[i]);
			jsonObjects.add(object);
		}
		mListView.setAdapter(new SelectedLastTimeAdapter(this, jsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				et_xf.setText(obj.getString("value"));
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	// 货运时间
	public void showSJHuoyunDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		mListView.setAdapter(new SelectedLastTimeAdapter(this, lastTime));
		mListView.setOnItemClickListener(new OnItemClickListener() {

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
	 * lastTime is still null for templates 1 and 4 until the first route answer, hence the
	 * incomplete-form toast.
	 */
	public void showSJDailog() {
		if (lastTime == null) {
			Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
		} else {
			final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
			downDialog.setContentView(R.layout.dialog_selected_list);
			ListView mListView = (ListView) downDialog
					.findViewById(R.id.lv_list_view);
			mListView.setAdapter(new SelectedLastTimeAdapter(this, lastTime));
			mListView.setOnItemClickListener(new OnItemClickListener() {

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
	}

	/**
	 * Appends a blank row with no coordinates, so no route is started; the row joins the route
	 * once an address result gives it latitude and longitude.
	 */
	public void addItem(View view) {
		Log.d("msgdata", maps.toString());
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("map", "");
		hashMap.put("phone", "");
		hashMap.put("beizhu", "");
		maps.add(hashMap);
		Log.d("msgdata", maps.toString());
		addDaItemAdapter.setMaps(maps);// 更新数据源
		addDaItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the last extra row and re-routes, since the chain of legs changes.
	 */
	public void delItem(View view) {
		if (maps.size() != 0) {
			maps.remove(maps.size() - 1);
			addDaItemAdapter.notifyDataSetChanged();
			calculateSum();
		}
	}

	/**
	 * Codes 100 to 103 are the sender and first-receiver picks; any other code is taken as the
	 * index of an extra row. If data is null, the first access throws and the empty catch ends
	 * handling with nothing changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("msgdata", "requestCode" + requestCode);
		try {
			switch (requestCode) {
			case 100:
				// Only the contact picks check RESULT_OK.
				if (resultCode == RESULT_OK) {
					sendPhoneText.setText(getUserNumber(data));
				}
				break;
			case 101:
				data.getStringExtra("adcode");
				sendMapText.setText(data.getStringExtra("address"));
				startLat = data.getDoubleExtra("latitude", 0);
				startLon = data.getDoubleExtra("longitude", 0);
				// A new sender address clears the note and phone, which belonged to the previous
				// address.
				sendMapTextbz.setText("");
				sendPhoneText.setText("");
				calculateSum();
				break;
			case 102:
				if (resultCode == RESULT_OK) {
					daPhoneText.setText(getUserNumber(data));
				}
				break;
			case 103:
				daMapText.setText(data.getStringExtra("address"));
				endLat = data.getDoubleExtra("latitude", 0);
				endLon = data.getDoubleExtra("longitude", 0);
				// Same reset for the first receiver.
				daMapTextbz.setText("");
				daPhoneText.setText("");
				calculateSum();
				break;
			default:
				// A result that yields a contact number fills only the phone; a result with no
				// number gives an empty string and falls to the address branch, which sets map and
				// coordinates as decimal strings and clears phone and note. getUserNumber runs
				// twice on a contact, querying each time.
				HashMap<String, String> hashMap = maps.get(requestCode);
				if (!TextUtils.isEmpty(getUserNumber(data))) {
					hashMap.put("phone", getUserNumber(data));
				} else if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
					hashMap.put("map", data.getStringExtra("address"));
					hashMap.put("phone", "");
					hashMap.put("beizhu", "");
					hashMap.put("latitude",
							"" + data.getDoubleExtra("latitude", 0));
					hashMap.put("longitude",
							"" + data.getDoubleExtra("longitude", 0));
				}
				calculateSum();
				addDaItemAdapter.setMaps(maps);// 更新数据源
				addDaItemAdapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Restarts routing from scratch; fresh lists mean answers to earlier queries no longer match
	 * an entry. n points give n - 1 legs, each queried asynchronously by calculate: sender, first
	 * receiver and two located extra rows make 4 points, 3 queries and raddrsDistance [null, null,
	 * null]. With sender or first receiver unset the lists stay empty and paiDanParams refuses to
	 * submit.
	 */
	public void calculateSum() {
		distancesum = 0;
		raddrsDistance = new ArrayList<>();
		driveQueries = new ArrayList<DriveRouteQuery>();
		if (startLat != 0 && endLat != 0) {
			ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>();
			LatLonPoint startPoint = new LatLonPoint(startLat, startLon);
			LatLonPoint endPoint1 = new LatLonPoint(endLat, endLon);
			points.add(startPoint);
			points.add(endPoint1);
			// Only extra receiver rows that hold "latitude" and "longitude" strings join the route. Rows
			// created by addItem get them only when an address result arrives in onActivityResult.
			for (int i = 0; i < maps.size(); i++) {
				if (maps.get(i).get("latitude") == null) {
					continue;
				}
				LatLonPoint endPointN = new LatLonPoint(Double.parseDouble(maps
						.get(i).get("latitude")), Double.parseDouble(maps.get(i)
						.get("longitude")));
				points.add(endPointN);
			}
			// Legs follow list order from point i to point i + 1, so leg 0 ends at the first
			// receiver and leg k + 1 ends at the k-th located extra row.
			for (int i = 0; i < points.size() - 1; i++) {
				calculate(points.get(i), points.get(i + 1));
			}
		}
	}

	/**
	 * Resolves a contact pick to one phone number: reads the contact's display name into username
	 * and its id, queries that contact's phone rows and keeps the last number seen, then strips
	 * every non-digit, e.g. "(555) 010-1234" becomes "5550101234". The Phone column constants name
	 * the same display_name and _id columns the contact row has. Any failure yields "".
	 */
	private String getUserNumber(Intent data) {
		String s = "";
		try {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = this.managedQuery(contactData, null, null, null,
					null);
			cursor.moveToFirst();
			username = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String contactId = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			Cursor phone = reContentResolverol.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);

			usernumber = "";
			while (phone.moveToNext()) {
				usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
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
	 * Converts dp to pixels for this screen, truncating: 90 dp at density 2.0 gives 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Adds the query and a null distance at the same index before the asynchronous call, so
	 * onDriveRouteSearched can find the leg by its query and paiDanParams sees the leg as pending.
	 */
	public void calculate(LatLonPoint startPoint, LatLonPoint endPoint) {
		FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);

		DriveRouteQuery query = new DriveRouteQuery(fromAndTo,
				0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路

		driveQueries.add(query);
		raddrsDistance.add(null);
		routeSearch.calculateDriveRouteAsyn(query);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

	}

	/**
	 * Handles one leg's answer. The first path's length goes into that leg's slot and distancesum
	 * is re-summed over all answered legs, so the shown distance and prices grow as legs arrive
	 * and are final after the last one. Any rCode other than 0 only shows a toast and leaves the
	 * slot null, which keeps submission blocked.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				DrivePath drivePath = result.getPaths().get(0);
				Log.d("msgdata", drivePath.getDistance() + "米");
				// Nulling the answered entry right after this keeps a later answer from matching a
				// slot already filled.
				int leg = driveQueries.indexOf(result.getDriveQuery());
				// A result for a query from an earlier calculateSum is ignored.
				if (leg < 0) {
					return;
				}
				driveQueries.set(leg, null);
				raddrsDistance.set(leg, drivePath.getDistance());
				// Example: legs of 3000 m and 1200 m answered with a third pending give
				// distancesum 4200 and et_jl "4.2km".
				distancesum = 0;
				for (Float legDistance : raddrsDistance) {
					if (legDistance != null) {
						distancesum += legDistance;
					}
				}
				Log.d("msgdata", distancesum + "米");
				et_jl.setText((distancesum / 1000.0f) + "km");
				// Template 2 refreshes the vehicle price and minimum bid from et_cc's rule; 1
				// rebuilds the slot list from time plus the calculateSJ travel time and sets the
				// fee from calculateYF; 3 reprices from et_ldtj's rule; 4 only rebuilds the slot
				// list.
				if (pai_template.equals("2")) {
					et_ckjg.setText(""
							+ (int) huocheCJ(et_cc.getTag().toString(), distancesum));// 货车超价
					cjbilv = (int) (huocheCJ(et_cc.getTag().toString(), distancesum) * 0.6);
					et_cj.setHint("大于" + cjbilv);
				} else if (pai_template.equals("1")) {
					lastTimeData(time, calculateSJ(distancesum));
					et_yf.setText(geShiHua(calculateYF(distancesum)));
				} else if (pai_template.equals("3")) {
					et_yf.setText(geShiHua(
							huocheCJ(et_ldtj.getTag().toString(), distancesum)));
				} else if (pai_template.equals("4")) {
					Log.d("msgdata", time + "time");
					lastTimeData(time, calculateSJ(distancesum));
				}

			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效喔！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Formats with two decimals and at least one integer digit, using DecimalFormat's half-even
	 * rounding and the default locale's symbols: 5.5 gives "5.50", 0.125 gives "0.12".
	 */
	private String geShiHua(float s) {
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		String p = decimalFormat.format(s);
		return p;
	}

	/**
	 * Reads a three-part dash rule and charges the first part plus the third part per km over the
	 * whole distance; the middle part is not read. Example: "10-3-2" over 5000 m gives 10 + 5 × 2
	 * = 20.
	 */
	public float LingDanTj(String cj, float distance) {
		String[] cjs = cj.split("-");
		float base_price = Float.parseFloat(cjs[0]);
		float unit = Float.parseFloat(cjs[2]);
		float yf = ((distance / 1000) * unit) + base_price;
		return yf;
	}

	/**
	 * Reads a "base price-base km-price per km" rule from car_width_price. Below the base distance
	 * the base price applies; from it on, each km beyond adds unit. Example "50-5-3": 4000 m and
	 * 5000 m both give 50, 12000 m gives 50 + 7 × 3 = 71. A rule with fewer than three parts
	 * throws.
	 */
	public float huocheCJ(String cj, float distance) {
		String[] cjs = cj.split("-");
		float base_price = Float.parseFloat(cjs[0]);
		float base = Float.parseFloat(cjs[1]) * 1000;
		float unit = Float.parseFloat(cjs[2]);
		float cjyf;
		if (distance < base) {
			cjyf = base_price;
		} else {
			distance = distance - base;
			float distanceEnd = distance;
			cjyf = ((distanceEnd / 1000) * unit) + base_price;
		}
		return cjyf;
	}

	/**
	 * Fee for template 1: base_price plus add_one_price per extra row, plus unit per km beyond
	 * base km. Example base 3, base_price 10, unit 2, add_one_price 5, two rows, 8000 m: 5 km over
	 * gives 10 + 10 + 10 = 30; under 3000 m it is 20. Rows without coordinates still count in n.
	 */
	private float calculateYF(float sumdistance) {
		int n = maps.size();
		float base = citypricedata.getFloatValue("base") * 1000;
		float base_price = citypricedata.getFloatValue("base_price");
		float unit = citypricedata.getFloatValue("unit");
		float add_one_price = citypricedata.getFloatValue("add_one_price");
		float yf;
		if (sumdistance < base) {
			yf = base_price + (n * add_one_price);
		} else {
			sumdistance = sumdistance - base;
			float distanceEnd = sumdistance;
			yf = ((distanceEnd / 1000) * unit) + base_price + (n * add_one_price);
		}
		return yf;
	}

	/**
	 * Travel time in milliseconds: base1_time minutes up to base1 km, then unit1 minutes per extra
	 * km. Example base1 5, base1_time 30, unit1 2, 9000 m: 1800 s + 4 × 120 s = 2280 s, returned
	 * as 2280000.
	 */
	private long calculateSJ(float sumdistance) {
		float base1 = citypricedata.getFloatValue("base1") * 1000;
		float base1_time = citypricedata.getFloatValue("base1_time") * 60;
		float unit1 = citypricedata.getFloatValue("unit1") * 60;
		float sj;
		if (sumdistance < base1) {
			sj = base1_time;
		} else {
			sumdistance = sumdistance - base1;
			float distanceEnd = sumdistance;
			sj = (distanceEnd / 1000) * unit1 + base1_time;
		}
		return (long) (sj * 1000);
	}

	/**
	 * Builds the half-hour delivery slots for the next day from startdate + calculatedata and
	 * selects the first; each val is the slot's end in epoch seconds. Example at 14:10: first slot
	 * 14:30~15:00, then two slots per hour from 15:00 to 14:00 the next day, 47 in all; at 14:40
	 * the 14:30 slot is skipped, leaving 46 starting 15:00~15:30.
	 */
	public void lastTimeData(long startdate, long calculatedata) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startdate + calculatedata);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		lastTime = new ArrayList<JSONObject>();
		// i spans 24 hours from the start hour; values of 24 and above are hours of the next day,
		// hence j = i - 24 with day + 1 below.
		for (int i = hour; i < hour + 24; i++) {
			int j;
			if (i == hour) {
				if (minute < 30) {
					if (i < 24) {
						j = i;
					} else {
						j = i - 24;
					}
					Calendar calFirst = Calendar.getInstance();
					// Hour j + 1 may be 24; the lenient Calendar rolls that into 0:00 of the next
					// day, so the label's month and day are read back from the rolled calendar.
					calFirst.set(year, month, day, j + 1, 0);
					int monthFirst = calFirst.get(Calendar.MONTH);
					int dayFirst = calFirst.get(Calendar.DAY_OF_MONTH);
					JSONObject objectFirst = new JSONObject();
					objectFirst.put("value", (monthFirst + 1) + "月" + dayFirst
							+ "日 " + j + ":30~" + (j + 1) + ":00");
					objectFirst.put("val", calFirst.getTimeInMillis() / 1000);
					lastTime.add(objectFirst);
				}
			} else {
				if (i < 24) {
					j = i;
					Calendar calStart = Calendar.getInstance();
					calStart.set(year, month, day, j, 30);
					int monthStart = calStart.get(Calendar.MONTH);
					int dayStart = calStart.get(Calendar.DAY_OF_MONTH);
					JSONObject objectStart = new JSONObject();
					objectStart.put("value", (monthStart + 1) + "月" + dayStart
							+ "日 " + j + ":00~" + j + ":30");
					objectStart.put("val", calStart.getTimeInMillis() / 1000);
					lastTime.add(objectStart);
					Calendar calEnd = Calendar.getInstance();
					calEnd.set(year, month, day, j + 1, 0);
					int monthEnd = calEnd.get(Calendar.MONTH);
					int dayEnd = calEnd.get(Calendar.DAY_OF_MONTH);
					JSONObject objectEnd = new JSONObject();
					objectEnd.put("value", (monthEnd + 1) + "月" + dayEnd + "日 "
							+ j + ":30~" + (j + 1) + ":00");
					objectEnd.put("val", calEnd.getTimeInMillis() / 1000);
					lastTime.add(objectEnd);
				} else {
					j = i - 24;
					Calendar calStart = Calendar.getInstance();
					calStart.set(year, month, day + 1, j, 30);
					int monthStart = calStart.get(Calendar.MONTH);
					int dayStart = calStart.get(Calendar.DAY_OF_MONTH);
					JSONObject objectStart = new JSONObject();
					objectStart.put("value", (monthStart + 1) + "月" + dayStart
							+ "日 " + j + ":00~" + j + ":30");
					objectStart.put("val", calStart.getTimeInMillis() / 1000);
					lastTime.add(objectStart);
					Calendar calEnd = Calendar.getInstance();
					calEnd.set(year, month, day + 1, j + 1, 0);
					int monthEnd = calEnd.get(Calendar.MONTH);
					int dayEnd = calEnd.get(Calendar.DAY_OF_MONTH);
					JSONObject objectEnd = new JSONObject();
					objectEnd.put("value", (monthEnd + 1) + "月" + dayEnd + "日 "
							+ j + ":30~" + (j + 1) + ":00");
					objectEnd.put("val", calEnd.getTimeInMillis() / 1000);
					lastTime.add(objectEnd);
				}
			}
		}
		// Every later hour adds two slots, so at least 46 exist and the first is always there.
		et_sj.setText(lastTime.get(0).getString("value"));
		et_sj.setTag(lastTime.get(0).getString("val"));
	}

	/**
	 * Lists whole days from tomorrow, as many as the current month's day count minus one, each val
	 * set at hour 0, minute 0 of that day in epoch seconds; the first is selected. Example on 30
	 * January: 31 January, then 1 to 29 February; in a non-leap year the lenient Calendar turns 29
	 * February into 1 March, and the label read back from the calendar shows that date.
	 */
	public void lastTimeHuoYunData() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		// 本月实际天数
		int lastday = cal.getActualMaximum(Calendar.DATE);
		Log.d("msgdata", "dayend:" + lastday);

		int j;
		lastTime = new ArrayList<JSONObject>();
		// Values of i past lastday continue into the next month as day j = i - lastday.
		for (int i = day + 1; i < lastday + day; i++) {
			if (i <= lastday) {
				j = i;
				JSONObject objectDay = new JSONObject();
				objectDay.put("value", year + "年 " + (month + 1) + "月 " + j + "日");
				Calendar calDay = Calendar.getInstance();
				calDay.set(year, month, j, 0, 0);
				objectDay.put("val", calDay.getTimeInMillis() / 1000);
				lastTime.add(objectDay);
			} else {
				j = i - lastday;
				// December wraps to January of the next year; any other month moves to month + 1,
				// and days past its end carry on into the month after.
				if (month == 11) {
					JSONObject objectNext = new JSONObject();
					objectNext.put("value", (year + 1) + "年 " + 1 + "月 " + j
							+ "日");
					Calendar calNext = Calendar.getInstance();
					calNext.set(year + 1, Calendar.JANUARY, j, 0, 0);
					objectNext.put("val", calNext.getTimeInMillis() / 1000);
					lastTime.add(objectNext);
				} else {
					JSONObject objectNext = new JSONObject();
					Calendar calNext = Calendar.getInstance();
					calNext.set(year, month + 1, j, 0, 0);
					objectNext.put("value", calNext.get(Calendar.YEAR) + "年 "
							+ (calNext.get(Calendar.MONTH) + 1) + "月 "
							+ calNext.get(Calendar.DAY_OF_MONTH) + "日");
					objectNext.put("val", calNext.getTimeInMillis() / 1000);
					lastTime.add(objectNext);
				}
			}
		}
		et_sj.setText(lastTime.get(0).getString("value"));
		et_sj.setTag(lastTime.get(0).getString("val"));
	}

	/**
	 * Validates the form and rebuilds raddrdata. Checks go on after a failure, so several toasts
	 * can show, and the result is false if any failed. Each receiver's price is its leg's share of
	 * the total fee: legs of 3000 m and 1000 m with fee 40 give 30 and 10. checkid 1 takes the fee
	 * from the field text and checkid 2 from its tag; templates 1 and 3 use et_yf, 2 uses et_dj,
	 * and 4 adds no price.
	 */
	private boolean paiDanParams(int checkid) {
		boolean ck = true;
		if (TextUtils.isEmpty(sendMapText.getText())) {
			Toast.makeText(this, "发货地址为空", Toast.LENGTH_SHORT).show();
			ck = false;
		} else if (TextUtils.isEmpty(sendPhoneText.getText())) {
			Toast.makeText(this, "发货电话为空", Toast.LENGTH_SHORT).show();
			ck = false;
		} else if (sendPhoneText.getText().length() != 11) {
			Toast.makeText(this, "发货电话不合法", Toast.LENGTH_SHORT).show();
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
		} else if (raddrsDistance == null || raddrsDistance.isEmpty()
				|| raddrsDistance.contains(null)) {
			Toast.makeText(this, "路线距离尚未算出", Toast.LENGTH_SHORT).show();
			ck = false;
		} else {
			JSONObject recvObject = new JSONObject();
			recvObject.put("addr1", daMapText.getText().toString());
			recvObject.put("addr2", daMapTextbz.getText().toString());
			recvObject.put("phone", daPhoneText.getText().toString());
			recvObject.put("type", "recv");
			recvObject.put("city_code",
					LocalParameter.getInstance().getAdCode());
			recvObject.put("lng", endLon);
			recvObject.put("lat", endLat);
			if (pai_template.equals("1")) {
				if (checkid == 1) {
					recvObject.put("price",
							raddrsDistance.get(0) / distancesum * Float
									.parseFloat(et_yf.getText().toString()));
				} else if (checkid == 2) {
					recvObject.put("price",
							raddrsDistance.get(0) / distancesum * Float
									.parseFloat(et_yf.getTag().toString()));
				}
			} else if (pai_template.equals("2")) {
				if (checkid == 1) {
					recvObject.put("price",
							raddrsDistance.get(0) / distancesum * Float
									.parseFloat(et_dj.getText().toString()));
				} else if (checkid == 2) {
					recvObject.put("price",
							raddrsDistance.get(0) / distancesum * Float
									.parseFloat(et_dj.getTag().toString()));
				}
			} else if (pai_template.equals("3")) {
				if (checkid == 1) {
					recvObject.put("price",
							raddrsDistance.get(0) / distancesum * Float
									.parseFloat(et_yf.getText().toString()));
				} else if (checkid == 2) {
					recvObject.put("price",
							raddrsDistance.get(0) / distancesum * Float
									.parseFloat(et_yf.getTag().toString()));
				}
			}
			recvObject.put("distance", raddrsDistance.get(0));
			raddrdata.add(recvObject);
		}

		// Extra row i is receiver i + 2 in the messages and takes leg i + 1. A missing address
		// stops the scan; a missing or bad phone is reported and the scan goes on.
		for (int i = 0; i < maps.size(); i++) {
			JSONObject object = new JSONObject();
			String map = maps.get(i).get("map");
			String phone = maps.get(i).get("phone");
			if (TextUtils.isEmpty(map)) {
				Toast.makeText(this, "第" + (i + 2) + "收货地址为空", Toast.LENGTH_SHORT)
						.show();
				ck = false;
				break;
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "第" + (i + 2) + "收货电话为空", Toast.LENGTH_SHORT)
						.show();
				ck = false;
			} else if (phone.length() != 11) {
				Toast.makeText(this, "第" + (i + 2) + "收货电话不合法",
						Toast.LENGTH_SHORT).show();
				ck = false;
			} else {
				object.put("addr1", map);
				object.put("addr2", maps.get(i).get("beizhu"));
				object.put("phone", phone);
				object.put("type", "recv");
				object.put("city_code",
						LocalParameter.getInstance().getAdCode());
				object.put("lng", maps.get(i).get("longitude"));
				object.put("lat", maps.get(i).get("latitude"));

				if (pai_template.equals("1")) {
					if (checkid == 1) {
						object.put("price", raddrsDistance.get(i + 1)
								/ distancesum * Float.parseFloat(et_yf
									.getText().toString()));
					} else if (checkid == 2) {
						object.put("price", raddrsDistance.get(i + 1)
								/ distancesum * Float.parseFloat(et_yf
									.getTag().toString()));
					}
				} else if (pai_template.equals("2")) {
					if (checkid == 1) {
						object.put("price", raddrsDistance.get(i + 1)
								/ distancesum * Float.parseFloat(et_dj
									.getText().toString()));
					} else if (checkid == 2) {
						object.put("price", raddrsDistance.get(i + 1)
								/ distancesum * Float.parseFloat(et_dj
									.getTag().toString()));
					}
				} else if (pai_template.equals("3")) {
					if (checkid == 1) {
						object.put("price", raddrsDistance.get(i + 1)
								/ distancesum * Float.parseFloat(et_yf
									.getText().toString()));
					} else if (checkid == 2) {
						object.put("price", raddrsDistance.get(i + 1)
								/ distancesum * Float.parseFloat(et_yf
									.getTag().toString()));
					}
				}
				object.put("distance", raddrsDistance.get(i + 1));
				raddrdata.add(object);
			}
		}

		return ck;
	}

	/**
	 * Posts a template 1, 3 or 4 order. to_all "2" takes the fee from the et_yf or et_kdfwf tag,
	 * anything else from the field text. lastest_time is the chosen option in seconds,
	 * lastest_time_m the start time in seconds and return_goods_time the calculateSJ travel time
	 * in seconds. paiDanParams must run first, since raddr is taken from it.
	 */
	private void sendPaidan(final String to_all) {
		showDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("car_id", citypricedata.getString("car_id"));
		// Template 3 adds its extra-requirements text; template 4 swaps the fee for its service
		// fee and sends the chosen option as car_width.
		if ("3".equals(pai_template)) {
			params.addBodyParameter("more_request", "" + et_ldxq.getText().toString());
		}
		if ("4".equals(pai_template)) {
			if ("2".equals(to_all)) {
				params.addBodyParameter("expenses", et_kdfwf.getTag().toString());
			} else {
				params.addBodyParameter("expenses", et_kdfwf.getText().toString());
			}
			params.addBodyParameter("car_width", "" + et_kdgs.getText().toString());
		} else if ("2".equals(to_all)) {
			params.addBodyParameter("expenses", et_yf.getTag().toString());
		} else {
			params.addBodyParameter("expenses", et_yf.getText().toString());
		}
		params.addBodyParameter("subscription", "1");
		params.addBodyParameter("goods", et_pl.getText().toString());
		params.addBodyParameter("is_book", is_book);
		params.addBodyParameter("laddr[addr1]", sendMapText.getText().toString());
		params.addBodyParameter("laddr[addr2]", sendMapTextbz.getText().toString());
		params.addBodyParameter("laddr[city_code]", LocalParameter
				.getInstance().getAdCode());
		params.addBodyParameter("laddr[lat]", "" + startLat);
		params.addBodyParameter("laddr[lng]", "" + startLon);
		params.addBodyParameter("laddr[phone]", sendPhoneText.getText().toString());
		params.addBodyParameter("laddr[type]", "send");
		params.addBodyParameter("lastest_time", et_sj.getTag().toString());
		params.addBodyParameter("lastest_time_m", "" + time / 1000);
		params.addBodyParameter("return_goods_time", ""
				+ calculateSJ(distancesum) / 1000);
		params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("push", citypricedata.getString("push"));
		Log.d("msgdata", "2:" + raddrdata.size());
		Log.d("msgdata", raddrdata.toJSONString() + "");
		params.addBodyParameter("raddr", raddrdata.toJSONString());
		params.addBodyParameter("tips", et_xf.getText().toString());
		params.addBodyParameter("to_all", to_all);
		params.addBodyParameter("distance", distancesum + "");
		params.addBodyParameter("user_cityid", LocalParameter.getInstance()
				.getUserCityCode());
		params.addBodyParameter("pai_template", pai_template);
		params.addBodyParameter("waiting_time",
				citypricedata.getString("waiting_time"));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// stopDialog runs before parsing so the progress dialog closes even when
						// the body is malformed; parse errors are only printed.
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Status 10008 opens NewPaidanIngActivity with data.msg and the price
							// table and closes this screen; 10001 calls App.AppExit(true) and
							// starts LoginActivity from the application context, which needs
							// FLAG_ACTIVITY_NEW_TASK. Any other code reads status.msg: paytype "0"
							// opens the top-up screen with tobepay, otherwise status.msg.msg is
							// shown.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Intent i = new Intent(NewPaidanActivity.this,
										NewPaidanIngActivity.class);
								i.putExtra("paidandata", obj
										.getJSONObject("data")
										.getJSONObject("msg").toJSONString());
								i.putExtra("citypricedata",
										citypricedata.toJSONString());
								startActivity(i);
								finish();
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
								// If status.msg lacks paytype or reading it fails, the message is
								// shown directly.
								try {
									String paytype = obj
											.getJSONObject("status")
											.getJSONObject("msg")
											.getString("paytype");
									if ("0".equals(paytype)) {
										Toast.makeText(getApplicationContext(),
												"余额不足，请充值", Toast.LENGTH_SHORT)
												.show();
										Intent chargeIntent = new Intent(
												NewPaidanActivity.this,
												AccountChargeActivity.class);
										chargeIntent
												.putExtra("tobepay", obj
														.getJSONObject("status")
														.getJSONObject("msg")
														.getString("tobepay"));
										startActivity(chargeIntent);
									} else {
										Toast.makeText(
												getApplicationContext(),
												obj.getJSONObject("status")
														.getJSONObject("msg")
														.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(
											getApplicationContext(),
											obj.getJSONObject("status")
													.getJSONObject("msg")
													.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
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
	 * Template 2 needs weight, then volume; only the first missing one is reported.
	 */
	private boolean sendPaidanHyCheck() {
		boolean ck = false;
		if (!TextUtils.isEmpty(et_zl.getText().toString())) {
			if (!TextUtils.isEmpty(et_tj.getText().toString())) {
				ck = true;
			} else {
				Toast.makeText(getApplicationContext(), "货物体积为空", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "货物重量为空", Toast.LENGTH_SHORT)
					.show();
		}
		return ck;
	}

	/**
	 * The bid is parsed with Integer.parseInt, so it must be a whole number; a bid equal to cjbilv
	 * passes, e.g. 74 against 74 passes and 73 fails.
	 */
	private boolean sendPaidanHyCjCheck() {
		boolean ck = false;
		if (!TextUtils.isEmpty(et_cj.getText().toString())) {
			if (cjbilv > Integer.parseInt(et_cj.getText().toString())) {
				Toast.makeText(getApplicationContext(), "实际出价运费小于最小出价运费",
						Toast.LENGTH_SHORT).show();
			}else{
				ck = true;
			}
		} else {
			Toast.makeText(getApplicationContext(), "出价为空", Toast.LENGTH_SHORT).show();
		}
		return ck;
	}

	/**
	 * Template 2 send with the same response handling as sendPaidan, but the fee comes from et_dj:
	 * with to_all "2" its tag and subscription "1", otherwise its text and subscription "2";
	 * weight, volume, vehicle size and requirements are added.
	 */
	private void sendPaidanHy(final String to_all) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("car_id", citypricedata.getString("car_id"));
		params.addBodyParameter("goods", et_pl.getText().toString());
		params.addBodyParameter("is_book", is_book);
		params.addBodyParameter("laddr[addr1]", sendMapText.getText().toString());
		params.addBodyParameter("laddr[addr2]", sendMapTextbz.getText().toString());
		params.addBodyParameter("laddr[city_code]", LocalParameter
				.getInstance().getAdCode());
		params.addBodyParameter("laddr[lat]", "" + startLat);
		params.addBodyParameter("laddr[lng]", "" + startLon);
		params.addBodyParameter("laddr[phone]", sendPhoneText.getText().toString());
		params.addBodyParameter("laddr[type]", "send");
		params.addBodyParameter("lastest_time", et_sj.getTag().toString());
		params.addBodyParameter("lastest_time_m", "" + time / 1000);
		params.addBodyParameter("return_goods_time", ""
				+ calculateSJ(distancesum) / 1000);
		params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("push", citypricedata.getString("push"));
		Log.d("msgdata", "2:" + raddrdata.size());
		Log.d("msgdata", raddrdata.toJSONString() + "");
		params.addBodyParameter("raddr", raddrdata.toJSONString());
		params.addBodyParameter("tips", et_xf.getText().toString());
		params.addBodyParameter("to_all", to_all);
		params.addBodyParameter("distance", distancesum + "");
		if ("2".equals(to_all)) {
			params.addBodyParameter("subscription", "1");
			params.addBodyParameter("expenses", et_dj.getTag().toString());
		} else {
			params.addBodyParameter("subscription", "2");
			params.addBodyParameter("expenses", et_dj.getText().toString());
		}
		params.addBodyParameter("car_width", "" + et_cc.getText().toString());
		params.addBodyParameter("weight", "" + et_zl.getText().toString());
		params.addBodyParameter("bulk", "" + et_tj.getText().toString());
		params.addBodyParameter("more_request", "" + et_xq.getText().toString());
		params.addBodyParameter("pai_template", pai_template);
		params.addBodyParameter("user_cityid", LocalParameter.getInstance()
				.getUserCityCode());
		params.addBodyParameter("waiting_time",
				citypricedata.getString("waiting_time"));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Intent i = new Intent(NewPaidanActivity.this,
										NewPaidanIngActivity.class);
								i.putExtra("paidandata", obj
										.getJSONObject("data")
										.getJSONObject("msg").toJSONString());
								i.putExtra("citypricedata",
										citypricedata.toJSONString());
								startActivity(i);
								finish();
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
								try {
									String paytype = obj
											.getJSONObject("status")
											.getJSONObject("msg")
											.getString("paytype");
									if ("0".equals(paytype)) {
										Toast.makeText(getApplicationContext(),
												"余额不足，请充值", Toast.LENGTH_SHORT)
												.show();
										Intent chargeIntent = new Intent(
												NewPaidanActivity.this,
												AccountChargeActivity.class);
										chargeIntent
												.putExtra("tobepay", obj
														.getJSONObject("status")
														.getJSONObject("msg")
														.getString("tobepay"));
										startActivity(chargeIntent);
									} else {
										Toast.makeText(
												getApplicationContext(),
												obj.getJSONObject("status")
														.getJSONObject("msg")
														.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									Toast.makeText(
											getApplicationContext(),
											obj.getJSONObject("status")
													.getJSONObject("msg")
													.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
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
	 * Only a saved address whose city_code matches the located city is taken; it sets the sender
	 * fields and coordinates and re-routes.
	 */
	public void showFahuoDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		mListView.setAdapter(new SelectedLastTimeAdapter(this, dahuoJson));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				String adcode = obj.getString("city_code");
				if (adcode.equals(LocalParameter.getInstance().getAdCode())) {
					sendMapText.setText(obj.getString("addr1"));
					sendMapTextbz.setText(obj.getString("addr2"));
					sendPhoneText.setText(obj.getString("phone"));
					startLat = obj.getDoubleValue("lat");
					startLon = obj.getDoubleValue("lng");
					calculateSum();
				} else {
					Toast.makeText(getApplicationContext(),
							"发货地址所在城市与定位城市不一致，请重新选择", Toast.LENGTH_LONG)
							.show();
				}
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	// 发货地址列表
	private void listAddress(String type) {
		// Loads the saved sender addresses (type "1"). The first one becomes the default only when
		// its city code matches the located city; otherwise, or when none are saved, the located
		// address is used. dahuoJson is non-null after any successful load, even an empty one, so
		// the sender icon then opens the picker rather than the no-address dialog. The sender
		// fields are filled only while no sender is set.
		showDialog();
		// Decided when the request starts, from whether a sender is already set on this screen.
		final boolean keepSender = startLat != 0;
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
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONArray array = obj
										.getJSONObject("data")
										.getJSONArray("msg");
								// Replaced on every success response, so the picker shows the
								// latest list.
								dahuoJson = new ArrayList<JSONObject>();
								if (array.size() == 0 && !keepSender) {
									sendMapText.setText(LocalParameter
											.getInstance().getAddress());
									startLat = LocalParameter.getInstance()
											.getLatitude();
									startLon = LocalParameter.getInstance()
											.getLongititude();
								} else if (array.size() != 0) {
									String adcode = array.getJSONObject(0)
											.getString("city_code");
									if (keepSender) {
										// A sender already set on this screen is kept.
									} else if (adcode.equals(LocalParameter
											.getInstance().getAdCode())) {
										sendMapText.setText(array
												.getJSONObject(0).getString(
														"addr1"));
										sendMapTextbz.setText(array
												.getJSONObject(0).getString(
														"addr2"));
										sendPhoneText.setText(array
												.getJSONObject(0).getString(
														"phone"));
										startLat = array.getJSONObject(0)
												.getDoubleValue("lat");
										startLon = array.getJSONObject(0)
												.getDoubleValue("lng");
									} else {
										sendMapText.setText(LocalParameter
												.getInstance().getAddress());
										startLat = LocalParameter.getInstance()
												.getLatitude();
										startLon = LocalParameter.getInstance()
												.getLongititude();
										Toast.makeText(
												getApplicationContext(),
												"默认发货地址所在城市与定位城市不一致，现默认定位地址",
												Toast.LENGTH_SHORT).show();
									}

									// Each entry gets value set to addr1 for the picker list and
									// keeps city_code for the city check in showFahuoDailog.
									for (int i = 0; i < array.size(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										object.put(
												"value",
												array.getJSONObject(i)
														.getString("addr1"));
										object.put(
												"city_code",
												array.getJSONObject(i)
														.getString("city_code"));
										dahuoJson.add(object);
									}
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
							} else if (!keepSender) {
								sendMapText.setText(LocalParameter
										.getInstance().getAddress());
								startLat = LocalParameter.getInstance()
										.getLatitude();
								startLon = LocalParameter.getInstance()
										.getLongititude();
								sendPhoneText.setText(LocalParameter
										.getInstance().getPhone());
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

	// 收货地址选择
	public void showShouHuoDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog
				.findViewById(R.id.lv_list_view);
		mListView.setAdapter(new SelectedLastTimeAdapter(this, shouhuoJson));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				daMapText.setText(obj.getString("addr1"));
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
	 * Loads saved receiver addresses of type "2" into shouhuoJson, each labeled by addr1. It shows
	 * no progress dialog of its own, yet both callbacks call stopDialog. Other status codes leave
	 * shouhuoJson as it was.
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
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONArray array = obj
										.getJSONObject("data")
										.getJSONArray("msg");
								shouhuoJson = new ArrayList<JSONObject>();
								if (array.size() != 0) {
									for (int i = 0; i < array.size(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										object.put(
												"value",
												array.getJSONObject(i)
														.getString("addr1"));
										shouhuoJson.add(object);
									}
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
	 * Toggles playback of the recorded note. mMediaPlayUtil and mediaRecordAmr are set only in
	 * LuYinDailog, so a note must have been recorded first.
	 */
	public void onPlay(View v) {
		if (mMediaPlayUtil.isPlaying()) {
			mMediaPlayUtil.stop();
		} else {
			startAnim();
			mMediaPlayUtil.play(mediaRecordAmr.getAMRFilePath());
		}
	}

	/**
	 * img_luyin's background must be an AnimationDrawable; it runs until playback completes, then
	 * the image is hidden again.
	 */
	public void startAnim() {
		mImageAnim = (AnimationDrawable) img_luyin.getBackground();
		img_luyin.setVisibility(View.VISIBLE);
		mImageAnim.start();
		mMediaPlayUtil.setPlayOnCompleteListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mImageAnim.stop();
				img_luyin.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Switches from the voice note back to the text note and stops playback; the recorder object
	 * stays.
	 */
	public void onChacha(View v) {
		lay_luyin.setVisibility(View.GONE);
		et_bz.setVisibility(View.VISIBLE);
		img_luyin.setVisibility(View.GONE);
		if (mMediaPlayUtil.isPlaying())
			mMediaPlayUtil.stop();
	}

	public void onLuyin(View v) {
		LuYinDailog();
	}

	/**
	 * Recording starts as soon as the dialog is built. Tapping the dialog's image stops it and
	 * shows the playback row in place of the note field; cancelling stops it without showing the
	 * row.
	 */
	public void LuYinDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_luyin);
		// This local shadows the footer field of the same name; it is the dialog's image, passed
		// to MediaRecordUtil.
		ImageView img_luyin = (ImageView) downDialog
				.findViewById(R.id.img_luyin);
		mediaRecordAmr = new MediaRecordUtil(context, img_luyin);
		mediaRecordAmr.startRecord();
		// Shared player from getInstance, used afterwards by onPlay, startAnim, onChacha and
		// onDestroy.
		mMediaPlayUtil = MediaPlayUtil.getInstance();
		downDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mediaRecordAmr.closeRecord();
			}
		});
		img_luyin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaRecordAmr.closeRecord();
				lay_luyin.setVisibility(View.VISIBLE);
				et_bz.setVisibility(View.GONE);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
}
