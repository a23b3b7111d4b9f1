/*
 * Runs the form for publishing a delivery request. It gathers start and end points, pickup time,
 * car type and length, goods, insurance and extra needs, prices the trip, and posts the order.
 * init seeds the start point from LocalParameter and fetches the car list; the first car then
 * triggers a pricing-rules fetch into citypricedata. Changing the end, goods or insurance calls
 * calculateSum, and so do the start and car type after a successful pricing fetch. calculateSum
 * starts an asynchronous drive-route search, whose distance flows through calculateYF, getGive and
 * getZhekou to the displayed prepay and deduction. State is shared through the two address maps,
 * the fee fields and several view tags, and paramsCheck must pass before sendPaidan posts
 * everything.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.renbevia.tnpd.adapter.SelectedLastTimeAdapter;
import com.renbevia.tnpd.adapter.WheelTextAdapter;
import com.renbevia.tnpd.model.TextAndValue;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.renbevia.tnpd.view.wheel.views.OnWheelChangedListener;
import com.renbevia.tnpd.view.wheel.views.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static com.renbevia.tnpd.util.ToolUtils.floatRound;

/**
 * @ClassName: ShunFeiCheActivity
 * @Description: 猴顺发布
 */
public class ShunFeiCheActivity extends TnBaseActivity implements RouteSearch.OnRouteSearchListener {
	/**
	 * The activity itself, kept as a field so the anonymous listeners and HTTP callbacks can build
	 * intents, dialogs and toasts without writing ShunFeiCheActivity.this.
	 */
	private Context c = this;
	/**
	 * Besides showing text, tv_pinglei, tv_huoxian, tv_yufei, tv_chexing, tv_chechang and
	 * img_xianshang carry state in their tags, which later calculations split or read. tvName is
	 * reassigned every time onTime inflates a new dialog.
	 */
	private TextView tvName, tvQuTime , tv_addres ,tv_phone , tv_addres_end ,tv_phone_end ,tv_chexing ,tv_chechang ,tv_pinglei, tv_huoxian , tv_ewxq ,tv_yufei,tv_dikou;
	private View layTime;
	private WheelView dataWheel, hourWheel, minuteWheel;
	private WheelTextAdapter datawheelTextAdapter , hourwheelTextAdapter ,minutewheelTextAdapter;
	/**
	 * Backing lists for the three time wheels. Each item's value is a numeric string that the
	 * wheel change listeners parse back into day, hour or minute.
	 */
	private ArrayList<TextAndValue> dataList;
	private ArrayList<TextAndValue> hourList;
	private ArrayList<TextAndValue> minuteList;
	/**
	 * The chosen pickup time. month is the zero-based Calendar month, and day can run past the
	 * month's end (for example 32), because gettime hands it to a lenient Calendar that rolls it
	 * into the next month.
	 */
	private int year, month, day, hour, minute;
	/**
	 * Both maps use the string keys address, phone, latitude, longitude and adcode. endHashMap
	 * stays empty until the end picker returns, so calculateSum cannot search a route before then.
	 */
	private HashMap<String, String> startHashMap = null;
	private HashMap<String, String> endHashMap = null;

	/**
	 * chechangJsonObject holds the selected car type, including its car_width list. citypricedata
	 * holds the pricing rules for the current city and car; the pickers and the fee screen do
	 * nothing until they load.
	 */
	private JSONObject chechangJsonObject ,citypricedata ;
	/**
	 * chexingJsonObjects is filled from the car list response and chechangJsonObjects from the
	 * selected car's car_width array. Each entry gets a "value" key copied from "name" before it
	 * is handed to SelectedLastTimeAdapter.
	 */
	private List<JSONObject> chechangJsonObjects ,chexingJsonObjects;

