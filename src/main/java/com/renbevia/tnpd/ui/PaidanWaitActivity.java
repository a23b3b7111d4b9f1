/*
 * Shows the waiting screen for a placed order that no one has taken yet. It parses the "data"
 * extra once and shows the push count and a dialog about the charged amount. It places one marker
 * per "tuniao" entry, each using the shared icon image. A once-a-second countdown to
 * lastest_time_m closes the screen when the deadline passes. handlerPush is installed as
 * PushReceiver's static handler, so a message with what 1 opens PaidanSucceedActivity with the
 * same order id and closes this screen. The cancel button posts the id to the edit-order endpoint,
 * and the back key is swallowed.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.push.PushReceiver;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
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

public class PaidanWaitActivity extends TnBaseActivity {
	// 高德地图
	private UiSettings mUiSettings;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Taken once from the "data" extra in findView and not updated afterwards.
	 */
	private String id, push_count, allmoney;
	private JSONObject data;
	private BitmapUtils mBitmapUtils;
	private TextView tv_num, tv_time;
	/**
	 * Deadline in seconds since the epoch; the countdown multiplies it by 1000 to compare with the
	 * clock in milliseconds.
	 */
	private Long time_m;

	/**
	 * Created on the main thread, so push messages are handled there; what 1 hands the same id to
	 * the result screen, and other values are ignored.
	 */
	private Handler handlerPush = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(PaidanWaitActivity.this,
						PaidanSucceedActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidan_wait);
		mapView = (MapView) findViewById(R.id.amap);
		mapView.onCreate(savedInstanceState);
		setTitle("等待接单");
		// The static field is overwritten each time this screen is created, so the receiver
		// targets the latest instance.
		PushReceiver.handler = handlerPush;
		mBitmapUtils = new BitmapUtils(this);
		// Loading and failure both show tab_n, so a marker keeps that image until its icon
		// arrives.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.tab_n);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.tab_n);
		findView();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.GONE);
		data = JSON.parseObject(getIntent().getStringExtra("data"));
		id = data.getString("id");
		push_count = data.getString("push_count");
		allmoney = data.getString("allmoney");
		// getLongValue gives 0 when the key is absent, which puts the first tick past the deadline
		// and closes the screen.
		time_m = data.getLongValue("lastest_time_m");
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_num.setText(push_count);
		// The first tick is posted for one second later; it runs on this thread, so it cannot fire
		// before onCreate returns.
		handler.postDelayed(runnable, 1000);
		showPayInfoDailog();
		initAMap();
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The remaining time is split by repeated subtraction. For example, 90,061,000 ms
			// gives 1 day, leaving 3,661,000, then 1 hour leaving 61,000, 1 minute leaving 1,000,
			// and 1 second. It is shown unpadded as "1 1:1:1".
			Calendar cal = Calendar.getInstance();
			long millis = cal.getTimeInMillis();
			long chaMillis = time_m * 1000 - millis;
			int day = (int) (chaMillis / 86400000L);
			int hour = (int) ((chaMillis - 86400000 * day) / 3600000);
			int minute = (int) ((chaMillis - 86400000 * day - hour * 60 * 60 * 1000) / 60000);
			int miao = (int) ((chaMillis - 86400000 * day - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000);
			tv_time.setText(day + " " + hour + ":" + minute + ":" + miao);
			// Reschedules itself while time remains; at or past zero it stops, shows the timeout
			// toast and finishes.
			if (chaMillis > 0) {
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(runnable);
				Toast.makeText(PaidanWaitActivity.this, "时间超时，自动取消", Toast.LENGTH_SHORT).show();
				finish();
			}
			
		}
	};

	/**
	 * Only finishes the screen; no request is sent, unlike onQuXiao.
	 */
	public void onHouTai(View v) {
		finish();
	}

	public void onQuXiao(View v) {
		cancleOrder();
	}

	private void initAMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		LatLng cenpt = null;
		try {
			cenpt = new LatLng(LocalParameter.getInstance().getLatitude(),
					LocalParameter.getInstance().getLongititude());
		} catch (Exception e) {
			cenpt = new LatLng(0, 0);
		}
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));// 移动到位置

		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));// 14为缩放
		mUiSettings.setScaleControlsEnabled(false);// 比例尺是否显示
		mUiSettings.setZoomControlsEnabled(false);// 是否支持缩放
		mUiSettings.setCompassEnabled(false);// 指南针是否显示
		mUiSettings.setMyLocationButtonEnabled(false);// 设置地图默认的按钮是否显示
		mUiSettings.setAllGesturesEnabled(false);// 关闭支持缩放，平移等手势操作
		// The my-location layer is turned on here, while the result screen turns it off.
		aMap.setMyLocationEnabled(true);
		JSONArray jsonArray = data.getJSONArray("tuniao");
		initMarkInfo(jsonArray);
	}

	/**
	 * Collects all coordinates first, then gives each marker its own inflated view.
	 */
	private void initMarkInfo(JSONArray jsonArray) {
		LatLng latLng;
		List<LatLng> maps = new ArrayList<LatLng>();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			latLng = new LatLng(object.getDoubleValue("lat"),
					object.getDoubleValue("lng"));
			maps.add(latLng);
		}
		for (int i = 0; i < maps.size(); i++) {
			final View view = View.inflate(this, R.layout.map_tn_info, null);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_tn_loc_info);
			// Every marker uses the same icon path, tuniao_icon.and_icon, read again on each pass.
			String imgurl = data.getJSONObject("tuniao_icon").getString(
					"and_icon");
			// The marker is added with the placeholder first. Once the image loads, setIcon
			// rebuilds the icon from the updated view, because fromView captures the view as it
			// looks at the time of the call.
			final Marker marker = aMap.addMarker(new MarkerOptions().position(maps.get(i))
					.icon(BitmapDescriptorFactory.fromView(view))
					.draggable(true));
			mBitmapUtils.display(imageView, "http://v4.courier.example/" + imgurl,
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
						}

						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap arg2, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							imageView.setImageBitmap(arg2);
							marker.setIcon(BitmapDescriptorFactory.fromView(view));
						}
					});
		}

	}

	/**
	 * States that allmoney was deducted, using the value from the extra; no request is made here.
	 */
	private void showPayInfoDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_ok);
		downDialog.setCancelable(true);
		downDialog.setCanceledOnTouchOutside(true);

		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "温馨提示：系统已经自动从\n您的账号中扣除" + allmoney + "运费";
		mTvInfo.setText(info);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	private void cancleOrder() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// The order is identified here by "id", taken from the launching extra.
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_ORDER, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before the body is parsed.
						stopDialog();

						JSONObject obj = JSON.parseObject(responseInfo.result);
						// Code 10008 shows data.msg and closes the screen, 10001 exits the app and
						// starts LoginActivity in a new task, and other codes show the status msg.
						if (obj.getJSONObject("status").getIntValue("code") == 10008) {
							Toast.makeText(PaidanWaitActivity.this,
									obj.getJSONObject("data").getString("msg"),
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (obj.getJSONObject("status").getIntValue(
								"code") == 10001) {
							Toast.makeText(PaidanWaitActivity.this, "请重新登陆",
									Toast.LENGTH_SHORT).show();
							App.getInstance().AppExit(true);
							// 重新登录
							Intent i = new Intent(App.getInstance()
									.getApplicationContext(),
									LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							App.getInstance().getApplicationContext()
									.startActivity(i);
						} else {
							Toast.makeText(PaidanWaitActivity.this,
									obj.getJSONObject("status")
											.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure the screen is closed as well.
						Toast.makeText(PaidanWaitActivity.this, "取消订单失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the map's state into the bundle, so a recreated MapView can restore it in
		// onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Removing the runnable stops the countdown, so it cannot update the views or call finish
		// after destruction.
		handler.removeCallbacks(runnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back-key press leaves onHouTai, cancel, timeout or a push as the only ways
		// off this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
