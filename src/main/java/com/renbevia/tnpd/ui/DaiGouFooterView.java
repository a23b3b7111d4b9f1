/*
 * Builds an order-form footer inside the host PaidanMainActivity, where the user picks a delivery
 * time on three wheels, picks a tip, records a voice note or types a remark, and sees the price.
 * Prices flow from calculateYF through getFuwufei and getGive, a network call, into getZhekou,
 * which fills the shared fee fields and the price and deduction texts; calculateCjYF applies the
 * same cap to an amount the user enters instead. The year, month, day, hour and minute fields are
 * written by setWheel and the wheel listeners, then read by CheckSJ, paidansjCheck and gettime.
 * paramsCheck must run before sendPaidan, because only paramsCheck builds the raddrdata array that
 * sendPaidan posts.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.renbevia.tnpd.util.MediaPlayUtil;
import com.renbevia.tnpd.util.MediaRecordUtil;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DaiGouFooterView extends PaiDanFooterView {
	
	public TextView tvDaTime;
	public TextView tvXiaofei;
	public TextView tvDikou;
	public TextView etBz;
	
    public View layLuyin;
    public TextView tvMiao;
    public ImageView imgLuyin;
    public ImageView imgOnLuying;
    public ImageView imgOnChacha;
    /**
     * Taken from imgLuyin's background in startAnim and stopped by the player's completion
     * listener.
     */
    private AnimationDrawable mImageAnim;//播放音频时的帧动画
  
    private MediaRecordUtil mediaRecordAmr;//录音工具类
    private MediaPlayUtil mMediaPlayUtil;//播放音频工具类
    
	/**
	 * One JSON object per receiving stop; rebuilt by paramsCheck and serialized by sendPaidan as
	 * the raddr parameter.
	 */
	private JSONArray raddrdata;
	
	/**
	 * jifei, xiaofei, fuwufei and tianqifei are set together in calculateYF and summed in
	 * getZhekou; they are also passed as strings to FeiYunActivity.
	 */
	private float jifei;//计费
	private float xiaofei;//消费
	private float fuwufei;//服务费
	private float tianqifei;//天气费
	/**
	 * Filled only from the server reply in getGive, so it stays 0 until that request succeeds.
	 */
	private float give;//可优惠的金额
	private float dikoufei;//抵扣费
	/**
	 * Both dikoufei and shijifei are written only by getZhekou; calculateCjYF changes the texts
	 * but not these fields.
	 */
	private float shijifei;//实际付款金额
	
	public View lay_yufei;
	/**
	 * Amount entered by the user, stored by calculateCjYF; paramsCheck compares it with the lowest
	 * allowed price.
	 */
	private float cjStart;
	
	/**
	 * Tags the container with the UI id and the footer view, adds the footer, binds the child
	 * views and then wires their click handlers.
	 */
	public DaiGouFooterView(PaidanMainActivity context, RelativeLayout layout_paiui, int paiUi) {
		super(context);
		
		View footerView = View
				.inflate(context, R.layout.listview_main_daigou_footer, null);
		
		layout_paiui.setTag(R.id.tag_paiui, paiUi);
		layout_paiui.setTag(R.id.tag_view, footerView);
		layout_paiui.addView(footerView);
		
		lay_yufei=footerView.findViewById(R.id.lay_yufei);
		
		tvDaTime=(TextView)footerView.findViewById(R.id.tv_da_time);
		tvYufei=(TextView)footerView.findViewById(R.id.tv_yufei);
		tvXiaofei=(TextView)footerView.findViewById(R.id.tv_xiaofei);
		tvDikou=(TextView)footerView.findViewById(R.id.tv_dikou);
		etBz=(EditText)footerView.findViewById(R.id.et_bz);
		layLuyin=footerView.findViewById(R.id.lay_luyin);
		tvMiao=(TextView)footerView.findViewById(R.id.tv_miao);
		imgLuyin=(ImageView)footerView.findViewById(R.id.img_luyin);
		imgOnLuying=(ImageView)footerView.findViewById(R.id.img_on_luying);
		imgOnChacha=(ImageView)footerView.findViewById(R.id.img_on_chacha);
		
		setListener();
		
	}

	private void setListener() {
		tvDaTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 onDaTime();  //选择送达时间
			}
		});
		tvXiaofei.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onXiaoFei();//选择消费
			}
		});
		layLuyin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mMediaPlayUtil is first assigned in LuYinDailog, so this handler expects a
				// recording dialog to have been opened before.
				if (mMediaPlayUtil.isPlaying()) {
					mMediaPlayUtil.stop();
				} else {
					startAnim();
					mMediaPlayUtil.play(mediaRecordAmr.getAMRFilePath());
				}
			}
		});
		imgOnLuying.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "1" makes sendPaidan upload the recorded file as sound_content instead of
				// the typed text.
				etBz.setTag("1");
				LuYinDailog(); // 录音对话框
			}
		});
		imgOnChacha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "0" switches back to the text remark: the playback row is hidden, the input
				// is shown, and any playback is stopped.
				etBz.setTag("0");
				layLuyin.setVisibility(View.GONE);
				etBz.setVisibility(View.VISIBLE);
				imgLuyin.setVisibility(View.GONE);
				if (mMediaPlayUtil.isPlaying()) {
					mMediaPlayUtil.stop();
				}
			}
		});
		
		lay_yufei.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands over the whole fee breakdown as strings; request code 200 routes the
				// result to the activity's onActivityResult for that code.
				Intent intent=new Intent(context, FeiYunActivity.class);
				intent.putExtra("btnid",tvYufei.getTag().toString());
				intent.putExtra("cjje", ""+cjStart);
				intent.putExtra("paiui", context.paiUi);
				intent.putExtra("distancesum", context.distancesum);
				intent.putExtra("jifei", ""+jifei);
				intent.putExtra("xiaofei", ""+xiaofei);
				intent.putExtra("fuwufei", ""+fuwufei);
				intent.putExtra("tianqifei", ""+tianqifei);
				intent.putExtra("dikoufei", ""+dikoufei);
				intent.putExtra("shijifei", ""+shijifei);
				intent.putExtra("price_lowest", context.citypricedata.getFloatValue("price_lowest"));
				intent.putExtra("desc", context.citypricedata.getString("desc"));
				context.startActivityForResult(intent, 200);
			}
		});
	}
	/**
	 * The completion listener is set on every play, so the frame animation stops and hides when
	 * each playback ends.
	 */
	public void startAnim() {
		mImageAnim = (AnimationDrawable) imgLuyin.getBackground();
		imgLuyin.setVisibility(View.VISIBLE);
		mImageAnim.start();
		mMediaPlayUtil.setPlayOnCompleteListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mImageAnim.stop();
				imgLuyin.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * 录音本地语音
	 */

	public void LuYinDailog() {
		// Recording starts as soon as the dialog opens; any touch on the image dismisses it, and
		// the dismiss listener ends the recording.
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_luyin);
		ImageView img_luyin = (ImageView) downDialog
				.findViewById(R.id.img_luyin);
		// 录音部分代码
		mediaRecordAmr = MediaRecordUtil.getInstance(context, img_luyin);
		// 开始录音
		mediaRecordAmr.startRecord();
		// 语音初始化
		mMediaPlayUtil = MediaPlayUtil.getInstance();

		img_luyin.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false after dismiss lets the touch event continue to other handlers;
				// the recording is closed in onDismiss, not here.
				downDialog.dismiss();
				return false;
			}
		});
		downDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mediaRecordAmr.closeRecord();
				// Shows the recorded length in seconds followed by two quote marks, then swaps the
				// text input for the playback row.
				tvMiao.setText(mediaRecordAmr.getMiao() + "''");
				layLuyin.setVisibility(View.VISIBLE);
				etBz.setVisibility(View.GONE);

			}
		});

		downDialog.show();

	}
	
	
	/**
	 * Opens a bottom sheet as wide as the screen; initWheel fills the wheels and moves them to the
	 * earliest allowed slot before show.
	 */
	public void onDaTime() {
		View view = View.inflate(context, R.layout.dialog_time_menu, null);
		final Dialog dataTimeDialog = new Dialog(context,
				R.style.NoTitleDialog);
		dataTimeDialog.setContentView(view);
		dataTimeDialog.setCanceledOnTouchOutside(false);
		Window window = dataTimeDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		window.setLayout(dm.widthPixels, window.getAttributes().height);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);

		dataWheel = (WheelView) view.findViewById(R.id.data_wheel);
		hourWheel = (WheelView) view.findViewById(R.id.hour_wheel);
		minuteWheel = (WheelView) view.findViewById(R.id.minute_wheel);
		TextView tvQuxiao = (TextView) view.findViewById(R.id.tv_quxiao);
		TextView tvQueding = (TextView) view.findViewById(R.id.tv_queding);
		tvName.setText("请选择送达时间");
		initWheel();

		tvQueding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success the label becomes the three wheel texts plus "之前" with tag "1"; on
				// failure CheckSJ has already reset the label, and the tag becomes "0".
				if (CheckSJ()) {
					String data = (String) datawheelTextAdapter
							.getItemText(dataWheel.getCurrentItem());
					String hour = (String) hourwheelTextAdapter
							.getItemText(hourWheel.getCurrentItem());
					String minute = (String) minutewheelTextAdapter
							.getItemText(minuteWheel.getCurrentItem());
					tvDaTime.setText(data + hour + minute + "之前");
					tvDaTime.setTag("1");// 已选择有效的送达时间
				} else {
					tvDaTime.setTag("0");// 选择的送达时间无效
				}
				dataTimeDialog.dismiss();
			}
		});
		tvQuxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dataTimeDialog.dismiss();
			}
		});
		dataTimeDialog.show();
	}

	/**
	 * Accepts the chosen slot only if it is not earlier than atime, the earliest arrival computed
	 * in setWheel. Example: atime 14:53 and choice 14:50 fails, while 15:00 passes.
	 */
	private boolean CheckSJ() {
		boolean flag = true;
		Calendar cal;
		try {
			cal = Calendar.getInstance();
			// Calendar is lenient, so a day past the month's end, as the date wheel may store,
			// rolls into the next month.
			cal.set(year, month, day, hour, minute);
			long time = cal.getTimeInMillis();
			if (time - atime >= 0) {
				flag = true;
			} else {
				tvDaTime.setText("请重新选择送达时间");
				Toast.makeText(context, "预约送达时间过短", Toast.LENGTH_SHORT).show();
				flag = false;
			}
		} catch (Exception e) {
			Toast.makeText(context, "预约时间失败", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * Run before placing an order: it recomputes the earliest arrival from the current time, since
	 * time may have passed since the wheels were set.
	 */
	public boolean paidansjCheck() {
		boolean flag = true;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(context.gettime() + calculateSJ(context.distancesum));
		long actual_time = cal.getTimeInMillis();
		Calendar cala = Calendar.getInstance();
		cala.set(year, month, day, hour, minute);
		long active_time = cala.getTimeInMillis();
		if (active_time - actual_time >= 0) {
			flag = true;
		} else {
			// The text "及时送达" contains "及时", so gettime then treats the order as immediate instead
			// of using the stale wheel values.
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
	private int minute;// 0,10,20,30,40,50
	/**
	 * Unrounded earliest arrival instant, the current time plus calculateSJ, used by CheckSJ as
	 * the lower bound.
	 */
	private long atime;

	public WheelView dataWheel;
	public WheelView hourWheel;
	public WheelView minuteWheel;

	private ArrayList<TextAndValue> dataList;
	private ArrayList<TextAndValue> hourList;
	private ArrayList<TextAndValue> minuteList;

	private WheelTextAdapter datawheelTextAdapter;
	private WheelTextAdapter hourwheelTextAdapter;
	private WheelTextAdapter minutewheelTextAdapter;

	/**
	 * Seeds the wheels with the earliest arrival time rounded up to a 10-minute slot, and builds
	 * 15 date rows, 24 hour rows and 6 minute rows.
	 */
	private void setWheel() {
		Calendar cal = Calendar.getInstance();
		 // 获取当前时间与预估时间长度的时间之和，预约默认从这里开始
		cal.setTimeInMillis(context.gettime()+calculateSJ(context.distancesum));
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		// Rounds the minute up to the next 10-minute slot. Example: 14:53 becomes 60, and the
		// check below turns that into 15:00; 14:20:30 becomes 14:30.
		minute= (int) (10*Math.ceil((minute+cal.get(Calendar.SECOND)/60.0)/10));//向上取整到十分钟
		// cal still holds the unrounded instant here; only the minute field was rounded.
		atime = cal.getTimeInMillis();
		boolean qiehuan=false;
		// Rolling past midnight: 23:55 rounds to minute 60, so hour becomes 24 and then 0, and
		// qiehuan moves the date wheel to the next day.
		if (minute==60) {
			hour++;
			minute=0;
			if (hour==24) {
				hour=0;
				minute=0;
				qiehuan=true;
			}
		}
		Log.d("msgdata", month+" "+day+" "+hour+" "+minute);
		int curr = 0;
		dataList = new ArrayList<TextAndValue>();
		if (dataList.size() != 0) {
			dataList.clear();
		}
		int max_day_size = 15;
		for (int i = 0; i < max_day_size; i++) {
			TextAndValue textAndValue = new TextAndValue();
			// Each row's value is the raw day plus i, e.g. day 30 gives "30", "31", "32"; the
			// label shows the normalized month and date, while the value is later passed to
			// lenient Calendar.set.
			cal.set(year, month, day + i);
			int month1 = cal.get(Calendar.MONTH);
			int day1 = cal.get(Calendar.DATE);
			textAndValue.setText((month1 + 1) + "月 " + day1 + "日");
			textAndValue.setValue(day + i + "");
			dataList.add(textAndValue);
		}
		// When midnight was crossed, the second date row is preselected and day is advanced so the
		// fields match the wheel.
		curr=qiehuan==true?1:0;
		day += curr;
		datawheelTextAdapter = new WheelTextAdapter(context, dataList,curr, 18,
				12);
		dataWheel.setVisibleItems(5);
		dataWheel.setCyclic(false);
		dataWheel.setViewAdapter(datawheelTextAdapter);
		dataWheel.setCurrentItem(curr);

		hourList = new ArrayList<TextAndValue>();
		if (hourList.size() != 0) {
			hourList.clear();
		}
		for (int j = 0; j < 24; j++) {
			TextAndValue textAndValuehour = new TextAndValue();
			textAndValuehour.setText((j) + "点");
			textAndValuehour.setValue(j + "");
			hourList.add(textAndValuehour);
		}
		// The hour wheel index equals the hour itself, because rows 0 to 23 are in order.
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
		for (int j = 0; j < 60; j += 10) {
			TextAndValue textAndValueminute = new TextAndValue();
			textAndValueminute.setText((j) + "分");
			textAndValueminute.setValue(j + "");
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
	 * Each listener copies the selected row's value back into the matching field, then enlarges
	 * the selected label.
	 */
	private void initWheel() {
		setWheel();
		dataWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The value string is parsed back into an int; for the date wheel this is the raw
				// day plus offset built in setWheel.
				day = Integer.parseInt(dataList
						.get(wheel.getCurrentItem()).getValue());
				String curriteText = (String) datawheelTextAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(curriteText, datawheelTextAdapter);
			}
		});

		hourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hour = Integer.parseInt(hourList
						.get(wheel.getCurrentItem()).getValue());
				String curriteText = (String) hourwheelTextAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(curriteText, hourwheelTextAdapter);
			}
		});

		minuteWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minute = Integer.parseInt(minuteList
						.get(wheel.getCurrentItem()).getValue());
				String curriteText = (String) minutewheelTextAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(curriteText, minutewheelTextAdapter);
			}
		});
	}

	/**
	 * Compares by text, so every label equal to the current one gets 18 and all others get 12.
	 */
	public void setTextviewSize(String curriteItemText, WheelTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		TextView textvew = null;
		for (int i = 0; i < size; i++) {
			textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(18);
			} else {
				textvew.setTextSize(12);
			}
		}
	}

	/*
	 * 选择小费
	 */
	public void onXiaoFei() {
		View view = View.inflate(context, R.layout.dialog_xiaofei, null);
		final Dialog xiaofeiDialog = new Dialog(context, R.style.NoTitleDialog);
		xiaofeiDialog.setContentView(view);
		xiaofeiDialog.setCanceledOnTouchOutside(false);
		Window window = xiaofeiDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		window.setLayout(dm.widthPixels, window.getAttributes().height);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		ListView listView = (ListView) view.findViewById(R.id.lv_xiaofei);
		// The city's tips string is split on commas, e.g. "0,5,10" gives three rows.
		String[] s = context.citypricedata.getString("tips").split(",");
		listView.setAdapter(new XiaofeiAdapter(s, context));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				TextView text = (TextView) itemView.findViewById(R.id.item_text);
				tvXiaofei.setText(text.getText()
						.toString());
				// The row's tag must hold a number, because calculateYF parses tvXiaofei's tag as
				// a float; the fee is recomputed right after the selection.
				tvXiaofei.setTag(text.getTag());
				calculateYF(context.distancesum);
				xiaofeiDialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				xiaofeiDialog.dismiss();
			}
		});
		xiaofeiDialog.show();
	}

	/**
	 * Returns the delivery deadline in milliseconds: for an immediate order the current time plus
	 * calculateSJ, otherwise the time chosen on the wheels.
	 */
	public long gettime() {
		long gettime;
		if (tvDaTime.getText().toString().contains("及时")) {// 及时单
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(context.gettime() + calculateSJ(context.distancesum));
			gettime = cal.getTimeInMillis();
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, hour, minute);
			gettime = cal.getTimeInMillis();
		}
		return gettime;
	}
	/**
	 * Returns travel time in milliseconds: distance in metres, base1 in km, base1_time and unit1
	 * in minutes. Example: base1 3, base1_time 30, unit1 2, distance 5000 gives 2000/1000*120 +
	 * 1800 = 2040 s, i.e. 2040000 ms; under 3000 m it is 1800000 ms.
	 */
	public long calculateSJ(float distancesum) {// 及时单，预约单都要用的时间计算
		long sj = 0;
		// 第一段范围,距离
		float base1_s = context.citypricedata.getFloatValue("base1") * 1000;
		// 第一段范围,时间
		float base1_s_time = context.citypricedata.getFloatValue("base1_time") * 60;
		// 第二段范围,单位
		float unit1_s = context.citypricedata.getFloatValue("unit1") * 60;

		float time_s_lu = 0;
		if (distancesum < base1_s) {
			sj = (long) (base1_s_time * 1000);
		} else {
			float s = distancesum - base1_s;
			time_s_lu = s / 1000 * unit1_s;
			time_s_lu += base1_s_time;
			sj = (long) (time_s_lu * 1000);
		}
		return sj;
	}
	
	
	/**
	 * 计算费用
	 */
	public void calculateYF(float distancesum) {
		float zongyufei = 0;
		// maps[0] is the pickup address and the rest are destinations, so two entries mean no
		// extra stops.
		int add_size = context.maps.size() - 2;
		// 第一段范围,距离
		float base_s = context.citypricedata.getFloatValue("base") * 1000;
		// 第一段范围,价格
		float base_s_price = context.citypricedata.getFloatValue("base_price");
		// 第二段范围,单价
		float price1 = context.citypricedata.getFloatValue("unit");
		// 中间点数加价,单价
		float add_one_price = context.citypricedata.getFloatValue("add_one_price");
		// 第三段范围,距离
		float base2_s = context.citypricedata.getFloatValue("base2") * 1000;
		// 第三段范围,单价
		float price2 = context.citypricedata.getFloatValue("unit2");
		// Example with base 3, base_price 10, unit 2, base2 10, unit2 3: 12000 m gives 7*2 + 10 +
		// 2*3 = 30. With stops, the base2 tier is not used: one stop at add_one_price 5 over 5000
		// m gives 4 + 10 + 5 = 19.
		if (add_size == 0) {
			if (distancesum < base_s) {
				zongyufei = base_s_price;
			} else if (distancesum >= base_s && distancesum <= base2_s) {
				float distance = distancesum - base_s;
				zongyufei = distance / 1000 * price1 + base_s_price;
			} else if (distancesum > base2_s) {
				float distance = base2_s - base_s;
				zongyufei = distance / 1000 * price1 + base_s_price
						+ (distancesum - base2_s) / 1000 * price2;
			}
		} else {
			if (distancesum < base_s) {
				zongyufei = base_s_price + add_size * add_one_price;
			} else {
				float distance = distancesum - base_s;
				zongyufei = distance / 1000 * price1 + base_s_price + add_size
						* add_one_price;
			}
		}
		// jifei is parsed back from the string that geshihua returns.
		jifei = Float.parseFloat((geshihua(zongyufei)));
		xiaofei = Float.parseFloat(tvXiaofei.getTag().toString());
		getFuwufei();// 服务费
		tianqifei = context.citypricedata.getFloatValue("price_tianqi");//天气费
		getGive();
	}

	/**
	 * Builds today's day and night start times from "HH:mm" strings. The day fee applies only
	 * strictly between them, e.g. 08:00 to 22:00 at 14:00; at 23:00 or exactly 08:00 the night fee
	 * applies. It uses the current time, not the delivery time.
	 */
	private void getFuwufei() {// 服务费

		String daytime = context.citypricedata.getString("service_fee_day_time");// 白天
		String[] dayd = daytime.split(":");
		int hourday = Integer.parseInt(dayd[0]);
		int minuteday = Integer.parseInt(dayd[1]);
		// 获取指定时间点的毫秒
		Calendar calday = Calendar.getInstance();
		int yearday = calday.get(Calendar.YEAR);
		int monthday = calday.get(Calendar.MONTH);
		int dayday = calday.get(Calendar.DATE);
		calday.set(yearday, monthday, dayday, hourday, minuteday);
		long millisday = calday.getTimeInMillis();

		String nighttime = context.citypricedata.getString("service_fee_night_time");// 夜晚
		String[] dayn = nighttime.split(":");
		int hournight = Integer.parseInt(dayn[0]);
		int minutenight = Integer.parseInt(dayn[1]);
		Calendar calnight = Calendar.getInstance();
		int yearnight = calnight.get(Calendar.YEAR);
		int monthnight = calnight.get(Calendar.MONTH);
		int daynight = calnight.get(Calendar.DATE);
		calnight.set(yearnight, monthnight, daynight, hournight, minutenight);
		long milliseconds2 = calnight.getTimeInMillis();

		Calendar cal = Calendar.getInstance();
		long currentmillis = cal.getTimeInMillis();
		if (currentmillis < milliseconds2 && currentmillis > millisday) {
			fuwufei = context.citypricedata.getFloatValue("service_fee_day");
		} else {
			fuwufei = context.citypricedata.getFloatValue("service_fee_night");
		}

	}

	/**
	 * The deduction is the smaller of total*price_dikou and give. Example: total 30, price_dikou
	 * 0.2 gives 6; with give 4 the deduction is 4 and the payment 26, with give 10 it is 6 and 24.
	 */
	private void getZhekou(float give) {
		float zhekou = context.citypricedata.getFloatValue("price_dikou");
		float zongyufei = ToolUtils.floatRound(jifei+ xiaofei+ fuwufei +tianqifei);
		float dikoufeijs = ToolUtils.floatRound(zongyufei * zhekou);
		if (dikoufeijs < give) {
			dikoufei = dikoufeijs;
			shijifei = ToolUtils.floatRound( zongyufei - dikoufei);
		} else {
			dikoufei = give;
			shijifei = ToolUtils.floatRound( zongyufei - dikoufei);
		}
			tvYufei.setText(""+shijifei);
	        tvDikou.setText(""+dikoufei);
	}

	/**
	 * Applies the same cap to the entered amount but only updates the texts. Example: cjje 40,
	 * price_dikou 0.2, give 5 gives a deduction of 5 and shows 35.
	 */
	public void calculateCjYF(float cjje) {
		cjStart = cjje;
		float zhekou =  context.citypricedata.getFloatValue("price_dikou");
		float dikoufeijs = ToolUtils.floatRound(cjje * zhekou);
		if (dikoufeijs < give) {
			tvYufei.setText(""+ToolUtils.floatRound(cjje- dikoufeijs));
			tvDikou.setText(""+dikoufeijs);
		} else {
			tvYufei.setText(""+ToolUtils.floatRound(cjje- give));
			tvDikou.setText(""+give);
		}
	}

	/**
	 * 折扣
	 */
     private void getGive() {
    	// The progress dialog is closed inside both callbacks; getZhekou runs only on code 10008.
    	context.showDialog();
    	RequestParams params=new RequestParams();
    	params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
    	params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
    	params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ZHEKOU, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					context.stopDialog();
					JSONObject obj=JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code")==10008) {
						give=obj.getJSONObject("data").getJSONObject("msg").getFloatValue("money_give");
						getZhekou(give);
					}else if (obj.getJSONObject("status").getIntValue("code")==10001) {
						Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i=new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					}
					else{
						Toast.makeText(context,obj.getJSONObject("status").getString("msg") , Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				context.stopDialog();
				Toast.makeText(context, "获取折扣失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
   
}
	
    /**
     * Returns false with a toast when the time label still contains "选择", as in both its prompt
     * texts, or when a bid is too low; otherwise it rebuilds raddrdata and returns true.
     */
    public boolean paramsCheck(String isbidding) {
		if (tvDaTime.getText().toString().contains("选择")) {
			Toast.makeText(context, "请选择送达时间！", Toast.LENGTH_SHORT).show();
			return false;
		}else {
			// For a bid (tag "2"), the entered amount must reach price_lowest times the full
			// price. Example: payment 24 plus deduction 6 at price_lowest 0.8 requires at least
			// 24.
			if (isbidding.equals("1") && tvYufei.getTag().toString().equals("2")) {
				float chengjiao = context.citypricedata.getFloatValue("price_lowest");
				float cjbuxiaoyu = ToolUtils.floatRound( (shijifei+dikoufei)*chengjiao);
				if (cjStart<cjbuxiaoyu) {
					Toast.makeText(context, "派给所有途鸟不低于"+cjbuxiaoyu+"元!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			raddrdata=new JSONArray();
			// Starts at 1 to skip the pickup; raddrsDistance[y-1] pairs with maps[y].
			for (int y = 1; y < context.maps.size(); y++) {
				JSONObject object=new JSONObject();
				HashMap<String, String> hash=context.maps.get(y);
					// The address is split on spaces: the first token is addr1 and the last is
					// addr2.
					String[] addres=hash.get("address").split(" ");
					object.put("addr1", addres[0]);
					object.put("addr2", addres[addres.length-1]);
					object.put("phone", hash.get("phone"));
					object.put("type", "recv");
					object.put("city_code", hash.get("adcode"));
					object.put("lng", hash.get("longitude"));
					object.put("lat", hash.get("latitude"));
					// Splits the payment by distance share. Example: legs of 2000 and 3000 m out
					// of 5000 at payment 25 give 10 and 15.
					object.put("price", context.raddrsDistance.get(y-1).floatValue()/context.distancesum*shijifei);
					object.put("distance", context.raddrsDistance.get(y-1));
                 raddrdata.add(object);
				}
		}
		return true;
	}
	
	/**
	 * 发起支付
	 */
	 public void sendPaidan(String isbidding) {
		    context.showDialog();
		    RequestParams params=new RequestParams();
		    params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
			params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
			params.addBodyParameter("client_type", "2");
			params.addBodyParameter("device_type", "1");
			params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
			params.addBodyParameter("car_id", context.citypricedata.getString("car_id"));
			params.addBodyParameter("isbidding", tvYufei.getTag().toString());
			params.addBodyParameter("expenses", tvYufei.getText().toString());
			params.addBodyParameter("expenses_sys", ""+jifei);
			params.addBodyParameter("goods", "代购代取");
			// The "is book" tag is read from the activity's pickup time view, while lastest_time
			// below comes from this footer's gettime.
			params.addBodyParameter("is_book", context.tvQuTime.getTag().toString());// 及时还是预约
			String [] address=context.maps.get(0).get("address").split(" ");
			params.addBodyParameter("laddr[addr1]", address[0]);
			params.addBodyParameter("laddr[addr2]", address[address.length-1]);
			params.addBodyParameter("laddr[city_code]", context.maps.get(0).get("adcode"));
			params.addBodyParameter("laddr[lat]", context.maps.get(0).get("latitude"));
			params.addBodyParameter("laddr[lng]", context.maps.get(0).get("longitude"));
			params.addBodyParameter("laddr[phone]", context.maps.get(0).get("phone"));
			params.addBodyParameter("laddr[type]", "send");
			// Times are sent in seconds, hence the division by 1000.
			params.addBodyParameter("lastest_time", ""+gettime()/1000);//及时是当前时间加SJ  预约传用户选择的时间
			params.addBodyParameter("lastest_time_m", ""+context.gettime()/1000);
			params.addBodyParameter("return_goods_time", ""+calculateSJ(context.distancesum)/1000);
			params.addBodyParameter("push", context.citypricedata.getString("push"));
			params.addBodyParameter("raddr", raddrdata.toJSONString());
			
			params.addBodyParameter("tips", ""+xiaofei);
			params.addBodyParameter("to_all", isbidding);
			params.addBodyParameter("distance", ""+context.distancesum);
			params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
			params.addBodyParameter("pai_template", context.citypricedata.getString("pai_template"));
			params.addBodyParameter("pai_ui", "2");
			params.addBodyParameter("buy_type", "");
			params.addBodyParameter("service_fee", "");
			params.addBodyParameter("tianqi_price", ""+tianqifei);
			// Sends the shown deduction text, which calculateCjYF may have overwritten after
			// getZhekou.
			params.addBodyParameter("money_give", ""+tvDikou.getText().toString());
			params.addBodyParameter("subscription", "1");
			// 不使用保险费
			params.addBodyParameter("baoxian", "");
			params.addBodyParameter("car_width", "");
			params.addBodyParameter("weight", "");
			params.addBodyParameter("bulk", "");
			params.addBodyParameter("is_pin", "");
			params.addBodyParameter("pushcar", context.citypricedata.getString("pushcar"));
			params.addBodyParameter("pai_way", "2");
			// The tag is "1" only after the record button was pressed and until the cancel button
			// sets "0".
			if (etBz.getTag().toString().equals("1")) {
				 params.addBodyParameter("sound_content", new File(mediaRecordAmr.getAMRFilePath()));
			} else {
				params.addBodyParameter("text_content", etBz.getText().toString());
			}
			
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj=JSON.parseObject(responseInfo.result);
						// Only the 10002 branch, the else branch, the catch and onFailure call stopDialog.
						if (obj.getJSONObject("status").getIntValue("code")==10008) {
							JSONObject object=obj.getJSONObject("data").getJSONObject("msg");
							Intent intent= new Intent(context, PaidanWaitActivity.class);
							intent.putExtra("data", object.toString());//携带返回的提交成功信息
							context.startActivity(intent);
						}else   if (obj.getJSONObject("status").getIntValue("code")==10001) {
							Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
							App.getInstance().AppExit(true);
							Intent i=new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							App.getInstance().getApplicationContext().startActivity(i);
						}
						else if (obj.getJSONObject("status").getIntValue("code")==10002) {
							context.stopDialog();
							// For 10002 the payload sits under status rather than data; only
							// paytype "0" opens the online payment dialog.
							JSONObject object=obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
							String paytype=object.getString("paytype");
							if ("0".equals(paytype)) {//线上支付
								showOnlineDailog(object);
							}
						}else {
							Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							 context.stopDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
						context.stopDialog();
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					 context.stopDialog();
					Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				}
			});

	}

	

}
