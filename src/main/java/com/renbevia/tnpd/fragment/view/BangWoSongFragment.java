/*
 * Shows a map of the delivery route held by moduleBaseView, prices the delivery and submits it as
 * an order. onCreateView sets up the map and calls locationAMap, which redraws the start marker at
 * the first address and requests nearby drivers. The marker's info window opens only after both
 * its grow animation and the driver reply have finished. Changes to goods, time or addresses call
 * checkTotalPrice, whose reply endAddressAMap draws as an arrival marker, price labels and a
 * route-fitting camera. smallSentOrderSmall posts the order; a payment reply opens a pay dialog
 * whose success resubmits with the returned oid, as onStart does after a WeChat payment.
 */
package com.renbevia.tnpd.fragment.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.BangWoGoodsActivity;
import com.renbevia.tnpd.activity.view.FreightDetailActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.YiJianHuJiaoActivity;
import com.renbevia.tnpd.adapter.AddressAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.CarMapBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.bean.TotalPriceBean;
import com.renbevia.tnpd.fragment.base.ModuleBaseViewFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.ModuleBaseView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import xw.library.util.DateUtil;
import xw.library.util.ScreenUtil;

public class BangWoSongFragment extends ModuleBaseViewFragment implements AMap.InfoWindowAdapter, View.OnClickListener
        , ModuleBaseView.AnimationMapListener, AddressAdapter.RemoveCheckTotalPriceListener {

    /**
     * Arguments are stored under the keys "menuBean" and "childCurrIndex"; initGetData reads them
     * back with the same keys, so the two must stay in step.
     */
    public static BangWoSongFragment newInstance(MainBean.ModellistBean menuBean
            , int childCurrIndex) {
        BangWoSongFragment fragment = new BangWoSongFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menuBean", menuBean);
        bundle.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * onCreateView looks up R.id.map inside this layout, so the layout must contain a
     * TextureMapView with that id.
     */
    @Override
    protected int getLayoutMapOrBannerViewResId() {
        return R.layout.view_map;
    }


    /**
     * The footer holds the goods, price, deduction and call views that initFindView looks up.
     */
    @Override
    protected int getLayoutModuleFooterViewResId() {
        return R.layout.view_bangwo_footer;
    }

    /**
     * The views found here are used by initListener, initGetData and the price callbacks, so this
     * must run before any of them.
     */
    @Override
    public void initFindView() {
        super.initFindView();

        ivHujiao = (ImageView) rootView.findViewById(R.id.iv_hujiao);

        tvGoods = (TextView) rootView.findViewById(R.id.tv_goods);
        tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        tvDiKou = (TextView) rootView.findViewById(R.id.tv_diKou);

        btnCall = (TextView) rootView.findViewById(R.id.btn_call);

        layPrice = rootView.findViewById(R.id.lay_price);

    }


    /**
     * childCurrIndex indexes menuBean.getChildren(); every serviceId sent to the server or to
     * other screens is read through it.
     */
    MainBean.ModellistBean menuBean;
    int childCurrIndex;

    /**
     * All four views share this fragment's onClick, which tells them apart by view id.
     */
    @Override
    public void initListener() {
        super.initListener();

        tvGoods.setOnClickListener(this);

        btnCall.setOnClickListener(this);
        layPrice.setOnClickListener(this);
        ivHujiao.setOnClickListener(this);
    }

    ImageView ivHujiao;

    TextView tvGoods;
    TextView tvPrice;
    TextView tvDiKou;

    TextView btnCall;
    View layPrice;

    /**
     * These registrations route map animation events and address removals back to this fragment,
     * so removing an address triggers a new quote through removeCheckTotalPrice.
     */
    @Override
    public void initSetView() {
        super.initSetView();

        moduleBaseView.setAnimationMapListener(this);

        moduleBaseView.adapter.setRemoveCheckTotalPriceListener(this);
    }

    /**
     * Restores the constructor arguments and passes the module and service ids on to
     * moduleBaseView. The quick-call icon shows only when the child's oneKey equals 1; any other
     * value hides it.
     */
    @Override
    public void initGetData() {
        super.initGetData();
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");

        moduleBaseView.initServiceIdData(menuBean
                .getModuleId(), menuBean.getChildren().get(childCurrIndex).getServiceId());

        ivHujiao.setVisibility(menuBean.getChildren().get(childCurrIndex).getOneKey() == 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * TextureMapView needs the host lifecycle passed to it; onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy below forward it.
     */
    TextureMapView mapView;

    /**
     * mapView.onCreate runs before initAMap because initAMap calls getMap. initAMap runs before
     * locationAMap, which calls methods on aMap. locationAMap also reads menuBean inside
     * getDriverList, so menuBean must already be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mapView = (TextureMapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        initAMap();
        locationAMap();

        aMap.setInfoWindowAdapter(this);
        return view;
    }

    /**
     * When the fragment becomes visible again, the map and the quote are rebuilt from the current
     * address list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            locationAMap();

            checkTotalPrice(moduleBaseView.getList());
        }
    }

    /**
     * aMap and mUiSettings are created once in initAMap and reused for the fragment's lifetime.
     */
    AMap aMap;
    UiSettings mUiSettings;

    /**
     * The null check keeps getMap from being called twice; later calls only reset the camera and
     * controls.
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }

        //移动到定位位置
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        //地图缩放比例13
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        //把地图的点移到你要的地方
        int mapWidth = ScreenUtil.getInstance(activity).getScreenWidth() / 2;
        // The point the map treats as its centre is moved up from the screen middle. For example,
        // on a 1080x1920 screen x is 540 and y is 960 minus the pixel value ScreenUtil returns for
        // 180.
        int mapHeight = ScreenUtil.getInstance(activity).getScreenHeight() / 2
                - ScreenUtil.dip2px(activity, 180);
        aMap.setPointToCenter(mapWidth, mapHeight);

        //设置地图上控件是否显示
        //LOGO
        mUiSettings.setLogoBottomMargin(-50);
        //比例尺部件
        mUiSettings.setScaleControlsEnabled(false);
        //缩放按钮部件
        mUiSettings.setZoomControlsEnabled(false);
        //指南针部件
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
    }

    /**
     * The start marker. showInfoWindow on it renders getInfoWindow, which reads driverText when
     * the window is shown.
     */
    Marker marker;

    /**
     * Expects aMap to be non-null, because the camera move below uses it without a check. Also
     * expects moduleBaseView.getList() to have at least one entry.
     */
    private void locationAMap() {

        if (aMap != null) {
            // clear removes every marker, including driver icons and markerD, so each call redraws
            // the map from scratch.
            aMap.clear();
        }

        //移动到起点位置
        AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(0);

        LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // The driver request runs asynchronously; its reply reaches setMapDriver, which sets
        // driverText and driverListBoolean.
        getDriverList(addressBean);


        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweif))
                .title(driverText));
        marker.setClickable(false);

        // Both flags restart false for this redraw. Whichever of the animation end or the driver
        // reply arrives second opens the info window.
        animationBoolean = false;
        driverListBoolean = false;

        // The marker grows from zero to full size on both axes over 1000 ms.
        Animation markerAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f);
        markerAnimation.setDuration(1000);//动画时间
        marker.setAnimation(markerAnimation);
        marker.startAnimation();
        marker.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                // If the driver list has not arrived yet, setMapDriver opens the window when it
                // does.
                animationBoolean = true;
                if (driverListBoolean) {
                    marker.showInfoWindow();
                }
            }
        });


    }

    /**
     * A new view is inflated for every show. driverText is parsed as HTML so that its font tag
     * colours the driver count red.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.view_infowindow, null);

        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        tvText.setText(Html.fromHtml(driverText));
        return view;
    }

    /**
     * Returning null leaves the whole window to getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    /**
     * Stays null until the first quote succeeds. lay_price ignores clicks and smallSentOrderSmall
     * requests a quote while it is null.
     */
    TotalPriceBean totalPriceBean;

    /**
     * Null until the goods screen returns a choice, or until checkTotalPrice puts an empty
     * TagsSelectBean in its place.
     */
    TagsSelectBean goods;

    /**
     * btn_call submits with an empty oid. lay_price opens the fare breakdown only when a quote
     * exists. tv_goods opens the goods picker with request code 11 and passes the current
     * selection along.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:

                smallSentOrderSmall("");
                break;
            case R.id.lay_price:
                if (totalPriceBean != null) {
                    startActivity(new Intent(activity, FreightDetailActivity.class)
                            .putExtra("moduleId", menuBean.getModuleId())
                            .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                            .putExtra("bean", totalPriceBean));
                }

                break;
            case R.id.tv_goods:
                //货物
                startActivityForResult(new Intent(activity, BangWoGoodsActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                        .putExtra("goods", goods), 11);
                break;
            case R.id.iv_hujiao:
                //一键呼叫

                startActivity(new Intent(activity, YiJianHuJiaoActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("childrenBean", (Parcelable) menuBean.getChildren().get(childCurrIndex)));

                break;
        }

    }

    /**
     * The switch is on resultCode, not requestCode. Result 10 always triggers a new quote, and the
     * map is redrawn only when the request code was 0. Result 11 must carry a "goods" extra,
     * because its tag is used at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 10:
                if (requestCode == 0) {
                    locationAMap();
                }

                checkTotalPrice(moduleBaseView.getList());

                break;
            case 11:
                goods = data.getParcelableExtra("goods");
                tvGoods.setText(goods.getTag());

                checkTotalPrice(moduleBaseView.getList());

                break;
        }
    }

    @Override
    public void removeCheckTotalPrice() {
        checkTotalPrice(moduleBaseView.getList());
    }

    @Override
    public void timeSelect(int arriveType, long millisecond) {
        super.timeSelect(arriveType, millisecond);
        checkTotalPrice(moduleBaseView.getList());
    }

    //报价
    private void checkTotalPrice(List<AddressListBean.AddressBean> list) {
        if (!checkAddress()) {
            return;
        }

        if (goods == null) {
            goods = new TagsSelectBean();
        }


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", list.get(0).getAreaCode());

        jsonObject.add("goods", new Gson().toJsonTree(goods.getTags()));

        // The addresses are copied into a new list, so removing the origin below leaves
        // moduleBaseView's list as it was. For addresses A, B, C the body holds origin "latA,lngA"
        // and destination [B, C].
        ArrayList<AddressListBean.AddressBean> addressList = new ArrayList<>();
        addressList.addAll(list);

        jsonObject.addProperty("origin", addressList.get(0).getLat() + "," + addressList.get(0).getLng());
        addressList.remove(0);
        jsonObject.add("destination", new Gson().toJsonTree(addressList));

        jsonObject.addProperty("isNearest", 2);

        // millisecond is not declared here and is sent as lastestTime.
        jsonObject.addProperty("lastestTime", millisecond);

        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());

        ActionHelp.getCallService(activity)
                .smallCheckTotalPrice(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TotalPriceBean>>(activity) {

                    @Override
                    public void onSucceed(BaseCallModel<TotalPriceBean> t) {
                        // The quote is stored before drawing, because endAddressAMap and
                        // smallSentOrderSmall read it from the field.
                        totalPriceBean = t.data;
                        endAddressAMap();
                    }

                });
    }

    /**
     * Kept so that the next quote can remove the previous arrival marker before adding its own.
     */
    Marker markerD = null;

    /**
     * The price labels update on every quote. The deduction label is hidden when moneyGive is 0
     * and shown with the amount otherwise.
     */
    private void endAddressAMap() {
        tvPrice.setText(totalPriceBean.getMoneyPay() + "");
        tvDiKou.setVisibility(totalPriceBean.getMoneyGive() == 0 ? View.GONE : View.VISIBLE);
        tvDiKou.setText("已抵扣" + totalPriceBean.getMoneyGive() + "元");


        // When setMapDriver has stored the no-driver text, the arrival marker and camera fit are
        // skipped. If the driver reply has not come yet, driverText is null and drawing goes
        // ahead.
        if (driverText != null && driverText.contains("暂无")) {
            return;
        }

        //到达地址
        List<AddressListBean.AddressBean> list = moduleBaseView.getList();
        AddressListBean.AddressBean addressBean = list.get(list.size() - 1);

        LatLng latLng00 = new LatLng(addressBean.getLat(), addressBean.getLng());

        // A lastestTime of 14:30 gives "预计14:30前送达", with the time and "前" in red.
        String sendText = "预计<font color='#FF0000'>" + DateUtil.dateFormatMy(totalPriceBean.getLastestTime(), "HH:mm")
                + "前</font>送达";

        View view = View.inflate(activity, R.layout.view_marker, null);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        tvText.setText(Html.fromHtml(sendText));

        // Drops the previous markerD, if any, before adding a new one.
        if (markerD != null) {
            markerD.remove();
        }

        markerD = aMap.addMarker(new MarkerOptions()
                .position(latLng00)
                .icon(BitmapDescriptorFactory
                        .fromView(view)));

        markerD.setClickable(false);

        Animation markerAnimation = new AlphaAnimation(0f, 1f);
        markerAnimation.setDuration(1000);//动画时间
        markerD.setAnimation(markerAnimation);
        markerD.startAnimation();

        // The bounds span the first address and the last address only; intermediate stops do not
        // widen the view.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(list.get(0).getLat(), list.get(0).getLng()));
        builder.include(latLng00);

        LatLngBounds bounds = builder.build();

        // Padding is 300 px on three sides and 480 px on the fourth.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 480));
    }

    /**
     * Each of the three checks stops the submit and starts the missing step instead: an address
     * toast, the goods picker or a quote request. None of them submits again on its own
     * afterwards. The oid is empty on a first submit and payOid on a resubmit after payment.
     */
    private void smallSentOrderSmall(final String oid) {
        if (!checkAddress()) {
            showToast("请输入收货地址");
            return;
        }

        if (goods == null) {
            onClick(tvGoods);
            return;
        }

        if (totalPriceBean == null) {
            checkTotalPrice(moduleBaseView.getList());
            return;
        }

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("oid", oid);

        jsonObject.addProperty("allmoney", totalPriceBean.getAllmoney());
        jsonObject.addProperty("moneyPay", totalPriceBean.getMoneyPay());

        jsonObject.addProperty("device", 1);
        jsonObject.addProperty("areaCode", moduleBaseView.getList().get(0).getAreaCode());
        jsonObject.addProperty("distance", totalPriceBean.getDistance());
        jsonObject.add("goods", new Gson().toJsonTree(goods.getTags()));
        jsonObject.addProperty("goodsDetails", goods.getDetail());
        jsonObject.addProperty("isNearest", 2);
        jsonObject.addProperty("lastestTimeM", millisecond);

        jsonObject.addProperty("moneyGive", totalPriceBean.getMoneyGive());
        jsonObject.addProperty("priceTianqi", totalPriceBean.getPriceTianqi());
        jsonObject.addProperty("serviceFee", totalPriceBean.getServiceFee());

        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());

        // As in checkTotalPrice, a copy is split. raddrFrom holds the whole first address object
        // and raddr holds the rest in order.
        ArrayList<AddressListBean.AddressBean> addressList = new ArrayList<>();
        addressList.addAll(moduleBaseView.getList());

        jsonObject.add("raddrFrom", new Gson().toJsonTree(addressList.get(0)));
        addressList.remove(0);

        jsonObject.add("raddr", new Gson().toJsonTree(addressList));

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());
        ActionHelp.getCallService(activity)
                .smallSentOrderSmall(body)
                .enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(activity) {

                    @Override
                    public void onSucceed(BaseCallModel<SendOrderBean> t) {
                        // A successful submit opens the order-waiting screen with the returned
                        // SendOrderBean.
                        startActivity(new Intent(activity, OrderQiangDanActivity.class)
                                .putExtra("sendOrder", t.data));
                    }

                    @Override
                    public void onError(int codeStatus, Response<BaseCallModel<SendOrderBean>> response) {
                        // Status 6 with data present stores the returned oid and shows the pay
                        // dialog; a successful payment resubmits with that oid. Status 6 without
                        // data does nothing. Status 500999 shows the default error and requests a
                        // new quote.
                        if (codeStatus == 6) {
                            SendOrderBean sendOrderBean = response.body().data;
                            if (sendOrderBean != null) {
                                payOid = sendOrderBean.getOid();

                                PayOrder.getInstance(getActivity())
                                        .showPayDialog(menuBean.getModuleId()
                                                , menuBean.getChildren().get(childCurrIndex).getServiceId()
                                                , payOid
                                                , sendOrderBean.getAvailableBalance()
                                                , sendOrderBean.getDifferenceBalance()
                                                , sendOrderBean.getPaymentBalance())
                                        .setPaySucceedListener(new PayOrder.PaySucceedListener() {
                                            @Override
                                            public void onPaySucceed() {
                                                smallSentOrderSmall(payOid);
                                            }
                                        });
                            }
                        } else if(codeStatus==500999){
                            super.onError(codeStatus, response);
                            checkTotalPrice(moduleBaseView.getList());
                        }else {
                            super.onError(codeStatus, response);
                        }
                    }
                });
    }

    /**
     * Shared by the pay-dialog listener and onStart, which both resubmit with it.
     */
    String payOid;

    //微信支付回调
    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden() && !getParentFragment().isHidden() && LocalParameter.getInstance().isPayWxSuccess()) {
            smallSentOrderSmall(payOid);
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
        }
    }


    /**
     * animationBoolean is set by the marker animation end and driverListBoolean by setMapDriver;
     * locationAMap resets both to false.
     */
    boolean animationBoolean;
    boolean driverListBoolean;
    String driverText;

    /**
     * A null or empty car list stores the no-driver text; three cars give "附近有3位配送员恭候" with the
     * count part in red. Only a null list returns before the icon load, and an empty list loads
     * the icon but adds no markers.
     */
    private void setMapDriver(final CarMapBean driver) {

        List<CarMapBean.CarsBean> list = driver.getCars();
        if (list == null) {
            driverText = "附近暂无配送员";
        } else if (list.size() == 0) {
            driverText = "附近暂无配送员";
        } else {
            driverText = "附近<font color='#FF0000'>有" + list.size() + "位配送员</font>恭候";
        }

        driverListBoolean = true;
        if (animationBoolean) {
            marker.showInfoWindow();
        }

        if (list == null) {
            return;
        }


        // The Glide load is skipped below API 17, where Activity.isDestroyed does not exist, or
        // when the activity is already destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !activity.isDestroyed()) {

            Glide.with(activity)
                    .load(driver.getCarIcon())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource
                                , GlideAnimation<? super Bitmap> glideAnimation) {

                            // The icon is loaded once and the same bitmap is reused for every car
                            // marker. These markers have no info window and take no clicks.
                            for (CarMapBean.CarsBean car : driver.getCars()) {
                                LatLng latlng = new LatLng(car.getLat(), car.getLng());
                                aMap.addMarker(new MarkerOptions()
                                        .position(latlng)
                                        .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                        .infoWindowEnable(false))
                                        .setClickable(false);
                            }

                        }
                    });
        }


    }


    /**
     * The driver request is keyed by the start address's area code and coordinates together with
     * the module and service codes.
     */
    private void getDriverList(AddressListBean.AddressBean addressBean) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("areaCode", addressBean.getAreaCode());
        jsonObject.addProperty("lat", addressBean.getLat());
        jsonObject.addProperty("lng", addressBean.getLng());

        jsonObject.addProperty("moduleCode", menuBean.getModuleId());

        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());

        ActionHelp.getCallService(activity).getDriverList(body)
                .enqueue(new ObjectCallBack<BaseCallModel<CarMapBean>>(activity) {
                    // Overridden with an empty body, so this request shows no dialog from the base
                    // callback.
                    @Override
                    public void showDialog() {

                    }

                    @Override
                    public void onSucceed(BaseCallModel<CarMapBean> t) {
                        setMapDriver(t.data);
                    }

                });
    }


    @Override
    public void onAnimation(int animationType, int currIndex) {

    }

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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
