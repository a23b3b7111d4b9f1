/*
 * Shows the result screen once an order has been taken. It reads an order id from the launching
 * intent, sets up a map that cannot be moved by touch and is centred on the stored location, then
 * posts that id to the status endpoint. A reply with code 10008 goes to setTuniao. It fills in the
 * taker's details and stores the returned id in oid. It then draws start, taker and destination
 * markers joined by lines, and fits the camera to them. The buttons then close the screen, open
 * the order detail with oid, or post oid to the cancel endpoint, while the MapView receives the
 * activity lifecycle calls.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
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
import java.util.List;

public class PaidanSucceedActivity extends TnBaseActivity {
	// 高德地图
	private UiSettings mUiSettings;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Holds the activity itself so the HTTP callbacks can show toasts and start activities through
	 * it.
	 */
	private Context context = this;
	/**
	 * Order id from the launching intent, sent as "id" to the status check.
	 */
	private String id;
	private ImageView iv_people, iv_phone;
	private TextView tv_name, tv_danshu;
	private RatingBar rb_avg;
	private BitmapUtils mBitmapUtils;
	/**
	 * Id taken from the status reply; it stays null until setTuniao runs, and the detail and
	 * cancel buttons both use it.
	 */
	private String oid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidan_succeed);
		mapView = (MapView) findViewById(R.id.amap);
		// The MapView must receive onCreate with the saved state before initAMap calls getMap on
		// it.
		mapView.onCreate(savedInstanceState);
		mBitmapUtils = new BitmapUtils(this);
		setTitle("订单被抢");
		// findView leads into initAMap, which calls loadOrderInfo, so the status request starts
		// during onCreate.
		findView();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.GONE);
		id = getIntent().getStringExtra("id");
		iv_people = (ImageView) findViewById(R.id.iv_people);
		iv_phone = (ImageView) findViewById(R.id.phone_id);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_danshu = (TextView) findViewById(R.id.tv_danshu);
		rb_avg = (RatingBar) findViewById(R.id.rb_avg);
		initAMap();
	}

	private void initAMap() {
		// The map and its UI settings are fetched only once; a second call reuses them.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		LatLng cenpt = null;
		// If reading the stored coordinates throws, the camera falls back to latitude 0, longitude
		// 0.
		try {
			cenpt = new LatLng(LocalParameter.getInstance().getLatitude(),
					LocalParameter.getInstance().getLongititude());
		} catch (Exception e) {
			cenpt = new LatLng(0, 0);
		}
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));// 移动到位置

		// This centre and zoom apply only until setTuniao fits the camera to the route bounds.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));// 15为缩放
		mUiSettings.setScaleControlsEnabled(false);// 比例尺是否显示
		mUiSettings.setZoomControlsEnabled(false);// 是否支持缩放
		mUiSettings.setCompassEnabled(false);// 指南针是否显示
		mUiSettings.setMyLocationButtonEnabled(false);// 设置地图默认的按钮是否显示
		// With every gesture off, the map is for display only and moves only through code.
		mUiSettings.setAllGesturesEnabled(false);// 关闭支持缩放，平移等手势操作
		aMap.setMyLocationEnabled(false);
		loadOrderInfo();
	}

	public void onJiXu(View v) {
		finish();
	}

	/**
	 * Passes type "2" and the id from the status reply, not the id this screen was launched with.
	 */
	public void onChaKan(View v) {
		Intent intent = new Intent(context, OrderFragmentDetailActivity.class);
		intent.putExtra("id", oid);
		intent.putExtra("type", "2");
		context.startActivity(intent);
	}

	public void onQuxiao(View v) {
		cancleOrder2(oid);
	}

	/**
	 * Fields read with getDoubleValue or getFloatValue give 0 when absent, so a missing coordinate
	 * puts its marker at 0,0.
	 */
	private void setTuniao(JSONObject tuniao) {
		oid = tuniao.getString("id");
		tv_name.setText(tuniao.getString("tunian_name"));
		tv_danshu.setText(tuniao.getString("tunian_qiangnum"));
		rb_avg.setRating(tuniao.getFloatValue("avg"));
		// The tunian_face path is appended to a fixed host. On success the bitmap is set on the
		// view by hand, and a failed load leaves the view as it was.
		mBitmapUtils.display(iv_people,
				"http://v4.courier.example/" + tuniao.getString("tunian_face"),
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
					}
					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						iv_people.setImageBitmap(arg2);

					}
				});
		iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is read from the JSON on each tap; ACTION_DIAL opens the dialer
				// with it filled in and places no call.
				Uri uri = Uri.parse("tel:" + tuniao.getString("tunian_phone"));// 号码u就是要拨打的电话
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		});
		// my_lat/my_lng is the start point, titled "发货位置", and tunian_lat/tunian_lng is the
		// taker's position, titled "途鸟位置".
		double lat = tuniao.getDoubleValue("my_lat");
		double lng = tuniao.getDoubleValue("my_lng");
		double grabLat = tuniao.getDoubleValue("tunian_lat");
		double grablng = tuniao.getDoubleValue("tunian_lng");
		LatLng latLng = new LatLng(lat, lng);
		// 添加Marker显示定位位置
		aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title("发货位置")
				.icon(BitmapDescriptorFactory.fromView(View.inflate(this,
						R.layout.map_location_start, null)))
				.draggable(true));

		LatLng latLng3 = new LatLng(grabLat, grablng);
		aMap.addMarker(new MarkerOptions()
				.position(latLng3)
				.title("途鸟位置")
				.icon(BitmapDescriptorFactory.fromView(View.inflate(this,
						R.layout.map_location_grab, null)))
				.draggable(true));
		// 添加Marker显示送达位置
		JSONArray arrayraddr = tuniao.getJSONArray("to");
		List<LatLng> latLngs = new ArrayList<LatLng>();
		// Each entry of "to" becomes a destination marker and is kept in latLngs in array order
		// for the route lines.
		for (int i = 0; i < arrayraddr.size(); i++) {
			JSONObject object = arrayraddr.getJSONObject(i);
			double rlat = object.getDoubleValue("lat");
			double rlng = object.getDoubleValue("lng");
			LatLng latLng2 = new LatLng(rlat, rlng);
			latLngs.add(latLng2);
			aMap.addMarker(new MarkerOptions()
					.position(latLng2)
					.title("送达位置")
					.icon(BitmapDescriptorFactory.fromView(View.inflate(this,
							R.layout.map_location_end, null)))
					.draggable(true));
		}

		/******************* 绘制线路 **************/

		aMap.addPolyline(new PolylineOptions()
				.add(latLng3, latLng)
				.width(2)
				.color(getResources().getColor(R.color.red)));
		// The route has a red segment from taker to start, a yellow one from start to the first
		// destination, then yellow links between destinations; with three destinations that is 1 +
		// 1 + 2 = 4 lines.
		aMap.addPolyline(new PolylineOptions()
				.add(latLng, latLngs.get(0))
				.width(2)
				.color(getResources().getColor(R.color.yellow)));
		// Runs size - 1 times so each pair (i, i + 1) is joined once; with one destination it adds
		// nothing.
		for (int i = 0; i < latLngs.size() - 1; i++) {
			aMap.addPolyline(new PolylineOptions()
					.add(latLngs.get(i), latLngs.get(i + 1))
					.width(2)
					.color(getResources().getColor(R.color.yellow)));
		}
		// The bounds take the start, the taker and every destination, so the camera move frames
		// all markers; the padding of 10 keeps them off the edge.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// 给Builder添加数据
		builder.include(latLng);
		builder.include(latLng3);
		for (int i = 0; i < latLngs.size(); i++) {
			builder.include(latLngs.get(i));
		}
		LatLngBounds bounds = builder.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));// 设置外围边界
	}

	/**
	 * 取消订单
	 * 
	 * @param num
	 */
	public void cancleOrder2(final String num) {
		// The progress dialog opened here is closed again in both callbacks.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// The order id travels as "num" here, while the status request sends it as "id".
		params.addBodyParameter("num", num);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CANCLE_ORDER, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// stopDialog is the first step, so the dialog closes even if parsing the
						// body throws.
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Code 10008 closes this screen with a toast, 10001 exits the app and
							// starts LoginActivity, and any other code shows the server's status
							// msg.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {

								Toast.makeText(context, "取消订单成功,请到未完成订单查看", Toast.LENGTH_SHORT).show();
								finish();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(context, "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								// 重新登录
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is required because the start goes
								// through the application context, not an activity.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										context,
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure only closes the dialog and shows a toast; the screen
						// stays open, so the button can be pressed again.
						stopDialog();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * 查询订单是否被抢并加载抢单信息
	 */
	private void loadOrderInfo() {
		// No dialog is shown here. Parse errors and a missing status are caught and only logged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance()
				.getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// Sends the intent's order id; on success the reply's data.msg object is what setTuniao
		// reads.
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CHECKSTATUS, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
						JSONObject obj = JSON.parseObject(responseInfo.result);

						// Uses the same code branches as cancleOrder2, but success draws the
						// taker's details instead of closing the screen.
						if (obj.getJSONObject("status").getIntValue("code") == 10008) {
							setTuniao(obj.getJSONObject("data").getJSONObject(
									"msg"));
						} else if (obj.getJSONObject("status").getIntValue(
								"code") == 10001) {
							Toast.makeText(PaidanSucceedActivity.this, "请重新登陆",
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
							Toast.makeText(
									PaidanSucceedActivity.this
											.getApplicationContext(),
									obj.getJSONObject("status")
											.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// After a failed check, the map stays at the stored location with no
						// markers, and oid stays null.
						Toast.makeText(PaidanSucceedActivity.this,
								"获取是否被抢数据失败,请检查你的网络", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity's own onPause, and in onDestroy it is destroyed
		// before super.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back-key press consumes it, so the screen closes only through
		// onJiXu, a successful cancel or the re-login path.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
