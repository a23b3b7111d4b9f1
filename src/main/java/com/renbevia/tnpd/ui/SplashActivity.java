/*
 * Shows a fading splash view and, when the fade starts, requests a location fix based only on the
 * network. A successful fix stores the location fields in LocalParameter, then opens the main
 * screen if a uid is stored and the login screen if not. On every pause, location updates are
 * removed and the proxy is destroyed. On resume, once a proxy has been created, location is
 * requested again. A separate four-page guide, built by initView, can also trigger the same
 * location request from its last page.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.GuidanceAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends TnBaseActivity implements AMapLocationListener {

	private GuidanceAdapter guidanceAdapter;
	private CircleIndicator circleIndicator;
	private ViewPager guidance_viewpager;
	private List<View> views;
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_loading, null);
		setContentView(view);
		qidong(view);
	}
	
	/**
	 * 添加动画
	 * 
	 * @param view
	 */
	private void qidong(View view) {
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		// The view fades from 30% to full opacity over 2000 ms; location is requested at the start
		// of the fade, and nothing happens when it ends.
		animation.setDuration(2000);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				initLocation();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}
	
	/**
	 * 获得控件
	 */
	private void initView(){
		// Builds four pages from the same layout, each with its own background image, and binds
		// the indicator to the pager.
		guidance_viewpager = (ViewPager) findViewById(R.id.guidance_viewpager);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator_default);
		views = new ArrayList<View>();
		View view1 = LayoutInflater.from(this)
				.inflate(R.layout.view_daohang, null);
		view1.findViewById(R.id.img_daohang).setBackgroundResource(
				R.drawable.daohang1);
		View view2 = LayoutInflater.from(this)
				.inflate(R.layout.view_daohang, null);
		view2.findViewById(R.id.img_daohang).setBackgroundResource(
				R.drawable.daohang2);
		View view3 = LayoutInflater.from(this)
				.inflate(R.layout.view_daohang, null);
		view3.findViewById(R.id.img_daohang).setBackgroundResource(
				R.drawable.daohang3);
		View view4 = LayoutInflater.from(this)
				.inflate(R.layout.view_daohang, null);
		view4.findViewById(R.id.img_daohang).setBackgroundResource(
				R.drawable.daohang4);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		guidanceAdapter = new GuidanceAdapter(views);
		guidance_viewpager.setAdapter(guidanceAdapter);
		circleIndicator.setViewPager(guidance_viewpager);
		// Only the last page reacts to taps: it sets the one flag to 1, shows the progress dialog
		// and requests location, and navigation then waits for onLocationChanged.
		view4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalParameter.getInstance().setOne(1);
				showDialog();
				initLocation();
			}
		});
	}
	
	/**
	 * 定位完成跳转，判断是否登陆
	 */
	private void redirectTo() {
		// A null or empty uid counts as logged out; finish removes the splash screen in both
		// cases.
		if(LocalParameter.getInstance().getUid()!=null&&!"".equals(LocalParameter.getInstance().getUid())){
			Intent intent = new Intent(this, PaidanMainActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 初始化定位，只采用网络定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		// Each call stores the proxy from getInstance, and results arrive in the AMapLocation
		// callback below.
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
	}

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

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix is accepted only if it is non-null and its error code is 0; otherwise the user
		// sees a toast, the code is logged and the splash stays, with no retry here.
		if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
			LocalParameter.getInstance().setAdCode(aLocation.getAdCode());
			
			LocalParameter.getInstance().setLatitude(aLocation.getLatitude());
			LocalParameter.getInstance().setLongititude(aLocation.getLongitude());
			// There is a space after the POI name, but road and street are joined with no
			// separator.
			LocalParameter.getInstance().setAddress(aLocation.getPoiName()+" "+aLocation.getRoad()+aLocation.getStreet());
			LocalParameter.getInstance().setProvince(aLocation.getProvince());
			LocalParameter.getInstance().setCity(aLocation.getCity());
			LocalParameter.getInstance().setArea(aLocation.getDistrict());
			
			// The saved value is latitude and longitude joined by a single space.
			LocalParameter.getInstance().saveLocation(aLocation.getLatitude() + " "+ aLocation.getLongitude());
			
			// This closes the progress dialog that the last guide page opened, before navigating
			// away.
			stopDialog();
			redirectTo();
		} else {
			Toast.makeText(this, "获取定位失败，请退出重试！", Toast.LENGTH_SHORT).show();
			Log.e("AmapErr", "Location ERR:" + (aLocation != null ? aLocation.getAMapException().getErrorCode() : "null"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request stopped by onPause is started again so the pending fix can still navigate.
		if (mLocationManagerProxy != null) {
			initLocation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Updates stop and the proxy is destroyed on every pause; onResume requests the location
		// again.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