	private ImageView img_xianshang ;
	//声明一个路劲规划对象
	private RouteSearch routeSearch ;
	/**
	 * Drive distance of the first route path. calculateSum resets it to 0 before each search, so
	 * onYuFei sends 0 until the new result arrives.
	 */
	public float distancesum = 0;
	/**
	 * car id of the selected car type, sent as car_id whenever pricing rules are refetched.
	 */
	private String id;
	/**
	 * jifei is set in calculateYF and give from the getGive response. dikoufei, shijifei and
	 * xianshifei are written only by getZhekou, cjfei only by calculateCjYF, and bfei and bxjfei
	 * are parsed from the tv_huoxian tag in getZhekou.
	 */
	private float jifei , give, dikoufei, shijifei,xianshifei,cjfei,bfei,bxjfei;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shunfeiche);
		initBackBtn();
		setTitle("发布送货需求");
		findView();
		setListener();
		init();
	}

	/**
	 * Also creates the RouteSearch and registers this activity as its listener, so calculate's
	 * asynchronous drive query reports back to onDriveRouteSearched.
	 */
	private void findView() {
		//初始化话路径规划对象
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		layTime = findViewById(R.id.lay_time);
		tvQuTime = (TextView) findViewById(R.id.tv_qu_time);
		tv_addres = (TextView) findViewById(R.id.tv_addres);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_addres_end = (TextView) findViewById(R.id.tv_addres_end);
		tv_phone_end = (TextView) findViewById(R.id.tv_phone_end);
		tv_chexing = (TextView) findViewById(R.id.tv_chexing);
		tv_chechang = (TextView) findViewById(R.id.tv_chechang);
		tv_pinglei = (TextView) findViewById(R.id.tv_pinglei);
		tv_huoxian = (TextView) findViewById(R.id.tv_huoxian);
		tv_ewxq = (TextView) findViewById(R.id.tv_ewxq);
		tv_yufei = (TextView) findViewById(R.id.tv_yufei);
		tv_dikou = (TextView) findViewById(R.id.tv_dikou);
		img_xianshang = (ImageView)findViewById(R.id.img_xianshang);
	}


	/**
	 * Several handlers return early while citypricedata is null, because the screens they open are
	 * fed from fields of the pricing rules.
	 */
	private void setListener() {
		// 预约取货时间
		layTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTime();
			}
		});
		//货品类信息
		tv_pinglei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (citypricedata == null) return;
				Intent intent = new Intent(c, PingLeiHyActivity.class);
				// The raw goods string from the pricing rules goes to the goods screen, and its
				// answer comes back under request code 100.
				intent.putExtra("goods", citypricedata.getString("goods"));
				startActivityForResult(intent, 100);
			}
		});
		//货物价值险
		tv_huoxian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (citypricedata == null) return;
				Intent intent = new Intent(c, HuoXianActivity.class);
				// fastjson's getDoubleValue yields 0 for a missing key, so the insurance screen
				// still opens with zeros. Its answer returns under request code 300.
				intent.putExtra("baoxian_fee", citypricedata.getDoubleValue("baoxian_fee"));
				intent.putExtra("baoxian_lowest", citypricedata.getDoubleValue("baoxian_lowest"));
				startActivityForResult(intent, 300);
			}
		});
		//车型
		tv_chexing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showCheXingDailog();
			}
		});
		//可装车长
		tv_chechang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A length can only be picked after a car type is held, since the choices come
				// from that type's car_width array.
				if (chechangJsonObject == null) return;
				showChechangDailog(chechangJsonObject);
			}
		});
		//额外需求
		tv_ewxq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (citypricedata == null) return;
				Intent intent = new Intent(c, XuQiuActivity.class);
				intent.putExtra("additional", citypricedata.getString("additional"));
				startActivityForResult(intent, 400);
			}
		});
		//预付款方式
		img_xianshang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the tag between "1" and "2", swaps the image and recomputes the
				// display for the new value. For example, tag "1" becomes image yfdj, tag "2", and
				// getxianshang("2") is called. isXianShang puts the tag back to "1" after every
				// fresh calculation.
				if (v.getTag().toString().equals("1")) {
					((ImageView) v).setImageResource(R.drawable.yfdj);
					img_xianshang.setTag("2");
					getxianshang("2");
				} else {
					((ImageView) v).setImageResource(R.drawable.zfqk);
					img_xianshang.setTag("1");
					getxianshang("1");
				}
			}
		});
	}

	// 初始化
	private void init() {
		// The start point defaults to the values held by LocalParameter. Coordinates are stored as
		// strings, which calculateSum parses back to doubles.
		startHashMap = new HashMap<String, String>();
		startHashMap.put("address", LocalParameter.getInstance().getAddress());
		startHashMap.put("phone", LocalParameter.getInstance().getPhone());
		startHashMap.put("latitude", LocalParameter.getInstance().getLatitude() + "");
		startHashMap.put("longitude", LocalParameter.getInstance().getLongititude() + "");
		startHashMap.put("adcode", LocalParameter.getInstance().getAdCode());

		tv_addres.setText(startHashMap.get("address"));
		tv_phone.setText(startHashMap.get("phone"));

		endHashMap = new HashMap<String, String>();
		// Starts the load chain: car list, then the pricing rules for the first car.
		getCitCarInfoShun();
	}


	/**
	 * The same map screen serves both ends. Only xianzhetype and the request code (1 here, 2 in
	 * onAddresEnd) differ, and the request code picks the branch in onActivityResult.
	 */
	public void onAddresStart(View v) {
		Intent intent = new Intent(c, MapPhoneActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("xianzhetype", "1");
		startActivityForResult(intent,1);
	}

	public void onAddresEnd(View v) {
		Intent intent = new Intent(c, MapPhoneActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("xianzhetype", "2");
		startActivityForResult(intent,2);
	}

	//预付费用点击 -----------1,普惠价,2,议价

	public void onYuFei(View v) {
		// Hands the current fee figures to the fee screen as strings, and the chosen mode comes
		// back under request code 200. The tv_yufei tag says which mode is active now: "1" for the
		// calculated fee and "2" for a price the user enters.
		if (citypricedata == null) return;
		Intent intent = new Intent(c, FeiYunShunActivity.class);
		intent.putExtra("btnid", tv_yufei.getTag().toString());
		intent.putExtra("cjje", ""+cjfei);
		intent.putExtra("distancesum", distancesum);//距离
		intent.putExtra("jifei", ""+jifei);
		intent.putExtra("shijifei", ""+shijifei);
		intent.putExtra("xianshifei", ""+xianshifei);
		intent.putExtra("bfei", ""+bfei);
		intent.putExtra("dikoufei", ""+dikoufei);
		intent.putExtra("price_lowest", citypricedata.getFloatValue("price_lowest"));
		intent.putExtra("desc", citypricedata.getString("desc"));
		startActivityForResult(intent, 200);
	}

	//发布
	public void onFaBu(View view){
		// Publishing only starts if every form check passes. paramsCheck shows its own toast for
		// the first one that fails.
		boolean isyes = paramsCheck();
		if (isyes) {
			sendPaidan();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. If a screen returns without an Intent, data is null and the
		// surrounding catch swallows the exception, leaving the form unchanged.
		switch (requestCode) {
			//起点位置调用
			case 1:
				// The new start is not applied here. getFaCityCarCheck first fetches pricing for
				// the new adcode with the current car id, and only copies the returned address
				// into startHashMap if that fetch succeeds, so a failed fetch keeps the old start.
				try {
					//请求服务器 获取计费规则
					getFaCityCarCheck(data.getStringExtra("adcode"),id , data);
				}catch (Exception e){

				}
				break;
			//终点位置
			case 2:
				try {
					// The shown address joins the address and address1 extras with a space.
					// Missing coordinates default to 0 and become the string "0.0".
					endHashMap.put("address", data.getStringExtra("address")+" "+data.getStringExtra("address1"));
					endHashMap.put("phone", data.getStringExtra("phone"));
					endHashMap.put("latitude", data.getDoubleExtra("latitude", 0) + "");
					endHashMap.put("longitude", data.getDoubleExtra("longitude", 0) + "");
					endHashMap.put("adcode", data.getStringExtra("adcode")+"");
					tv_addres_end.setText(endHashMap.get("address"));
					tv_phone_end.setText(endHashMap.get("phone"));
					// Once both points hold coordinates, this recomputes the route and therefore
					// the fee.
					calculateSum();
				}catch (Exception e){

				}
				break;
			//货品类型--------------------------
			case 100:
				try {
					// The tag holds weight and volume separated by one space. calculateYF and
					// sendPaidan split it on that space and read index 0 as weight and index 1 as
					// volume.
					tv_pinglei.setTag(data.getStringExtra("pinche"));//2000千克 15方
					tv_pinglei.setText(data.getStringExtra("good"));//求平车(50KG以上...
					calculateSum();
				}catch (Exception e){

				}
				break;
			case 200:
				try {
				// "1" recomputes the calculated fee from the stored distance. "2" parses the
				// entered price and shows the deduction figures for it. The tag is written only
				// after that work, so a failed Float.parseFloat leaves the old mode in place.
				String btnid = data.getStringExtra("btnid");
				switch (btnid) {
					case "1":
						calculateYF(distancesum);
						break;
					case "2":
						float cj = Float.parseFloat(data.getStringExtra("cj"));
						calculateCjYF(cj);
						break;
					default:
						break;
				}
				tv_yufei.setTag(btnid);
				}catch (Exception e){
				}
				break;
			//货物价值险
			case 300:
				try {
				String bxjz = data.getStringExtra("bxjz");
					// An empty value resets the tag to "0 0", so getZhekou parses zero for both
					// the premium and the insured value. Otherwise the tag is "premium value": bf
					// 12 with bxjz 5000 gives "12 5000".
					if (TextUtils.isEmpty(bxjz)) {
						tv_huoxian.setTag("0 0");
						tv_huoxian.setText("货险");
					} else {
						String bf = data.getStringExtra("bf");
						tv_huoxian.setTag(bf+" "+bxjz);
						tv_huoxian.setText("货值"+bxjz+",保费"+bf+"元");
					}
					// Rerunning the whole chain is how the new premium reaches the displayed
					// prepay, since getZhekou reads the tag again.
					calculateSum();
				}catch (Exception e){

				}
				break;
			//额外需求
			case 400:
				try {
					// The extra-needs text is only shown here, but sendPaidan later scans it for
					// 运费 or 货款 to extract a number.
					String xq = data.getStringExtra("xq");
					tv_ewxq.setText(xq);
				}catch (Exception e){

				}
				break;
		}
	}

	/**
	 * Builds a bottom-anchored, full-width dialog each time it opens. Its wheels are rebuilt
	 * through initWheel, so the earliest allowed time follows the current clock and take_intevl.
	 */
	public void onTime() {
		View view = View.inflate(this, R.layout.dialog_time_menu, null);
		final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		window.setLayout(dm.widthPixels, window.getAttributes().height);
		window.setWindowAnimations(android.R.style.Animation_Dialog);

		tvName = (TextView) view.findViewById(R.id.tv_name);
		dataWheel = (WheelView) view.findViewById(R.id.data_wheel);
		hourWheel = (WheelView) view.findViewById(R.id.hour_wheel);
		minuteWheel = (WheelView) view.findViewById(R.id.minute_wheel);
		TextView tvQuxiao = (TextView) view.findViewById(R.id.tv_quxiao);
		TextView tvQueding = (TextView) view.findViewById(R.id.tv_queding);

		tvName.setText("请选择预约时间");
		initWheel();
		tvQueding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is written only when CheckSJ passes, in the form date + hour + minute +
				// 之前, for example 明天9点30分之前. The dialog closes either way, and a failed check has
				// already put a prompt into tvQuTime.
				if (CheckSJ()) {
					String data = (String) datawheelTextAdapter.getItemText(dataWheel.getCurrentItem());
					String hour = (String) hourwheelTextAdapter.getItemText(hourWheel.getCurrentItem());
					String minute = (String) minutewheelTextAdapter.getItemText(minuteWheel.getCurrentItem());
					tvQuTime.setText(data+hour+minute+"之前");
				}
				dialog.dismiss();
			}
		});
		tvQuxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * setWheel has to run first so the lists and adapters exist before the listeners reference
	 * them. Each listener copies the list value at the new position into day, hour or minute and
	 * enlarges the matching label.
	 */
	private void initWheel() {
		setWheel();
		dataWheel.addChangingListener(new OnWheelChangedListener() {// 日期改变
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the stored value rather than the position. Item 1 holds day+1, so picking
				// 明天 on the 31st sets day to 32, which gettime rolls into the next month.
				day = Integer.parseInt(dataList.get(wheel.getCurrentItem()).getValue());
				String currentText = (String) datawheelTextAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, datawheelTextAdapter);
			}
		});
		hourWheel.addChangingListener(new OnWheelChangedListener() {// 时间改变
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						hour = Integer.parseInt(hourList.get(wheel.getCurrentItem()).getValue());
						String currentText = (String) hourwheelTextAdapter.getItemText(wheel.getCurrentItem());
						setTextviewSize(currentText, hourwheelTextAdapter);
					}
				});
		minuteWheel.addChangingListener(new OnWheelChangedListener() {// 分钟改变
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						minute = Integer.parseInt(minuteList.get(wheel.getCurrentItem()).getValue());
						String currentText = (String) minutewheelTextAdapter.getItemText(wheel.getCurrentItem());
						setTextviewSize(currentText, minutewheelTextAdapter);
					}
				});
	}

	/**
	 * Picks the default time as now plus take_intevl plus 5 minutes. If citypricedata is not
	 * loaded yet, the exception is swallowed and the default is simply now.
	 */
	private void setWheel() {
		Calendar cal = Calendar.getInstance();
		try {
			long earliestMillis = cal.getTimeInMillis() + (citypricedata.getLong("take_intevl") +5 )* 60 * 1000;
			cal.setTimeInMillis(earliestMillis);
		} catch (Exception e) {
		}
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		// Rounds the minute up to the next multiple of ten. For example, 14:37 gives ceil(3.7) *
		// 10 = 40, and 14:55 gives ceil(5.5) * 10 = 60, which the next block turns into 15:00.
		minute = (int)(Math.ceil((cal.get(Calendar.MINUTE))*1.0 / 10) * 10);
		int dayItem = 0;
		if (minute == 60) {
			hour += 1;
			minute = 0;
			// Rolling past midnight: 23:52 rounds to minute 60, then hour 24, then 0:00 with
			// dayItem 1. The date wheel therefore starts on 明天, whose value is day+1.
			if (hour == 24) {
				hour = 0;
				minute = 0;
				dayItem = 1;
			}
		}
		Log.d("msgdata", month+" "+day+" "+hour+" "+minute);
		dataList = new ArrayList<TextAndValue>();
		if (dataList.size() != 0) {
			dataList.clear();
		}

		TextAndValue textAndValueJT = new TextAndValue();
		textAndValueJT.setText("今天");
		// Values are plain day-of-month numbers that may exceed the month's length, because
		// gettime relies on lenient Calendar arithmetic.
		textAndValueJT.setValue(day+"");
		TextAndValue textAndValueMT = new TextAndValue();
		textAndValueMT.setText("明天");
		textAndValueMT.setValue(((day+1)+""));
		TextAndValue textAndValueHT = new TextAndValue();
		textAndValueHT.setText("后天");
		textAndValueHT.setValue(((day+2)+""));
		dataList.add(textAndValueJT);
		dataList.add(textAndValueMT);
		dataList.add(textAndValueHT);
		
		// Adds 12 more dates for 15 entries in all. Labels come from the rolled-over Calendar,
		// while values stay as day+i. For example, with month 0 and day 30, i=3 sets day 33, which
		// reads as 2月 2日 and stores "33".
		for (int i = 3; i < 15; i++) {
			TextAndValue textAndValue = new TextAndValue();
			cal.set(year, month, day + i);
			int m = cal.get(Calendar.MONTH);
			int d = cal.get(Calendar.DATE);
			textAndValue.setText((m + 1) + "月" + " " + d + "日");
			textAndValue.setValue(day + i + "");
			dataList.add(textAndValue);
		}
		// The wheel starts at dayItem. The 18 and 12 passed here are the same pair of sizes that
		// setTextviewSize applies.
		datawheelTextAdapter = new WheelTextAdapter(this, dataList, dayItem, 18, 12);
		dataWheel.setVisibleItems(5);
		dataWheel.setCyclic(false);
		dataWheel.setViewAdapter(datawheelTextAdapter);
		dataWheel.setCurrentItem(dayItem);
		// Resets day from the selected item, so the midnight rollover case stores day+1.
		day = Integer.parseInt(dataList.get(dayItem).getValue());
		
		hourList = new ArrayList<TextAndValue>();
		if (hourList.size() != 0) {
			hourList.clear();
		}
		for (int i = 0; i < 24; i++) {
			TextAndValue textAndValuehour = new TextAndValue();
			textAndValuehour.setText(i + "点");
			textAndValuehour.setValue(i + "");
			hourList.add(textAndValuehour);
		}
		// The hour doubles as the item index because item i holds hour i.
		hourwheelTextAdapter = new WheelTextAdapter(this, hourList, hour, 18, 12);
		hourWheel.setVisibleItems(5);
		hourWheel.setCyclic(false);
		hourWheel.setViewAdapter(hourwheelTextAdapter);
		hourWheel.setCurrentItem(hour);
		
		minuteList = new ArrayList<TextAndValue>();
		if (minuteList.size() != 0) {
			minuteList.clear();
		}
		for (int i = 0; i < 60; i = i + 10) {
			TextAndValue textAndValueminute = new TextAndValue();
			textAndValueminute.setText(i + "分");
			textAndValueminute.setValue(i + "");
			minuteList.add(textAndValueminute);
		}
		// Minute items step by 10, so the index is minute/10. For example, 40 selects item 4.
		minutewheelTextAdapter = new WheelTextAdapter(this, minuteList, minute/10, 18, 12);
		minuteWheel.setVisibleItems(5);
		minuteWheel.setCyclic(false);
		minuteWheel.setViewAdapter(minutewheelTextAdapter);
		minuteWheel.setCurrentItem(minute/10);
	}
	
	/**
	 * Builds the pickup instant from the picked fields. Calendar.getInstance keeps the current
	 * seconds and milliseconds, and sendPaidan divides the result by 1000 to send seconds.
	 */
	public long gettime(){
		Calendar calb=Calendar.getInstance();
		calb.set(year, month, day,hour,minute);
		long time=calb.getTimeInMillis();
		return time;
	}
	/**
	 * The check applies only while the time row is visible; a hidden row passes. The earliest time
	 * is now plus take_intevl without the 5-minute margin that setWheel adds, so the default
	 * choice passes unless time has run on. A missing citypricedata lands in the catch and returns
	 * false.
	 */
	private boolean CheckSJ() {
		boolean isyes = false;
		try {
			if (layTime.getVisibility() == View.VISIBLE) {
				Calendar cala=Calendar.getInstance();
				long earliest= cala.getTimeInMillis()+ citypricedata.getLong("take_intevl")* 60 * 1000;
				Calendar calb=Calendar.getInstance();
				calb.set(year, month, day,hour,minute);
				long selected=calb.getTimeInMillis();
					if(selected-earliest  >=0){
						isyes = true;
				}else{
					isyes = false;
					// The prompt contains 选择, so paramsCheck keeps blocking publishing until a
					// valid time is confirmed.
					tvQuTime.setText("请重新选择预约时间");
					Toast.makeText(c, "预约时间过短", Toast.LENGTH_SHORT).show();
				}
			}else{
				isyes = true;
			}
		} catch (Exception e) {
			isyes = false;
			Toast.makeText(c, "预约时间失败", Toast.LENGTH_SHORT).show();
		}
		return isyes;
	}


	/**
	 * Walks every label the adapter has created and compares its text with the selected text.
	 * Matching labels get size 18 and all others 12, so two labels with identical text would both
	 * be enlarged.
	 */
	public void setTextviewSize(String curriteItemText, WheelTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(18);
			} else {
				textvew.setTextSize(12);
			}
		}
	}


	/**
	 * @Method: showCheXingDailog
	 * @Description: 车型
	 */
	public void showCheXingDailog() {
		// Rows come from chexingJsonObjects, so the list reflects the last car-list response. Each
		// row's tag is parsed back into JSON when it is tapped.
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
		mListView.setAdapter(new SelectedLastTimeAdapter(this, chexingJsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The tapped object replaces chechangJsonObject, so the length picker afterwards
				// lists this type's car_width entries.
				chechangJsonObject = JSON.parseObject(view.getTag().toString());
				tv_chexing.setText(chechangJsonObject.getString("value"));
				id = chechangJsonObject.getString("id");
				tv_chexing.setTag(id);
				// Picking a car type preselects its first length and refetches pricing for the
				// current start adcode.
				tv_chechang.setText(chechangJsonObject.getJSONArray("car_width").getJSONObject(0).getString("name"));//默认选中第一个
				getCityCarCheck(startHashMap.get("adcode"),id);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	/**
	 * @Method: showChechangDailog
	 * @Description: 可装车长
	 */
	public void showChechangDailog(JSONObject jsonObject) {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_selected_list);
		ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
		// The list is rebuilt on every open, and the "value" key is written into the car_width
		// objects in place, which changes chechangJsonObject's own array.
		chechangJsonObjects= new ArrayList<JSONObject>();
		JSONArray jsonArray = jsonObject.getJSONArray("car_width");
		for (int i = 0 ; i < jsonArray.size() ; i++ ){
			JSONObject object = jsonArray.getJSONObject(i);
			object.put("value",object.getString("name"));
			chechangJsonObjects.add(object);
		}
		mListView.setAdapter(new SelectedLastTimeAdapter(this, chechangJsonObjects));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				JSONObject obj = JSON.parseObject(view.getTag().toString());
				tv_chechang.setText(obj.getString("value"));
				String id = obj.getString("id");
				// Only the tag takes the length id; sendPaidan sends the length's displayed text
				// as car_width.
				tv_chechang.setTag(id);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	/**
	 * @Method: getCitCarInfoShun
	 * @Description: 猴顺车型价格
	 */
	private void getCitCarInfoShun() {
		// Loads the car types and preselects the first one. On status code 10008 it builds the
		// list, stores the first entry and its id, then fetches pricing with LocalParameter's
		// adcode. An empty list throws at index 0, and that exception is only printed.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, PathConfig.CITYINFOSHUN, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Hiding the progress dialog before parsing keeps it from staying up when parsing
				// throws.
				stopDialog();
				try {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONArray chexingObjects = obj.getJSONObject("data").getJSONArray("msg");
						chexingJsonObjects = new ArrayList<JSONObject>();
						for (int i = 0; i < chexingObjects.size(); i++) {
							JSONObject jsonObject = chexingObjects.getJSONObject(i);
							jsonObject.put("value", jsonObject.getString("name"));
							chexingJsonObjects.add(jsonObject);
						}
						chechangJsonObject = chexingObjects.getJSONObject(0);//默认第一个
						id = chechangJsonObject.getString("id");
						String name = chechangJsonObject.getString("name");
						tv_chexing.setText(name);//默认选中第一个
						tv_chexing.setTag(id);
						getCityCarCheck(LocalParameter.getInstance().getAdCode(), id); //获取默认车型车长
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT)
								.show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance()
								.getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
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
				Toast.makeText(getApplicationContext(), "获取失败，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @Method: getFaCityCarCheck
	 * @Description: 猴顺计费规则(带地址)
	 */
	private void getFaCityCarCheck(String adcode, String id, final Intent data) {
		// Same request as getCityCarCheck, but it also carries the Intent from the start-point
		// picker. The new start address is committed only on status 10008, together with the new
		// pricing rules.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("car_id", id);
		params.addBodyParameter("city_code", adcode);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, PathConfig.CARCHECK, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopDialog();
				try {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						// Rules and start point change together, so the fee is always computed
						// with the rules for the city that startHashMap now holds.
						citypricedata = obj.getJSONObject("data").getJSONObject("msg");
						//猴顺替换地址
						startHashMap.put("address", data.getStringExtra("address")+" "+data.getStringExtra("address1"));
						startHashMap.put("phone", data.getStringExtra("phone"));
						startHashMap.put("latitude", data.getDoubleExtra("latitude", 0) + "");
						startHashMap.put("longitude", data.getDoubleExtra("longitude", 0) + "");
						startHashMap.put("adcode", data.getStringExtra("adcode")+"");

						tv_addres.setText(startHashMap.get("address"));
						tv_phone.setText(startHashMap.get("phone"));
						calculateSum();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT)
								.show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance()
								.getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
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
				Toast.makeText(getApplicationContext(), "获取计价规则失败，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * @Method: getCityCarCheck
	 * @Description:（带车型返回城市计费规则）
	 */
	private void getCityCarCheck(String adcode, String id) {
		// Refetches pricing for the given city adcode and car id. On status 10008 it replaces
		// citypricedata and reprices, and later handlers and calculations read the new rules.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("car_id", id);
		params.addBodyParameter("city_code", adcode);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, PathConfig.CARCHECK, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopDialog();
				try {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						citypricedata = obj.getJSONObject("data").getJSONObject("msg");
						calculateSum();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT)
								.show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance()
								.getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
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
				Toast.makeText(getApplicationContext(), "获取计价规则失败，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Computes jifei from the route distance in meters. fee_shun holds base, per-weight rate,
	 * per-volume rate and a multiplier, and the larger of the weight-based and volume-based totals
	 * is taken. For example, "20,0.01,1,1.1" with goods tag "500 3" and 12500 m gives km 12.5,
	 * weight total 20+500*0.01*12.5=82.5 and volume total 20+3*1*12.5=57.5, so jifei is
	 * floatRound(82.5*1.1). It expects citypricedata and the goods tag to be set.
	 */
	public void calculateYF(float distance) {
		tv_yufei.setTag("1");
		float d = distance/1000;
		String[] carp_p = citypricedata.getString("fee_shun").split(",");
		String[] wbs = tv_pinglei.getTag().toString().split(" ");
		float base_p = Float.parseFloat(carp_p[0]);
		float unitT = Float.parseFloat(carp_p[1]);//重量
		float unitV = Float.parseFloat(carp_p[2]);//体积
		float bili = Float.parseFloat(carp_p[3]);
		float zz = base_p + Float.parseFloat(wbs[0]) * unitT * d;
		float tj = base_p + Float.parseFloat(wbs[1]) * unitV * d;
		zz = zz > tj ? zz : tj ;
		jifei = floatRound(zz * bili);
		// The displayed figures update only after this second request returns, because getGive
		// calls getZhekou from its success callback.
		getGive();//赠送
	}
	//折扣
	private void getZhekou(float give) {
		float dikou = citypricedata.getFloatValue("price_dikou");
		float dikoufeiJs = floatRound(jifei * dikou);
		if (dikoufeiJs < give) {
			dikoufei = dikoufeiJs;
			shijifei = floatRound(jifei-dikoufei);
		}else{
			dikoufei = give;
			shijifei = floatRound(jifei-dikoufei);
		}
		// The insurance tag is "premium value". Index 0 becomes bfei, which is added to the
		// display, and index 1 becomes bxjfei, which is sent as ins_account.
		String[] insurance = tv_huoxian.getTag().toString().split(" ");
		bfei = Float.parseFloat(insurance[0]);//保费
		bxjfei = Float.parseFloat(insurance[1]);//保险价
		xianshifei = floatRound(shijifei+bfei);
		tv_yufei.setText(""+xianshifei);
		tv_dikou.setText(""+dikoufei);
		// A fresh calculation always resets the payment toggle to tag "1", so the displayed figure
		// and the toggle agree.
		isXianShang();//预付方式初始化
	}

	/**
	 * @Method: getDiKouFeiXianXia
	 * @Description: 线下预付款
	 */
	private void getDiKouFeiXianXia(float give) {
		float sub = citypricedata.getFloatValue("subscription");
		float dikou = citypricedata.getFloatValue("price_dikou");
		float jifeixx = floatRound(jifei*sub);//线下预付
		float dikoufeiJs = floatRound(jifeixx * dikou);
		if (dikoufeiJs < give) {
			tv_yufei.setText(""+ floatRound(jifeixx - dikoufeiJs + bfei));//支付费用
			tv_dikou.setText(""+dikoufeiJs);//抵扣
		}else{
			tv_yufei.setText(""+floatRound(jifeixx-give+bfei));
			tv_dikou.setText(""+give);
		}
	}

	//计价预付线上支付方式
	private void getyufei(String xs){
		// "1" goes to getZhekou and "2" to getDiKouFeiXianXia; any other value leaves the display
		// as it is.
		switch (xs) {
			case "1":
				getZhekou(give);
				break;
			case "2":
				getDiKouFeiXianXia(give);
				break;
			default:
				break;
		}
	}
	public void isXianShang() {
		img_xianshang.setImageResource(R.drawable.zfqk);
		img_xianshang.setTag("1");
	}
	//预付方式选择
	private void getxianshang(String xs) {
		switch (tv_yufei.getTag().toString()) {
			case "1":
				getyufei(xs);
				break;
			case "2":
				getCjyufei(xs);
				break;
			default:
				break;
		}
	}

	/**
	 * @Method: calculateCjYF
	 * @Description: 线上预付款，实际支付费用：车家出价，抵扣费 (-赠送)+保费
	 */
	public void calculateCjYF(float cj) {
		cjfei = cj;
		getCjDiKouFeiXianShang(cj);
		isXianShang();
	}

	/**
	 * Reuses the cjfei stored by calculateCjYF, so toggling the payment method never asks for the
	 * price again.
	 */
	private void getCjyufei(String xs) {
		switch (xs) {
			case "1":
				getCjDiKouFeiXianShang(this.cjfei);
				break;
			case "2":
				getCjDiKouFeiXianXia(this.cjfei);
				break;
			default:
				break;
		}
	}

	/**
	 * @Method: getCjDiKouFeiXianShang
	 * @Description: 线上预付,抵扣费(-赠送)+费用
	 */
	private void getCjDiKouFeiXianShang(float cj) {
		// The same smaller-of rule applied to the entered price. For example, cj 80 with
		// price_dikou 0.1 gives 8, and with give 5 it shows 80-5+bfei and a deduction of 5.
		float dikou = citypricedata.getFloatValue("price_dikou");
		float dikoufeiJs = floatRound(cj * dikou);
		if (dikoufeiJs < give) {
			tv_yufei.setText(""+ floatRound(cj - dikoufeiJs + bfei));
			tv_dikou.setText(""+dikoufeiJs);
		}else{
			tv_yufei.setText(""+ floatRound(cj - give  + bfei));
			tv_dikou.setText(""+give);
		}
	}

	/**
	 * @Method: getCjDiKouFeiXianXia
	 * @Description: 线下预付,(抵扣费-赠送)+费用
	 */
	private void getCjDiKouFeiXianXia(float cj) {
		// Scales the entered price by subscription first, then applies the smaller-of deduction to
		// the scaled amount.
		float dikou = citypricedata.getFloatValue("price_dikou");
		float sub = citypricedata.getFloatValue("subscription");
		float jifeixx = floatRound(cj*sub);
		float dikoufeiJs = floatRound(jifeixx * dikou);
		if (dikoufeiJs < give) {
			tv_yufei.setText(""+ floatRound(jifeixx - dikoufeiJs + bfei));
			tv_dikou.setText(""+dikoufeiJs);
		}else{
			tv_yufei.setText(""+ floatRound(jifeixx - give  + bfei));
			tv_dikou.setText(""+give);
		}
	}
	/**
	 * @Method: getGive
	 * @Description: 获取赠送
	 */
	private void getGive() {
		// Fetches the give amount from the ZHEKOU endpoint. On status 10008 it stores give and
		// calls getZhekou, which completes the chain started by calculateYF.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, PathConfig.ZHEKOU, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						give = obj.getJSONObject("data").getJSONObject("msg").getFloatValue("money_give");
						getZhekou(give);
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(ShunFeiCheActivity.this, "请重新登陆",Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {
						Toast.makeText(ShunFeiCheActivity.this, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(ShunFeiCheActivity.this, "获取折扣失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @Method: paramsCheck
	 * @Description: 发布校验
	 */
	public boolean paramsCheck() {
		// Checks run in order, and only the first failure shows its toast. The text checks look
		// for placeholder words still present in the views.
		boolean isYes = false;
		if (tvQuTime.getText().toString().contains("选择")) {// 约定取货时间
			Toast.makeText(c, "请选择取货时间！", Toast.LENGTH_SHORT).show();
		} else if (tv_pinglei.getText().toString().contains("货物详情")) { // 选择的类型
			Toast.makeText(c, "请选择货物详情！", Toast.LENGTH_SHORT).show();
		} else if (tv_chechang.getText().toString().contains("车长")) {// 可装车长
			Toast.makeText(c, "请选择货车车长！", Toast.LENGTH_SHORT).show();
		} else if (tv_yufei.getTag().toString().equals("2")) {// 议价
			float f = citypricedata.getFloatValue("price_lowest");// 最低出价比例
			float cjmax = floatRound(jifei * f);// 计费后最低出价
			if (cjfei < cjmax) { isYes = false; Toast.makeText(c, "派给所有途鸟不低于" + cjmax + "元!", Toast.LENGTH_SHORT).show();
			}else{ isYes = true;}
		}else{
			isYes = true;
		}
		return isYes;
	}

	/**
	 * 发布货运
	 */
	public void sendPaidan() {
		// Assembles the order from the address maps, the picked time, the view texts and tags, and
		// the fee fields.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		params.addBodyParameter("start_address", startHashMap.get("address"));
		params.addBodyParameter("start_city_code",startHashMap.get("adcode"));
		params.addBodyParameter("start_lon", startHashMap.get("longitude"));
		params.addBodyParameter("start_lat", startHashMap.get("latitude"));
		params.addBodyParameter("start_phone", startHashMap.get("phone"));
		params.addBodyParameter("end_address", endHashMap.get("address"));
		params.addBodyParameter("end_city_code", endHashMap.get("adcode"));
		params.addBodyParameter("end_lon", endHashMap.get("longitude"));
		params.addBodyParameter("end_lat", endHashMap.get("latitude"));
		params.addBodyParameter("end_phone", endHashMap.get("phone"));
		params.addBodyParameter("send_time", (gettime() / 1000) + "");//秒为单位的时间戳
		//货物详情
		params.addBodyParameter("goods_type", tv_pinglei.getText().toString().split(" ")[0]);

		//车型
		params.addBodyParameter("car_type", tv_chexing.getTag().toString());
		//车长
		params.addBodyParameter("car_width", tv_chechang.getText().toString());
		//重量和体积
		String[] strings = tv_pinglei.getTag().toString().split(" ");
		params.addBodyParameter("weight", strings[0]);
		params.addBodyParameter("bulk", strings[1]);

		params.addBodyParameter("weight_unit","2");
		params.addBodyParameter("nums","");//件数
		params.addBodyParameter("other_remark","");//备注
		params.addBodyParameter("other_service",tv_ewxq.getText().toString());

		//订单费用信息
		//保险费用
		params.addBodyParameter("ins_account", "" + bxjfei);
		//保费
		params.addBodyParameter("ins_fee", "" + bfei);
		//运费
		params.addBodyParameter("expenses","" + jifei);
		//抵扣
		params.addBodyParameter("dk_account", "" + tv_dikou.getText().toString());
		//计价方式
		params.addBodyParameter("is_account", tv_yufei.getTag().toString());
		//合计
		switch (tv_yufei.getTag().toString()) {
			case "1":
				params.addBodyParameter("total_account", ""+floatRound(jifei + bfei));
				break;
			case "2":
				params.addBodyParameter("total_account", "" + floatRound(cjfei + bfei));
				params.addBodyParameter("account",""+cjfei);
				break;
			default:
				break;
		}
		// 支付方式
		params.addBodyParameter("pay_type",img_xianshang.getTag().toString());
		//费率
		params.addBodyParameter("fee", "" + citypricedata.getFloatValue("subscription"));
		//运费 /额外需求加货款----------发布货运需要
		String ewxq = tv_ewxq.getText().toString();
		// 运费 is tested first, so text that contains both words sends only yufei.
		if(ewxq.contains("运费")){
			params.addBodyParameter("yufei",ToolUtils.getNumber(ewxq));
		}else if(ewxq.contains("货款")){
			params.addBodyParameter("huokuan",ToolUtils.getNumber(ewxq));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, PathConfig.GOODSER_ADD, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						// The id from the response goes to the success screen, and this form
						// closes.
						String id = obj.getJSONObject("data").getString("msg");
						Intent intent = new Intent(c, ShunFeiCheSuccessActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);
						finish();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(c, "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else if (obj.getJSONObject("status").getIntValue("code") == 10002) {
						// For status 10002 the details sit under status.data.msg. The top-up
						// dialog appears only when paytype is "0"; any other paytype value does
						// nothing.
						JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
						String paytype = object.getString("paytype"); //判断是否允许线上支付
						if ("0".equals(paytype)) {
							showOnlineDailog(object);
						}
					} else {
						Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				Toast.makeText(c, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * @Method: showOnlineDailog
	 * @Description: 建议您前往充值
	 */
	public void showOnlineDailog(final JSONObject object) {
		// Offers two ways out: btn_ok opens AccountChargeActivity, and btn_cancle opens
		// OnlinePayActivity with the response object serialized as a JSON string.
		final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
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
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent intent1 = new Intent(c, AccountChargeActivity.class);
				startActivity(intent1);
			}
		});
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent i = new Intent(c,OnlinePayActivity.class);
				i.putExtra("object", object.toJSONString());
				startActivityForResult(i, 97);
			}
		});
		downDialog.show();
	}

	/**
	 * @Method: calculateSum
	 * @Description: 距离计算
	 */
	public void calculateSum() {
		// Runs only when both ends have a non-empty latitude. Number parse failures are swallowed,
		// so the fee is not recomputed in that case.
		if(!TextUtils.isEmpty(startHashMap.get("latitude"))&&!TextUtils.isEmpty(endHashMap.get("latitude"))){
			try {
				distancesum = 0;
				LatLonPoint startlatLonPoint = new LatLonPoint(Double.parseDouble(startHashMap.get("latitude"))
						,Double.parseDouble(startHashMap.get("longitude"))); //起点位置
				LatLonPoint endlatLonPoint = new LatLonPoint(Double.parseDouble(endHashMap.get("latitude"))
						,Double.parseDouble(endHashMap.get("longitude")));//终点位置
				calculate(startlatLonPoint, endlatLonPoint);
			}catch (Exception e){

			}
		}
	}
	/**
	 * 开车路径规划
	 */
	public void calculate(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Mode 0 with no pass-by points or avoid areas. The result arrives later in
		// onDriveRouteSearched, not as a return value.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);// 起点终点
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0,
				null, null, "");// 第一个参数表示路径规划的起点和终点
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Only code 0 with at least one path reprices, taking the first path's distance. Codes 27
		// and 32 get dedicated toasts, and any other code is shown with its number.
		if (errorCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// The first path is taken as the route, and its distance in meters is what
				// calculateYF divides by 1000.
				DrivePath drivePath = result.getPaths().get(0);
				distancesum = drivePath.getDistance();
				calculateYF(distancesum);
			} else {
				Toast.makeText(c, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
			}
		} else if (errorCode == 27) {
			Toast.makeText(c, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
		} else if (errorCode == 32) {
			Toast.makeText(c, "key验证无效喔！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(c, "未知错误，请稍后重试!错误码为" + errorCode,
					Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

	}

}
