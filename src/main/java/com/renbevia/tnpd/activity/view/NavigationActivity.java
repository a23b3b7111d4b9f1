/*
 * Shows a destination from the intent on a map next to the user's last stored position, with its
 * name, address and straight-line distance. initFindView finds the views and prepares the map
 * before initSetView reads the extras and places the marker. The lifecycle overrides forward each
 * Android callback to the MapView. Tapping the navigation text hands the destination to the
 * external map app for turn-by-turn navigation.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NaviPara;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.util.LocalParameter;

import xw.library.util.TextUtil;

/**
 * @desc : 导航
 */

public class NavigationActivity extends BaseActivity {
    MapView mapView;
    TextView tvName, tvAddress, tvKm, tvNavigation;

    AMap aMap;
    UiSettings mUiSettings;

    String address, title, name;
    /**
     * Boxed target coordinates from the intent. Missing extras default to 0, which puts the target
     * at latitude 0, longitude 0.
     */
    Double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This and the following overrides forward lifecycle calls to the map view. mapView must
        // already have been set by initFindView when super.onCreate returns.
        mapView.onCreate(savedInstanceState);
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
    public void initFindView() {
        super.initFindView();
        mapView = (MapView) findViewById(R.id.map);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvKm = (TextView) findViewById(R.id.tv_km);
        tvNavigation = (TextView) findViewById(R.id.tv_navigation);

        // Called right after the map view is found, so aMap exists before initSetView adds the
        // marker.
        initAMap();
    }

    @Override
    public void initListener() {
        super.initListener();
        tvNavigation.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        // Placeholder title, replaced by the title extra a few lines below.
        tvTitle.setText("地址");

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("address");
        lat = intent.getDoubleExtra("lat", 0);
        lng = intent.getDoubleExtra("lng", 0);

        tvTitle.setText(title);
        tvName.setText(name);
        tvAddress.setText(address);

        initMarkInfo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == tvNavigation) {
            // Only the target point is handed to the navigation app; the user's current position
            // is not passed.
            startAMapNavi(new LatLng(lat, lng));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_navigation;
    }

    /**
     * 开始调起高德导航
     */
    public void startAMapNavi(LatLng end) {
        NaviPara naviPara = new NaviPara();
        naviPara.setTargetPoint(end);
        // openAMapNavi throws AMapException when the navigation app cannot be opened, and the
        // fallback then sends the user to get the latest version of the app.
        try {
            AMapUtils.openAMapNavi(naviPara, getApplicationContext());
        } catch (AMapException e) {
            AMapUtils.getLatestAMapApp(getApplicationContext());
        }
    }
    /**
     * 初始化AMap
     */
    private void initAMap() {
        // The map and its settings are fetched only once, even if this method runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }

        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());

        // Centres on the last stored user position at zoom 13. initMarkInfo then replaces this
        // view with a camera fitted to the bounds.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        // The negative bottom margin pushes the map logo down past the visible edge.
        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setScaleControlsEnabled(false);//控制比例尺控件是否显示
        mUiSettings.setZoomControlsEnabled(false);// 设置缩放按钮
        mUiSettings.setCompassEnabled(false);//隐藏指南针
        mUiSettings.setMyLocationButtonEnabled(true);//显示默认的定位按钮
    }

    private void initMarkInfo() {
        //当前位置的坐标
        LatLng fdLatlng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        //目标地址的坐标
        LatLng sthTnpdLatlng = new LatLng(lat, lng);

        //根据经纬度参数计算两点间的距离
        float minDistance = AMapUtils.calculateLineDistance(fdLatlng, sthTnpdLatlng);
        // calculateLineDistance returns straight-line metres, which TextUtil.formatKm turns into
        // kilometre text, so this is not a route distance.
        tvKm.setText(TextUtil.formatKm(minDistance) + "KM");

        MarkerOptions markerOption = new MarkerOptions()
                .position(sthTnpdLatlng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.address_dingwei))
                .draggable(true);
        aMap.addMarker(markerOption);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // 缩小地图，使所有Marker 都显示在可视区域中
        builder.include(fdLatlng);
        builder.include(sthTnpdLatlng);
        LatLngBounds latLngBounds = builder.build();
        // Fits both points with 100 pixels of padding. If the two points are equal, the bounds
        // shrink to that single point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
    }
}
