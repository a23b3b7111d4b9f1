/*
 * Drives a map-based pickup-order screen inside a host fragment: it draws address markers on an
 * AMap view, requests a price quote and nearby couriers, and submits an order. Arguments from
 * newInstance are read in initGetData, and onCreateView sets up the map before any marker is
 * drawn. Address changes, goods selection, time selection and visibility changes all lead to
 * checkTotalPrice, whose result feeds endAddressAMap. Order submission needs a price quote first;
 * if the server answers that payment is needed, the order is resent with the returned oid after
 * payment succeeds, either through the pay dialog callback or through onStart after a WeChat
 * payment.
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

/**
 * 帮我取
 */
public class BangWoQuFragment extends ModuleBaseViewFragment implements AMap.InfoWindowAdapter, View.OnClickListener
        , ModuleBaseView.AnimationMapListener, AddressAdapter.RemoveCheckTotalPriceListener {

    //地图以及配置
    TextureMapView mapView;
    /**
     * Obtained once from mapView in initAMap; mUiSettings is fetched at the same time, so both are
     * non-null only after initAMap has run.
     */
    AMap aMap;
    UiSettings mUiSettings;

    /**
     * Both come from the arguments bundle; childCurrIndex selects the child whose serviceId is
     * sent in every request below.
     */
    MainBean.ModellistBean menuBean;
    int childCurrIndex;

    /**
     * view
     */
    ImageView ivHujiao;
    TextView tvGoods, tvPrice, tvDiKou, btnCall;
    View layPrice;

    /**
     * Latest quote from the price request; null until the first quote succeeds, and order
     * submission refuses to proceed without it.
     */
    TotalPriceBean totalPriceBean;
    /**
     * Set from the goods picker result; checkTotalPrice replaces a null value with an empty
     * TagsSelectBean so getTags can be serialized.
     */
    TagsSelectBean goods;

    /**
     * 变量
     */
    String payOid;
    /**
     * Marker at address index 1 whose info window shows driverTip; the local marker in the other
     * branch of locationAMap does not replace it.
     */
    Marker marker;
    /**
     * Two-way handshake: the info window opens only once both the marker's scale animation has
     * ended and the courier list has arrived, whichever comes last.
     */
    boolean animationBoolean, driverListBoolean;
    /**
     * 附近配送员提示文字
     */
    String driverTip;
    /**
     * 预计送达时间标记
     */
    private Marker timeMarker;

    /**
     * Stores the menu entry and child index as arguments so they survive fragment re-creation;
     * initGetData reads them back under the same keys.
     */
    public static BangWoQuFragment newInstance(MainBean.ModellistBean menuBean, int childCurrIndex) {
        BangWoQuFragment fragment = new BangWoQuFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("menuBean", menuBean);
        bundle.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(bundle);

        return fragment;
    }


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

    @Override
    public void initListener() {
        super.initListener();
        tvGoods.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        layPrice.setOnClickListener(this);
        ivHujiao.setOnClickListener(this);
    }

    /**
     * Registers this fragment for the host view's map-animation callback and for the address
     * adapter's removal callback, which triggers a new price quote.
     */
    @Override
    public void initSetView() {
        super.initSetView();

        moduleBaseView.setAnimationMapListener(this);
        moduleBaseView.adapter.setRemoveCheckTotalPriceListener(this);
    }

    @Override
    public void initGetData() {
        super.initGetData();

        // Throws if the fragment was not built through newInstance, since getArguments would be
        // null.
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");

        moduleBaseView.initServiceIdData(menuBean.getModuleId(), menuBean.getChildren().get(childCurrIndex).getServiceId());

        // The one-key call button appears only when the child's oneKey flag equals 1.
        ivHujiao.setVisibility(menuBean.getChildren().get(childCurrIndex).getOneKey() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mapView = (TextureMapView) view.findViewById(R.id.map);
        // TextureMapView must get onCreate before getMap is used, so this precedes initAMap.
        mapView.onCreate(savedInstanceState);

        // initAMap must run before locationAMap, which dereferences aMap without a null check in
        // its address branches.
        initAMap();

        locationAMap();

        aMap.setInfoWindowAdapter(this);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            locationAMap();

            checkTotalPrice(moduleBaseView.getList());
        }
    }

    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();

            mUiSettings = aMap.getUiSettings();
        }

        // Starts on the device location stored in LocalParameter at zoom 13, before any address
        // marker moves the camera.
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());

        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        // Moves the map's centre point above screen centre: on a 1080x1920 screen with 180dp at
        // 540px, the point is (540, 960 - 540 = 420).
        int width = ScreenUtil.getInstance(activity).getScreenWidth() / 2;
        int height = ScreenUtil.getInstance(activity).getScreenHeight() / 2 - ScreenUtil.dip2px(activity, 180);
        aMap.setPointToCenter(width, height);

        // A negative bottom margin pushes the map logo down past its default position.
        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setScaleControlsEnabled(false);//比例尺
        mUiSettings.setZoomControlsEnabled(false);//缩放按钮
        mUiSettings.setCompassEnabled(false);//指南针
        mUiSettings.setMyLocationButtonEnabled(false);//定位按钮
    }

    private void locationAMap() {
        // clear removes every marker, including courier markers and the time marker, so the map is
        // redrawn from scratch on each call.
        if (aMap != null) {
            aMap.clear();
        }

        // The branch chosen by checkAddress decides which address is drawn: index 0 with one icon,
        // or index 1 with the courier lookup and info window.
        if (checkAddress()) {
            // Uses a local marker that shadows the field, so the field and its info window logic
            // are untouched in this branch.
            AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(0);
            final LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());

            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweiq)));
            marker.setClickable(false);

            // Scales the marker from 0 to full size over one second.
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setDuration(1000L);
            marker.setAnimation(animation);
            marker.startAnimation();
        } else {
            // Requires the address list to hold at least two entries.
            AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(1);
            final LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());

            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

            // The courier request is asynchronous, so its reply may come before or after the
            // marker animation ends; the flags below handle both orders.
            getDriverList(addressBean);

            marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweis))
                    .title(driverTip));
            marker.setClickable(false);

            // Resets both flags for the new marker so an earlier lookup or animation cannot open
            // its info window early.
            animationBoolean = false;
            driverListBoolean = false;

            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setDuration(1000L);
            marker.setAnimation(animation);
            marker.startAnimation();
            marker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // If the courier list already arrived, the animation end is the second event
                    // and opens the window; otherwise setMapDriver does it.
                    animationBoolean = true;

                    if (driverListBoolean) {
                        marker.showInfoWindow();
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods:
                // Starts the goods picker with the current selection; the reply is handled by
                // resultCode 11 in onActivityResult.
                startActivityForResult(new Intent(activity, BangWoGoodsActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                        .putExtra("goods", goods), 11);
                break;
            case R.id.btn_call:
                // An empty oid submits a new, unpaid order.
                smallSentOrderSmall("");
                break;
            case R.id.lay_price:
                // The fee detail screen opens only after a quote exists.
                if (totalPriceBean != null) {
                    startActivity(new Intent(activity, FreightDetailActivity.class)
                            .putExtra("moduleId", menuBean.getModuleId())
                            .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                            .putExtra("bean", totalPriceBean));
                }
                break;
            case R.id.iv_hujiao:
                startActivity(new Intent(activity, YiJianHuJiaoActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("childrenBean", (Parcelable) menuBean.getChildren().get(childCurrIndex)));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on resultCode rather than requestCode: 10 redraws the map and re-quotes, 11
        // carries a goods selection.
        switch (resultCode) {
            case 10:
                locationAMap();

                checkTotalPrice(moduleBaseView.getList());
                break;
            case 11:
                // Assumes the returned Intent is non-null and carries a goods extra, otherwise
                // tvGoods.setText fails.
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
    public void timeSelect(int tag, long millisecond) {
        // Re-quotes after the base class handles the time choice, so the request includes the
        // updated millisecond value.
        super.timeSelect(tag, millisecond);
        checkTotalPrice(moduleBaseView.getList());
    }

    /**
     * 计算价格
     */
    private void checkTotalPrice(List<AddressListBean.AddressBean> addressList) {
        // No request is sent while checkAddress fails, which leaves totalPriceBean at its previous
        // value.
        if (!checkAddress()) {
            return;
        }

        if (goods == null) {
            goods = new TagsSelectBean();
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", addressList.get(0).getAreaCode());
        jsonObject.add("goods", new Gson().toJsonTree(goods.getTags()));

        ArrayList<AddressListBean.AddressBean> aList = new ArrayList<>();
        // Works on a copy so removing index 0 does not alter the list held by moduleBaseView.
        aList.addAll(addressList);

        // The first address is the origin as a "lat,lng" string; with a list [A, B, C], origin is
        // "A.lat,A.lng" and destination is the JSON array [B, C].
        jsonObject.addProperty("origin", aList.get(0).getLat() + "," + aList.get(0).getLng());

        aList.remove(0);
        jsonObject.add("destination", new Gson().toJsonTree(aList));

        // isNearest is sent as a constant 2, and lastestTime carries the selected millisecond
        // value.
        jsonObject.addProperty("isNearest", 2);
        jsonObject.addProperty("lastestTime", millisecond);
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity)
                .smallCheckTotalPrice(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TotalPriceBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<TotalPriceBean> model) {
                        // Stores the quote before endAddressAMap, which reads it for price text
                        // and the arrival time.
                        totalPriceBean = model.data;

                        endAddressAMap();
                    }
                });
    }

    /**
     * 终点
     */
    private void endAddressAMap() {
        //设置数据,拼接时间
        tvPrice.setText("" + totalPriceBean.getMoneyPay());
        // The discount label is hidden when moneyGive is 0 but its text is updated either way.
        tvDiKou.setVisibility(totalPriceBean.getMoneyGive() == 0 ? View.GONE : View.VISIBLE);
        tvDiKou.setText("已抵扣" + totalPriceBean.getMoneyGive() + "元");

        // When the courier tip holds the no-courier text set in setMapDriver, only the price
        // labels are updated and no time marker or camera change follows.
        if (driverTip != null && driverTip.contains("暂无")) {
            return;
        }

        List<AddressListBean.AddressBean> addressList = moduleBaseView.getList();

        AddressListBean.AddressBean addressBean = addressList.get(1);
        LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());

        //时间
        String time = "预计<font color='#FF0000'>" + DateUtil.dateFormatMy(totalPriceBean.getLastestTime(), "HH:mm") + "前</font>送达";
        View markerView = View.inflate(activity, R.layout.view_marker, null);
        TextView tvText = (TextView) markerView.findViewById(R.id.tv_text);
        tvText.setText(Html.fromHtml(time));

        // Removes the previous time marker so repeated quotes leave only one on the map.
        if (timeMarker != null) {
            timeMarker.remove();
        }
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(markerView)));
        marker.setClickable(false);
        timeMarker = marker;

        // Fades the time marker in from transparent over one second.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000L);
        marker.setAnimation(animation);
        marker.startAnimation();

        //重置地图中心点
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Fits the camera to the first two addresses only; later destinations are not included in
        // the bounds.
        builder.include(new LatLng(addressList.get(0).getLat(), addressList.get(0).getLng()));
        builder.include(latLng);

        LatLngBounds bounds = builder.build();
        // Pads the fitted rectangle by 300 pixels on three sides and 480 on the fourth.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 480));
    }

    /**
     * 小件 下单
     */
    private void smallSentOrderSmall(String payOid) {
        // Three guards run in order, and each ends the call: a toast for the address check, the
        // goods picker if goods is null, and a price request if no quote exists yet.
        if (!checkAddress()) {
            showToast("请输入取件地址");
            return;
        }

        if (goods == null) {
            // Reuses the click handler so the goods picker opens exactly as when tvGoods is
            // tapped.
            onClick(tvGoods);
            return;
        }

        if (totalPriceBean == null) {
            // Only requests a quote; the user has to tap again to submit once the quote has
            // arrived.
            checkTotalPrice(moduleBaseView.getList());
            return;
        }

        JsonObject jsonObject = new JsonObject();
        // Empty for a first attempt, or the oid returned by a payment-required reply when
        // resending.
        jsonObject.addProperty("oid", payOid);
        jsonObject.addProperty("allmoney", totalPriceBean.getAllmoney());//总价格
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

        // Copy again so that splitting off the pickup address leaves the shared list intact.
        ArrayList<AddressListBean.AddressBean> aList = new ArrayList<>();
        aList.addAll(moduleBaseView.getList());

        jsonObject.add("raddrFrom", new Gson().toJsonTree(aList.get(0)));

        aList.remove(0);
        jsonObject.add("raddr", new Gson().toJsonTree(aList));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity)
                .smallSentOrderSmall(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<SendOrderBean> model) {
                        startActivity(new Intent(activity, OrderQiangDanActivity.class)
                                .putExtra("sendOrder", model.data));
                    }

                    @Override
                    public void onError(int errorCode, Response<BaseCallModel<SendOrderBean>> response) {
                        // Code 6 means payment is required: the reply's oid and balances feed the
                        // pay dialog, and the oid is kept for the resend.
                        if (errorCode == 6) {
                            SendOrderBean dataBean = response.body().data;
                            if (dataBean != null) {
                                BangWoQuFragment.this.payOid = dataBean.getOid();
                                PayOrder.getInstance(getActivity())
                                        .showPayDialog(
                                                menuBean.getModuleId(),
                                                menuBean.getChildren().get(childCurrIndex).getServiceId(),
                                                BangWoQuFragment.this.payOid,
                                                dataBean.getAvailableBalance(),
                                                dataBean.getDifferenceBalance(),
                                                dataBean.getPaymentBalance()
                                        )
                                        .setPaySucceedListener(new PayOrder.PaySucceedListener() {
                                            @Override
                                            public void onPaySucceed() {
                                                // After payment, the same order is sent again with
                                                // the stored oid instead of an empty one.
                                                smallSentOrderSmall(BangWoQuFragment.this.payOid);
                                            }
                                        });
                            }
                        } else if (errorCode == 500999) {
                            // For 500999 the default error handling runs, then the price is
                            // fetched again so the next submission uses a fresh quote.
                            super.onError(errorCode, response);

                            checkTotalPrice(moduleBaseView.getList());
                        } else {
                            super.onError(errorCode, response);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resends the paid order after returning from a WeChat payment, but only while this
        // fragment and its parent are visible; getParentFragment must not be null.
        if (!isHidden() && !getParentFragment().isHidden() && LocalParameter.getInstance().isPayWxSuccess()) {
            smallSentOrderSmall(payOid);
            // Clears the flag so the resend happens only once per payment.
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
        }
    }

    @Override
    public void onAnimation(int type, int position) {

    }

    /**
     * Sets the courier tip text, performs the other half of the info window handshake, then draws
     * one marker per courier.
     */
    private void setMapDriver(final CarMapBean carMapBean) {
        List<CarMapBean.CarsBean> cars = carMapBean.getCars();
        if (cars == null) {
            driverTip = "附近暂无配送员";
        } else if (cars.size() == 0) {
            driverTip = "附近暂无配送员";
        } else {
            driverTip = "附近<font color='#FF0000'>有" + cars.size() + "位配送员</font>恭候";
        }

        // Marks the courier list as received; the marker animation listener checks this flag.
        driverListBoolean = true;

        if (animationBoolean) {
            marker.showInfoWindow();
        }

        // A null list stops here, while an empty list goes on to load the icon and then adds no
        // markers.
        if (cars == null) {
            return;
        }

        // isDestroyed exists from API 17, so on older devices no courier markers are drawn.
        if (Build.VERSION.SDK_INT >= 17) {
            if (!activity.isDestroyed()) {
                // Loads the car icon once as a bitmap and reuses it for every courier marker.
                Glide.with(activity).load(carMapBean.getCarIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Reads the list again inside the callback; it was checked non-null before
                        // the load started.
                        List<CarMapBean.CarsBean> cars = carMapBean.getCars();
                        for (CarMapBean.CarsBean carsBean : cars) {
                            LatLng latLng = new LatLng(carsBean.getLat(), carsBean.getLng());

                            aMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                    .infoWindowEnable(false))
                                    .setClickable(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up couriers near the given address for the current module and service; the reply goes
     * to setMapDriver.
     */
    private void getDriverList(AddressListBean.AddressBean addressBean) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", addressBean.getAreaCode());
        jsonObject.addProperty("lat", addressBean.getLat());
        jsonObject.addProperty("lng", addressBean.getLng());
        jsonObject.addProperty("moduleCode", menuBean.getModuleId());
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity)
                .getDriverList(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<CarMapBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<CarMapBean> model) {
                        setMapDriver(model.data);
                    }

                    // This empty override replaces the callback's showDialog, so the courier
                    // lookup runs without whatever that method displays.
                    @Override
                    public void showDialog() {

                    }
                });
    }

    /**
     * The map view needs each lifecycle event passed on; onResume, onPause, onSaveInstanceState
     * and onDestroy each call the matching mapView method.
     */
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

    /**
     * Every info window, including the one on the address marker, shows driverTip as HTML;
     * driverTip is null until the first courier reply.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.view_infowindow, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_text);
        textView.setText(Html.fromHtml(driverTip));

        return view;
    }

    /**
     * Returning null leaves the window fully built by getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    /**
     * Layout ids supplied to the base class for the map area and footer sections.
     */
    @Override
    protected int getLayoutMapOrBannerViewResId() {
        return R.layout.view_map;
    }

    @Override
    protected int getLayoutModuleFooterViewResId() {
        return R.layout.view_bangwo_footer;
    }
}
