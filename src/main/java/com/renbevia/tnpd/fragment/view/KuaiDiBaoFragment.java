/*
 * Runs an express-delivery ordering screen. It shows a map centred on the first address in the
 * module's address list, with a location marker that scales in and an info window that reports how
 * many couriers are nearby. It also shows a horizontal list of courier companies the user can
 * select, and it submits the order. onCreateView sets up the map and asks for couriers, and
 * initGetData reads the arguments, builds the company list and fetches it. Toggling a company
 * rebuilds eids and the lowest price, then reloads the map, whose courier request carries eids.
 * Placing an order goes through logo; on error code 6 it opens a payment dialog and, after
 * payment, calls logo again with the returned order id.
 */
package com.renbevia.tnpd.fragment.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.KuaiDiBaoGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.WebViewActivity;
import com.renbevia.tnpd.adapter.AddressAdapter;
import com.renbevia.tnpd.adapter.EmsAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.CarMapBean;
import com.renbevia.tnpd.bean.EmsBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.fragment.base.ModuleBaseViewFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.ModuleBaseView;
import com.renbevia.tnpd.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import xw.library.util.ScreenUtil;

/**
 * Acts as its own click handler for companies and views, its own info window adapter for the map,
 * and a listener for the base view's map animation and price-removal callbacks.
 */
