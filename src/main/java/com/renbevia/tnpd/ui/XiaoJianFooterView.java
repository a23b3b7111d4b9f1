/*
 * Builds the small-parcel footer of the order screen inside a given layout, where the user picks a
 * goods category, a delivery deadline and a tip, and sees the fees. calculateYF works out the
 * distance charge from the city price data and then adds the tip, service and weather fees. It
 * then asks the server for a discount, and when the reply arrives getZhekou applies it and shows
 * the prepayment. The fields year, month, day, hour and minute are set by setWheel and the wheel
 * listeners, and are read by CheckSJ, paidansjCheck and gettime. paramsCheck must succeed before
 * sendPaidan, because it builds the drop-off data that sendPaidan submits.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.WheelTextAdapter;
import com.renbevia.tnpd.adapter.XiaofeiAdapter;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * @Description:小件底部view
 */
public class XiaoJianFooterView extends PaiDanFooterView {

	public TextView tvDaTime, tvXiaofei, tvDikou;
	/**
	 * Earliest possible delivery time in epoch milliseconds, set by setWheel; CheckSJ rejects any
	 * pick earlier than it.
	 */
	private long atime;
	/**
	 * Filled by calculateYF and getZhekou; shijifei is jifei + xiaofei + fuwufei + tianqifei minus
	 * the deduction, rounded with ToolUtils.floatRound.
	 */
	public float xiaofei, jifei, shijifei;// 消费，计费,实际费用
	public float tianqifei;
	/**
	 * Deduction cap from the discount request; it stays 0 until getGive succeeds, so calculateCjYF
	 * shows no deduction before then.
	 */
	private float give;// 折扣金额
	public float dikoufei;
	/**
	 * Fixed price last passed to calculateCjYF; it is forwarded to FeiYunActivity and checked
	 * against the lower bound in paramsCheck.
	 */
	private float cjStart;
	private View lay_yufei;
	public float fuwufei;
	/**
	 * Per-drop-off JSON built by paramsCheck and sent as raddr by sendPaidan.
	 */
	private JSONArray raddrdata;

	/**
	 * Inflates the footer into layout_paiui and records paiUi and the footer view as tags under
	 * tag_paiui and tag_view; tvPinglei and tvYufei are inherited fields and are assigned here.
	 */
	public XiaoJianFooterView(PaidanMainActivity context,
			RelativeLayout layout_paiui, int paiUi) {
		super(context);
		//footerview
		View footerView = View.inflate(context,
				R.layout.listview_main_xiaojian_footer, null);

		layout_paiui.setTag(R.id.tag_paiui, paiUi);
		// 保存该view到tag_view
		layout_paiui.setTag(R.id.tag_view, footerView);

		layout_paiui.addView(footerView);

		lay_yufei = footerView.findViewById(R.id.lay_yufei);
		tvPinglei = (TextView) footerView.findViewById(R.id.tv_pinglei);
		tvDaTime = (TextView) footerView.findViewById(R.id.tv_da_time);
		tvYufei = (TextView) footerView.findViewById(R.id.tv_yufei);
		tvXiaofei = (TextView) footerView.findViewById(R.id.tv_xiaofei);
		tvDikou = (TextView) footerView.findViewById(R.id.tv_dikou);

		// Listeners are attached only after every view has been found, since each click handler
		// reads these fields.
		setListener();
	}

