/*
 * Shows one order's route on an AMap 2D map. onCreate sets up the MapView, centres it on the
 * device location stored in LocalParameter, and then POSTs the order id to
 * PathConfig.LINE_GET_GOODSER. When the reply has status code 10008, initMarkInfo draws three
 * markers: the start point, the driver point from driver_data and the end point. It then joins
 * them with two lines and fits the camera around all three. Code 10001 sends the user back to
 * login, and any other code or a network failure only shows a toast.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 零担路径追踪
 */
public class NewOrderLingTraceActivity extends TnBaseActivity {


    /**
     * The activity owns this map widget and forwards each lifecycle callback to it; aMap is taken
     * from it only after its onCreate has run.
     */
    private MapView mapView;
    private AMap aMap;

    /**
     * The order identifier, read once from the launching intent's "num" extra and sent later as
     * the "id" body parameter.
     */
    private String num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters: mapView.onCreate must run before initAMap calls getMap
        // and moves the camera, and loadOrderInfo runs last so its asynchronous reply draws onto a
        // map that already exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_newtrace);
        mapView = (MapView) findViewById(R.id.amap);
        //创建地图
        mapView.onCreate(savedInstanceState);

        setTitle("路径跟踪");
        setLeftImg(R.drawable.btn_title_back_selector);

        num = getIntent().getStringExtra("num");

        initBackBtn();
        initAMap();
        loadOrderInfo();

    }

    /**
     * The MapView is forwarded the resume, pause, save-state and destroy events so it can manage
     * its own rendering state alongside the activity.
     */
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


    /**
     * 初始化高德地图
     */
    private void initAMap() {
        // getMap is called only while aMap is still null, so calling initAMap again reuses the
        // same map object.
        if (aMap == null)
            aMap = mapView.getMap();//得到地图
        //定位需要的中心点
        LatLng cenpt = null;

        try {
            //得到定位中心点
            cenpt = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongititude());

        } catch (Exception e) {
            // If reading the stored location throws, the camera is centred on latitude 0,
            // longitude 0 instead; changeLatLng moves only the centre and keeps the current zoom.
            cenpt = new LatLng(0, 0);
        }
        //根据中心点设置地图位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));

    }


    /**
     * Reads the start, driver and end coordinates from the order object and draws them. fastjson's
     * getDoubleValue gives 0 for a missing key, so an absent start_lat puts that marker on
     * latitude 0 instead of failing. If driver_data is absent, getJSONObject returns null and the
     * next call throws. The caller's catch swallows that exception after the start marker has
     * already been added.
     */
    private  void initMarkInfo( JSONObject objData) {

       //发货地址
        double lat   = objData.getDoubleValue("start_lat");
        double lng   = objData.getDoubleValue("start_lon");
        LatLng  latLng=new LatLng(lat,lng);
        // The markers are draggable, but the polylines are separate objects built from these
        // LatLng values, so dragging a marker leaves its line where it was drawn.
        aMap.addMarker(new MarkerOptions()
                .position(latLng).title("发货位置")
                .icon(BitmapDescriptorFactory.fromView(View.inflate(this,R.layout.map_location_start,null)))
                .draggable(true));




        //抢单地址 取货地址
        double grabLat  =  objData.getJSONObject("driver_data").getDoubleValue("lat");
        double grablng  =  objData.getJSONObject("driver_data").getDoubleValue("lng");
        LatLng  latLng3=new LatLng(grabLat,grablng);
        aMap.addMarker(new MarkerOptions()
                .position(latLng3).title("途鸟位置")
                .icon(BitmapDescriptorFactory.fromView(View.inflate(this,R.layout.map_location_grab,null)))
                .draggable(true));



        // 收货地址
        double rlat=objData.getDoubleValue("end_lat");
        double rlng=objData.getDoubleValue("end_lon");
        LatLng  latLng2    =new LatLng(rlat,rlng);
        aMap.addMarker(new MarkerOptions()
                .position(latLng2).title("送达位置")
                .icon(BitmapDescriptorFactory.fromView(View.inflate(this,R.layout.map_location_end,null)))
                .draggable(true));



        //途鸟位置到发货位置的连线
        aMap.addPolyline(new PolylineOptions()
                .add(latLng3, latLng)
                .width(2)
                .color(this.getResources().getColor(R.color.red))
        );



        //发货位置到送达位置的连线
        aMap.addPolyline(new PolylineOptions()
                .add(latLng, latLng2)
                .width(2)
                .color(this.getResources().getColor(R.color.yellow))
        );



        //设置地图的视野
        LatLngBounds.Builder builder = new LatLngBounds.Builder();//生成器
        //范围中包括三个点
        builder.include(latLng);
        // The bounds are the smallest box that holds all three points. For example, start
        // (30.0,120.0), driver (30.2,120.1) and end (29.9,120.3) give south-west (29.9,120.0) and
        // north-east (30.2,120.3). The camera then fits that box with 10 pixels of padding.
        builder.include(latLng2);
        builder.include(latLng3);
        LatLngBounds bounds = builder.build();//生成器边界
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));//根据生成器便捷设置地图视野 边框留白10 像素





    }



    /**
     * 根据订单编号 加载轨迹的信息
     */
    private void loadOrderInfo() {

        /**
         * 请求 接口的参数
         */
        RequestParams params = new RequestParams();


        // uid and token come from the LocalParameter singleton, so the request carries whichever
        // user is stored there when it is sent.
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        // This endpoint expects the order identifier under the key "id".
        params.addBodyParameter("id", num);

        HttpUtils http = new HttpUtils();
        // The send is asynchronous: loadOrderInfo returns at once, and the markers appear only
        // when onSuccess runs.
        http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GET_GOODSER, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    // Status 10008 is the success branch, with the coordinates under data.msg. A
                    // missing status or data object throws inside the try and is only printed, so
                    // the map keeps its initial view with no markers.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                        JSONObject objData = obj.getJSONObject("data").getJSONObject("msg");

                        //2地图上设置坐标
                        initMarkInfo(objData);


                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {

                        // Status 10001 ends the session: after the toast, AppExit(true) is called
                        // and LoginActivity is started from the application context. That start
                        // needs FLAG_ACTIVITY_NEW_TASK because the application context is not an
                        // activity.
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);

                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);

                    } else {
                        // Any other status shows the server's own status.msg text.
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onFailure(HttpException exception, String message) {
                // A transport failure only shows this toast; nothing is retried and the map stays
                // on its initial view.
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
