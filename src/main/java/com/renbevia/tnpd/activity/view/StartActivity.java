/*
 * Shows a full-screen splash page whose bottom banner fades in over three seconds while a single
 * low-power location fix is requested once location permission is granted. Two flags, okAnimation
 * and okLocation, record which of the two has finished, and whichever finishes second calls
 * skipActivity to open MainActivity and close this page. A successful fix is cached through
 * LocalParameter so later pages can read the coordinates and address. A failed fix shows a toast
 * and leaves the user on this page.
 */
package com.renbevia.tnpd.activity.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.RxPermissionActivity;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.util.LocalParameter;

/**
 * App启动页
 */
public class StartActivity extends RxPermissionActivity implements AMapLocationListener {
    /**
     * 底部View
     */
    View layBanner;

    /**
     * 动画是否结束
     */
    boolean okAnimation;
    /**
     * 定位是否成功
     */
    boolean okLocation;

    /**
     * 定位
     */
    AMapLocationClient mLocationClient;
    /**
     * 定位
     */
    AMapLocationClientOption mLocationOption = null;

    /**
     * Applies FLAG_FULLSCREEN to both the value and the mask, so only the fullscreen bit changes
     * and the status bar is hidden.
     */
    @Override
    protected void initPre() {
        // 设置没有状态栏的一个活动
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initToolBar() {
        // If this activity is not the root of its task, another activity already sits below it.
        // Finishing here returns to that activity instead of running the splash and location flow
        // again.
        if (!isTaskRoot()) {
            finish();
            return;
        }
    }

    @Override
    public void initFindView() {
        super.initFindView();
        layBanner = findViewById(R.id.lay_banner);

        // Location is never started here. It begins only from succeedPermission, so navigation
        // also waits on the permission result.
        permission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        start();
    }

    /**
     * The banner is reset to transparent before animating, so the fade always runs from 0 to 1.
     */
    private void start() {
        layBanner.setAlpha(0);
        layBanner.animate()
                .alpha(1)
                .setDuration(3000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        okAnimation = true;
                        // The first half of the two-flag handshake. If the fix arrived earlier,
                        // the animation end triggers navigation; otherwise onLocationChanged does
                        // it later.
                        if (okLocation) skipActivity();
                    }
                });
    }

    @Override
    protected void succeedPermission() {
        initLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 返回定位信息
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null callback is ignored. A nonzero error code only shows a toast, so okLocation stays
        // false and the page does not move on.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //原生缓存
                LocalParameter.getInstance()
                        .putProvince(aMapLocation.getProvince())    //省
                        .putCity(aMapLocation.getCity())            // 城市
                        .putDistrict(aMapLocation.getDistrict())    // 区
                        .putAdCode(aMapLocation.getAdCode())        // 区域编码
                        .putAddress(aMapLocation.getPoiName())      // 详细地址
                        .putLatitude(aMapLocation.getLatitude())    // 纬度
                        .putLongitude(aMapLocation.getLongitude())  // 经度
                        .commit();
                okLocation = true;
                // The second half of the handshake. It navigates only if the 3000 ms fade has
                // already ended.
                if (okAnimation) skipActivity();
            } else {
                showToast("定位失败，请开启定位权限，手动退出重新进入");
            }
        }
    }

    /**
     * Clears both flags before leaving, so any later callback cannot start MainActivity a second
     * time.
     */
    private void skipActivity() {
        okLocation = false;
        okAnimation = false;
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client and drops the reference. Initialisation happens only after
        // permission is granted, so the client may still be null here.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_start;
    }
}
