/*
 * Waiting screen for a submitted order. It reads the order JSON from the intent, shows the
 * deducted total in a dialog and marks the points from its tuniao list on a fixed map. It
 * registers handlerPush with PushReceiver, and a push with what 3 moves on to LingSucceedActivity.
 * The back key is blocked, so the screen is left through onHouTai, a cancel or that push.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.amap.api.maps2d.model.MarkerOptions;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.push.PushReceiver;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class LingWaitActivity extends TnBaseActivity {
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private TextView tv_num;
	private JSONObject data;
	private String id;
	private String allmoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ling_wait);
		mapView = (MapView) findViewById(R.id.amap);
		// MapView needs lifecycle calls forwarded; onResume, onPause, onSaveInstanceState and
		// onDestroy below forward theirs too.
		mapView.onCreate(savedInstanceState);
		setTitle("等待接单");
		// PushReceiver keeps this handler in a static field, so push messages reach this screen
		// only while it is the last one assigned there.
		PushReceiver.handler = handlerPush;
		findView();
	}

	private void findView() {
		// Hides the base layout's left button, and together with onKeyDown this leaves no normal
		// way back.
		findViewById(R.id.fl_left).setVisibility(View.GONE);
		data = JSON.parseObject(getIntent().getStringExtra("data"));
		tv_num = (TextView)findViewById(R.id.tv_num);
		// id is the order id sent on cancel and passed to LingSucceedActivity. allmoney must be
		// set before showPayInfoDailog reads it.
		id = data.getString("id");
		allmoney = data.getString("total_account");
		showPayInfoDailog();
		initAMap();
	}
	
	/**
	 * Leaves the screen without calling the server.
	 */
	public void onHouTai(View v){
		finish();
	}
	
	public void onQuXiao(View v){
		cancleOrder();
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		// 更新中心点位置
		LatLng cenpt = null;
		// If reading the stored position throws, the camera centres on 0, 0 instead.
		try {
			cenpt = new LatLng(LocalParameter.getInstance().getLatitude(),
					LocalParameter.getInstance().getLongititude());
		} catch (Exception e) {
			cenpt = new LatLng(0, 0);
		}
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		
		mUiSettings.setScaleControlsEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		// With all gestures and controls off, the map stays at the stored position and zoom 15.
		mUiSettings.setAllGesturesEnabled(false);
		aMap.setMyLocationEnabled(true);
		JSONArray jsonArray = data.getJSONArray("tuniao");
		initMarkInfo(jsonArray);
	}

	private void initMarkInfo(JSONArray jsonArray) {
		// The count shown is the array size, which includes entries the loop below skips because
		// they fail to parse.
		tv_num.setText(jsonArray.size()+"");
		List<LatLng> maps = new ArrayList<>();
		for(int i = 0;i<jsonArray.size();i++){
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				// A missing lat or lng reads as 0 with fastjson's getDoubleValue.
				LatLng latLng = new LatLng(object.getDoubleValue("lat"),object.getDoubleValue("lng"));
				maps.add(latLng);
			} catch (Exception e) {
				
			}
		}
		for(int i = 0;i<maps.size();i++){
			aMap.addMarker(new MarkerOptions()
			.position(maps.get(i))
			.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.lingtunian))
			.draggable(true));
		}
	}
	
	private void showPayInfoDailog() {
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_ok);
		// 点击Dialog外部消失
		downDialog.setCancelable(true);
		downDialog.setCanceledOnTouchOutside(true);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		// The amount is total_account exactly as received, so "12.5" is shown as 12.5 deducted.
		String info = "温馨提示：系统已经自动从\n您的账号中扣除"+allmoney+"运费";
		mTvInfo.setText(info);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	
	
	/**
	 * Cancels the order by id. Success shows the server's data.msg and closes the screen, and a
	 * network failure also closes it after a toast.
	 */
	private void cancleOrder() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		// 发送请求
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GOODSER_CANCEL, params,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						JSONObject obj = JSON.parseObject(responseInfo.result);
						if (obj.getJSONObject("status").getIntValue("code") == 10008) {
							Toast.makeText(LingWaitActivity.this, obj.getJSONObject("data").getString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						}else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
							Toast.makeText(LingWaitActivity.this, "请重新登陆", Toast.LENGTH_SHORT).show();
							App.getInstance().AppExit(true);
							Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);  
						    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  		
						    App.getInstance().getApplicationContext().startActivity(i);
						}else {
							Toast.makeText(LingWaitActivity.this, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(LingWaitActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
	
	/**
	 * Messages from PushReceiver arrive on this handler, and only what 3 is acted on. It opens
	 * LingSucceedActivity with the same order id and finishes this screen.
	 */
	private Handler handlerPush = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 司机已接单
			case 3: {
				Intent intent = new Intent(LingWaitActivity.this,LingSucceedActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				finish();
			}
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key on press, so back cannot close this activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
