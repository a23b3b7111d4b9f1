/*
 * Runs the main ordering screen: a two-level row of service tabs loaded from the server, a map
 * with the user's location and markers from a list request, date and time wheels for booked
 * orders, and a button that opens one of five order template screens. getCarInfo fills
 * tabJsonArray, then tab and tabChild pick a tab and sub-tab, and change applies that sub-tab's
 * "child" object, keeping it in citypricedata, imgurl and pai_ui for the wheels, the markers and
 * paidanIntent. Location fixes requested in activate arrive in onLocationChanged, which saves them
 * to LocalParameter and calls grabList and uploadLocationInfo. Tab positions, the pending order
 * number and the last location are kept in LocalParameter and read back on later loads.
 * mBtnYuyue's tag, "1" or "2", records whether the order is immediate or booked.
 */
package com.renbevia.tnpd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.NewChildTabAdapter;
import com.renbevia.tnpd.adapter.NewTabAdapter;
import com.renbevia.tnpd.adapter.NewTabMenuAdapter;
import com.renbevia.tnpd.adapter.WheelTextAdapter;
import com.renbevia.tnpd.fragment.NewUserCenterFragment;
import com.renbevia.tnpd.model.TextAndValue;
import com.renbevia.tnpd.service.UpdateService;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.renbevia.tnpd.view.HorizontalListView;
import com.renbevia.tnpd.view.wheel.views.OnWheelChangedListener;
import com.renbevia.tnpd.view.wheel.views.WheelView;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is both the map's LocationSource and the location listener, so the map hands it a
 * listener in activate and fixes come back to onLocationChanged on this same object.
 */
