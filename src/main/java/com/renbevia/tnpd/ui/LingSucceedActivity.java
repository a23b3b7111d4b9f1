/*
 * Shows an order that has been grabbed: it loads the order's grabber details from the server and
 * draws where the user, the grabber and the start point are on a static map. On create, the map is
 * centred on the stored location, and then loadOrderInfo posts the intent's "id". A response with
 * status code 10008 goes to setTuniao, which fills the views, sets oid and redraws the map. Code
 * 10001 exits the app and opens LoginActivity, and any other code shows the server's message.
 * Buttons close the screen, open the order detail with oid, or post a cancel request.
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

/**
 * <p>
 * Title:LingSucceedActivity.java
 * </p>
 * <p>
 * Description:领单被抢页面
 * </p>
 * 
 * */
public class LingSucceedActivity extends TnBaseActivity {

	/**
	 * Both UI settings and aMap are fetched once in initAMap and reused when setTuniao draws.
	 */
	private UiSettings mUiSettings;
	private MapView mapView;
	private AMap aMap;
	private Context context = this;
	private TextView tv_name;
	private TextView tv_danshu;
	private RatingBar rb_avg;
	private ImageView iv_people;
	private String id; // order id
	/**
	 * Filled only by setTuniao from the response's "id", so it stays null until loading succeeds.
	 */
	private String oid;
	private ImageView iv_phone;
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ling_succeed);
		mapView = (MapView) findViewById(R.id.amap);
		// MapView must get onCreate with the saved state before getMap is used; the overrides
		// below forward resume, pause and destroy for the same reason.
		mapView.onCreate(savedInstanceState);
		mBitmapUtils = new BitmapUtils(this);
		setTitle("订单被抢");
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.GONE);
		// Read before initAMap so that loadOrderInfo, which it triggers, can send it.
		id = getIntent().getStringExtra("id");

		iv_people = (ImageView) findViewById(R.id.iv_people);
		iv_phone = (ImageView) findViewById(R.id.phone_id);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_danshu = (TextView) findViewById(R.id.tv_danshu);
		rb_avg = (RatingBar) findViewById(R.id.rb_avg);
		initAMap();
	}

	private void initAMap() {
		// The null check keeps a second call from fetching the map and settings again.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		LatLng cenpt;
		// If reading the stored location throws, the camera falls back to latitude 0, longitude 0
		// rather than failing onCreate.
		try {
			cenpt = new LatLng(LocalParameter.getInstance().getLatitude(),
					LocalParameter.getInstance().getLongititude());
		} catch (Exception e) {
			cenpt = new LatLng(0, 0);
		}

		aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));
		// Zoom is applied as a separate camera move after centring; setTuniao later replaces both
		// with a bounds fit.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		mUiSettings.setScaleControlsEnabled(false); // 比例尺控件
		mUiSettings.setZoomControlsEnabled(false); // 缩放控件
		mUiSettings.setCompassEnabled(false); // 指南针
		mUiSettings.setMyLocationButtonEnabled(false);
		// All gestures are off, so the user cannot pan or zoom and only the code moves the camera.
		mUiSettings.setAllGesturesEnabled(false);
		aMap.setMyLocationEnabled(false);
		// The request starts only after the map exists, because its success path adds markers to
		// aMap.
		loadOrderInfo();
	}

	public void onJiXu(View view) {
		finish();
	}

	/**
	 * Starts the detail screen without finishing this one; oid is null if the order data has not
	 * loaded yet.
	 */
	public void onChaKan(View view) {
		Intent intent = new Intent(context,
				OrderLingFragmentDetailActivity.class);
		intent.putExtra("id", oid);
		context.startActivity(intent);

	}

	public void onQuxiao(View view) {
		cancleOrder2(oid);
	}

	@SuppressWarnings("deprecation")
	private void setTuniao(final JSONObject tuniao) {
		oid = tuniao.getString("id");
		tv_name.setText(tuniao.getString("username"));
		tv_danshu.setText(tuniao.getString("order_qiang"));
		// getFloatValue gives 0 for a missing "avg", which shows an empty rating bar.
		rb_avg.setRating(tuniao.getFloatValue("avg"));
		// The image URL is a fixed host plus the "face" value; on failure the view keeps whatever
		// it showed.
		mBitmapUtils.display(
				iv_people,
				"http://v4.example/" + tuniao.getString("face"),
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						iv_people.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
					}
				});

		iv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read when the icon is tapped, and ACTION_DIAL only opens the
				// dialer with it filled in.
				Uri uri = Uri.parse("tel:" + tuniao.getString("phone"));
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		});

		double lat = LocalParameter.getInstance().getLatitude();
		double lng = LocalParameter.getInstance().getLongititude();
		// getDoubleValue gives 0 for a missing field, which would place that marker at 0,0 and
		// widen the bounds fit.
		double grabLat = tuniao.getDoubleValue("lat");
		double grablng = tuniao.getDoubleValue("lng");

		LatLng latLng = new LatLng(lat, lng);
		aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title("我的位置")
				.icon(BitmapDescriptorFactory.fromView(View.inflate(this,
						R.layout.map_location_my, null))).draggable(true));

		LatLng latLng3 = new LatLng(grabLat, grablng);
		aMap.addMarker(new MarkerOptions()
				.position(latLng3)
				.title("骑手位置")
				.icon(BitmapDescriptorFactory.fromView(View.inflate(this,
						R.layout.map_location_grab, null))).draggable(true));

		double rlat = tuniao.getDoubleValue("start_lat");
		double rlng = tuniao.getDoubleValue("start_lon");
		LatLng latLng2 = new LatLng(rlat, rlng);
		aMap.addMarker(new MarkerOptions()
				.position(latLng2)
				.title("起运站")
				.icon(BitmapDescriptorFactory.fromView(View.inflate(this,
						R.layout.map_location_zhan, null))).draggable(true));

		// The red line joins the grabber to the user, and the yellow line below joins the user to
		// the start point.
		aMap.addPolyline((new PolylineOptions())
				.add(latLng3, latLng)
				.width(2)
				.color(getResources().getColor(R.color.red)));

		aMap.addPolyline((new PolylineOptions())
				.add(latLng, latLng2)
				.width(2)
				.color(getResources().getColor(R.color.yellow)));

		// The bounds cover all three points; for example, user (30.0,120.0), grabber (30.1,120.2)
		// and start (29.9,120.1) give south-west (29.9,120.0) and north-east (30.1,120.2).
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(latLng);
		builder.include(latLng3);
		builder.include(latLng2);
		LatLngBounds bounds = builder.build();
		// Fits that box with 10 pixels of padding, replacing the earlier centre and zoom 15.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
	}

	/**
	 * Posts the same credentials as loadOrderInfo with the field "id" taken from the intent, and
	 * shows a dialog until either callback stops it.
	 */
	public void cancleOrder2(String num) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GOODSER_CANCEL,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Code 10008 closes this screen after the toast; 10001 clears the app
							// through AppExit and starts login in a new task, since it uses the
							// application context.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(context, "取消订单成功,请到未完成订单查看",
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								Toast.makeText(context, obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Uses the same credential fields as cancleOrder2 but posts to LINE_SONG, and it shows no
	 * dialog.
	 */
	private void loadOrderInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_SONG, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Like the cancel callback, parse errors and a missing status are caught
						// and only logged.
						try {
						JSONObject obj = JSON.parseObject(responseInfo.result);
						if (obj.getJSONObject("status").getIntValue("code") == 10008) {
							// The grabber record is read from the nested path data.msg.
							setTuniao(obj.getJSONObject("data").getJSONObject(
									"msg"));
						} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
							Toast.makeText(LingSucceedActivity.this, "请重新登陆",
									Toast.LENGTH_SHORT).show();
							App.getInstance().AppExit(true);
							Intent i = new Intent(App.getInstance()
									.getApplicationContext(), LoginActivity.class);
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
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure leaves the map at its initial centre, with no markers
						// and oid still null.
						Toast.makeText(LingSucceedActivity.this,
								"获取是否被抢数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Consuming the back key press means the screen can only be left through the buttons or the
	 * login redirect.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
