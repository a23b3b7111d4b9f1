/*
 * Runs a map-backed order form for one service of a module. The addresses come from
 * moduleBaseView, and the map shows either the first address alone or the second address with
 * nearby couriers. Each change of address, time, goods or the isNearest toggle asks for a new
 * price through checkTotalPrice, whose reply feeds endAddressAMap. The order goes out through
 * smallSentOrderSmall, carrying either an uploaded voice note or a goods selection. A
 * payment-required reply opens a pay dialog, and its success, or a pay flag seen in onStart,
 * resends the order with the saved payOid; map lifecycle calls are forwarded from the fragment's
 * own.
 */
package com.renbevia.tnpd.fragment.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.renbevia.tnpd.media.PlayVoiceUtil;
import com.renbevia.tnpd.oss.OssHttp;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.ModuleBaseView;
import com.renbevia.tnpd.view.popup.VoicePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import xw.library.util.DateUtil;
import xw.library.util.ScreenUtil;

public class BangWoMaiFragment extends ModuleBaseViewFragment implements AMap.InfoWindowAdapter, ModuleBaseView.OnCheckedMaiListener,
        View.OnClickListener, ModuleBaseView.AnimationMapListener {
    /**
     * Packs the module entry and the index of its selected child into the arguments; initGetData
     * reads both back, and every service id lookup in this class goes through
     * menuBean.getChildren().get(childCurrIndex).
     */
    public static BangWoMaiFragment newInstance(MainBean.ModellistBean modellistBean, int childCurrIndex) {
        BangWoMaiFragment fragment = new BangWoMaiFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menuBean", modellistBean);
        bundle.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    TextureMapView mapView;
    AMap aMap;
    UiSettings mUiSettings;
    MainBean.ModellistBean menuBean;
    TagsSelectBean goods;
    int childCurrIndex;
    /**
     * Holds 0 until onCheckedMai runs, then 1 while the toggle is checked and 2 after it is
     * cleared; it is sent with both the price request and the order, and a value of 1 stops
     * locationAMap from drawing the first-address marker.
     */
    int isNearest;
    TextView tvPrice;
    TextView btnCall;
    View layPrice;
    TextView tvDiKou;
    /**
     * Last price reply; it stays null until checkTotalPrice succeeds, and smallSentOrderSmall
     * refuses to build an order while it is null.
     */
    TotalPriceBean totalPriceBean;
    ImageView ivHujiao;

    TextView tvTime;
    ImageView imgOnVoice;
    ImageView imgVoice;
    ImageView imgDelete;
    View layVoice;
    TextView tvBeiZhu;
    VoicePopupWindow voicePopupWindow;
    OssHttp ossHttp;
    /**
     * Remote address of the uploaded voice note, written by the OssHttp listener and reset to null
     * when a new recording starts uploading, so null with a visible voice row means the upload has
     * not reported back yet.
     */
    String url;

    /**
     * Order id from a payment-required reply, kept so the resend after payment, whether from the
     * pay dialog or from onStart, targets the same order.
     */
    String payOid;//支付id

    @Override
    public void initFindView() {
        super.initFindView();
        ivHujiao = (ImageView) rootView.findViewById(R.id.iv_hujiao);
        layVoice = rootView.findViewById(R.id.lay_voice);
        imgVoice = (ImageView) rootView.findViewById(R.id.img_voice);
        imgDelete = (ImageView) rootView.findViewById(R.id.img_delete);
        tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        imgOnVoice = (ImageView) rootView.findViewById(R.id.img_on_voice);
        tvBeiZhu = (TextView) rootView.findViewById(R.id.tv_beiZhu);
        tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        tvDiKou = (TextView) rootView.findViewById(R.id.tv_diKou);
        btnCall = (TextView) rootView.findViewById(R.id.btn_call);
        layPrice = rootView.findViewById(R.id.lay_price);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnCall.setOnClickListener(this);
        layPrice.setOnClickListener(this);
        ivHujiao.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        moduleBaseView.setAnimationMapListener(this);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        // The lookups below assume the arguments exist and that childCurrIndex is a valid index
        // into menuBean's children.
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");
        moduleBaseView.initServiceIdData(menuBean.getModuleId(), menuBean.getChildren().get(childCurrIndex).getServiceId());
        moduleBaseView.setOnCheckedMaiListener(this);
        // The one-tap call shortcut is shown only when the selected child's oneKey flag equals 1;
        // any other value hides it.
        ivHujiao.setVisibility(menuBean.getChildren().get(childCurrIndex).getOneKey() == 1 ? View.VISIBLE : View.GONE);
        voiceListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mapView = (TextureMapView) view.findViewById(R.id.map);
        // The map view's onCreate has to run before getMap is called in initAMap, and the saved
        // state passed here pairs with onSaveInstanceState below.
        mapView.onCreate(savedInstanceState);
        initAMap();
        locationAMap();
        // With this adapter set, getInfoWindow renders every info window opened on this map,
        // including the courier tip on the second-address marker.
        aMap.setInfoWindowAdapter(this);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the map is rebuilt from the current addresses
        // and the price is fetched anew, since either may have changed while it was hidden.
        if (!hidden) {
            locationAMap();
            checkTotalPrice(moduleBaseView.getList());
        }
    }

    private void initAMap() {
        // The map and its UI settings are fetched once; later calls only move the camera and
        // reapply the settings.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        LatLng cameraLatLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(cameraLatLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        // Moves the map's center point 180 dp above the screen center so markers sit above the
        // footer; on a 1080 by 1920 screen at density 3, pointx is 540 and pointy is 960 - 540 =
        // 420.
        int pointx = ScreenUtil.getInstance(activity).getScreenWidth() / 2;
        int pointy = ScreenUtil.getInstance(activity).getScreenHeight() / 2 - ScreenUtil.dip2px(activity, 180);
        aMap.setPointToCenter(pointx, pointy);
        mUiSettings.setLogoBottomMargin(-50);//隐藏logo
        mUiSettings.setScaleControlsEnabled(false);//比例尺
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);//指南针
        mUiSettings.setMyLocationButtonEnabled(false);
    }

    private void voiceListener() {
        ossHttp = new OssHttp(activity);
        // The upload reports back through this listener; the "voice" key matches the key passed to
        // asyncPutObjectFromLocalFile in voiceDismiss.
        ossHttp.setOnUpdateListener(new OssHttp.OnUpdateListener() {
            @Override
            public void onUpdate(HashMap<String, String> map) {
                url = map.get("voice");
            }
        });
        imgOnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press-and-hold recording: ACTION_DOWN only asks for the audio permission, and
                // the popup opens later from succeedPermission; ACTION_UP ends it through
                // voiceDismiss, which returns early if the popup never opened.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        permission(Manifest.permission.RECORD_AUDIO);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        voiceDismiss();
                        break;
                    }
                }
                // Returning true claims the gesture, so the matching ACTION_UP reaches this
                // listener and the recording can be stopped.
                return true;
            }
        });
        layVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the local AMR recording rather than the uploaded copy, so playback works
                // before the upload has finished.
                PlayVoiceUtil.getInstance().startPlayVoice(imgVoice, voicePopupWindow.getAMRFilePath());
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting swaps back to the goods note row; url and the popup are left as they
                // are, but since the order checks layVoice's visibility, the recording is no
                // longer sent.
                layVoice.setVisibility(View.GONE);
                tvBeiZhu.setVisibility(View.VISIBLE);
                PlayVoiceUtil.getInstance().stopVoice();
            }
        });
        tvBeiZhu.setOnClickListener(this);
    }

    /**
     * Opens the recorder once the RECORD_AUDIO request from the touch listener has gone through.
     */
    @Override
    protected void succeedPermission() {
        voiceShow();
    }

    private void voiceShow() {
        // The popup is built once and reused; its stop listener lets the popup end a recording
        // itself through the same voiceDismiss path as a finger lift.
        if (voicePopupWindow == null) {
            voicePopupWindow = new VoicePopupWindow(activity);
            voicePopupWindow.setStopVoiceListener(new VoicePopupWindow.StopVoiceListener() {
                @Override
                public void stopVoice() {
                    voiceDismiss();
                }
            });
        }
        voicePopupWindow.voiceShow();
    }

    private void voiceDismiss() {
        if (voicePopupWindow == null) {
            return;
        }
        // Only a showing popup is stopped, so a finger lift after the popup already stopped itself
        // does not run the length check and upload a second time.
        if (!voicePopupWindow.isShowing()) {
            return;
        }
        voicePopupWindow.voiceDismiss();
        // A getTime below 1 discards the recording with a toast and brings the goods note back;
        // otherwise the length is shown, for example 5 becomes 5'', and the upload starts.
        if (voicePopupWindow.getTime() < 1) {
            Toast.makeText(activity, "录音时间过短", Toast.LENGTH_SHORT).show();
            layVoice.setVisibility(View.GONE);
            tvBeiZhu.setVisibility(View.VISIBLE);
        } else {
            tvTime.setText(voicePopupWindow.getTime() + "''");
            layVoice.setVisibility(View.VISIBLE);
            tvBeiZhu.setVisibility(View.GONE);
            // Cleared before the upload starts, so smallSentOrderSmall blocks submission until the
            // listener stores the new address instead of sending the previous recording's one.
            url = null;
            ossHttp.asyncPutObjectFromLocalFile("voice", ossHttp.getFileName("voice"), voicePopupWindow.getAMRFilePath());
        }
    }

    private void locationAMap() {
        if (aMap != null) {
            // clear removes every marker, including the courier icons and the time marker, before
            // the chosen branch redraws.
            aMap.clear();
        }
        // When checkAddress passes, only the first address is marked; with isNearest equal to 1
        // the map stays empty, matching onCheckedMai's clear.
        if (checkAddress()) {
            if (isNearest == 1) {
                return;
            }
            AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(0);
            LatLng cameraLatLng = new LatLng(addressBean.getLat(), addressBean.getLng());
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(cameraLatLng));
            Marker marker = aMap.addMarker(new MarkerOptions().position(cameraLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweiq)));
            marker.setClickable(false);
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setDuration(1000);
            marker.setAnimation(animation);
            marker.startAnimation();
        } else {
            // Otherwise the second address is centered and marked, and getDriverList is fired for
            // it; both flags are reset so the info window waits for both the drop animation and
            // the courier reply.
            final AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(1);
            LatLng cameraLatLng = new LatLng(addressBean.getLat(), addressBean.getLng());
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(cameraLatLng));
            getDriverList(addressBean);
            // Kept in a field rather than a local because setMapDriver and the animation listener
            // both open this marker's info window later; the title is the driverTip from the
            // previous courier reply and is null on the first draw.
            marker = aMap.addMarker(new MarkerOptions().position(cameraLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweis))
                    .title(driverTip));
            marker.setClickable(false);
            animationBoolean = false;
            driverListBoolean = false;
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setDuration(1000);
            marker.setAnimation(animation);
            marker.startAnimation();
            marker.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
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
            case R.id.btn_call: {
                // A first submission carries an empty order id; a resend after payment passes
                // payOid instead.
                smallSentOrderSmall("");
                break;
            }
            case R.id.iv_hujiao: {
                startActivity(new Intent(activity, YiJianHuJiaoActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("childrenBean", menuBean.getChildren().get(childCurrIndex)));
                break;
            }
            case R.id.lay_price: {
                // The fare breakdown opens only after a price reply has arrived.
                if (totalPriceBean != null) {
                    startActivity(new Intent(activity, FreightDetailActivity.class)
                            .putExtra("moduleId", menuBean.getModuleId())
                            .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                            .putExtra("bean", totalPriceBean));
                }
                break;
            }
            case R.id.tv_beiZhu: {
                // Sent with request code 11, but onActivityResult switches on the result code, and
                // the goods come back under result code 11.
                startActivityForResult(new Intent(activity, BangWoGoodsActivity.class)
                        .putExtra("moduleId", menuBean.getModuleId())
                        .putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
                        .putExtra("goods", goods), 11);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 redraws the map before repricing; result code 11 carries the chosen
        // goods, and data is read without a null check.
        switch (resultCode) {
            case 10: {
                locationAMap();
                checkTotalPrice(moduleBaseView.getList());
                break;
            }
            case 11: {
                goods = data.getParcelableExtra("goods");
                tvBeiZhu.setText(goods.getTag());
                checkTotalPrice(moduleBaseView.getList());
                break;
            }
        }
    }


    @Override
    public void timeSelect(int position, long millisecond) {
        // Each time change reprices, since the price request sends the inherited millisecond value
        // as lastestTime.
        super.timeSelect(position, millisecond);
        checkTotalPrice(moduleBaseView.getList());
    }

    @Override
    public void onCheckedMai(boolean isChecked) {
        if (isChecked) {
            isNearest = 1;
            // Checking clears the map without redrawing and reprices; unchecking redraws the
            // markers and resets the shown price to 0 without a new request.
            aMap.clear();
            checkTotalPrice(moduleBaseView.getList());
        } else {
            isNearest = 2;
            locationAMap();
            tvPrice.setText("0");
        }
    }

    private void checkTotalPrice(List<AddressListBean.AddressBean> list) {
        if (!checkAddress()) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", list.get(0).getAreaCode());
        // goods stays out of the request until BangWoGoodsActivity has returned a selection.
        if (goods != null) {
            jsonObject.add("goods", new Gson().toJsonTree(goods.getTags()));
        }
        // Works on a copy so that removing the origin leaves moduleBaseView's list intact; for
        // addresses [A, B, C], origin becomes "A.lat,A.lng" and destination is the JSON array [B,
        // C].
        List<AddressListBean.AddressBean> data = new ArrayList<>();
        data.addAll(list);
        jsonObject.addProperty("origin", data.get(0).getLat() + "," + data.get(0).getLng());
        data.remove(0);
        jsonObject.add("destination", new Gson().toJsonTree(data));
        jsonObject.addProperty("isNearest", isNearest);
        jsonObject.addProperty("lastestTime", millisecond);
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).smallCheckTotalPrice(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TotalPriceBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<TotalPriceBean> callModel) {
                        totalPriceBean = callModel.data;
                        endAddressAMap();
                    }
                });
    }

    private void endAddressAMap() {
        tvPrice.setText("" + totalPriceBean.getMoneyPay());
        // The deduction label is hidden only when moneyGive is exactly 0; otherwise it shows the
        // amount, for example 3 gives 已抵扣3元.
        tvDiKou.setVisibility(totalPriceBean.getMoneyGive() == 0 ? View.GONE : View.VISIBLE);
        tvDiKou.setText("已抵扣" + totalPriceBean.getMoneyGive() + "元");
        // No time marker or camera fit is done when driverTip holds the tip that setMapDriver sets
        // for a null or empty car list; a null tip, before any courier reply, does not stop this.
        if (driverTip != null && driverTip.contains("暂无")) {
            return;
        }
        List<AddressListBean.AddressBean> list = moduleBaseView.getList();
        AddressListBean.AddressBean addressBean = list.get(1);
        LatLng cameraLatLng = new LatLng(addressBean.getLat(), addressBean.getLng());


        // The expected arrival time, formatted as HH:mm such as 14:30, is wrapped in red HTML
        // inside a custom view that becomes the marker icon through fromView.
        String text = "预计<font color='#FF0000'>" +
                DateUtil.dateFormatMy(totalPriceBean.getLastestTime(), "HH:mm") +
                "前</font>送达";
        View view = View.inflate(activity, R.layout.view_marker, null);
        ((TextView) view.findViewById(R.id.tv_text)).setText(Html.fromHtml(text));
        // Keeps a single time marker by removing the previous one before the new one is added.
        if (timeMarker != null) {
            timeMarker.remove();
        }
        Marker marker = aMap.addMarker(new MarkerOptions().position(cameraLatLng)
                .icon(BitmapDescriptorFactory.fromView(view)));
        timeMarker = marker;
        marker.setClickable(false);
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        marker.setAnimation(alphaAnimation);
        marker.startAnimation();


        // Fits the camera to the first and second addresses, with three padding values of 300 px
        // and one of 480 px, so both points stay clear of the footer.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(list.get(0).getLat(), list.get(0).getLng()));
        builder.include(cameraLatLng);
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 300, 300, 300, 480));
    }

    private void smallSentOrderSmall(String oid) {
        // Each guard stops the submit in turn: no valid address, no price yet (which requests one,
        // so a second tap is needed), or a voice note still uploading.
        if (!checkAddress()) {
            showToast("请输入购买地址");
            return;
        }
        if (totalPriceBean == null) {
            checkTotalPrice(moduleBaseView.getList());
            return;
        }
        if (layVoice.getVisibility() == View.VISIBLE && url == null) {
            showToast("语音上传中，请稍候");
            return;
        }
        // Without a voice note, an empty TagsSelectBean stands in for goods so the goods branch
        // below never reads a null selection.
        if (layVoice.getVisibility() == View.GONE && goods == null) {
            goods = new TagsSelectBean();
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("oid", oid);
        jsonObject.addProperty("allmoney", totalPriceBean.getAllmoney());
        jsonObject.addProperty("moneyPay", totalPriceBean.getMoneyPay());
        jsonObject.addProperty("device", 1);
        jsonObject.addProperty("areaCode", moduleBaseView.getList().get(0).getAreaCode());
        jsonObject.addProperty("distance", totalPriceBean.getDistance());
        if (layVoice.getVisibility() == View.VISIBLE) {
            // url is filled only when the upload listener fires; submit waits until it has
            // arrived.
            jsonObject.addProperty("audio", url);
            jsonObject.addProperty("audioTime", voicePopupWindow.getTime());
        } else {
            jsonObject.add("goods", new Gson().toJsonTree(goods.getTags()));
            jsonObject.addProperty("goodsDetails", goods.getDetail());
        }
        jsonObject.addProperty("isNearest", isNearest);
        jsonObject.addProperty("lastestTimeM", millisecond);
        jsonObject.addProperty("moneyGive", totalPriceBean.getMoneyGive());
        jsonObject.addProperty("priceTianqi", totalPriceBean.getPriceTianqi());
        jsonObject.addProperty("serviceFee", totalPriceBean.getServiceFee());
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());

        // Same copy-and-split as checkTotalPrice, except that the first address is sent whole as
        // raddrFrom and the rest go in the raddr array.
        List<AddressListBean.AddressBean> data = new ArrayList<>();
        data.addAll(moduleBaseView.getList());
        jsonObject.add("raddrFrom", new Gson().toJsonTree(data.get(0)));
        data.remove(0);
        jsonObject.add("raddr", new Gson().toJsonTree(data));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).smallSentOrderSmall(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<SendOrderBean> callModel) {
                        startActivity(new Intent(activity, OrderQiangDanActivity.class)
                                .putExtra("sendOrder", callModel.data));
                    }

                    @Override
                    public void onError(int code, Response<BaseCallModel<SendOrderBean>> response) {
                        // Code 6 carries the order id and balances for payment, and the pay
                        // dialog's success resends the order with that id; code 500999 shows the
                        // error and then refreshes the price, so the next tap uses the new
                        // totalPriceBean.
                        if (code == 6) {
                            SendOrderBean callModel = response.body().data;
                            if (callModel != null) {
                                payOid = callModel.getOid();
                                PayOrder.getInstance(getActivity())
                                        .showPayDialog(menuBean.getModuleId(),
                                                menuBean.getChildren().get(childCurrIndex).getServiceId(),
                                                payOid,
                                                callModel.getAvailableBalance(),
                                                callModel.getDifferenceBalance(),
                                                callModel.getPaymentBalance())
                                        .setPaySucceedListener(new PayOrder.PaySucceedListener() {
                                            @Override
                                            public void onPaySucceed() {
                                                smallSentOrderSmall(payOid);
                                            }
                                        });
                            }
                        } else if (code == 500999) {
                            super.onError(code, response);
                            checkTotalPrice(moduleBaseView.getList());
                        } else {
                            super.onError(code, response);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resends only while this fragment and its parent are visible and the shared pay flag is
        // set; the flag is then written back as false so the resend happens once.
        if (!isHidden() && !getParentFragment().isHidden()) {
            if (LocalParameter.getInstance().isPayWxSuccess()) {
                smallSentOrderSmall(payOid);
                LocalParameter.getInstance().putPayWxSuccess(false).commit();
            }
        }
    }

    Marker marker;
    String driverTip;
    /**
     * driverListBoolean records that a courier reply arrived and animationBoolean that the drop
     * animation ended; both must be true before the info window opens.
     */
    boolean driverListBoolean, animationBoolean;
    Marker timeMarker;

    private void setMapDriver(final CarMapBean driver) {
        List<CarMapBean.CarsBean> list = driver.getCars();
        // A null car list and an empty one set the same tip; with 3 cars the tip becomes 附近<font
        // color='#FF0000'>有3位配送员</font>恭候, rendered as HTML by getInfoWindow.
        if (list == null) {
            driverTip = "附近暂无配送员";
        } else if (list.size() == 0) {
            driverTip = "附近暂无配送员";
        } else {
            driverTip = "附近<font color='#FF0000'>有" + list.size() + "位配送员</font>恭候";
        }
        driverListBoolean = true;
        if (animationBoolean) {
            marker.showInfoWindow();
        }
        // A null list stops before any icon load; an empty list still loads the icon, but the loop
        // adds no markers.
        if (list == null) {
            return;
        }
        // isDestroyed exists only from API 17, so older devices skip the courier icons; the check
        // keeps Glide from loading into a destroyed activity.
        if (Build.VERSION.SDK_INT >= 17) {
            if (!activity.isDestroyed()) {
                Glide.with(activity).load(driver.getCarIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The car icon is fetched once and the same bitmap is reused for every
                        // courier marker, each with its info window turned off so only the address
                        // marker shows a tip.
                        for (CarMapBean.CarsBean carsBean : driver.getCars()) {
                            LatLng cameraLatLng = new LatLng(carsBean.getLat(), carsBean.getLng());

                            aMap.addMarker(new MarkerOptions().position(cameraLatLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                    .infoWindowEnable(false)).setClickable(false);
                        }
                    }
                });
            }
        }
    }

    private void getDriverList(AddressListBean.AddressBean addressBean) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", addressBean.getAreaCode());
        jsonObject.addProperty("lat", addressBean.getLat());
        jsonObject.addProperty("lng", addressBean.getLng());
        jsonObject.addProperty("moduleCode", menuBean.getModuleId());
        jsonObject.addProperty("serviceCode", menuBean.getChildren().get(childCurrIndex).getServiceId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).getDriverList(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<CarMapBean>>(activity) {
                    @Override
                    public void showDialog() {

                    }

                    @Override
                    public void onSucceed(BaseCallModel<CarMapBean> callModel) {
                        setMapDriver(callModel.data);
                    }
                });
    }

    // 地图生命周期方法
    @Override
    public void onResume() {
        super.onResume();
        // The texture map view needs the fragment's lifecycle forwarded: resume and pause keep its
        // rendering in step, and destroy releases it.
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
    public View getInfoWindow(Marker marker) {
        // Every info window on this map shows the current driverTip as HTML, whichever marker
        // asked for it.
        View view = getLayoutInflater().inflate(R.layout.view_infowindow, null);
        ((TextView) view.findViewById(R.id.tv_text)).setText(Html.fromHtml(driverTip));
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    protected int getLayoutModuleFooterViewResId() {
        // The footer and map layouts reach the base fragment through these two resource hooks.
        return R.layout.view_bangwo_mai_footer;
    }

    @Override
    protected int getLayoutMapOrBannerViewResId() {
        return R.layout.view_map;
    }

    @Override
    public void onAnimation(int position, int visibleHeight) {

    }
}