public class NewMainActivity extends TnBaseActivity implements
		OnClickListener, LocationSource, AMapLocationListener, OnMarkerClickListener,
		OnInfoWindowClickListener {

	private HorizontalListView gallery;

	private ImageView mBtnUserCenter, imgPublicity;
	private SlidingMenu menu;
	private Context c = this;

	private LinearLayout jiageLayout;

	/**
	 * Listener the map passes to activate. It is null whenever location is switched off, and
	 * onLocationChanged ignores fixes while it is null.
	 */
	private OnLocationChangedListener mListener;
	private AMap aMap;
	/**
	 * Created lazily in activate and destroyed in deactivate, so at most one exists at a time.
	 */
	private LocationManagerProxy aMapManager;
	private UiSettings mUiSettings;
	private MapView mapView;
	private ImageView btnRight;
	private Button mBtnPaidan;

	// ===========================数据滚轮========================
	private JSONObject citypricedata;
	/**
	 * Parts of the picked time. setWheel seeds all five from the default target time; the wheel
	 * listeners later overwrite day, hour and minute only, so year and month always stay as
	 * seeded.
	 */
	private int year, month, day, hour, minute;
	private LinearLayout wheelLayout;
	private WheelView dataWheel;
	private WheelTextAdapter datawheelTextAdapter;
	private ArrayList<TextAndValue> dataList;
	// ===========================时滚轮========================
	private WheelView hourWheel;
	private WheelTextAdapter hourwheelTextAdapter;
	private ArrayList<TextAndValue> hourList;
	// ===========================分滚轮========================
	private WheelView minuteWheel;
	private WheelTextAdapter minutewheelTextAdapter;
	private ArrayList<TextAndValue> minuteList;

	private Button mBtnYuyue;
	private TextView textInfo;
	/**
	 * Top-level tabs; each entry carries "name", "id" and a "child" array of sub-tabs, and may
	 * carry a "menu" array.
	 */
	private JSONArray tabJsonArray;
	private NewTabAdapter newTabAdapter;

	private JSONArray tabChildJsonArray;
	private NewChildTabAdapter newTabChildAdapter;

	private HorizontalListView galleryTabChild;

	private long time;

	// 双击退出判断
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_main);

		mapView = (MapView) findViewById(R.id.amap);
		// The map view must receive onCreate with the saved state before getMap is used in
		// initAMap, which findView reaches below.
		mapView.onCreate(savedInstanceState);

		setLeftImg(R.drawable.btn_title_user_selector);
		setTitle("途鸟派单");

		// Created before findView, because change and addTuniaoToMap load images through it once
		// the tab request answers.
		mBitmapUtils = new BitmapUtils(c);
		PushManager.getInstance().initialize(this.getApplicationContext());
		// findView looks up every view that setListener then wires, so it must run first.
		findView();
		initSlidingMenu();
		setListener();
	}

	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		// The user-center fragment goes into the menu_frame container that setMenu has just
		// inflated, so setMenu has to come first.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new NewUserCenterFragment()).commit();
	}

	private void findView() {
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		findViewById(R.id.img_title).setVisibility(View.VISIBLE);
		mBtnUserCenter = (ImageView) findViewById(R.id.btn_back);
		btnRight = (ImageView) findViewById(R.id.btn_right);
		mBtnPaidan = (Button) findViewById(R.id.btn_paidan);
		mBtnYuyue = (Button) findViewById(R.id.btn_yuyue);
		dataWheel = (WheelView) findViewById(R.id.data_wheel);
		hourWheel = (WheelView) findViewById(R.id.hour_wheel);
		minuteWheel = (WheelView) findViewById(R.id.minute_wheel);
		jiageLayout = (LinearLayout) findViewById(R.id.jiage_layout);
		wheelLayout = (LinearLayout) findViewById(R.id.wheel_layout);
		textInfo = (TextView) findViewById(R.id.text_info);
		imgPublicity = (ImageView) findViewById(R.id.img_publicity);

		gallery = (HorizontalListView) findViewById(R.id.gallery_tab);

		galleryTabChild = (HorizontalListView) findViewById(R.id.gallery_tab_child);

		// The first setWheel call happens here, before the wheel listeners are attached, so
		// seeding the wheels does not run the listeners this time.
		initWheel();

		// Both rows start with empty arrays; getCarInfo replaces tabJsonArray and tab swaps in
		// each tab's child array when the response arrives.
		tabJsonArray = new JSONArray();
		newTabAdapter = new NewTabAdapter(tabJsonArray, c);

		// These divider widths, 10 and 50, are the same values tab passes to
		// setListViewWidthBasedOnChildren, so the two need to stay in step.
		gallery.setDividerWidth(10);
		gallery.setAdapter(newTabAdapter);

		tabChildJsonArray = new JSONArray();
		newTabChildAdapter = new NewChildTabAdapter(tabChildJsonArray, c);

		galleryTabChild.setDividerWidth(50);
		galleryTabChild.setAdapter(newTabChildAdapter);

		// The request is asynchronous. Its response leads into change, which calls aMap.clear, and
		// aMap is only assigned by initAMap below.
		getCarInfo(LocalParameter.getInstance().getAdCode());

		initAMap();
	}

	private void setListener() {
		mBtnUserCenter.setOnClickListener(this);
		mBtnPaidan.setOnClickListener(this);
		imgPublicity.setOnClickListener(this);

		btnRight.setOnClickListener(this);

		// The tag holds the current mode: "1" is immediate with the price layout shown, "2" is
		// booked with the wheels shown. changebtn flips it, and paidanIntent forwards it as
		// is_book.
		mBtnYuyue.setTag("1");
		mBtnYuyue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changebtn(mBtnYuyue.getTag().toString());
			}
		});

		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Log.d("position", position + "");
				// check 1 marks a user click, so tab starts at sub-tab 0 instead of restoring the
				// saved one.
				tab(position, 1);
			}

		});

		galleryTabChild.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// When the current tab has a menu, the last cell opens the customisation dialog
				// instead of selecting a sub-tab.
				if (newTabChildAdapter.isMenuCheck()
						&& position == newTabChildAdapter.getCount() - 1) {
					// 弹框定制
					meunDialog(jsonArrayMenu);
				} else {
					tabChild(position);
				}

			}

		});

	}

	// 定义一个JSONArry
	private JSONArray jsonArrayMenu;
	// 一级Menu的值
	private String fid = "";

	/**
	 * Bottom dialog with a grid of the current tab's menu entries. Picking one posts a new sub-tab
	 * id list through addMenu, which closes the dialog and reloads the tabs on success. tab must
	 * already have set jsonArrayMenu, fid and gallery's tag (used as the title) for the same tab.
	 */
	private void meunDialog(final JSONArray jsonArrayMenu) {
		View view = View.inflate(this, R.layout.dialog_tab_menu, null);
		final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Forces the dialog to the full screen width while keeping the layout's own height.
		window.setLayout(dm.widthPixels, window.getAttributes().height);

		window.setWindowAnimations(android.R.style.Animation_Dialog);
		TextView menuTextTitle = (TextView) dialog
				.findViewById(R.id.menu_text_title);

		GridView gridviewMenu = (GridView) dialog
				.findViewById(R.id.gridview_menu);

		menuTextTitle.setText(gallery.getTag().toString());

		final NewTabMenuAdapter tabMenuAdapter = new NewTabMenuAdapter(
				jsonArrayMenu, this);
		gridviewMenu.setAdapter(tabMenuAdapter);

		gridviewMenu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String cid = jsonArrayMenu.getJSONObject(position)
						.getString("id");

				// Builds the id list from at most the first three sub-tabs, followed by the picked
				// id. For sub-tab ids 4, 7, 9, 12 and a pick of 15 this gives "4,7,9,15". If
				// reading an id throws, only the picked id is sent.
				String cids = "";
				try {
                    for (int i =0;i<3 && i<tabChildJsonArray.size();i++){
                        JSONObject jsonObject = tabChildJsonArray.getJSONObject(i);
                        cids+=jsonObject.getString("id")+",";
                    }
                    cids+=cid;
				} catch (Exception e) {
					cids = cid;
				}

				addMenu(dialog, fid, cids);

			}

		});

		dialog.show();
	}

	/**
	 * Selects top-level tab position: it highlights the tab, swaps in its sub-tabs, reads its menu
	 * and then selects a sub-tab. check 0 (the restore after a load) reuses the saved
	 * "positionChild" when it fits the new sub-tab list; any other value starts at sub-tab 0.
	 */
	private void tab(final int position, int check) {
		// Resizes the tab row to fit its items, capped at the screen width less 10 dp.
		setListViewWidthBasedOnChildren(gallery, 10);
		newTabAdapter.setPos(position);
		newTabAdapter.notifyDataSetChanged();

		tabChildJsonArray = tabJsonArray.getJSONObject(position).getJSONArray(
				"child");
		// GET MENU
		try {
			// If reading "menu" or "id" throws, the menu flag is cleared and an empty menu
			// replaces the old one, so the last sub-tab cell acts as a normal item.
			jsonArrayMenu = tabJsonArray.getJSONObject(position).getJSONArray(
					"menu");
			fid = tabJsonArray.getJSONObject(position).getString("id");
			newTabChildAdapter.setMenuCheck(true);
		} catch (Exception e) {
			newTabChildAdapter.setMenuCheck(false);
			jsonArrayMenu = new JSONArray();
		}

		String name = tabJsonArray.getJSONObject(position).getString("name");

		// The tab name is kept in gallery's tag. tabChild passes it on to change, and the menu
		// dialog shows it as its title.
		gallery.setTag(name);

		newTabChildAdapter.setJsonArray(tabChildJsonArray);
		// The bounds check stops an index saved under a tab with more sub-tabs from being reused.
		// For example, a saved 4 against a list of three falls back to 0.
		if (check == 0 && LocalParameter.getInstance().getPosition("positionChild") < tabChildJsonArray.size()) {
			tabChild(LocalParameter.getInstance().getPosition("positionChild"));
		} else {
			tabChild(0);
		}
		// Measured only after setJsonArray, so the widths reflect the new sub-tabs.
		setListViewWidthBasedOnChildren(galleryTabChild, 50);
		// Saved last, so getCarInfo can restore this tab on the next load.
		LocalParameter.getInstance().setPosition("position", position);

	}

	/**
	 * Highlights the sub-tab and applies its data through change. tabChildJsonArray must already
	 * hold the current tab's children. The index is saved as "positionChild" for the next restore.
	 */
	private void tabChild(final int position) {
		newTabChildAdapter.setPos(position);
		newTabChildAdapter.notifyDataSetChanged();
		JSONObject object = tabChildJsonArray.getJSONObject(position);
		change(object, gallery.getTag().toString());

		LocalParameter.getInstance().setPosition("positionChild", position);
	}

	/**
	 * 动态设置ListView的宽度
	 * 
	 * @param listView
	 * @param dividerWidth
	 */

	public void setListViewWidthBasedOnChildren(HorizontalListView listView,
			int dividerWidth) {

		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {

			// Each item is measured with measure(0, 0), which means unspecified width and height,
			// so it reports the width it wants.
			int totalWidth = 0;

			for (int i = 0; i < listAdapter.getCount(); i++) {

				// listAdapter.getCount()返回数据项的数目

				View listItem = listAdapter.getView(i, null, listView);

				// 计算子项View 的宽度

				listItem.measure(0, 0);

				// 统计所有子项的总宽度

				totalWidth += listItem.getMeasuredWidth();

			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();

			// Adds one divider between each pair of items. For example, three items of 100 px with
			// divider 10 give 300 + 2 × 10 = 320 px. Any result as wide as getWidth or wider is
			// capped to getWidth.
			int w = totalWidth + (listAdapter.getCount() - 1)
					* dividerWidth;
			int wc = getWidth(this);

			if (w < wc) {

				params.width = w;

			} else {

				params.width = wc;

			}
			listView.setLayoutParams(params);

		}

	}

	/**
	 * Returns the screen width in pixels less 10 dp, rounded to the nearest pixel. At 1080 px and
	 * density 3.0 this is 1080 − (int) 30.5 = 1050.
	 */
	private int getWidth(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 宽度（PX）
		// 屏幕的逻辑密度
		float density = metric.density;
		int widthSj = width - (int) (10 * density + 0.5f);

		return widthSj;
	}

	/**
	 * id is the current mode tag. "1" switches to booked mode: wheels reset and shown, tag becomes
	 * "2". Anything else switches to immediate mode: price layout shown, tag becomes "1".
	 */
	private void changebtn(String id) {
		if (id.equals("1")) {
			// The wheels are reset to the earliest default time every time booked mode is entered.
			setWheel();
			mBtnYuyue.setBackgroundResource(R.drawable.btn_yuyue_selector);
			jiageLayout.setVisibility(View.GONE);
			wheelLayout.setVisibility(View.VISIBLE);
			mBtnYuyue.setTag("2");
		} else {
			mBtnYuyue.setBackgroundResource(R.drawable.btn_mashang_selector);
			wheelLayout.setVisibility(View.GONE);
			jiageLayout.setVisibility(View.VISIBLE);// 设置价格
			mBtnYuyue.setTag("1");
		}
	}

	/**
	 * Icon path of the current sub-tab, appended to the image host for every marker addTuniaoToMap
	 * draws.
	 */
	private String imgurl;
	// 得到模板
	private String pai_ui;

	/**
	 * Applies one sub-tab object. It first hides every action view and clears the map. It then
	 * shows either the order controls (is_open "1") or the closed message with an ad image. imgurl
	 * and pai_ui are read in both cases, but citypricedata is only replaced when the sub-tab is
	 * open, so a closed one leaves the previous open sub-tab's data in place.
	 */
	private void change(JSONObject object, String name) {
		mBtnYuyue.setVisibility(View.GONE);
		mBtnPaidan.setVisibility(View.GONE);
		wheelLayout.setVisibility(View.GONE);
		jiageLayout.setVisibility(View.GONE);
		imgPublicity.setVisibility(View.GONE);
		// Removes the markers of the previous sub-tab; grabList adds fresh ones after the next
		// location fix.
		aMap.clear();

		String isopen = object.getString("is_open");// 是否开启
		String btn = object.getString("btn");
		JSONObject child = object.getJSONObject("child");

		String adpic = child.getString("ad_pic");// 图片链接地址
		String adurl = child.getString("ad_url");// 广告连接地址

		String content = child.getString("content");
		imgurl = child.getString("and_icon");
		pai_ui = child.getString("pai_ui");
		setBtnPaidan(btn);
		if ("1".equals(isopen)) {
			citypricedata = child;
			setTextView(content);
			mBtnYuyue.setVisibility(View.VISIBLE);
			mBtnPaidan.setVisibility(View.VISIBLE);
			wheelLayout.setVisibility(View.GONE);
			jiageLayout.setVisibility(View.VISIBLE);

			imgPublicity.setVisibility(View.GONE);
			// The tab named "小件配送" opens in immediate mode, because changebtn("2") sets the tag to
			// "1". Every other tab opens in booked mode with the wheels shown.
			if (name.equals("小件配送")) {
				changebtn("2");
			} else {
				changebtn("1");
			}
			// 重新开始定位
			deactivate();
			// deactivate has just nulled the location manager, so when activate is called again it
			// builds a new manager instead of reusing the old one.
			aMap.setLocationSource(this);// 设置定位监听
			mUiSettings.setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点
		} else {
			// 停止定位
			deactivate();
			// After deactivate, mListener is null, so onLocationChanged ignores fixes and no list
			// or upload requests are sent while a closed sub-tab is shown.
			aMap.setMyLocationEnabled(false);
			textInfo.setText(content);
			// The ad URL rides in the image's tag so onClick can pass it to JoinActivity.
			imgPublicity.setTag(adurl);
			//显示广告
			initPhotoInfo(imgPublicity, "http://v4.courier.example/" + adpic);
			mBtnYuyue.setVisibility(View.GONE);
			mBtnPaidan.setVisibility(View.GONE);
			wheelLayout.setVisibility(View.GONE);
			jiageLayout.setVisibility(View.VISIBLE);

			imgPublicity.setVisibility(View.VISIBLE);
		}

	}

	// 按服务类型设置派单按钮背景
	private void setBtnPaidan(String btn) {
		// Labels other than the five listed keep whatever background the button already has.
		switch (btn) {
		case "寄件":
			mBtnPaidan.setBackgroundResource(R.drawable.btn_jijian_selector);
			break;
		case "代购":
			mBtnPaidan.setBackgroundResource(R.drawable.btn_daigou_selector);
			break;
		case "取货":
			mBtnPaidan.setBackgroundResource(R.drawable.btn_quhuo_selector);
			break;
		case "取件":
			mBtnPaidan.setBackgroundResource(R.drawable.btn_qujian_selector);
			break;
		case "用车":
			mBtnPaidan.setBackgroundResource(R.drawable.btn_yongche_selector);
			break;
		default:
			break;
		}
	}

	/**
	 * Seeds the three wheels with the earliest default booking time: now plus take_intevl plus 5
	 * minutes. For example, 14:50 with take_intevl 30 gives 15:25, selecting the "今天" entry, hour
	 * 15 and minute 25. If citypricedata is null or lacks the value, the exception is swallowed
	 * and the current time is used.
	 */
	private void setWheel() {
		Calendar cal = Calendar.getInstance();
		try {

			long targetMillis = cal.getTimeInMillis()
					+ (((citypricedata.getLong("take_intevl")) + 5) * 60 * 1000);
			cal.setTimeInMillis(targetMillis);
		} catch (Exception e) {
		}
		// year and month are set only here; the wheel listeners change day, hour and minute alone.
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		Log.d("msgdata", month + " " + day + " " + hour + " " + minute);
		//==============数据滚轮================
		dataList = new ArrayList<TextAndValue>();
		if (dataList.size() != 0)
			dataList.clear();
		// The first three entries are labelled relative to the target day, and they carry its day
		// of month plus 0, 1 or 2 as their values.
		TextAndValue today = new TextAndValue();
		today.setText("今天");
		today.setValue("" + day);
		TextAndValue tomorrow = new TextAndValue();
		tomorrow.setText("明天");
		tomorrow.setValue("" + (day + 1));
		TextAndValue dayAfterTomorrow = new TextAndValue();
		dayAfterTomorrow.setText("后天");
		dayAfterTomorrow.setValue("" + (day + 2));
		dataList.add(today);
		dataList.add(tomorrow);
		dataList.add(dayAfterTomorrow);

		// Entries 3 to 14 show month and date. Calendar is lenient by default, so a day past the
		// month's end rolls over. For example, day 30 of a 30-day month with i = 3 sets day 33 and
		// shows the 3rd of the next month. The raw sum 33 is stored as the value and rolls over
		// the same way in CheckSJ and gettime.
		for (int i = 3; i < 15; i++) {
			TextAndValue item = new TextAndValue();
			cal.set(year, month, day + i);
			int itemMonth = cal.get(Calendar.MONTH);
			int itemDay = cal.get(Calendar.DATE);
			item.setText((itemMonth + 1) + "月 " + itemDay + "日");
			item.setValue("" + (day + i));
			dataList.add(item);
		}

		datawheelTextAdapter = new WheelTextAdapter(c, dataList, 0, 15, 8);

		/* 设置滚轮的一页显示的数目 */
		dataWheel.setVisibleItems(3);
		/* 设置滚轮的滚动是否循环 */
		dataWheel.setCyclic(false);
		dataWheel.setViewAdapter(datawheelTextAdapter);
		dataWheel.setCurrentItem(0);

		//==============时滚轮=======================
		hourList = new ArrayList<TextAndValue>();
		if (hourList.size() != 0)
			hourList.clear();
		// Hour values run 0 to 23, so the list index equals the hour and setCurrentItem(hour)
		// selects it directly; minutes below work the same way with 0 to 59.
		for (int i = 0; i < 24; i++) {
			TextAndValue item = new TextAndValue();
			item.setText(i + "点");
			item.setValue(i + "");
			hourList.add(item);
		}
		hourwheelTextAdapter = new WheelTextAdapter(c, hourList, hour, 15, 8);
		/* 设置滚轮的一页显示的数目 */
		hourWheel.setVisibleItems(3);
		/* 设置滚轮的滚动是否循环 */
		hourWheel.setCyclic(false);
		hourWheel.setViewAdapter(hourwheelTextAdapter);
		hourWheel.setCurrentItem(hour);

		//=================分滚轮=======================
		minuteList = new ArrayList<TextAndValue>();
		if (minuteList.size() != 0)
			minuteList.clear();
		for (int i = 0; i < 60; i++) {
			TextAndValue item = new TextAndValue();
			item.setText(i + "分");
			item.setValue(i + "");
			minuteList.add(item);
		}
		minutewheelTextAdapter = new WheelTextAdapter(c, minuteList, minute, 15,
				8);
		/* 设置滚轮的一页显示的数目 */
		minuteWheel.setVisibleItems(3);
		/* 设置滚轮的滚动是否循环 */
		minuteWheel.setCyclic(false);
		minuteWheel.setViewAdapter(minutewheelTextAdapter);
		minuteWheel.setCurrentItem(minute);
	}

	/**
	 * Each listener copies the value of the selected entry into day, hour or minute and enlarges
	 * that entry's text. For the date wheel the value is the raw day-of-month sum, not the index.
	 */
	private void initWheel() {
		setWheel();

		// 添加change事件
		dataWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				day = Integer.parseInt(dataList.get(wheel.getCurrentItem())
						.getValue());
				String currentText = (String) datawheelTextAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, datawheelTextAdapter);
			}
		});

		hourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hour = Integer.parseInt(hourList
						.get(wheel.getCurrentItem())
						.getValue());
				String currentText = (String) hourwheelTextAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, hourwheelTextAdapter);
			}
		});

		minuteWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minute = Integer.parseInt(minuteList.get(wheel.getCurrentItem())
						.getValue());
				String currentText = (String) minutewheelTextAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, minutewheelTextAdapter);
			}
		});

	}

	/**
	 * 设置字体大小
	 * 
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(String curriteItemText, WheelTextAdapter adapter) {
		// Sets every view whose text equals the selected entry's text to size 15 and the rest to
		// 8. Matching is by text, so labels need to be distinct within one wheel.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(15);
			} else {
				textvew.setTextSize(8);
			}
		}
	}

	// 地图
	private void initAMap() {
		// The map and its UI settings are fetched once; later calls reuse them.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		LatLng cenpt;
		// If the stored coordinates cannot be read, the camera falls back to latitude and
		// longitude 0, 0.
		try {
			cenpt = new LatLng(LocalParameter.getInstance().getLatitude(),
					LocalParameter.getInstance().getLongititude());
		} catch (Exception e) {
			cenpt = new LatLng(0, 0);
		}
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));// 设置缩放级别
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setZoomControlsEnabled(true);
		mUiSettings.setCompassEnabled(true);
		// With this object as the location source and my-location enabled, the map calls activate,
		// which starts the location updates.
		aMap.setLocationSource(this);// 设置定位监听
		mUiSettings.setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			// 左侧菜单
			if (!menu.showContextMenu()) {
				// Opens the sliding menu when showContextMenu reports false.
				menu.showMenu();
			}
			break;
		case R.id.img_publicity:
			intent = new Intent(this, JoinActivity.class);
			intent.putExtra("ad_url", imgPublicity.getTag().toString());
			startActivity(intent);
			break;
		case R.id.btn_paidan:
			paidanIntent();
			break;
		case R.id.btn_right:
			// 消息列表
			intent = new Intent(this, NewMessageListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the booking time, then opens the template screen chosen by pai_ui ("1" to "5"). It
	 * passes the order time in milliseconds, the mode tag as is_book and the sub-tab data as JSON.
	 * Other pai_ui values do nothing. Any exception, such as switching on a null pai_ui or reading
	 * a null citypricedata, ends in the lost-parameters toast.
	 */
	private void paidanIntent() {
		Intent i1;
		try {
			if (CheckSJ(mBtnYuyue.getTag().toString())) {
				switch (pai_ui) {
				case "1":
					i1 = new Intent(this,
							NewPaidanTemplate1Activity.class);
					i1.putExtra("time", gettime(mBtnYuyue.getTag()
							.toString()));
					i1.putExtra("is_book", mBtnYuyue.getTag()
							.toString());// 1马上2预约
					i1.putExtra("citypricedata", citypricedata.toJSONString());
					startActivity(i1);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
				case "2":
					i1 = new Intent(this,
							NewPaidanTemplate2Activity.class);
					i1.putExtra("time", gettime(mBtnYuyue.getTag()
							.toString()));
					i1.putExtra("is_book", mBtnYuyue.getTag()
							.toString());// 1马上2预约
					i1.putExtra("citypricedata", citypricedata.toJSONString());
					startActivity(i1);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
				case "3":
					i1 = new Intent(this,
							NewPaidanTemplate3Activity.class);
					i1.putExtra("time", gettime(mBtnYuyue.getTag()
							.toString()));
					i1.putExtra("is_book", mBtnYuyue.getTag()
							.toString());// 1马上2预约
					i1.putExtra("citypricedata", citypricedata.toJSONString());
					startActivity(i1);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
				case "4":
					i1 = new Intent(this,
							NewPaidanTemplate4Activity.class);
					i1.putExtra("time", gettime(mBtnYuyue.getTag()
							.toString()));
					i1.putExtra("is_book", mBtnYuyue.getTag()
							.toString());// 1马上2预约
					i1.putExtra("citypricedata", citypricedata.toJSONString());
					startActivity(i1);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
				case "5":
					i1 = new Intent(this,
							NewPaidanTemplate5Activity.class);
					i1.putExtra("time", gettime(mBtnYuyue.getTag()
							.toString()));
					i1.putExtra("is_book", mBtnYuyue.getTag()
							.toString());// 1马上2预约
					i1.putExtra("citypricedata", citypricedata.toJSONString());
					startActivity(i1);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			Toast.makeText(c, "初始化参数丢失，注销重试", Toast.LENGTH_SHORT).show();
		}

	}

	// 判断时间是否可用
	private boolean CheckSJ(String isBook) {
		// Only booked mode ("2") is checked: the picked time must be at least take_intevl minutes
		// after now. With now 10:00 and take_intevl 30, a pick of 10:20 is 10 minutes short, so it
		// shows the too-short toast and returns false; 10:30 or later passes. Immediate mode
		// returns true.
		long minTime;
		long bookTime;
		boolean checkSj = true;
		try {
			if (isBook.equals("2")) {
				Calendar cala = Calendar.getInstance();
				minTime = cala.getTimeInMillis()
						+ ((citypricedata.getLong("take_intevl") * 60 * 1000));
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, day, hour, minute);
				bookTime = cal.getTimeInMillis();
				if (bookTime - minTime >= 0) {
					checkSj = true;
				} else {
					Toast.makeText(c, "预约时间过短", Toast.LENGTH_SHORT).show();
					checkSj = false;
				}
			}
		} catch (Exception e) {
			Toast.makeText(c, "预约时间失败", Toast.LENGTH_SHORT).show();
			checkSj = false;
		}
		return checkSj;
	}

	/**
	 * Returns the order time in milliseconds and also stores it in time. In booked mode this is
	 * the picked wheel time, rebuilt with the lenient Calendar so that day values past the month's
	 * end roll over. Otherwise it is now plus take_intevl minutes.
	 */
	private long gettime(String isbook) {

		if (isbook.equals("2")) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, hour, minute);
			time = cal.getTimeInMillis();
		} else {
			Calendar cala = Calendar.getInstance();
			time = cala.getTimeInMillis()
					+ ((citypricedata.getLong("take_intevl") * 60 * 1000));
		}
		return time;
	}

	// ------其他操作------

	@Override
	public void onResume() {
		// Runs on every return to the screen. It refreshes the message icon, resumes the map and
		// shows a pending order result. It also resets the wheels to the default time, which
		// discards an earlier pick, and checks for an update.
		super.onResume();

		// 消息
		if (LocalParameter.getInstance().getString("message", "0").equals("1")) {
			setRightImg(R.drawable.btn_title_xiaoxi1_selector);
		} else {
			setRightImg(R.drawable.btn_title_xiaoxi_selector);
		}

		mapView.onResume();

		// 派单成功
		showPaiDanSuccess();

		// 设置默认时间
		setWheel();

		// Turns push back on whenever it is found off.
		if (!PushManager.getInstance().isPushTurnedOn(
				getApplicationContext())) {
			PushManager.getInstance().turnOnPush(getApplicationContext());
		}

		// 检查版本
		updateApp();

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state in the same bundle that onCreate passes back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops location updates once the map is destroyed.
		deactivate();
	}

	/**
	 * Loads path into v and, once loaded, replaces it with a round version of the bitmap; on
	 * failure the view is left as it is.
	 */
	private void initPhotoInfoFace(String path, ImageView v) {

		mBitmapUtils.display(v, path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View container, String uri, Drawable draw) {

			}

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				ImageView mIv = ((ImageView) container);
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}

		});

	}

	/**
	 * Shows the result dialog for a placed order when LocalParameter holds an order number,
	 * filling it from the JSON string stored next to it. Dialing, viewing the order, viewing the
	 * trace and cancelling each clear both stored values, so the dialog does not come back on the
	 * next onResume.
	 */
	private void showPaiDanSuccess() {
		if (LocalParameter.getInstance().getNum() != null) {
			Log.d("qrab","qrab1"+LocalParameter.getInstance().getNumQrab());
			JSONObject qrab = JSONObject.parseObject(LocalParameter
					.getInstance().getNumQrab());
			final Dialog downDialog = new Dialog(this,
					R.style.NoTitleDialog);
			downDialog.setContentView(R.layout.dialog_paidan_success);

			ImageView iv_people = (ImageView) downDialog
					.findViewById(R.id.iv_people);
			ImageView phone_id = (ImageView) downDialog
					.findViewById(R.id.phone_id);
			final TextView mTvLabel = (TextView) downDialog
					.findViewById(R.id.tv_label);
			final TextView mTvName = (TextView) downDialog
					.findViewById(R.id.tv_name);
			TextView tv_danshu = (TextView) downDialog
					.findViewById(R.id.tv_danshu);
			String baseUrl = "http://v4.courier.example/";
			initPhotoInfoFace(baseUrl + qrab.getString("face"), iv_people);
			mTvName.setText(qrab.getString("username") + "\t"
					+ qrab.getString("car_num"));
			// The phone number is kept in the name view's tag for the dial button.
			mTvName.setTag(qrab.getString("phone"));
			mTvLabel.setText("工号：" + qrab.getString("work_num"));
			tv_danshu
					.setText("订单数：" + qrab.getString("order_qiang"));

			Button btnLookOrder = (Button) downDialog
					.findViewById(R.id.btn_look_order);
			Button btnLookTrace = (Button) downDialog
					.findViewById(R.id.go_on_trace);
			phone_id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:" + mTvName.getTag().toString());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
					// 清空编号
					LocalParameter.getInstance().setNum(null);
					LocalParameter.getInstance().setNumQrab(null);
					downDialog.dismiss();
				}
			});

			btnLookOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String num = LocalParameter.getInstance().getNum();
					Intent i1 = new Intent(NewMainActivity.this,
							NewOrderDetailActivity.class);
					i1.putExtra("type", "2");
					i1.putExtra("num", num);
					startActivity(i1);
					// 清空编号
					LocalParameter.getInstance().setNum(null);
					LocalParameter.getInstance().setNumQrab(null);
					downDialog.dismiss();
				}
			});

			btnLookTrace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String num = LocalParameter.getInstance().getNum();
					Intent i1 = new Intent(NewMainActivity.this,
							NewOrderTraceActivity.class);
					i1.putExtra("num", num);
					startActivity(i1);
					// 清空编号
					LocalParameter.getInstance().setNum(null);
					LocalParameter.getInstance().setNumQrab(null);
					downDialog.dismiss();
				}
			});

			downDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					LocalParameter.getInstance().setNum(null);
					LocalParameter.getInstance().setNumQrab(null);
				}
			});

			downDialog.show();
		}

	}

	/**
	 * Adds one marker for a returned entry, with its icon rendered from the map_tn_info layout.
	 * The entry id is stored as the marker period so onInfoWindowClick can pass it on. fromView
	 * renders the view as it is at that moment, so the icon is rendered again once imgurl's image
	 * has loaded into the view. A non-numeric id makes parseInt throw.
	 */
	private void  addTuniaoToMap(String id,double lng,double lat,String username,String phone,String ordercount) {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		LatLng latlng = new LatLng(lat, lng);
		final View view = View.inflate(this, R.layout.map_tn_info, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.iv_tn_loc_info);
		final Marker marker = aMap.addMarker(new MarkerOptions().position(latlng).title("途鸟名：" + username)
				.snippet("总单数："  + ordercount
						+ "单").period(Integer.parseInt(id)).icon(BitmapDescriptorFactory.fromView(view))
				.draggable(true));
		mBitmapUtils.display(imageView, "http://v4.courier.example/"+imgurl, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View container, String uri, Drawable draw) {

			}

			@Override
			public void onLoadCompleted(View container, String uri,
										Bitmap bitmap, BitmapDisplayConfig config,
										BitmapLoadFrom from) {
				imageView.setImageBitmap(bitmap);
				marker.setIcon(BitmapDescriptorFactory.fromView(view));
			}

		});
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent i = new Intent(this, NewMarkerInfoActivity.class);
		// The period set in addTuniaoToMap comes back here as the uid extra.
		i.putExtra("uid", marker.getPeriod()+"");
		startActivity(i);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			jumpPoint(marker);
		}
		// Returning false leaves the map's default marker-click handling in place after the bounce
		// starts.
		return false;
	}

	/**
	 * Bounces the marker down from a point 100 px above it on screen. About every 16 ms it places
	 * the marker a fraction t of the way from that start point to its real position, with t taken
	 * from a bounce curve over 1500 ms. Halfway through, elapsed / duration is 0.5 and t is the
	 * curve's value there. The loop stops once t reaches 1.0, which puts the marker back at
	 * markerLatlng.
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		final LatLng markerLatlng = marker.getPosition();
		Point markerPoint = proj.toScreenLocation(markerLatlng);
		markerPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * markerLatlng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * markerLatlng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// 刷新地图
				aMap.invalidate();
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
	
	// _______________非地图

	private BitmapUtils mBitmapUtils;

	private void setTextView(String content) {
		textInfo.setText(content);
	}
	



	Runnable runnable;
	Handler handler = new Handler();
	 List<LatLng> latLngs =new ArrayList<>();
	int m = 0;
	/**
	 * Posts the location and fields of citypricedata to the list endpoint. On status 10008 it
	 * clears the map and adds one marker per returned entry; on 10001 it exits and opens login.
	 * Nothing is sent until an open sub-tab has set citypricedata.
	 */
	private void grabList(final AMapLocation aLocation, final String lng,final String lat,
						  final String citycode) {
		if (citypricedata == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("lng", lng);
		params.addBodyParameter("lat", lat);
		params.addBodyParameter("push", citypricedata.getString("push"));
		params.addBodyParameter("city_code", citycode);
		params.addBodyParameter("car_id",citypricedata.getString("car_id"));
		params.addBodyParameter("money_freeze", citypricedata.getString("money_freeze"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.TUNIAOLIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The map is cleared before the new markers go on, and the same fix is
						// passed to mListener again to show the location dot.
						aMap.clear();
						if (mListener != null) {
							mListener.onLocationChanged(aLocation);// 显示系统小蓝点
						}
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
								// A bad entry throws into the catch below, and the remaining
								// entries are skipped.
								for (int i=0;i<array.size();i++){
									JSONObject tuniaoObj = array.getJSONObject(i);
									String id = tuniaoObj.getString("id");
									double lng = tuniaoObj.getDoubleValue("lng");
									double lat = tuniaoObj.getDoubleValue("lat");
									String phone = tuniaoObj.getString("phone");
									String username = tuniaoObj.getString("username");
									String ordercount = tuniaoObj.getString("order_qiang");


									addTuniaoToMap(id,lng,lat,username,phone,ordercount);

								}

								
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								// Starting an activity from the application context requires
								// FLAG_ACTIVITY_NEW_TASK.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						aMap.clear();
						Toast.makeText(getApplicationContext(),
								"获取途鸟位置数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Loads the tab tree for cityCode behind a progress dialog, then restores the saved tab.
	 * Restoring with check 0 also restores the saved sub-tab. Status 10001 leads to login, and
	 * other codes show the server's message.
	 */
	private void getCarInfo(String cityCode) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("city_code", cityCode);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CARINFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								tabJsonArray = obj.getJSONObject("data")
										.getJSONObject("msg").getJSONArray("data");
								newTabAdapter.setJsonArray(tabJsonArray);
								int position = LocalParameter.getInstance()
										.getPosition("position");
								// A saved position beyond the new list falls back to tab 0 and
								// sub-tab 0; for example, a saved 3 with only two tabs selects tab
								// 0. With an empty list tab(0, 1) throws, and the exception is
								// only printed.
								if (position < tabJsonArray.size()) {
									tab(position, 0);
								} else {
									tab(0, 1);
								}
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						Toast.makeText(getApplicationContext(), "加载菜单失败",
								Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}

	// 更改菜单
	private void addMenu(final Dialog dialog, String fid, String cid) {
		// Posts the tab id fid and the comma-separated id list cid. On success it closes the menu
		// dialog and reloads the tab tree, so the new sub-tabs appear at the saved positions.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("fid", fid);
		params.addBodyParameter("cid", cid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USERMENU, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();

						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								dialog.dismiss();
								getCarInfo(LocalParameter.getInstance()
										.getAdCode());

							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						Toast.makeText(getApplicationContext(), "菜单修改失败",
								Toast.LENGTH_SHORT).show();
						stopDialog();
					}
				});
	}

	private void initPhotoInfo(final ImageView imageView, String path) {

		mBitmapUtils.display(imageView, path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View container, String uri, Drawable draw) {

			}

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// If the order button has become visible while the image loaded, because an open
				// sub-tab was chosen meanwhile, the ad is not shown over it.
				if (mBtnPaidan.getVisibility() == View.VISIBLE) {
					return;
				}
				imgPublicity.setVisibility(View.VISIBLE);
				mBtnPaidan.setVisibility(View.GONE);

				imgPublicity.setBackground(new BitmapDrawable(bitmap));
			}
		});

	}

	/**
	 * Compares the server's user_version with the app's version code as strings, so any
	 * difference, not only a newer version, opens the update dialog. Failed requests are ignored.
	 */
	private void updateApp() {
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.UPDATA_AZ_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								String ver = obj.getJSONObject("data")
										.getJSONObject("msg")
										.getString("user_version");
								if (!ver.equals(ToolUtils
										.getVersionCode(getApplicationContext()))) {

									updateDailog(
											NewMainActivity.this,
											obj.getJSONObject("data")
													.getJSONObject("msg")
													.getString("user_url"),
											ver);
								}
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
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
					public void onFailure(HttpException exception,
							String message) {

					}
				});
	}

	/**
	 * Offers the download of versionCode. Touching outside does not close it, and OK hands path
	 * and version to UpdateService's download dialog.
	 */
	public void updateDailog(Context c, final String path,
			final String versionCode) {
		final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);
		downDialog.setCanceledOnTouchOutside(false);

		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);

		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "当前版本（" + ToolUtils.getVersionCode(getApplicationContext())
				+ "），请点击下载新版本(" + versionCode + ")喔!";
		mTvInfo.setText(info);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				UpdateService updateService = new UpdateService(path,
						versionCode, NewMainActivity.this);
				updateService.showDownloadDialog();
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

	// ------定位操作------

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Handles a fix only while mListener is set, that is, between activate and deactivate. A fix
	 * with an empty address is only shown on the map. Otherwise its area code, coordinates,
	 * address and city are saved, and both the marker list and the location upload are requested,
	 * two requests per fix.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			if (!TextUtils.isEmpty(aLocation.getAddress())) {
				// This saved area code is what getCarInfo is called with from findView and after
				// addMenu.
				LocalParameter.getInstance().setAdCode(aLocation.getAdCode());

				LocalParameter.getInstance()
						.setLatitude(aLocation.getLatitude());
				LocalParameter.getInstance().setLongititude(
						aLocation.getLongitude());
				LocalParameter.getInstance().setAddress(
						aLocation.getPoiName() + " " + aLocation.getRoad()
								+ aLocation.getStreet());
				LocalParameter.getInstance().setCity(aLocation.getCity());
				LocalParameter.getInstance().saveLocation(
						aLocation.getLatitude() + " "
								+ aLocation.getLongitude());

				grabList(aLocation, aLocation.getLongitude() + "", aLocation.getLatitude() + "",
						aLocation.getAdCode());
				uploadLocationInfo(aLocation.getLongitude(),
						aLocation.getLatitude(), aLocation.getAdCode(),
						aLocation.getAddress());
			}
		}
	}

	/**
	 * The map calls this with its listener. The location manager is created only once, asking the
	 * "lbs" provider for fixes every 6000 ms or 10 m, so repeated calls only swap the listener.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			// 参数：定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
			aMapManager.requestLocationData("lbs",
					6000, 10, this);
		}
	}

	/**
	 * Posts the fix with the stored channelId as phone_device and phone_type "1". The response is
	 * only printed, and failures are ignored.
	 */
	private void uploadLocationInfo(final double lng, final double lat,
			final String city_code, final String desc) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("phone_device", LocalParameter.getInstance().getString("channelId",""));
		params.addBodyParameter("phone_type", "1");
		params.addBodyParameter("lng", "" + lng);
		params.addBodyParameter("lat", "" + lat);
		params.addBodyParameter("city_code", city_code);
		params.addBodyParameter("desc", desc);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.UPDATE_PHONE_PATH,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						System.out.println(res);
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {

					}
				});
	}

	/**
	 * Clears the listener, then stops and destroys the manager. Nulling the manager lets the next
	 * activate build a new one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	/**
	 * The first back press shows a toast and records the time; a second press within 2000 ms
	 * exits. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms only show the toast again and
	 * restart the window. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean runFlag;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 完全退出
				App.getInstance().AppExit(false);
			}
			runFlag = true;

		} else {
			runFlag = super.onKeyDown(keyCode, event);
		}
		return runFlag;
	}

}
