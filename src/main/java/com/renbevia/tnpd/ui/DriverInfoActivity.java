/*
 * Loads one driver's carpool trip, chosen by the "id" intent extra, and shows it on screen with an
 * AMap 2D map. onCreate binds the views and fires getDriver. Its POST callback hands the returned
 * data.msg object to setView. setView fills the text views, starts the round avatar load and
 * finally calls initAMap, which draws start and end markers joined by a line. Every lifecycle
 * override forwards to the MapView, which must be created before initAMap reads its map.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.renbevia.tnpd.util.ToolUtils;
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

import java.util.Date;

public class DriverInfoActivity extends TnBaseActivity {
    /**
     * Kept so the anonymous request callbacks, where this means the callback, still have the
     * activity as the Toast context.
     */
    private Context c = this;

    private BitmapUtils mBitmapUtils;
    private MapView mapView;
    /**
     * Fetched from mapView on the first initAMap call and reused after that.
     */
    private AMap aMap;

    private ImageView iv_face;
    private TextView tv_username,tv_car,tv_car_loading,tv_time,tv_f_address,tv_d_address,tv_car_cc,tv_car_zt,tv_bulk,tv_weight;

    /**
     * Driver record id from the "id" intent extra; findView sets it before getDriver sends it as
     * the "id" body parameter.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_info);
        mapView = (MapView) findViewById(R.id.amap);
        // The MapView gets the saved state here, before any getMap call; the lifecycle overrides
        // below forward to it in the same way.
        mapView.onCreate(savedInstanceState);


        mBitmapUtils = new BitmapUtils(c);
        initBackBtn();
        setTitle("顺路司机详情");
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void findView(){
        id = getIntent().getStringExtra("id");
        iv_face = (ImageView) findViewById(R.id.iv_face);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_car_loading = (TextView) findViewById(R.id.tv_car_loading);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_f_address = (TextView) findViewById(R.id.tv_f_address);
        tv_d_address = (TextView) findViewById(R.id.tv_d_address);
        tv_car_cc = (TextView) findViewById(R.id.tv_car_cc);
        tv_car_zt = (TextView) findViewById(R.id.tv_car_zt);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_bulk = (TextView) findViewById(R.id.tv_bulk);
        // Called only after every view is bound, because the response callback writes straight
        // into these fields.
        getDriver();
    }
    private void initAMap(JSONObject data) {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        LatLng cenpt;
        // If reading the stored location throws, the camera is centered on (0,0) instead.
        try {
            cenpt = new LatLng(LocalParameter.getInstance().getLatitude(),LocalParameter.getInstance().getLongititude());
        } catch (Exception e) {
            cenpt = new LatLng(0,0);
        }
        // This first centering is replaced by the bounds move at the end, once both points are
        // known.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));
        // getDoubleValue reads a missing key as 0, so an absent coordinate puts its marker at
        // latitude or longitude 0 rather than failing.
        double start_lat = data.getDoubleValue("start_lat");
        double start_lon = data.getDoubleValue("start_lon");
        double end_lat = data.getDoubleValue("end_lat");
        double end_lon = data.getDoubleValue("end_lon");
        LatLng latLng = new LatLng(start_lat, start_lon);

        aMap.addMarker(new MarkerOptions().position(latLng) .title("发货位置")
                .icon(BitmapDescriptorFactory
                        .fromView(View.inflate(this, R.layout.map_location_start, null)))
                .draggable(true));
        LatLng latLng2 = new LatLng(end_lat, end_lon);
        aMap.addMarker(new MarkerOptions()
                .position(latLng2)
                .title("送达位置")
                .icon(BitmapDescriptorFactory
                        .fromView(View.inflate(this, R.layout.map_location_end, null)))
                .draggable(true));

        // A straight 2-pixel line between the two points, not a road route.
        aMap.addPolyline(new PolylineOptions().
                add(latLng,latLng2).width(2).color(getResources().getColor(R.color.yellow)));


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng);
        builder.include(latLng2);
        LatLngBounds bounds = builder.build();
        // Fits the camera to the box spanning both markers, with 10 pixels of padding; for
        // example, start (30.0, 120.0) and end (31.0, 121.0) give bounds from (30.0, 120.0) to
        // (31.0, 121.0).
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));

    }

    private void setView(JSONObject data){
        // The "face" field is a path on the image host and is appended after the host's trailing
        // slash.
        initPhotoInfoFace("http://v4.app-host.example/" + data.getString("face"),
                iv_face);
        tv_username.setText(data.getString("username"));
        tv_car.setText(data.getString("car_type_name")+"  "+data.getString("car_num"));
        // Cleared first, so a loading_status other than "1" or "2" leaves it empty; tv_car_zt is
        // not touched in that case. A null loading_status makes the switch throw, and getDriver's
        // catch swallows it, leaving the rest of the screen unfilled and the map undrawn.
        tv_car_loading.setText("");
        switch (data.getString("loading_status")){
            case "1":
                tv_car_loading.setText("空车（剩下可载"+data.getString("weight")+"吨"+data.getString("bulk")+"m³）");
                tv_car_zt.setText("装载情况：空车");
                break;
            case "2":
                tv_car_loading.setText("拼车（剩下可载"+data.getString("weight")+"吨"+data.getString("bulk")+"m³）");
                tv_car_zt.setText("装载情况：拼车");
                break;
        }
        // start_time arrives in seconds and is multiplied by 1000 for the millisecond Date
        // constructor.
        tv_time.setText(ToolUtils.formatDate("MM月dd日 HH:mm",new Date(data.getLong("start_time")*1000))+"  取货");
        tv_f_address.setText(data.getString("start_address"));
        tv_d_address.setText(data.getString("end_address"));
        tv_car_cc.setText("车型车长："+data.getString("car_type_name"));
        tv_weight.setText("可载重量："+data.getString("weight"));
        tv_bulk.setText("可载体积："+data.getString("bulk"));
        // Runs last, so the map is drawn only if every text field above was set without an
        // exception.
        initAMap(data);
    }
    /**
     * Loads the image through the shared BitmapUtils. On success the callback sets a round version
     * of the bitmap itself. On failure it does nothing, so the view keeps its earlier image.
     */
    private void initPhotoInfoFace(String path,ImageView v){
        mBitmapUtils.display(v, path,
                new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View container, String uri,
                                                Bitmap bitmap, BitmapDisplayConfig config,
                                                BitmapLoadFrom from) {
                        ImageView mIv = ((ImageView) container);
                        mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(View container, String uri,
                                             Drawable drawable) {
                    }
                });
    }

    /**
     * Posts the session uid and token, the fixed client_type "2" and device_type "1", and the
     * record id. Status code 10008 passes data.msg to setView. Code 10001 shows a re-login toast,
     * exits through App and opens LoginActivity. Any other code shows status.msg. Both callbacks
     * close the progress dialog; a parse or view error is only printed, with no toast.
     */
    public void getDriver() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("id", id);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_GET_DRIVER,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                setView(obj.getJSONObject("data").getJSONObject("msg"));
                            }else if(obj.getJSONObject("status").getIntValue("code") == 10001){
                                Toast.makeText(c, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
                                // The activity is started from the application context rather than
                                // an activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            }else {
                                Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        stopDialog();
                        Toast.makeText(c, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
