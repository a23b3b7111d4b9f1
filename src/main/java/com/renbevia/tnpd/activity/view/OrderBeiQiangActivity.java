/*
 * Shows the screen opened from a push message saying an order was taken: the Parcelable "pushBean"
 * extra carries JSON content that is parsed into a BeiQiangBean. That bean fills in the taker's
 * profile and places markers on an AMap map. initGetData relies on aMap from initFindView and on
 * beiQiangBean from initSetView, so the base class must run those two first. Taps can open order
 * details, call after the CALL_PHONE permission is granted, start a RongIM chat, open a profile,
 * or cancel through the title bar's right view. The activity forwards its lifecycle callbacks to
 * the MapView.
 */
package com.renbevia.tnpd.activity.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.RxPermissionActivity;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.bean.BeiQiangBean;
import com.renbevia.tnpd.getui.PushBean;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;
import com.renbevia.tnpd.view.dialog.CommonDialog;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.view.RatingBar;

public class OrderBeiQiangActivity extends RxPermissionActivity {
    AMap aMap;
    UiSettings mUiSettings;

    BeiQiangBean beiQiangBean;

    PushBean pushBean;
    CommonDialog beiQiangHintDialog;
    MapView mapView;//地图控件
    TextView tvName;
    TextView tvCar;
    TextView tvDanshu;
    RatingBar ratingbar;
    TextView tvPingfen;
    ImageView ivPeople;
    ImageView ivPhone;
    ImageView ivIm;

    TextView tvChaKan;
    TextView tvZaiLai;

    TextView tvDizhi;
    TextView tvChepai;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView must already have been found by initFindView during super.onCreate, or this call
        // has nothing to act on.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_bei_qiang;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        mapView = (MapView) findViewById(R.id.map);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCar = (TextView) findViewById(R.id.tv_car);
        tvDanshu = (TextView) findViewById(R.id.tv_danshu);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        ivPeople = (ImageView) findViewById(R.id.iv_people);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);
        ivIm = (ImageView) findViewById(R.id.iv_im);
        tvChaKan = (TextView) findViewById(R.id.tv_chakan);
        tvZaiLai = (TextView) findViewById(R.id.tv_zailai);

        tvPingfen = (TextView) findViewById(R.id.tv_pingfen);
        tvDizhi = (TextView) findViewById(R.id.tv_dizhi);
        tvChepai = (TextView) findViewById(R.id.tv_chepai);

        initAMap();
    }

    @Override
    public void initListener() {
        super.initListener();
        tvChaKan.setOnClickListener(this);
        tvZaiLai.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivIm.setOnClickListener(this);
        ivPeople.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("运单被接");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("取消运单");
        pushBean = getIntent().getParcelableExtra("pushBean");
        beiQiangBean = new Gson().fromJson(pushBean.getContent(), BeiQiangBean.class);
        beiQiangHintDialog = new CommonDialog.Builder(this)
                .setIcon(R.drawable.dialog_ok)
                .isHiddenCancel(true)
                .setOKTitle("知道了")
                .setDialogListener(null)
                .setMsg("您的运单已被接")
                .build();
        beiQiangHintDialog.show();
    }

    @Override
    public void initGetData() {
        super.initGetData();
        setMapView();
    }


    private void initAMap() {
        // The map and its UiSettings are fetched only once, so a repeated call reuses the same map
        // instead of replacing it.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        // Starts centred on the device position held by LocalParameter at zoom 13; setMapView
        // later moves the camera to the pickup point.
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
    }

    /**
     * Fills the profile panel from beiQiangBean and adds the pickup, driver and delivery markers;
     * the avatar is cropped to a circle by CropCircleTransformation.
     */
    private void setMapView() {
        Glide.with(context).load(
                beiQiangBean.getFace()).bitmapTransform(new CropCircleTransformation(OrderBeiQiangActivity.this)).into(ivPeople);
        tvName.setText(beiQiangBean.getNickname());
        tvCar.setText(beiQiangBean.getCarName());
        // The same score drives the star bar and the text label, which gets "分" appended, as the
        // order count gets "单".
        ratingbar.setStar((float) beiQiangBean.getScore());
        tvPingfen.setText(beiQiangBean.getScore() + "分");
        tvDanshu.setText(beiQiangBean.getOrderNum() + "单");
//        发货位置
        LatLng latLngPd = new LatLng(beiQiangBean.getFromAddress().getLat(), beiQiangBean.getFromAddress().getLng());
        // Pickup marker; markers here are set draggable but made non-clickable right after being
        // added.
        aMap.addMarker(new MarkerOptions().position(latLngPd)
                .title("发货位置")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweif))
                .draggable(true)).setClickable(false);

        // Re-centres on the pickup point, replacing the device-location centre set in initAMap,
        // and keeps zoom 13.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngPd));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));