public class KuaiDiBaoFragment extends ModuleBaseViewFragment
        implements EmsAdapter.OnEmsViewClickListener, AMap.InfoWindowAdapter, View.OnClickListener,
        ModuleBaseView.AnimationMapListener, AddressAdapter.RemoveCheckTotalPriceListener {

    ImageView ivHujiao;
    TextView tvGoods;
    TextView tvPrice;
    RecyclerView rvEms;
    TextView tvGuiZe;
    TextView btnCall;
    View layPrice;

    //地图相关对象
    TextureMapView mapView;
    AMap aMap;
    UiSettings mUiSettings;
    /**
     * The single location marker from the latest locationAMap call; the animation callback and
     * setMapDriver both call showInfoWindow on it.
     */
    Marker marker;

    //模块相关对象
    MainBean.ModellistBean menuBean;
    /**
     * Indexes menuBean.getChildren() to pick the serviceId sent with every request here.
     */
    int childCurrIndex;

    //集成地图相关变量
    String driverInfo;
    /**
     * Set by the courier response and by the end of the marker animation; whichever finishes
     * second sees the other flag true and opens the info window, so the window only shows with a
     * ready count and a fully grown marker.
     */
    boolean driverListBoolean;
    boolean animationBoolean;
    /**
     * Counter of courier requests; each request and each icon load keeps its own copy and drops
     * its result when this has moved on.
     */
    int driverQuery;

    //集成EmsAdapter相关变量
    EmsAdapter emsAdapter;
    /**
     * getEmsLogo appends into this instance and then notifies emsAdapter, which was built with it;
     * onEmsView reads the check state from it.
     */
    List<EmsBean.EmsVosBean> emsVosBeans;

    //集成首页选择商品、重量、物品类型相关变量
    TagsSelectBean goods;
    /**
     * Filled only from the result of the goods picker; logo requires goods to be non-null and also
     * reads types and weights.
     */
    TagsSelectBean weights;
    TagsSelectBean types;

    //集成选择快递公司id相关变量
    List<Integer> eids;

    //集成微信支付相关变量
    String payOid;

    /**
     * Passes the module and child index through the fragment arguments rather than fields, and
     * initGetData reads them back.
     */
    public static KuaiDiBaoFragment newInstance(MainBean.ModellistBean menuBean, int childCurrIndex) {
        KuaiDiBaoFragment inflater = new KuaiDiBaoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menuBean", menuBean);
        bundle.putInt("childCurrIndex", childCurrIndex);
        inflater.setArguments(bundle);
        return inflater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mapView = view.findViewById(R.id.map);
        // The map view gets the saved state and its onCreate before getMap is called inside
        // initAMap.
        mapView.onCreate(savedInstanceState);
        initAMap();
        // Must follow initAMap because locationAMap uses aMap directly; it also relies on
        // moduleBaseView's address list and menuBean already being available.
        locationAMap();
        // getInfoWindow supplies the courier-count bubble shown above the location marker.
        aMap.setInfoWindowAdapter(this);
        return view;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        ivHujiao = rootView.findViewById(R.id.iv_hujiao);
        tvGoods = rootView.findViewById(R.id.tv_goods);
        tvPrice = rootView.findViewById(R.id.tv_price);
        tvGuiZe = rootView.findViewById(R.id.tv_guiZe);
        rvEms = rootView.findViewById(R.id.rv_ems);
        btnCall = rootView.findViewById(R.id.btn_call);
        layPrice = rootView.findViewById(R.id.lay_price);
    }

    @Override
    public void initListener() {
        super.initListener();
        tvGoods.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        layPrice.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        moduleBaseView.setAnimationMapListener(this);
        moduleBaseView.adapter.setRemoveCheckTotalPriceListener(this);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");

        // Loads this module's data into the shared base view, which owns the address list used
        // throughout.
        moduleBaseView.initModuleIdData(menuBean.getModuleId());

        ivHujiao.setVisibility(View.GONE);

        emsVosBeans = new ArrayList<>();
        emsAdapter = new EmsAdapter(activity, emsVosBeans);
        emsAdapter.setOnEmsViewClickListener(this);
        rvEms.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A one-pixel divider in the split colour between company items.
        rvEms.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, 1, ContextCompat.getColor(activity, R.color.splitColor)));
        rvEms.setAdapter(emsAdapter);

        // The starting estimate is 0 until a company is checked in onEmsView.
        tvPrice.setText(Html.fromHtml("<font color='#FF5722'>0</font>元（按1公斤内物品预估）"));

        eids = new ArrayList<>();
        // Fetches the courier companies for the first address's area and the current service.
        getEmsLogo();
    }

    @Override
    protected int getLayoutMapOrBannerViewResId() {
        return R.layout.view_map;
    }

    @Override
    protected int getLayoutModuleFooterViewResId() {
        return R.layout.view_kuaidibao_footer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods:
                // Passes the current selections so the picker can show them; it returns with
                // result code 11.
                startActivityForResult(new Intent(activity, KuaiDiBaoGoodsActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                        .putExtra("goods", goods).putExtra("weights", weights).putExtra("types", types), 11);
                break;
            case R.id.btn_call:
                // An empty oid starts a new order; the payment retry paths pass payOid instead.
                logo("");
                break;
            case R.id.lay_price:
                // The pricing-rules page is opened for the current area code.
                startActivity(new Intent(activity, WebViewActivity.class)
                        .putExtra("title", "计价规则").putExtra("url", "https://sapi.example/h5/share/getEmsRules?areaCode=" + LocalParameter.getInstance().getAdCode()));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode: 10 relocates only for request 0, and 11
        // takes the three picker selections, assuming data is present.
        switch (resultCode) {
            case 10:
                if (requestCode == 0) {
                    locationAMap();
                }
                break;
            case 11:
                goods = data.getParcelableExtra("goods");
                weights = data.getParcelableExtra("weights");
                types = data.getParcelableExtra("types");
                // Only the goods tag is shown; weights and types are kept for the order request.
                tvGoods.setText(goods.getTag());
                break;
        }
    }

    @Override
    public void timeSelect(int millisecondType, long millisecond) {
        super.timeSelect(millisecondType, millisecond);
    }


    //地图相关
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        //给定经纬度确定过的Marker中心点为地图中心。
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        // Centres the camera first and then sets the zoom to 13 in a separate update.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        // Moves the map's centre point 180dp above the screen middle; with a 1080x1920 screen at
        // density 3, x=540 and y=960-540=420.
        int x = ScreenUtil.getInstance(activity).getScreenWidth() / 2;
        int y = ScreenUtil.getInstance(activity).getScreenHeight() / 2 - ScreenUtil.dip2px(activity, 180);
        aMap.setPointToCenter(x, y);

        //隐藏地图logo
        mUiSettings.setLogoBottomMargin(-50);
        //隐藏比例尺
        mUiSettings.setScaleControlsEnabled(false);
        //隐藏缩放
        mUiSettings.setZoomControlsEnabled(false);
        //隐藏指南针
        mUiSettings.setCompassEnabled(false);
        //隐藏默认定位按钮
        mUiSettings.setMyLocationButtonEnabled(false);
    }

    private void locationAMap() {
        // Clearing removes the old location marker and any courier markers before they are
        // redrawn.
        if (aMap != null)
            aMap.clear();

        // The first address is the sender, as logo also treats it, so the list must not be empty
        // here.
        AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(0);
        LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // The request is sent before the marker exists; the response only touches the marker
        // through setMapDriver, after the flags below are reset.
        getDriverList(addressBean);

        // The title takes the previous driverInfo; the bubble text is read fresh from driverInfo
        // in getInfoWindow when it is shown.
        marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweif)).title(driverInfo));
        marker.setClickable(false);

        // Both flags start false for this round so the info window waits for the new animation and
        // the new courier count.
        animationBoolean = false;
        driverListBoolean = false;

        // Grows the marker from scale 0 to 1 over 1000 ms.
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
                // If the courier count arrived first, the info window opens now.
                animationBoolean = true;
                if (driverListBoolean)
                    marker.showInfoWindow();
            }
        });
    }

    private void setMapDriver(final CarMapBean carMapBean) {

        List<CarMapBean.CarsBean> carsBeans = carMapBean.getCars();
        if (carsBeans == null)
            driverInfo = "附近暂无快递员";
        else if (carsBeans.size() == 0)
            driverInfo = "附近暂无快递员";
        else
            driverInfo = "附近" + "<font color='#FF0000'>" + "有" + carsBeans.size() + "位快递员" + "</font>" + "恭候";

        driverListBoolean = true;
        if (animationBoolean)
            marker.showInfoWindow();

        // With no car list there are no icons to draw, but the info window text has already been
        // updated.
        if (carsBeans == null)
            return;

        // Activity.isDestroyed needs API 17, and Glide refuses to load into a destroyed activity,
        // so icon drawing is skipped in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || activity.isDestroyed())
            return;

        // Snapshot of the request id, so an icon that finishes loading after a newer locationAMap
        // call draws nothing.
        final int query = driverQuery;
        Glide.with(activity).load(carMapBean.getCarIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (query != driverQuery)
                    return;
                for (CarMapBean.CarsBean carsBean : carMapBean.getCars()) {
                    LatLng latLng2 = new LatLng(carsBean.getLat(), carsBean.getLng());
                    // Each courier marker uses the loaded icon and has its info window turned off,
                    // so only the location marker shows a bubble.
                    aMap.addMarker(new MarkerOptions().position(latLng2).icon(BitmapDescriptorFactory.fromBitmap(resource)).infoWindowEnable(false)).setClickable(false);
                }
            }
        });
    }

    private void getDriverList(final AddressListBean.AddressBean addressBean) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", addressBean.getAreaCode());
        jsonObject.addProperty("lat", addressBean.getLat());
        jsonObject.addProperty("lng", addressBean.getLng());
        jsonObject.addProperty("moduleCode", menuBean.getModuleId());
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());
        // Sends the checked company ids so the courier count matches the current selection.
        jsonObject.add("eid", new Gson().toJsonTree(eids));
        // Increments before sending, which makes older pending responses fail the check in
        // onSucceed.
        final int query = ++driverQuery;

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).getDriverList(requestBody).enqueue(new ObjectCallBack<BaseCallModel<CarMapBean>>(activity) {
            @Override
            public void onSucceed(BaseCallModel<CarMapBean> carMapBeanBaseCallModel) {
                if (query != driverQuery)
                    return;
                // Only the latest request reaches setMapDriver.
                setMapDriver(carMapBeanBaseCallModel.data);
            }

            @Override
            public void showDialog() {
            }
        });
    }

    private void logo(String oid) {

        if (!checkAddress()) {
            showToast("请输入收货地址");
            return;
        }

        // Without a goods choice the goods picker opens instead, and the order is not sent.
        if (goods == null) {
            onClick(tvGoods);
            return;
        }

        JsonObject jsonObject = new JsonObject();
        // An empty string for a first attempt, or the order id returned with code 6 when retrying
        // after payment.
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("areaCode", moduleBaseView.getList().get(0).getAreaCode());
        jsonObject.addProperty("device", 1);
        jsonObject.add("ems", new Gson().toJsonTree(eids));
        jsonObject.add("goods", new Gson().toJsonTree(goods.getTags()));
        jsonObject.addProperty("goodsDetails", goods.getDetail());
        jsonObject.add("goodsType", new Gson().toJsonTree(types.getTags()));
        jsonObject.add("goodsWeight", new Gson().toJsonTree(weights.getTags()));
        // millisecond is the latest delivery time recorded through timeSelect.
        jsonObject.addProperty("lastestTimeM", millisecond);
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());
        // Copies the address list so removing the first entry leaves moduleBaseView's list intact;
        // with addresses A, B and C, raddrFrom is A and raddr is [B, C].
        List list = new ArrayList<>();
        list.addAll(moduleBaseView.getList());
        jsonObject.add("raddrFrom", new Gson().toJsonTree(list.get(0)));
        list.remove(0);
        jsonObject.add("raddr", new Gson().toJsonTree(list));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).logo(requestBody).enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(activity) {
            @Override
            public void onSucceed(BaseCallModel<SendOrderBean> sendOrderBeanBaseCallModel) {
                // A successful submission opens the order activity with the returned order data.
                startActivity(new Intent(activity, OrderQiangDanActivity.class).putExtra("sendOrder", sendOrderBeanBaseCallModel.data));
            }

            @Override
            public void onError(int code, Response<BaseCallModel<SendOrderBean>> response) {
                // Code 6 comes with an order whose balance figures feed the payment dialog; if no
                // order data is attached, nothing is shown.
                if (code == 6) {
                    SendOrderBean sendOrderBean = response.body().data;
                    if (sendOrderBean != null) {
                        // Kept in a field so both the payment listener here and the WeChat path in
                        // onStart can resubmit with it.
                        payOid = sendOrderBean.getOid();
                        PayOrder.getInstance(getActivity()).showPayDialog(menuBean.getModuleId(), menuBean.getChildren().get(childCurrIndex).getServiceId(), payOid,
                                sendOrderBean.getAvailableBalance(), sendOrderBean.getDifferenceBalance(), sendOrderBean.getPaymentBalance()).setPaySucceedListener(new PayOrder.PaySucceedListener() {
                            @Override
                            public void onPaySucceed() {
                                logo(payOid);
                            }
                        });
                    }
                } else {
                    // Every other error code gets the callback's default handling.
                    super.onError(code, response);
                }
            }
        });
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a new view on each call, so the text always reflects the current driverInfo.
        View view = getLayoutInflater().inflate(R.layout.view_infowindow, null);
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setText(Html.fromHtml(driverInfo));
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here is fine because getInfoWindow already supplies the whole window.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        //集成微信支付回调
        if (!isHidden() && !getParentFragment().isHidden() && LocalParameter.getInstance().isPayWxSuccess()) {
            //执行微信支付成功回调
            logo(payOid);
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view must get each lifecycle call from this fragment: resume, pause, save state
        // and destroy.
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

    @Override
    public void onEmsView(EmsBean.EmsVosBean emsVosBean, int position) {
        // Toggles the tapped company and redraws the whole list.
        emsVosBean.setCheck(!emsVosBean.isCheck());
        emsAdapter.notifyDataSetChanged();

        // Rebuilds eids from every checked company and keeps the lowest checked price; with
        // checked prices 12, 8 and 10 the price becomes 12, then 8, and stays 8.
        eids.clear();
        double price = 0;
        for (EmsBean.EmsVosBean bean : emsVosBeans) {
            if (bean.isCheck()) {
                eids.add(bean.getEid());
                if (price == 0)
                    price = bean.getPrice();
                if (price > bean.getPrice())
                    price = bean.getPrice();
            }
        }
        // The price is a double, so with nothing checked the text shows 0.0.
        tvPrice.setText(Html.fromHtml("<font color='#FF5722'>" + price + "</font>元（按1公斤内物品预估）"));
        // Reloads the map so the courier request uses the new eids.
        locationAMap();
    }

    private void getEmsLogo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", moduleBaseView.getList().get(0).getAreaCode());
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).getEmsLogo(requestBody).enqueue(new ObjectCallBack<BaseCallModel<EmsBean>>(activity) {
            @Override
            public void onSucceed(BaseCallModel<EmsBean> emsBeanBaseCallModel) {

                List<EmsBean.EmsVosBean> beans = emsBeanBaseCallModel.data.getEmsVos();
                // Appends to the existing list, so the companies from this single call in
                // initGetData appear once.
                emsVosBeans.addAll(beans);
                emsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void removeCheckTotalPrice() {
    }

    @Override
    public void onAnimation(int oldFrameId, int newFrameId) {

    }
}
