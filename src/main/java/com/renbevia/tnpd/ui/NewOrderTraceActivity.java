/*
 * Shows an order's route on an AMap 2D map when the order can have several delivery points.
 * onCreate prepares the MapView, centres it on the stored device location and POSTs the order
 * number to PathConfig.ORDER_INFO_PATH. With status 10008, initMarkInfo reads the start point, the
 * driver point under "qrab" and each delivery point in the "raddr" array. It draws a marker for
 * every point and a red driver-to-start line, then a yellow chain from the start through the
 * delivery points in array order. Finally it fits the camera to every point.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 新的 查看订单轨迹 使用的地图是 高德地图
 */
public class NewOrderTraceActivity extends TnBaseActivity {


    /**
     * The map widget receives each lifecycle call forwarded below; aMap comes from it after its
     * onCreate.
     */
    private MapView mapView;
    private AMap aMap;//高德地图的api

    /**
     * The order number from the intent's "num" extra, posted under the same key "num".
     */
    private String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate must run before initAMap uses getMap. loadOrderInfo is last so its
        // asynchronous reply finds the map ready.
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
     * Resume, pause, save-state and destroy are forwarded so the MapView tracks the activity's
     * lifecycle.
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
        // getMap runs only while aMap is null, so the same map object is reused afterwards.
        if (aMap == null)
            aMap = mapView.getMap();//得到地图
        //定位需要的中心点
        LatLng cenpt = null;

        try {
            //得到定位中心点
            cenpt = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongititude());

        } catch (Exception e) {
            // If the stored location cannot be read, the view centres on latitude 0, longitude 0
            // and keeps its zoom.
            cenpt = new LatLng(0, 0);
        }
        //根据中心点设置地图位置
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));

    }


    /**
     * Draws the start, driver and delivery points and links them. getDoubleValue gives 0 for a
     * missing number key, while a missing "qrab" object throws before any marker is drawn. Any
     * exception here is caught by the caller after the markers added so far remain on the map.
     */
    private  void initMarkInfo( JSONObject objData) {

       // 发货地址
        double lat   = objData.getDoubleValue("lat");
        double lng   = objData.getDoubleValue("lng");
        //抢单地址
        double grabLat  =      objData.getJSONObject("qrab").getDoubleValue("lat");
        double grablng  =      objData.getJSONObject("qrab").getDoubleValue("lng");
        LatLng  latLng=new LatLng(lat,lng);
        // Markers are draggable, but lines are built from these fixed LatLng values and stay put
        // when a marker is moved.
        aMap.addMarker(new MarkerOptions()
                .position(latLng).title("发货位置")
                .icon(BitmapDescriptorFactory.fromView(View.inflate(this,R.layout.map_location_start,null)))
                .draggable(true));


        LatLng  latLng3=new LatLng(grabLat,grablng);
        aMap.addMarker(new MarkerOptions()
                .position(latLng3).title("途鸟位置")
                .icon(BitmapDescriptorFactory.fromView(View.inflate(this,R.layout.map_location_grab,null)))
                .draggable(true));

        // A missing "raddr" key yields null here, so the size() call below throws after the start
        // and driver markers are already drawn.
        JSONArray arrayraddr= objData.getJSONArray("raddr");


        List<LatLng>  latLngs=new ArrayList<>();

        // Each delivery point gets its own marker, and latLngs keeps them in array order so the
        // chain below follows the server's order.
        for (int i = 0; i <arrayraddr.size() ; i++) {


            JSONObject   object=arrayraddr.getJSONObject(i);
            double rlat=object.getDoubleValue("rlat");
            double rlng=object.getDoubleValue("rlng");
            LatLng  latLng2=new LatLng(rlat,rlng);
            latLngs.add(latLng2);
            aMap.addMarker(new MarkerOptions()
                    .position(latLng2).title("送达位置")
                    .icon(BitmapDescriptorFactory.fromView(View.inflate(this,R.layout.map_location_end,null)))
                    .draggable(true));
        }




        //途鸟位置到发货位置的连线
        aMap.addPolyline(new PolylineOptions()
                        .add(latLng3, latLng)
                        .width(2)
                        .color(this.getResources().getColor(R.color.red))
        );

        //发货位置到第一个送达位置的连线
        aMap.addPolyline(new PolylineOptions()
                        .add(latLng, latLngs.get(0))
                        .width(2)
                        .color(this.getResources().getColor(R.color.yellow))
        );



        //画收货地点 之间的连接点
        for (int i = 0; i < latLngs.size()-1; i++) {
            // Each pass links point i to point i+1, so n delivery points give n-1 segments. For
            // example, three points add two yellow segments, which together with the red line and
            // the start-to-first line make four polylines. An empty raddr array makes the earlier
            // latLngs.get(0) throw first, so no lines are drawn and the camera is not refit.
            aMap.addPolyline(new PolylineOptions()
                            .add(latLngs.get(i), latLngs.get(i + 1) )
                            .width(2)
                            .color(this.getResources().getColor(R.color.yellow))
            );
        }



        //设置地图的视野
        LatLngBounds.Builder builder = new LatLngBounds.Builder();//生成器
        //范围中包括所有点
        builder.include(latLng);
        builder.include(latLng3);
        // Every delivery point is added to the bounds together with the start and driver points,
        // so the final view holds all markers with 10 pixels of padding.
        for (int i = 0; i <latLngs.size() ; i++) {
            builder.include(latLngs.get(i));
        }

        LatLngBounds bounds = builder.build();//生成器边界
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));//根据生成器便捷设置地图视野 边框留白10 像素





    }




    /**
     * Posts the order number and draws the route when the reply arrives; the method itself returns
     * at once.
     */
    private void loadOrderInfo() {

        /**
         * 请求 接口的参数
         */
        RequestParams params = new RequestParams();


        // uid and token are read from the LocalParameter singleton at send time.
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("num", num);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDER_INFO_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    // Status 10008 carries the route under data.msg. A missing status or data
                    // object throws inside the try and is only printed.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                           JSONObject  objData   = obj.getJSONObject("data").getJSONObject("msg");

            			//2地图上设置坐标
                         initMarkInfo(objData);


                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {

                        // Status 10001 shows a toast and calls AppExit(true). It then starts
                        // LoginActivity from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);

                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);

                    } else {
                        // Any other status shows the server's status.msg text.
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

            }


            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure shows this toast only; nothing is retried.
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