//        司机位置
        final LatLng latLngTn = new LatLng(beiQiangBean.getDriverAddress().getLat(), beiQiangBean.getDriverAddress().getLng());

        // The driver marker uses the car image as its icon, so it is added only when Glide
        // delivers the bitmap; it shows up after the other markers, and not at all if the image
        // never loads.
        Glide.with(context).load(
                beiQiangBean.getCarUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                aMap.addMarker(new MarkerOptions().position(latLngTn)
                        .title("途鸟位置")
                        .icon(BitmapDescriptorFactory.fromBitmap(resource))
                        .draggable(true)).setClickable(false);
            }
        });


//        收货位置
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> list = new ArrayList<>();
        // A delivery point is skipped when either coordinate is exactly 0, e.g. lat 0 with lng 120
        // draws no marker.
        if (beiQiangBean.getToAddress().size() > 0) {
            for (BeiQiangBean.ToAddressBean toAddressBean : beiQiangBean.getToAddress()) {
                if (toAddressBean.getLat() != 0 && toAddressBean.getLng() != 0) {
                    LatLng latLngSh = new LatLng(toAddressBean.getLat(), toAddressBean.getLng());
                    list.add(latLngSh);

                    aMap.addMarker(new MarkerOptions().position(latLngSh)
                            .title("收货位置")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweis))
                            .draggable(true)).setClickable(false);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens order details with request code 0; the oid and moduleId extras come from the
            // push, not from the parsed bean.
            case R.id.tv_chakan://查看订单详情
                ((Activity) context).startActivityForResult(new Intent(context, OrderDetailActivity.class)
                        .putExtra("oid", pushBean.getOid())
                        .putExtra("moduleId", pushBean.getModuleId()), 0);
                break;
            // Closing this screen is all this button does here.
            case R.id.tv_zailai://再来一单
                finish();
                break;
            case R.id.iv_phone://电话
                // Only asks for the permission; the dialog opens from succeedPermission once it is
                // granted.
                permission(Manifest.permission.CALL_PHONE);
                break;
            case R.id.iv_im://聊天
                sendRongIM(beiQiangBean.getRongYunId(), beiQiangBean.getNickname());
                break;
            case R.id.iv_people://个人信息
                // moduleId 10003 opens UserJointPageActivity; every other module opens
                // UserPageActivity, both with the account and moduleId extras.
                if (pushBean.getModuleId()!=10003){
                    startActivity(new Intent(context, UserPageActivity.class).putExtra("account",beiQiangBean.getAccount()).putExtra("moduleId", pushBean.getModuleId()));
                }else {
                    startActivity(new Intent(context, UserJointPageActivity.class).putExtra("account",beiQiangBean.getAccount()).putExtra("moduleId", pushBean.getModuleId()));
                }
                break;
        }
    }

    /**
     * Called by the permission base class after CALL_PHONE is granted; the account string is
     * passed as the number to dial.
     */
    @Override
    protected void succeedPermission() {
        call(beiQiangBean.getAccount());
    }

    /**
     * 发送RongIM
     */
    private void sendRongIM(String targetId, String name) {
        // With no RongIM instance the tap does nothing and shows no message.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(context, targetId, name);
        }
    }

    /**
     * 拨打电话
     */
    private void call(String phone) {
        new CallPhoneDialog(context, phone).show();
    }

    /**
     * Opens OrderCancelActivity without a "deposit" extra, so that screen reads deposit as 0 and
     * cancels at once without asking about a refund.
     */
    @Override
    public void rightViewClick(View v) {
        super.rightViewClick(v);
        startActivityForResult(new Intent(context, OrderCancelActivity.class)
                .putExtra("oid", pushBean.getOid())
                .putExtra("moduleId", pushBean.getModuleId()), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 10 is what OrderCancelActivity sets after a successful cancel, so this
        // screen closes too; the request code is not checked.
        if (resultCode == 10) {
            finish();
        }
    }

    /**
     * 重载父类方法
     * 并实现地图管理方法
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
        // The map view saves its own state into the same bundle the activity saves.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
