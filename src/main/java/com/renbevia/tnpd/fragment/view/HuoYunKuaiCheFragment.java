/*
 * Runs a map-based freight ordering screen: the first entry of the module's address list is the
 * pickup point, and the screen asks the server for nearby drivers and a price quote for the
 * selected service tab. Tab changes, address results, address removal and time picks all re-run
 * the quote, and a successful quote draws the destination marker and fits the camera. The pickup
 * marker's scale animation and the driver request share two flags, so whichever finishes second
 * opens the info window. An order needs an address, goods, demand and a quote; error code 6 opens
 * a pay dialog, and the order is sent again with the returned order id after payment.
 */
package com.renbevia.tnpd.fragment.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.renbevia.tnpd.activity.view.FreightDetailActivity;
import com.renbevia.tnpd.activity.view.HuoYunKuaiCheDemandActivity;
import com.renbevia.tnpd.activity.view.HuoYunKuaiCheGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.YiJianHuJiaoActivity;
import com.renbevia.tnpd.adapter.AddressAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.CarMapBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.bean.TotalPriceBean;
import com.renbevia.tnpd.fragment.base.SingleModuleFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.ModuleBaseView;
import com.renbevia.tnpd.view.popup.SelectCarPopupWindow;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import xw.library.util.ScreenUtil;
import xw.library.util.TextUtil;

/**
 * Acts as the map's info window adapter for the pickup marker popup, and as the address adapter's
 * removal listener so a removed address triggers a new quote.
 */