	private void setListener() {
		tvPinglei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 100 tells the category result apart from the fee screen's 200 when
				// both return to the activity.
				Intent intent = new Intent(context, PingLeiXjActivity.class);
				intent.putExtra("goods", context.citypricedata.getString("goods"));//货物品类
				intent.putExtra("info", context.citypricedata.getString("goods_info"));//货物提示详情
				context.startActivityForResult(intent, 100);
			}
		});

		tvDaTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDaTime();
			}
		});

		tvXiaofei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onXiaoFei();
			}
		});

		lay_yufei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						FeiYunActivity.class);
				// The tvYufei tag marks the pricing mode, and paramsCheck treats "2" as the
				// fixed-price case; each fee is passed as a string built from its float, e.g. 25.0
				// becomes "25.0".
				intent.putExtra("btnid", tvYufei.getTag().toString());
				intent.putExtra("cjje", "" + cjStart);
				intent.putExtra("paiui", context.paiUi);
				intent.putExtra("distancesum", context.distancesum);
				intent.putExtra("jifei", "" + jifei);// 计费
				intent.putExtra("xiaofei", "" + xiaofei);// 小费
				intent.putExtra("fuwufei", "" + fuwufei);// 服务费
				intent.putExtra("tianqifei", "" + tianqifei);// 天气费
				intent.putExtra("dikoufei", "" + dikoufei);// 抵扣费
				intent.putExtra("shijifei", "" + shijifei);// 实际费用
				intent.putExtra("price_lowest", context.citypricedata
						.getFloatValue("price_lowest"));// 派给所有途鸟的低价
				intent.putExtra("desc", context.citypricedata
						.getString("desc"));
				context.startActivityForResult(intent, 200);
			}
		});
	}

	/**
	 * @Description:送达时间选择
	 */
	public void onDaTime()
	{
		
		// Each opening rebuilds the wheels through initWheel, so year, month, day, hour and minute
		// are reset to the earliest slot even if the dialog is then cancelled.
		View view = View.inflate(context, R.layout.dialog_time_menu, null);
		final Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog takes the full screen width and keeps its own height, anchored at the bottom.
		window.setLayout(dm.widthPixels, lp.height);

		window.setWindowAnimations(android.R.style.Animation_Dialog);

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		// 年月日
		this.dataWheel = (WheelView) view.findViewById(R.id.data_wheel);
		// 小时
		this.hourWheel = (WheelView) view.findViewById(R.id.hour_wheel);
		// 分钟
		this.minuteWheel = (WheelView) view.findViewById(R.id.minute_wheel);

		TextView tvQuxiao = (TextView) view.findViewById(R.id.tv_quxiao);
		TextView tvQueding = (TextView) view.findViewById(R.id.tv_queding);

		tvName.setText("请选择送达时间");

		initWheel();

		tvQueding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// On success the label joins the three item texts with 之前, e.g. 3月 5日 + 14点 + 30分,
				// and tag "1" marks a chosen time. On failure CheckSJ has already written a retry
				// text containing 选择, which makes paramsCheck stop the order.
				if (CheckSJ()) {
					String data = (String) datawheelTextAdapter.getItemText(
							dataWheel.getCurrentItem());
					String hour = (String) hourwheelTextAdapter.getItemText(
							hourWheel.getCurrentItem());
					String minute = (String) minutewheelTextAdapter.getItemText(
							minuteWheel.getCurrentItem());

					tvDaTime.setText(data + hour + minute + "之前");
					tvDaTime.setTag("1");
				} else {
					//否则为0
					tvDaTime.setTag("0");
				}

				dialog.dismiss();
			}
		});

		tvQuxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * @Description:验证送达时间是否合法
	 */
	private boolean CheckSJ() {
		// Compares the wheel selection with atime. The day can exceed the month length, because
		// the list values are day + i; the lenient Calendar rolls it over, so day 32 in a 30-day
		// month gives the 2nd of the next month.
		boolean flag;

		try {
			Calendar calb = Calendar.getInstance();
			calb.set(year, month, day, hour, minute);
			long bdata = calb.getTimeInMillis();

			if (bdata - atime >= 0) {
				flag = true;
			} else {
				tvDaTime.setText("请重新选择送达时间");
				Toast.makeText(context, "预约送达时间过短", Toast.LENGTH_SHORT).show();
				flag = false;
			}
		} catch (Exception e) {
			// Any exception while building the date is shown as a failed booking instead of being
			// thrown.
			Toast.makeText(context, "预约时间失败", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * @Description:验证派单时，送达时间是否合法
	 */
	public boolean paidansjCheck() {
		// Re-checks at submit time against a freshly computed earliest time. A pick that has
		// fallen behind switches the label to 及时送达, which makes gettime use the immediate delivery
		// time.
		boolean flag = true;

		Calendar cala = Calendar.getInstance();
		cala.setTimeInMillis(context.gettime() + calculateSJ(context.distancesum));
		long adata = cala.getTimeInMillis();

		Calendar calb = Calendar.getInstance();
		calb.set(year, month, day, hour, minute);
		long bdata = calb.getTimeInMillis();

		if (bdata - adata >= 0) {
			flag = true;
		} else {
			tvDaTime.setText("及时送达");
			Toast.makeText(context, "预约时间过期，请重新选择送达时间",
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	private ArrayList<TextAndValue> dataList;
	private ArrayList<TextAndValue> hourList;
	private ArrayList<TextAndValue> minuteList;

	public WheelView dataWheel;
	public WheelView hourWheel;
	public WheelView minuteWheel;

	private WheelTextAdapter datawheelTextAdapter;
	private WheelTextAdapter hourwheelTextAdapter;
	private WheelTextAdapter minutewheelTextAdapter;

	/**
	 * Starts from context.gettime() plus the travel time from calculateSJ, so the wheels open at
	 * the earliest slot that can be delivered, and fills the three wheel lists.
	 */
	private void setWheel() {

		// 当前日期
		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(context.gettime() + calculateSJ(context.distancesum));

		// 年
		year = cal.get(Calendar.YEAR);

		// 月
		month = cal.get(Calendar.MONTH);

		// 日
		day = cal.get(Calendar.DAY_OF_MONTH);

		// 小时
		hour = cal.get(Calendar.HOUR_OF_DAY);

		// Minutes are rounded up to the next multiple of 10 so they match the minute wheel: 14:23
		// becomes 14:30, 14:20:30 too, and 14:55 gives 60, which is handled below.
		double dtime = Math.ceil((cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) / 60.0) / 10.0);
		// 分钟
		minute = (int) (dtime * 10);

		// Taken from the unrounded calendar time while minute holds the rounded-up value, so an
		// earliest time of 14:23 accepts a 14:30 pick.
		atime = cal.getTimeInMillis();

		int current = 0;

		// Carries a rounded 60 into the hour. At midnight the hour wraps to 0 and current = 1
		// makes the date wheel start on tomorrow, so 23:55 becomes 0:00 on day + 1.
		if (minute == 60) {
			hour += 1;
			minute = 0;

			if (hour == 24) {
				hour = 0;
				current = 1;
				minute = 0;
			}
		}

		Log.d("msgdata", month + " " + day + " " + hour + " " + minute);

		dataList = new ArrayList<TextAndValue>();

		if (dataList.size() != 0) {
			dataList.clear();
		}

		// Builds fifteen date entries from the earliest day. The label uses the normalised date
		// while the value keeps the raw day + i, so from 30 April the third entry shows 5月 2日 but
		// stores 32.
		for (int i = 0; i < 15; i++) {

			TextAndValue textAndValue = new TextAndValue();

			cal.set(year, month, day + i);
			int m = cal.get(Calendar.MONTH);
			int d = cal.get(Calendar.DAY_OF_MONTH);

			textAndValue.setText((m + 1) + "月 " + d + "日");
			textAndValue.setValue((day + i) + "");

			dataList.add(textAndValue);
		}

		// Re-reads day from the selected entry so that the midnight case picks up tomorrow's
		// value.
		day = Integer.parseInt(dataList.get(current).getValue());

		// The 18 and 12 here match the sizes setTextviewSize gives the selected item and the other
		// items.
		datawheelTextAdapter = new WheelTextAdapter(context, dataList, current,
				18, 12);

		dataWheel.setVisibleItems(5);
		dataWheel.setCyclic(false);
		dataWheel.setViewAdapter(datawheelTextAdapter);
		dataWheel.setCurrentItem(current);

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

		// The hour's index is also its value, because the list holds 0 to 23 in order.
		hourwheelTextAdapter = new WheelTextAdapter(context, hourList, hour,
				18, 12);

		hourWheel.setVisibleItems(5);
		hourWheel.setCyclic(false);
		hourWheel.setViewAdapter(hourwheelTextAdapter);
		hourWheel.setCurrentItem(hour);

		minuteList = new ArrayList<TextAndValue>();

		if (minuteList.size() != 0) {
			minuteList.clear();
		}

		// Six entries, 0, 10 up to 50, so minute / 10 is the index of the rounded minute.
		for (int i = 0; i < 60; i += 10) {

			TextAndValue textAndValueminute = new TextAndValue();
			textAndValueminute.setText(i + "分");
			textAndValueminute.setValue(i + "");
			minuteList.add(textAndValueminute);
		}

		minutewheelTextAdapter = new WheelTextAdapter(context, minuteList,
				minute / 10, 18, 12);

		minuteWheel.setVisibleItems(5);
		minuteWheel.setCyclic(false);
		minuteWheel.setViewAdapter(minutewheelTextAdapter);
		minuteWheel.setCurrentItem(minute / 10);
	}

	/**
	 * The listeners are added after setWheel, so the initial setCurrentItem calls reach none of
	 * them; each listener copies its wheel's value into the shared date fields.
	 */
	private void initWheel() {

		setWheel();

		dataWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				day = Integer.parseInt(dataList.get(wheel.getCurrentItem())
						.getValue());
				
				String currentText = (String) datawheelTextAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, datawheelTextAdapter);
			}
		});

		hourWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				hour = Integer.parseInt(hourList.get(wheel.getCurrentItem())
						.getValue());
				
				String currentText = (String) hourwheelTextAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, hourwheelTextAdapter);
			}
		});

		minuteWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				minute = Integer.parseInt(minuteList.get(wheel.getCurrentItem())
						.getValue());
				
				String currentText = (String) minutewheelTextAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, minutewheelTextAdapter);
			}
		});
	}
	
	/**
	 * 选中时改变字体大小
	 */
	public void setTextviewSize(String curriteItemText,WheelTextAdapter adapter) {
		// Matches by text: any view whose text equals the current item is shown at 18 and every
		// other view at 12.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();

		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);

			String currentText = textvew.getText().toString();

			if (curriteItemText.equals(currentText)) {

				textvew.setTextSize(18);
			} else {

				textvew.setTextSize(12);
			}
		}
	}

	/**
	 * @Description:小费选择
	 */
	public void onXiaoFei() {

		// Lists the comma-separated tips from the city price data, e.g. "0,5,10" splits into three
		// strings.
		View view = View.inflate(context, R.layout.dialog_xiaofei, null);
		final Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams lp = window.getAttributes();
		window.setLayout(dm.widthPixels, lp.height);

		window.setWindowAnimations(android.R.style.Animation_Dialog);

		ListView listView = (ListView) view.findViewById(R.id.lv_xiaofei);
		String[] tips = context.citypricedata.getString("tips").split(",");
		listView.setAdapter(new XiaofeiAdapter(tips, context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView text = (TextView) view.findViewById(R.id.item_text);
				tvXiaofei.setText(text.getText().toString());
				// The row's tag is copied onto tvXiaofei because calculateYF parses that tag, not
				// the text, as the tip amount.
				tvXiaofei.setTag(text.getTag());

				// 重新计算预付款
				calculateYF(context.paiUi, context.distancesum);
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.tv_quxiao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * @Description:获得时间毫秒值
	 */
	public long gettime() {

		// Returns the delivery deadline in epoch milliseconds: the earliest time when the label
		// contains 及时, otherwise the wheel selection.
		long time = 0;

		if (tvDaTime.getText().toString().contains("及时")) {

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(context.gettime() + calculateSJ(context.distancesum));
			time = cal.getTimeInMillis();
		} else {

			Calendar calb = Calendar.getInstance();
			calb.set(year, month, day, hour, minute);

			time = calb.getTimeInMillis();
		}
		return time;
	}

	/**
	 * 
	 * @Description:计算送达时间
	 */
	public long calculateSJ(float distance) {

		// Converts the config from kilometres and minutes to metres and seconds; distance is in
		// metres. With base1 3, base1_time 30, unit1 2 and 5000 m the result is 1800 s + 2 × 120 s
		// = 2040 s, returned as 2,040,000 ms.
		float base1 = context.citypricedata.getFloatValue("base1") * 1000;
		float base1_time = context.citypricedata
				.getFloatValue("base1_time") * 60;
		float unit1 = context.citypricedata.getFloatValue("unit1") * 60;

		float time = 0;

		if (distance < base1) {

			time = base1_time;
		} else {

			float temp = distance - base1;
			float juli = temp / 1000;
			time = juli * unit1 + base1_time;
		}

		return (long) (time * 1000);
	}

	/**
	 * 
	 * @Description:计算小件预付款
	 */
	public void calculateYF(float distance) {

		// The displayed prepayment changes only when the discount request started by getGive
		// succeeds and getZhekou runs.
		Log.d("msgdata", "tag" + tvYufei.getTag().toString());

		float jfmin = 0;
		// 送达点的数量
		int sdd = context.maps.size() - 2;
		// 起步距离
		float base = context.citypricedata.getFloatValue("base") * 1000;
		// 起步费
		float base_price = context.citypricedata.getFloatValue("base_price");
		// 短距单价
		float unit = context.citypricedata.getFloatValue("unit");
		// 多个送达点加一个的费用
		float add_one_price = context.citypricedata
				.getFloatValue("add_one_price");
		// 短距离转长距离的距离
		float base2 = context.citypricedata.getFloatValue("base2") * 1000;
		// 长距单价
		float unit2 = context.citypricedata.getFloatValue("unit2");

		// maps holds the pickup at index 0 and the drop-offs after it, so sdd counts drop-offs
		// beyond the first. With one drop-off there are three tiers: base 3, base_price 10, unit
		// 2, base2 10, unit2 1.5 and 12000 m give 7 × 2 + 10 + 2 × 1.5 = 27.
		if (sdd == 0) {
			
			//没有添加送达点
			//小件计费，小于起步距离
			if (distance < base) {

				jfmin = base_price;
			}else if(distance >= base && distance <= base2)//转短距离
			{
				float temp = distance - base;
				float juli = temp / 1000;
				jfmin = juli * unit + base_price;
			}else if (distance > base2){//转长距离
				jfmin = ((base2 - base)/1000) * unit + base_price + ((distance - base2)/1000)*unit2;
			}
		} else {
			//添加了送达点
			//小件计费，小于起步距离时
			if (distance < base) {

				jfmin = base_price + (sdd * add_one_price);
			} else {

				// With extra drop-offs the long-distance rate is not used: every metre past base
				// is charged at unit, plus add_one_price for each extra drop-off.
				float temp = distance - base;
				float juli = temp / 1000;
				jfmin = juli * unit + base_price + (sdd * add_one_price);
			}
		}

		//计费
		jifei = ToolUtils.floatRound(jfmin);
		//小费
		xiaofei = Float.parseFloat(tvXiaofei.getTag().toString());
		//服务费
		getFuwufei();
		//天气费
		tianqifei = context.citypricedata.getFloatValue("price_tianqi");
		
		//获取折扣值
		getGive();
	}

	/**
	 * 
	 * @Description:获得服务费
	 */
	private void getFuwufei() {
		//日间服务费时间节点
		String day_time = context.citypricedata.getString("service_fee_day_time");
		// Parses "HH:mm" strings; a value without a colon or with non-digits throws out of
		// calculateYF. The day fee applies only strictly between today's day and night times, so
		// with 08:00 and 22:00 a call at 14:00 gets service_fee_day and a call at 23:00 gets
		// service_fee_night.
		String[] day_d = day_time.split(":");
		int hourday = Integer.parseInt(day_d[0]);
		int minuteday = Integer.parseInt(day_d[1]);
		//今天的日间服务费时间节点
		Calendar caldat = Calendar.getInstance();
		int yearDay = caldat.get(Calendar.YEAR);
		int monthDay = caldat.get(Calendar.MONTH);
		int dayDay = caldat.get(Calendar.DAY_OF_MONTH);
		caldat.set(yearDay, monthDay, dayDay, hourday, minuteday);	
		long timeDay = caldat.getTimeInMillis();
		
		String night_time = context.citypricedata.getString("service_fee_night_time");
		String[] day_n = night_time.split(":");
		int hournight = Integer.parseInt(day_n[0]);
		int minutenight = Integer.parseInt(day_n[1]);
		//夜间服务费时间节点
		Calendar calnig = Calendar.getInstance();
		int yearnight = calnig.get(Calendar.YEAR);
		int monthnight = calnig.get(Calendar.MONTH);
		int daynight = calnig.get(Calendar.DAY_OF_MONTH);
		calnig.set(yearnight, monthnight, daynight, hournight, minutenight);	
		long timeNight = calnig.getTimeInMillis();
		
		//当前时间毫秒值
		Calendar calnow = Calendar.getInstance();
		long time = calnow.getTimeInMillis();
		
		if (time < timeNight && time > timeDay) {
			fuwufei = context.citypricedata.getFloatValue("service_fee_day");
		} else {
			fuwufei = context.citypricedata.getFloatValue("service_fee_night");
		}
	}

	/**
	 * 
	 * @Description:获得折扣值
	 */
	private void getZhekou(float give) {
		
		//抵扣比例
		float price_dikou = context.citypricedata.getFloatValue("price_dikou");
		//总预付款
		float price = ToolUtils.floatRound(jifei + xiaofei + fuwufei + tianqifei);
		//计算出来的折扣金额
		float dikoufeiJs = ToolUtils.floatRound(price * price_dikou);
		// The deduction is the smaller of price × price_dikou and give. With fees summing to 30
		// and price_dikou 0.2 that product is 6, so with give 5 the deduction is 5 and shijifei is
		// 25.
		if(dikoufeiJs < give)
		{
			dikoufei = dikoufeiJs;
		}else{
			dikoufei = give;
		}
		//实际预付款
		shijifei = ToolUtils.floatRound(price - dikoufei);
		//显示费用
		xianshifei = shijifei;
	
		// sendPaidan submits tvYufei's text as expenses and tvDikou's text as money_give.
		tvYufei.setText("" + xianshifei);
		tvDikou.setText("" + dikoufei);
	}

	/**
	 * 
	 * @Description:计算一口价预付款
	 */
	public void calculateCjYF(float cj) {
		// Applies the same smaller-of rule to a fixed price using the last give received. It
		// changes only the two labels, not shijifei or dikoufei, and the prepayment shown there is
		// not rounded.
		cjStart = cj;
		//抵扣比例
		float price_dikou = context.citypricedata.getFloatValue("price_dikou");
		float dikoufeiCj = ToolUtils.floatRound(cj * price_dikou);
		if(dikoufeiCj < give)
		{
			tvYufei.setText("" + (cj - dikoufeiCj));
			tvDikou.setText("" + dikoufeiCj);
			
		}else{
			//实际预付款
			tvYufei.setText("" + (cj - give));
			tvDikou.setText("" + give);
		}
	}

	/**
	 * 
	 * @Description:获得折扣值
	 */
	private void getGive() {
		// Both callbacks stop the progress dialog shown here; the deduction is applied only in the
		// success branch.
		context.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ZHEKOU, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							context.stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							
							// 10008 is the success code here and in sendPaidan, and 10001 ends the
							// session.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								
								give = obj.getJSONObject("data").getJSONObject("msg").getFloatValue("money_give");
								getZhekou(give);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT)
										.show();
								// The login screen is started from the application context, which
								// needs FLAG_ACTIVITY_NEW_TASK because it is not an activity.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(context,
										obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}
						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						context.stopDialog();
						Toast.makeText(context, "获取折扣失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * @Description:发布前的参数检查
	 */
	public boolean paramsCheck(String all) {
		// Returns false with a toast at the first failing check, judged by label text: a category
		// label containing 品类 or a time label containing 选择 fails.
		boolean flag;

		if (tvPinglei.getText().toString().contains("品类")) {
			Toast.makeText(context, "请选择货物品类！", Toast.LENGTH_SHORT)
					.show();
			flag = false;
		} else if (tvDaTime.getText().toString().contains("选择")) {
			Toast.makeText(context, "请选择送达时间！", Toast.LENGTH_SHORT)
					.show();
			flag = false;
		} else {

			if (all.equals("1")) {

				// 一口价的验证
				// 一口价不能低于实际费用抵扣部分给途鸟的费用的最低价格price_lowest
				if (tvYufei.getTag().toString().equals("2")) {
					
					float lowest = context.citypricedata.getFloatValue("price_lowest");
					// With shijifei 25, dikoufei 5 and price_lowest 0.8 the minimum is 24, so a
					// fixed price of 20 is rejected.
					float cjmax = ToolUtils.floatRound((shijifei + dikoufei) * lowest);

					if (cjStart < cjmax) {
						Toast.makeText(context, "派给所有途鸟不低于" + cjmax + "元!",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}

			// 创建数组
			raddrdata = new JSONArray();

			// Index 0 is the pickup, so j starts at 1 and raddrsDistance at j - 1 is the distance
			// for drop-off j.
			for (int j = 1; j < context.maps.size(); j++) {
				JSONObject object = new JSONObject();
				HashMap<String, String> hashMap = context.maps.get(j);

				// The first space-separated token becomes addr1 and the last becomes addr2; a
				// one-word address fills both with the same text.
				String[] addres = hashMap.get("address").split(" ");
				object.put("addr1", addres[0]);
				object.put("addr2", addres[addres.length - 1]);
				object.put("phone", hashMap.get("phone"));
				object.put("type", "recv");
				object.put("city_code", hashMap.get("adcode"));
				object.put("lng", hashMap.get("longitude"));
				object.put("lat", hashMap.get("latitude"));

				// Splits shijifei by each leg's share of the total distance: legs of 2000 m and
				// 3000 m out of 5000 m, with shijifei 25, get 10 and 15.
				object.put(
						"price",
						context.raddrsDistance.get(j - 1)
								/ context.distancesum * shijifei);
				object.put("distance", context.raddrsDistance.get(j - 1));
				raddrdata.add(object);
			}
			
			
			flag = true;
		}

		return flag;
	}

	/**
	 * @Description:请求发布
	 */
	public void sendPaidan(String to_all) {
		// 开始派单
		context.showDialog();
		// Submits the order from the labels, the fee fields and raddrdata, so paramsCheck has to
		// have succeeded first; times are sent in epoch seconds.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());

		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("pid", LocalParameter.getInstance().getUid());// pid

		// 车型
		params.addBodyParameter("car_id",
				context.citypricedata.getString("car_id"));
		// This is the same tvYufei tag that selects the fixed-price check in paramsCheck.
		params.addBodyParameter("isbidding", tvYufei.getTag().toString());// 是否是竞价单

		// 预付款
		params.addBodyParameter("expenses", tvYufei.getText().toString());

		// 计费
		params.addBodyParameter("expenses_sys", jifei + "");

		// 物品品类
		params.addBodyParameter("goods", tvPinglei.getText().toString());

		// 是否预约
		params.addBodyParameter("is_book", context.tvQuTime.getTag().toString());

		// 取货地址信息
		String[] laddr = context.maps.get(0).get("address").split(" ");
		// The pickup address is split the same way as the drop-offs in paramsCheck.
		params.addBodyParameter("laddr[addr1]", laddr[0]);// 地址1
		params.addBodyParameter("laddr[addr2]", laddr[laddr.length - 1]);// 地址2
		params.addBodyParameter("laddr[city_code]", context.maps.get(0).get(
				"adcode"));
		params.addBodyParameter("laddr[lat]", context.maps.get(0).get(
				"latitude"));
		params.addBodyParameter("laddr[lng]", context.maps.get(0).get(
				"longitude"));
		params.addBodyParameter("laddr[phone]",
				context.maps.get(0).get("phone"));
		params.addBodyParameter("laddr[type]", "send");// 类型取货点

		// 送货时间
		params.addBodyParameter("lastest_time", "" + gettime() / 1000);

		// lastest_time carries the chosen deadline, and lastest_time_m carries context.gettime(),
		// the base the earliest-time calculations start from.
		params.addBodyParameter("lastest_time_m", context.gettime() / 1000 + "");
		
		// 送货所需时长
		long expect_time = calculateSJ(context.distancesum) / 1000;

		// Travel time from calculateSJ, in seconds.
		params.addBodyParameter("return_goods_time", "" + expect_time);

		params.addBodyParameter("push", context.citypricedata
				.getString("push"));
		// 送达点信息
		params.addBodyParameter("raddr", raddrdata.toJSONString());

		// 小费
		params.addBodyParameter("tips", xiaofei + "");

		params.addBodyParameter("to_all", to_all);

		// 总里程距离
		params.addBodyParameter("distance", context.distancesum + "");

		// 发单时用户城市代码
		params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());

		// 派单模板
		params.addBodyParameter("pai_template", context.citypricedata.getString("pai_template"));
		
		params.addBodyParameter("pai_ui", "1");

		// 即时配买
		params.addBodyParameter("buy_type", "");

		// 配买服务费
		params.addBodyParameter("service_fee", "");

		//天气费
		params.addBodyParameter("tianqi_price", tianqifei+"");
		//抵扣金额
		params.addBodyParameter("money_give", tvDikou.getText().toString());

		// 订阅消息标示
		params.addBodyParameter("subscription", "1");

		// 保险
		params.addBodyParameter("baoxian", "");
		//车型宽度
		params.addBodyParameter("car_width", "");
		//重量
		params.addBodyParameter("weight", "");
		params.addBodyParameter("bulk", "");
		//是否拼单
		params.addBodyParameter("is_pin", "");
		
		params.addBodyParameter("pushcar", context.citypricedata.getString("pushcar"));
		
		//发单方式
		params.addBodyParameter("pai_way", "2");
		//语音内容
		params.addBodyParameter("sound_content", "");
		//文字内容
		params.addBodyParameter("text_content", "");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Success opens PaidanWaitActivity with the returned msg object. Code
							// 10002 carries its details under status.data.msg, and only paytype
							// "0" leads to showOnlineDailog.
							if (obj.getJSONObject("status").getIntValue(
									"code") == 10008) {
								JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
								
								Intent intent = new Intent(
										context,
										PaidanWaitActivity.class);
								intent.putExtra("data", object.toString());
								context.startActivity(intent);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT)
										.show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else if (obj.getJSONObject("status").getIntValue("code") == 10002)
							{
								context.stopDialog();
								JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
								String paytype = object.getString("paytype");
								
								if ("0".equals(paytype)) {
									showOnlineDailog(object);
								}
							} else {
								Toast.makeText(context,
										obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
								context.stopDialog();
							}
							
						} catch (Exception e) {
							// A parse error or a missing field ends up here and is shown as a data
							// failure.
							e.printStackTrace();
							context.stopDialog();
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						context.stopDialog();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
