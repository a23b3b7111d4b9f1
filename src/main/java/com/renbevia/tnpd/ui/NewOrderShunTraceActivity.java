/*
 * Shows one order's route on an AMap 2D map, using the same steps as the other trace screens but a
 * different endpoint. onCreate prepares the MapView, centres it on the stored device location and
 * POSTs the order id to PathConfig.CARPOOL_GET_GOODSER. A reply with status 10008 passes data.msg
 * to initMarkInfo. That method places start, driver and end markers, draws a red driver-to-start
 * line and a yellow start-to-end line, and fits the camera to the three points. Status 10001
 * returns the user to login, and other codes or network errors show a toast.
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
 * 顺风车 路径跟踪
 */
public class NewOrderShunTraceActivity extends TnBaseActivity {


    /**
     * The map widget must receive each forwarded lifecycle call below; aMap is obtained from it
     * once its onCreate has run.
     */
    private MapView mapView;
    private AMap aMap;

    /**
     * The order identifier from the intent's "num" extra, sent to the server as "id".
     */
    private String num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate has to come before initAMap, which calls getMap and moves the camera.
        // loadOrderInfo comes last so the reply has a ready map to draw on.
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
     * Resume, pause and destroy are forwarded so the MapView follows the activity's lifecycle.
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * 初始化高德地图
     */
    private void initAMap() {
        // The null check makes getMap run only once per activity instance.
        if (aMap == null)
            aMap = mapView.getMap();//得到地图
        //定位需要的中心点
        LatLng cenpt = null;

        try {
            //得到定位中心点
            cenpt = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongititude());

        } catch (Exception e) {
            // An exception while reading the stored location falls back to centring on latitude 0,
            // longitude 0; the zoom level is left unchanged.
            cenpt = new LatLng(0, 0);
        }
        //根据中心点设置地图位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));

    }


    /**
     * Draws the start (start_lat/start_lon), driver (driver_data lat/lng) and end
     * (end_lat/end_lon) points. A missing numeric key becomes 0 through getDoubleValue. A missing
     * driver_data object throws a NullPointerException, which the caller's catch absorbs, and by
     * then the start marker is already on the map.
     */
    private  void initMarkInfo( JSONObject objData) {

       //发货地址
        double lat   = objData.getDoubleValue("start_lat");
        double lng   = objData.getDoubleValue("start_lon");
        LatLng  latLng=new LatLng(lat,lng);
        // Dragging is enabled on each marker, but the lines are built from these fixed LatLng
        // values and do not follow a dragged marker.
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
        // All three points go into the builder so the camera can show them together. For example,
        // points at latitudes 31.1, 31.4 and 31.2 and longitudes 121.5, 121.3 and 121.6 give a box
        // from (31.1,121.3) to (31.4,121.6). The camera fits that box with a 10-pixel margin.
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


        // The user id and token come from the LocalParameter singleton at the moment of sending.
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        // The order identifier is posted under "id" for this endpoint.
        params.addBodyParameter("id", num);

        HttpUtils http = new HttpUtils();
        // The request is asynchronous, so the method returns before any marker is drawn.
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_GET_GOODSER, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    // Status 10008 carries the route data under data.msg. Any missing object along
                    // that path throws inside the try and is only printed.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                        JSONObject objData = obj.getJSONObject("data").getJSONObject("msg");

                        //2地图上设置坐标
                        initMarkInfo(objData);


                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {

                        // Status 10001 shows a toast, calls AppExit(true) and starts LoginActivity
                        // with FLAG_ACTIVITY_NEW_TASK, because the start is made from the
                        // application context rather than an activity.
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);

                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);

                    } else {
                        // Other status codes display the server-supplied status.msg.
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure is reported with a toast only, and no retry follows.
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