public class HuoYunKuaiCheFragment extends SingleModuleFragment implements AMap.InfoWindowAdapter,
        ModuleBaseView.AnimationMapListener, AddressAdapter.RemoveCheckTotalPriceListener {
    
    public static HuoYunKuaiCheFragment newInstance() {
        return new HuoYunKuaiCheFragment();
    }
    
    @Override
    protected int getLayoutMapOrBannerViewResId() {
        return R.layout.view_map;
    }
    
    /**
     * aMap is fetched once from mapView in initAMap; mapView only works if the lifecycle methods
     * below forward every call to it.
     */
    AMap aMap;
    TextureMapView mapView;
    @Override
    protected int getLayoutModuleFooterViewResId() {
        return R.layout.view_huoyunkuaiche_footer;
    }
    
    /**
     * goods and demand stay null until the goods and demand activities return result codes 11 and
     * 12; ordering is blocked while either is null.
     */
    TagsSelectBean goods, demand;
    TextView tvGoods, tvDemand, tvPrice, btnCall, tvDiKou;
    ImageView ivCar, ivHujiao;
    View layPrice;
    /**
     * Holds the latest quote; it is null until the first successful price check and is read by the
     * price row and by the order request.
     */
    TotalPriceBean totalPriceBean;
    
    @Override
    public void initFindView() {
        super.initFindView();
        ivCar = rootView.findViewById(R.id.iv);
        ivHujiao = rootView.findViewById(R.id.iv_hujiao);
        tvGoods = rootView.findViewById(R.id.tv_goods);
        tvDemand = rootView.findViewById(R.id.tv_demand);
        tvPrice = rootView.findViewById(R.id.tv_price);
        tvDiKou = rootView.findViewById(R.id.tv_diKou);
        btnCall = rootView.findViewById(R.id.btn_call);
        layPrice = rootView.findViewById(R.id.lay_price);
    }
    
    @Override
    public void initListener() {
        super.initListener();
        tvGoods.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        layPrice.setOnClickListener(this);
        ivHujiao.setOnClickListener(this);
        ivCar.setOnClickListener(this);
    }
    
    /**
     * Index into menuBean.getChildren() for the selected child tab; it starts at 0 and picks the
     * serviceId sent with every request.
     */
    int childCurrIndex;
    
    @Override
    public void initSetView() {
        super.initSetView();
        moduleBaseView.setAnimationMapListener(this);
    }
    
    @Override
    public void initGetData() {
        super.initGetData();
        moduleBaseView.initModuleIdData(menuBean.getModuleId());
        ivCar.setImageResource(R.drawable.main_car);
        ivCar.setVisibility(View.VISIBLE);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mapView.onCreate must get the saved state before getMap is called, and initAMap must run
        // before locationAMap, which uses aMap without a null check.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mapView = rootView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initAMap();
        locationAMap();
        aMap.setInfoWindowAdapter(this);
        return rootView;
    }
    
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The index is stored first because locationAMap and checkTotalPrice both read
        // childCurrIndex.
        childCurrIndex = tab.getPosition();
        locationAMap();
        checkTotalPrice(moduleBaseView.getList());
        // The call icon is shown only when the selected child's oneKey equals 1.
        ivHujiao.setVisibility(menuBean.getChildren().get(childCurrIndex).getOneKey() == 1 ? View.VISIBLE : View.GONE);
    }
    
    UiSettings mUiSettings;
    
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        // Centers on the stored device position and zooms to level 13, until locationAMap
        // recenters on the pickup address.
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        // Moves the map's focus point above the screen middle: on a 1080x1920 screen where
        // dip2px(180) returns 540, x = 540 and y = 960 - 540 = 420.
        int x = ScreenUtil.getInstance(activity).getScreenWidth() / 2;
        int y = ScreenUtil.getInstance(activity).getScreenHeight() / 2 - ScreenUtil.dip2px(activity, 180);
        aMap.setPointToCenter(x, y);//显示在屏幕中央
        //距离底部的距离
        mUiSettings.setLogoBottomMargin(-50);
        //设置显示比例尺
        mUiSettings.setScaleControlsEnabled(false);
        //显示缩放按钮
        mUiSettings.setZoomControlsEnabled(false);
        //显示指南针
        mUiSettings.setCompassEnabled(false);
        //显示定位按钮
        mUiSettings.setMyLocationButtonEnabled(false);
    }
    
    /**
     * marker is the pickup marker; markerDest is the destination marker, which is replaced on
     * every successful quote.
     */
    Marker marker, markerDest = null;
    /**
     * HTML text for the info window; it is null until the first driver response, and text
     * containing "暂无" means no drivers, which also stops endAddressAMap from drawing a
     * destination.
     */
    String infoText;
    
    private void locationAMap() {
        if (aMap != null) {
            // Clears every marker, including the pickup, the destination and all car markers,
            // before they are added again.
            aMap.clear();
        }
        // The address list must not be empty; index 0 is always treated as the pickup point.
        AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(0);
        LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // The driver request is sent before the marker exists, and its reply arrives
        // asynchronously, so the flags below coordinate the two.
        getDriverList(addressBean);
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweif))
                .title(infoText));
        marker.setClickable(false);//不能点击
        // Both flags are reset so that the animation end and the driver reply each wait for the
        // other before showing the info window.
        animationBoolean = false;
        driverListBoolean = false;
        // Grows the marker from size 0 to full size on both axes over 1000 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
        scaleAnimation.setDuration(1000);
        marker.setAnimation(scaleAnimation);
        marker.startAnimation();
        marker.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
        
            }
    
            @Override
            public void onAnimationEnd() {
                // If the driver list is already back, the window opens here; otherwise
                // setMapDriver opens it when the list arrives.
                animationBoolean = true;
                if (driverListBoolean) marker.showInfoWindow();
            }
        });
    }
    
    @Override
    public void removeCheckTotalPrice() {
        checkTotalPrice(moduleBaseView.getList());
    }
    
    @Override
    public void timeSelect(int position, long time) {
        super.timeSelect(position, time);
        checkTotalPrice(moduleBaseView.getList());
    }
    
    private void checkTotalPrice(List<AddressListBean.AddressBean> list) {
        // Returns without a request when checkAddress fails, so the price is left unchanged.
        if (!checkAddress()) return;
        JsonObject param = new JsonObject();
        param.addProperty("areaCode", list.get(0).getAreaCode());//城市Code
        // Works on a copy so that removing the pickup does not change the shared list; for
        // addresses [A, B, C], origin is "latA,lngA" and destination is [B, C].
        List<AddressListBean.AddressBean> beans = new ArrayList<>();
        beans.addAll(list);
        param.addProperty("origin", beans.get(0).getLat() + "," + beans.get(0).getLng());//原点
        beans.remove(0);
        param.add("destination", new Gson().toJsonTree(beans));
        // millisecond is the time chosen through timeSelect and is sent as the latest time.
        param.addProperty("lastestTime", millisecond);
        param.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());//服务code
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
        ActionHelp.getCallService(activity).distributionCheckTotalPrice(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TotalPriceBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<TotalPriceBean> data) {
                        totalPriceBean = data.data;
                        endAddressAMap();
                    }
                });
    }
    
    /**
     * The price and discount text update on every quote, but the destination marker and camera
     * move only while drivers are reported.
     */
    private void endAddressAMap() {
        tvPrice.setText(totalPriceBean.getMoneyPay() + "");
        // The discount line is hidden when moneyGive is 0, and otherwise shows the discount amount
        // in yuan.
        tvDiKou.setVisibility(totalPriceBean.getMoneyGive() == 0 ? View.GONE : View.VISIBLE);
        tvDiKou.setText("已抵扣" + totalPriceBean.getMoneyGive() + "元");
        if (infoText != null && infoText.contains("暂无")) return;
        List<AddressListBean.AddressBean> list = moduleBaseView.getList();
        // The last address is the destination; with a single address, it is the pickup itself.
        AddressListBean.AddressBean addressBean = list.get(list.size() - 1);
        LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());
        // Removes the previous destination marker, once a destination has been placed.
        if (markerDest != null) markerDest.remove();
        markerDest = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweis)));
        markerDest.setClickable(false);//不能点击
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        markerDest.setAnimation(alphaAnimation);
        markerDest.startAnimation();
        // Only the pickup and the last address are included in the bounds, so middle stops can
        // fall outside the view; the padding is 300, 300, 300 and 480 pixels.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(list.get(0).getLat(), list.get(0).getLng()));
        builder.include(latLng);
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 480));
    }
    
    /**
     * 下单
     */
    private void distributionSentOrderExpress(String oid) {
        // Checks run in a fixed order: address, goods, demand, quote. Each missing item opens its
        // editor or starts a quote and then stops, so the user must press the call button again.
        if (!checkAddress()) {
            showToast("请输入收货地址");
            return;
        }
        if (goods == null) {
            onClick(tvGoods);
            return;
        } else if (demand == null) {
            onClick(tvDemand);
            return;
        }
        if (totalPriceBean == null) {
            checkTotalPrice(moduleBaseView.getList());
            return;
        }
        JsonObject param = new JsonObject();
        // oid is empty for a new order, and holds payOid when the order is sent again after
        // payment.
        param.addProperty("oid", oid);
        param.addProperty("allmoney", totalPriceBean.getAllmoney());//总价
        param.addProperty("moneyPay", totalPriceBean.getMoneyPay());//应付价格
        param.addProperty("device", 1);
        param.addProperty("areaCode", moduleBaseView.getList().get(0).getAreaCode());//城市Code
        param.addProperty("distance", totalPriceBean.getDistance());//距离
        param.add("goods", new Gson().toJsonTree(goods.getTags()));//货物类型
        param.addProperty("goodsDetails", goods.getDetail());//货物详情内容
        // Missing images are passed through TextUtil.returnEmpty before they are sent.
        param.addProperty("goodsImgFrist", TextUtil.returnEmpty(goods.getImg1()));//货物详情图片1
        param.addProperty("goodsImgSecond", TextUtil.returnEmpty(goods.getImg2()));//货物详情图片2
        param.add("demands", new Gson().toJsonTree(demand.getTags()));//需求类型
        param.addProperty("demandRemarks", demand.getDetail());//需求备注
        param.addProperty("lastestTimeM", millisecond);
        param.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());//服务code
        param.addProperty("carName", menuBean.getChildren().get(childCurrIndex).getName());
        List<AddressListBean.AddressBean> beans = new ArrayList<>();
        beans.addAll(moduleBaseView.getList());
        // Splits the address list like checkTotalPrice does: the first address becomes raddrFrom,
        // and the rest become raddr.
        param.add("raddrFrom", new Gson().toJsonTree(beans.get(0)));
        beans.remove(0);
        param.add("raddr", new Gson().toJsonTree(beans));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
        ActionHelp.getCallService(activity).distributionSentOrderExpress(body)
                .enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<SendOrderBean> data) {
                        // On success, the returned order bean is passed to OrderQiangDanActivity.
                        startActivity(new Intent(activity, OrderQiangDanActivity.class)
                                .putExtra("sendOrder", data.data));
                    }
        
                    @Override
                    public void onError(int errorCode, Response<BaseCallModel<SendOrderBean>> response) {
                        switch (errorCode) {
                            // Code 6 returns an order with balance figures; payOid is kept in a
                            // field so that both the pay callback and onStart can send the order
                            // again.
                            case 6:
                                final SendOrderBean orderBean = response.body().data;
                                if (orderBean != null) {
                                    payOid = orderBean.getOid();
                                    PayOrder.getInstance(getActivity())
                                            .showPayDialog(menuBean.getModuleId(), menuBean.getChildren().get(childCurrIndex).getServiceId(),
                                                    payOid, orderBean.getAvailableBalance(), orderBean.getDifferenceBalance(),
                                                    orderBean.getPaymentBalance())
                                            .setPaySucceedListener(new PayOrder.PaySucceedListener() {
                                                @Override
                                                public void onPaySucceed() {
                                                    distributionSentOrderExpress(payOid);
                                                }
                                            });
                                }
                                break;
                            // After the default error handling, a new quote is requested so that
                            // the next press uses a fresh totalPriceBean.
                            case 500999:
                                super.onError(errorCode, response);
                                checkTotalPrice(moduleBaseView.getList());
                                break;
                            default:
                                super.onError(errorCode, response);
                                break;
                        }
                    }
                });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Runs only while the fragment is visible and the stored pay-success flag is set; the flag
        // is cleared afterwards so a later onStart does not send the order again.
        if (!isHidden() && LocalParameter.getInstance().isPayWxSuccess()) {
            distributionSentOrderExpress(payOid);
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
        }
    }
    
    /**
     * driverListBoolean is set when drivers are known, and animationBoolean when the pickup
     * animation has ended.
     */
    boolean driverListBoolean, animationBoolean;
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The car icon is visible only while this fragment is shown.
        if (!hidden) {
            ivCar.setVisibility(View.VISIBLE);
        } else {
            ivCar.setVisibility(View.GONE);
        }
    }
    
    private void setMapDriver(final CarMapBean driver) {
        // A null or empty list gives the "no drivers" text; for 3 cars, the text is 附近<font
        // color='#FF0000'>有3位司机</font>恭候.
        List<CarMapBean.CarsBean> list = driver.getCars();
        if (list == null) {
            infoText = "附近暂无司机";
        } else if (list.size() == 0) {
            infoText = "附近暂无司机";
        } else {
            infoText = "附近" + "<font color='#FF0000'>" + "有" + list.size() + "位司机</font>" + "恭候";
        }
        driverListBoolean = true;
        // Opens the window only if the pickup animation has already ended; otherwise
        // onAnimationEnd opens it.
        if (animationBoolean) marker.showInfoWindow();
        // A null list stops here; an empty list continues, but the loop below then adds no
        // markers.
        if (list == null) return;
        // Activity.isDestroyed needs API 17, so below that level no car markers are drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed()) {
            // One bitmap is loaded from carIcon and reused for every car marker; info windows are
            // disabled so that only the pickup marker shows the popup.
            Glide.with(activity)
                    .load(driver.getCarIcon())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            for (CarMapBean.CarsBean carsBean : driver.getCars()) {
                                LatLng latLng = new LatLng(carsBean.getLat(), carsBean.getLng());
                                aMap.addMarker(new MarkerOptions().position(latLng)
                                        .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                        .infoWindowEnable(false)).setClickable(false);
                            }
                        }
                    });
        }
    }
    
    private void getDriverList(AddressListBean.AddressBean addressBean) {
        JsonObject param = new JsonObject();
        // Sends the pickup's area code and coordinates together with the module and service codes
        // for the current tab.
        param.addProperty("areaCode", addressBean.getAreaCode());//市区县Code
        param.addProperty("lat", addressBean.getLat());//原点
        param.addProperty("lng", addressBean.getLng());//原点
        param.addProperty("moduleCode", menuBean.getModuleId());//模块code
        param.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());//serviceCode
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
        ActionHelp.getCallService(activity).getDriverList(body)
                .enqueue(new ObjectCallBack<BaseCallModel<CarMapBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<CarMapBean> data) {
                        setMapDriver(data.data);
                    }
        
                    @Override
                    public void showDialog() {
                
                    }
                });
    }
    
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        
    }
    
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle callback is forwarded to the TextureMapView, which needs them to manage
        // its rendering and resources.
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
    
    //高德地图-start------------------------------------------------------------------
    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a new view on each call; Html.fromHtml renders the red driver count. infoText
        // is set before any showInfoWindow call.
        View rootView = getLayoutInflater().inflate(R.layout.view_infowindow, null);
        TextView textView = rootView.findViewById(R.id.tv_text);
        textView.setText(Html.fromHtml(infoText));
        return rootView;
    }
    
    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow already supplies the whole window view.
        return null;
    }
    //高德地图-end----------------------------------------------------------
    
    SelectCarPopupWindow selectCarPopupWindow;
    
    /**
     * Base class handling runs first, and then the view id picks the action; the goods and demand
     * cases also serve as redirects from distributionSentOrderExpress.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv:
                initSelectPopupWindow();
                break;
            case R.id.iv_hujiao:
                startActivity(new Intent(activity, YiJianHuJiaoActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("childrenBean", (Parcelable) menuBean.getChildren().get(childCurrIndex)));
                break;
            case R.id.tv_goods:
                // Passes the current selection back in so it can be edited; onActivityResult
                // switches on the result code, so this relies on the activities returning 11 and
                // 12.
                startActivityForResult(new Intent(activity, HuoYunKuaiCheGoodsActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                        .putExtra("goods", goods), 11);
                break;
            case R.id.tv_demand:
                startActivityForResult(new Intent(activity, HuoYunKuaiCheDemandActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                        .putExtra("demand", demand), 12);
                break;
            case R.id.lay_price:
                // The freight detail opens only after a quote exists.
                if (totalPriceBean != null) {
                    startActivity(new Intent(activity, FreightDetailActivity.class)
                            .putExtra("moduleId", menuBean.getModuleId())
                            .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                            .putExtra("bean", totalPriceBean));
                }
                break;
            case R.id.btn_call:
                // An empty oid starts a new order.
                distributionSentOrderExpress("");
                break;
            default:
                break;
        }
    }
    
    private void initSelectPopupWindow() {
        // The popup is built once with the child list and reused; picking an item selects that
        // tab, which runs onTabSelected.
        if (selectCarPopupWindow == null) {
            selectCarPopupWindow = new SelectCarPopupWindow(activity, menuBean.getChildren());
            selectCarPopupWindow.setOnItemClickListener(new SelectCarPopupWindow.IOnItemClickListener() {
                @Override
                public void onPupItemClick(int position) {
                    tabLayoutChild.getTabAt(position).select();
                }
            });
        }
        // Shown below the car icon, shifted up by the pixel value of 30 from dip2px.
        selectCarPopupWindow.showAsDropDown(ivCar,
                0, -ScreenUtil.dip2px(activity, 30));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on the result code: for result 10, the map is rebuilt only when the request
        // code is 0, but the quote is checked again for any request.
        switch (resultCode) {
            case 10:
                if (requestCode == 0) {
                    locationAMap();
                }
                checkTotalPrice(moduleBaseView.getList());
                break;
            case 11:
                // The goods and demand cases read data without a null check and show the returned
                // tag text.
                goods = data.getParcelableExtra("goods");
                tvGoods.setText(goods.getTag());
                break;
            case 12:
                demand = data.getParcelableExtra("demand");
                tvDemand.setText(demand.getTag());
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onAnimation(int visibility, int headerViewHeight) {
        
    }
    
    //支付系统们
    String payOid;
    
}
