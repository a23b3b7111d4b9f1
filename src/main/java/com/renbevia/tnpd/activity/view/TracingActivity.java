/*
 * Draws one order's route on an AMap map: an origin marker, a marker for each destination with
 * nonzero coordinates, and a marker for the driver built from the driver's image. The extras oid
 * and moduleId choose the request. A moduleId of 10003 posts orderId to the joint service's
 * getPathTracking; any other value posts oid to getDriverPosition. Both responses go to
 * setDriverPosition. Tapping the right toolbar item stamps the current time and fetches again, and
 * driverSeq discards driver images that finish loading after a newer refresh. The MapView
 * lifecycle calls are forwarded from the matching activity methods.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.TracingBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.DateUtil;

/**
 * 路径跟踪
 */
public class TracingActivity extends BaseActivity {
    /**
     * 时间显示控件
     */
    TextView tvTime;
    /**
     * 地图控件
     */
    MapView mapView;

    // 参数
    /**
     * 地图实例
     */
    AMap aMap;
    /**
     * 地图UI设置类
     */
    UiSettings mUiSettings;

    // 上页传值
    String oid;
    /**
     * Stays 0 when the intent carries no moduleId, so the default route is the getDriverPosition
     * request.
     */
    int moduleId;
    /**
     * 司机位置绘制序号
     */
    int driverSeq;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is only assigned in initFindView, so it must already be set by the time
        // super.onCreate returns, or this call would throw.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tvTime = (TextView) findViewById(R.id.tv_time);
        mapView = (MapView) findViewById(R.id.map);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("路径跟踪");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("刷新");
        // The time label records when the position was last requested, and the refresh click
        // rewrites it.
        tvTime.setText(DateUtil.dateFormat(Calendar.getInstance().getTimeInMillis()));

        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        moduleId = intent.getIntExtra("moduleId", 0);

        initAMap();
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        tvTime.setText(DateUtil.dateFormat(Calendar.getInstance().getTimeInMillis()));
        // Refresh repeats the same request. setDriverPosition then clears the map, so markers do
        // not pile up.
        initGetData();
    }

    @Override
    public void initGetData() {
        super.initGetData();

        // Example: moduleId 10003 goes to getPathTracking, while 0 or any other value goes to
        // getDriverPosition.
        if (moduleId != 10003) getDriverPosition();
        else getPathTracking();
    }

    /**
     * 初始化高德地图
     */
    private void initAMap() {
        // The map and its UiSettings are fetched only once, even if this method runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        }

        // The start view is centred on the coordinates that the splash page cached through
        // LocalParameter. The camera is then set to zoom level 13 until route data arrives.
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(),
                LocalParameter.getInstance().getLongitude());

        // 设置地图中心点
        CameraUpdate mCameraUpate = CameraUpdateFactory.changeLatLng(latLng);
        aMap.moveCamera(mCameraUpate);
        // 设置缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        // A negative bottom margin pushes the AMap logo below the visible edge.
        mUiSettings.setLogoBottomMargin(-50);//隐藏logo
        mUiSettings.setScaleControlsEnabled(false);//不显示比例尺控件
        mUiSettings.setZoomControlsEnabled(false);//缩放按钮不显示
        mUiSettings.setCompassEnabled(false);                       //设置指南针禁用了
        mUiSettings.setMyLocationButtonEnabled(false);              //设置默认定位按钮是否显示，非必需设置。
    }

    /**
     * 货运司机位置
     */
    public void setDriverPosition(TracingBean userTransPosition) {
        // Removes every marker from the previous response before drawing the new one.
        aMap.clear();
        // Each call gets a new sequence number. Example: refresh A gets seq 1 and refresh B gets
        // seq 2. If A's driver image loads after B started, 1 != 2 and A's marker is skipped.
        final int seq = ++driverSeq;

        LatLng latLng = new LatLng(userTransPosition.getFromAddrDomain().getFromLat(),
                userTransPosition.getFromAddrDomain().getFromLng());
        // 添加标记
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweif))
                .draggable(true));
        marker.setClickable(false);

        List<TracingBean.ToAddrDomainsBean> toAddrDomains = userTransPosition.getToAddrDomains();
        List<LatLng> latLngs = new ArrayList<>();
        if (toAddrDomains != null && toAddrDomains.size() > 0) {
            for (int i = 0; i < toAddrDomains.size(); i++) {
                // A latitude or longitude of exactly 0 is treated as missing. Such destinations
                // get no marker and are left out of the camera bounds.
                if (toAddrDomains.get(i).getToLat() != 0 && toAddrDomains.get(i).getToLng() != 0) {
                    LatLng latLng2 = new LatLng(toAddrDomains.get(i).getToLat(),
                            toAddrDomains.get(i).getToLng());
                    latLngs.add(latLng2);

                    // 添加标记
                    Marker marker1 = aMap.addMarker(new MarkerOptions().position(latLng2)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweis))
                            .draggable(true));
                    marker1.setClickable(false);
                }
            }
        }

        // The driver point is final so the Glide callback can use it, and it is added to the
        // bounds right away, even though its marker appears only once the image loads.
        final LatLng current_point_latLng = new LatLng(userTransPosition.getPositionDriver().getLat(),
                userTransPosition.getPositionDriver().getLng());
        // The driver marker's icon is the driver's own image, loaded as a Bitmap. The marker is
        // therefore added asynchronously, after the origin and destination markers.
        Glide.with(context)
                .load(userTransPosition.getPositionDriver().getImage())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (seq != driverSeq) return;
                        // 添加标记
                        Marker marker = aMap.addMarker(new MarkerOptions().position(current_point_latLng)
                                .title("途鸟的位置")
                                .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                .draggable(true));
                        marker.setClickable(false);
                    }
                });

        // The bounds cover the origin, the driver, and every valid destination. Combined with the
        // 300-pixel padding, the camera shows the whole route at once.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng);
        builder.include(current_point_latLng);
        for (int j = 0; j < latLngs.size(); j++) {
            builder.include(latLngs.get(j));
        }
        LatLngBounds bounds = builder.build();
        // 第二个参数为四周留空宽度
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
    }

    /**
     * 货运司机位置
     */
    private void getDriverPosition() {
        JsonObject jsonObject = new JsonObject();
        // This endpoint takes the order id under the key "oid", whereas getPathTracking sends the
        // same value as "orderId".
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("moduleId", moduleId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());
        ActionHelp.getCallService(context)
                .getDriverPosition(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TracingBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TracingBean> oBaseCallUtils) {
                        TracingBean userTransPosition = oBaseCallUtils.data;
                        setDriverPosition(userTransPosition);
                    }
                });
    }

    /**
     * 物流司机位置
     */
    private void getPathTracking() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderId", oid);
        jsonObject.addProperty("moduleId", moduleId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());
        // Path tracking goes through the joint call service rather than the default call service
        // used by getDriverPosition.
        ActionHelp.getJointCallService(context)
                .getPathTracking(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TracingBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TracingBean> oBaseCallUtils) {
                        TracingBean userTransPosition = oBaseCallUtils.data;
                        setDriverPosition(userTransPosition);
                    }
                });
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tracing;
    }
}
