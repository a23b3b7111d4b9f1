/*
 * Shows a waiting screen for a sent order: a countdown, a push count and a map with the order's
 * marker and courier markers, plus actions to cancel or add a tip. The order arrives as the
 * "sendOrder" intent extra, and pushes can replace it later through the static sendMessage entry
 * point, which goes to the current PushOrderHandler. Each replacement goes through setSentOrder,
 * which restarts the timer and redraws the markers. Module ids 10001 to 10004 pick which server
 * endpoints are called for cancelling and for tips. Cancelling, tipping and pushes of type 2 can
 * each end the screen by calling finish.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.bean.TipsBean;
import com.renbevia.tnpd.getui.PushBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.WaitTimer;
import com.renbevia.tnpd.view.dialog.CommonDialog;
import com.renbevia.tnpd.view.dialog.TipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class OrderQiangDanActivity extends BaseActivity implements AMap.InfoWindowAdapter {

    /**
     * Views are assigned in initFindView; the later init steps and setSentOrder assume they are
     * non-null.
     */
    TextView tvTime, tvNum,tvText,btnPaidan;
    MapView mapView;
    AMap aMap;
    UiSettings mUiSettings;
    /**
     * Only one timer runs at a time; setSentOrder cancels the previous one before it makes a new
     * one, and onDestroy cancels the last one.
     */
    WaitTimer countTimer;
    /**
     * Replaced wholesale by pushes of type 1; marker image callbacks compare against this field to
     * drop results for an older order.
     */
    SendOrderBean sentOrderBean;
    TextView tvAddXiaoFei;
    /**
     * Stays null until a tips request succeeds, and no request is made for module ids other than
     * 10001 and 10002.
     */
    List<String> tipsList;
    TipDialog tipDialog;
    CommonDialog cancelDialog;
    /**
     * Tip text from the most recent directPay call, kept so onStart can show it when the stored
     * pay flag is set.
     */
    String selectedTip;
    /**
     * Static so that sendMessage can reach the live screen without holding a reference to it; each
     * new instance overwrites it in initFindView.
     */
    private static PushOrderHandler pushOrderHandler;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_qiang_dan;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs mapView to be non-null; initFindView is where it gets assigned.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvText = (TextView) findViewById(R.id.tv_text);
        mapView = (MapView) findViewById(R.id.map);
        tvAddXiaoFei = (TextView) findViewById(R.id.tv_add_xiaofei);
        btnPaidan = (TextView) findViewById(R.id.btn_paidan);
        // Replaces any handler left by an earlier instance, so later pushes reach this screen.
        pushOrderHandler = new PushOrderHandler();
        initAMap();
    }

    @Override
    public void initListener() {
        super.initListener();
        tvAddXiaoFei.setOnClickListener(this);
        btnPaidan.setOnClickListener(this);
        aMap.setInfoWindowAdapter(this);

    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("等待接单");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("取消订单");
        // setSentOrder reads this bean straight away.
        sentOrderBean = getIntent().getParcelableExtra("sendOrder");
        setSentOrder();
    }

    @Override
    public void initGetData() {
        super.initGetData();
        // Modules 10003 and 10004 hide the tip button and never fetch tips; every other id calls
        // getTips, which sends a request only for 10001 and 10002.
        switch (sentOrderBean.getModuleId()) {
            case 10003:
            case 10004:
                tvAddXiaoFei.setVisibility(View.GONE);
                break;
            default:
                getTips();
                break;
        }
    }

    public void setSentOrder() {
        // isDestroyed exists only from API 17, so older devices skip the check and always go on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            if (isDestroyed()) {
                return;
            }

        // Without this cancel, a pushed order would leave the old countdown running and writing
        // into tvTime alongside the new one.
        if (countTimer != null) {
            countTimer.cancel();
        }
        countTimer = new WaitTimer(tvTime, sentOrderBean.getLastTime());
        countTimer.setListener(new WaitTimer.IOnFinishListener() {
            @Override
            public void onFinish() {
            }
        });
        countTimer.start();
        tvNum.setText(""+sentOrderBean.getPushCount() );
        initMarkInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_paidan:
                // This button only closes the screen; it makes no server request.
                finish();
                break;
            case R.id.tv_add_xiaofei:
                tipDialog = new TipDialog(context, tipsList);
                tipDialog.setListener(new TipDialog.IOnItemClickListener() {
                    @Override
                    public void itemClick(final String tip, int position) {
                        // The amount sent is the list entry at the tapped position, while the tip
                        // text is what the label later shows; with tips "5,10", tapping position 1
                        // sends money "10".
                        directPay(sentOrderBean.getOid(), tipsList.get(position),tip );
                    }
                });
                tipDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        // The dialog is built once and reused. Only its cancel button does anything, by calling
        // orderCancel; its OK callback is empty.
        if (cancelDialog == null) {
            cancelDialog = new CommonDialog.Builder(this)
                    .setIcon(R.drawable.dengdai)
                    .setOKTitle("再等等")
                    .setCancelTitle("取消订单")
                    .setMsg("正在匹配配送员，系统会自动为您指派，确定取消运单么？")
                    .setDialogListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void clickOK() {

                        }

                        @Override
                        public void clickCancel() {
                            orderCancel();
                        }
                    }).build();
        }
        cancelDialog.show();


    }

    public void orderCancel() {
        // The request body is a JSON object with orderId, moduleId, type 1 and an empty reason.
        JsonObject object = new JsonObject();
        object.addProperty("orderId", sentOrderBean.getOid());
        object.addProperty("moduleId", sentOrderBean.getModuleId());
        object.addProperty("type", 1);
        object.addProperty("reason", "");

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        // Modules 10001, 10002 and 10004 use the regular call service and 10003 uses the joint
        // service; any other id sends no request.
        switch (sentOrderBean.getModuleId()) {
            case 10001:
                ActionHelp.getCallService(context).orderSmallChangeCancel(requestBody)
                        .enqueue(new OrderCancelObjectCallBack(context));
                break;
            case 10002:
                ActionHelp.getCallService(context).orderExpressChangeCancel(requestBody)
                        .enqueue(new OrderCancelObjectCallBack(context));
                break;
            case 10003:
                ActionHelp.getJointCallService(context).jointCancelOrder(requestBody)
                        .enqueue(new OrderCancelObjectCallBack(context));
                break;
            case 10004:
                ActionHelp.getCallService(context).orderEmsChangeCancel(requestBody)
                        .enqueue(new OrderCancelObjectCallBack(context));
                break;
        }
    }

    /**
     * Shared by all four cancel endpoints: on success it shows the server message and closes the
     * screen.
     */
    public class OrderCancelObjectCallBack extends ObjectCallBack<BaseCallModel> {

        public OrderCancelObjectCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel data) {
            showToast(data.msg);
            finish();
        }

        @Override
        public void onError(int code, Response<BaseCallModel> response) {
            super.onError(code, response);
            // Error code 500444 leads to the receipt request, which may forward to
            // OrderBeiQiangActivity; other codes get only the base error handling.
            if (code == 500444) {
                receiptOrder();
            }
        }
    }

    public void receiptOrder() {
        JsonObject object = new JsonObject();
        object.addProperty("moduleId", sentOrderBean.getModuleId());
        object.addProperty("oid", sentOrderBean.getOid());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        // Forwards the returned PushBean to OrderBeiQiangActivity and closes this screen. If the
        // data is null, the screen stays open.
        ActionHelp.getCallService(context).receiptOrder(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<PushBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<PushBean> data) {
                        PushBean pushBean = data.data;
                        if (pushBean != null) {
                            Intent intent = new Intent(context, OrderBeiQiangActivity.class);
                            intent.putExtra("pushBean", pushBean);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * The body holds the order's areaCode and serviceCode; the result fills tipsList through
     * TipsObjectCallBack.
     */
    public void getTips() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", sentOrderBean.getAreaCode());
        jsonObject.addProperty("serviceCode",sentOrderBean.getServiceId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        switch (sentOrderBean.getModuleId()) {
            case 10001:
                ActionHelp.getCallService(context).getTips(requestBody)
                        .enqueue(new TipsObjectCallBack(context));
                break;
            case 10002:
                ActionHelp.getCallService(context).getExpressTips(requestBody)
                        .enqueue(new TipsObjectCallBack(context));
                break;
        }

    }

    public class TipsObjectCallBack extends ObjectCallBack<BaseCallModel<TipsBean>> {

        public TipsObjectCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel<TipsBean> data) {
            TipsBean tipsBean = data.data;
            if (tipsBean != null) {
                String tips = tipsBean.getTips();
                // Splits the comma-separated list, so "5,10,20" gives three entries; Arrays.asList
                // gives a fixed-size list.
                tipsList = Arrays.asList(tips.split(","));
            }
        }
    }

    public void directPay(final String oid, String money, final String tip) {
        // Saved before the request so onStart can still show the tip if the payment finishes in
        // another screen.
        selectedTip = tip;
        JsonObject object = new JsonObject();
        // The body holds model 2, the amount, the order id and the order's module and service ids.
        object.addProperty("model", 2);
        object.addProperty("money", money);
        object.addProperty("oid", oid);
        object.addProperty("moduleId", sentOrderBean.getModuleId());
        object.addProperty("serviceId", sentOrderBean.getServiceId());
        RequestBody request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).directPay(request)
                .enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<SendOrderBean> data) {
                        showToast(data.msg);
                        // After a paid tip the label shows the amount and stops taking clicks, so
                        // the same order cannot be tipped twice from this screen.
                        tvAddXiaoFei.setText(tip);
                        tvAddXiaoFei.setBackgroundResource(R.drawable.corners_tip_unselect_bg);
                        tvAddXiaoFei.setClickable(false);
                    }

                    @Override
                    public void onError(int type, Response<BaseCallModel<SendOrderBean>> response) {
                        // 6: balance too low, offer the payment dialog
                        if (type == 6) {
                            // The error body carries the balances that the payment dialog shows:
                            // available, difference and payment.
                            SendOrderBean bean = response.body().data;
                            if (bean != null) {
                                PayOrder.getInstance(OrderQiangDanActivity.this)
                                        .showPayDialog(sentOrderBean.getModuleId(), sentOrderBean.getServiceId(), oid,
                                                bean.getAvailableBalance(), bean.getDifferenceBalance(), bean.getPaymentBalance())
                                        .setPaySucceedListener(new PayOrder.PaySucceedListener() {
                                            @Override
                                            public void onPaySucceed() {
                                                // Same label update as a direct success, run only
                                                // after the payment dialog reports success.
                                                tvAddXiaoFei.setText(tip);
                                                tvAddXiaoFei.setBackgroundResource(R.drawable.corners_tip_unselect_bg);
                                                tvAddXiaoFei.setClickable(false);
                                            }
                                        });
                            }
                        } else {
                            // All other error types fall back to the default handling in
                            // ObjectCallBack.
                            super.onError(type, response);
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the stored pay flag is set, the label shows the last selected tip. The flag is then
        // cleared, so the update happens once.
        if (LocalParameter.getInstance().isPayWxSuccess()) {
            tvAddXiaoFei.setText(selectedTip);
            tvAddXiaoFei.setBackgroundResource(R.drawable.corners_tip_unselect_bg);
            tvAddXiaoFei.setClickable(false);
            LocalParameter.getInstance().putPayWxSuccess(false).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countTimer != null) {
            countTimer.cancel();
        }
        // Only the instance that created the handler clears it, so destroying an older screen does
        // not cut off a newer screen's pushes. Removing its queued messages stops them from
        // reaching this destroyed screen.
        if (pushOrderHandler != null && pushOrderHandler.isOwnedBy(this)) {
            pushOrderHandler.removeCallbacksAndMessages(null);
            pushOrderHandler = null;
        }
        mapView.onDestroy();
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

    /**
     * Keeps any map already fetched. It centres on the stored location at zoom level 13 and hides
     * the logo margin, scale, zoom, compass and location controls.
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        // The centre and the zoom are applied as two separate camera updates, one after the other.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
    }

    /**
     * 地图信息：返回默认的InfoContents
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves getInfoWindow's view to supply the whole window.
        return null;
    }

    /**
     * 自定义InfoWindow
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Builds a new view for each call and shows the marker's snippet text.
        View infoWiv = getLayoutInflater().inflate(R.layout.view_infowindow, null);
        ((TextView) infoWiv.findViewById(R.id.tv_text)).setText(marker.getSnippet());
        return infoWiv;
    }


    /**
     * Clears the map first so a pushed order does not pile markers on top of the previous order's
     * markers.
     */
    private void initMarkInfo() {
        aMap.clear();
        // Holds the order that was current when loading began; the image callbacks check it and
        // skip drawing if a push has since replaced sentOrderBean.
        final SendOrderBean order = sentOrderBean;
        final LatLng latLngFh = new LatLng(sentOrderBean.getLat(), sentOrderBean.getLng());
        // The order's own point, marked with a fixed icon that needs no image load.
        Marker fMarker = aMap.addMarker(new MarkerOptions()
                .position(latLngFh)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingweif)));
        fMarker.setClickable(false);

        final List<LatLng> list = new ArrayList<>();
        // Module 10003 loads each entry's own icon, and each entry's marker appears when its image
        // arrives. Other modules load one shared icon and add all markers at once.
        if (sentOrderBean.getModuleId() == 10003) {
            for (final SendOrderBean.TuniaoBean tuniao : sentOrderBean.getTuniao()) {
                final LatLng latLngGp = new LatLng(tuniao.getLat(), tuniao.getLng());
                list.add(latLngGp);
                Glide.with(context)
                        .load(tuniao.getTuniaoIcon())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Image loads finish later, and a load for an older order must not
                                // draw onto a map that now shows a newer order.
                                if (order != sentOrderBean) {
                                    return;
                                }
                                Marker aMarker = aMap.addMarker(new MarkerOptions()
                                        .position(latLngGp)
                                        .icon(BitmapDescriptorFactory.fromBitmap(resource)));
                                aMarker.setClickable(false);
                            }
                        });
            }
        } else {
            Glide.with(context)
                    .load(sentOrderBean.getTuniaoIcon())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (order != sentOrderBean) {
                                return;
                            }
                            // The whole list is read when the image is ready, not when loading
                            // started, so entries come from the order that is current then; the
                            // check above makes sure that is still the same order.
                            for (final SendOrderBean.TuniaoBean tuniao : sentOrderBean.getTuniao()) {
                                LatLng latLngGp = new LatLng(tuniao.getLat(), tuniao.getLng());
                                list.add(latLngGp);
                                Marker aMarker = aMap.addMarker(new MarkerOptions()
                                        .position(latLngGp)
                                        .icon(BitmapDescriptorFactory.fromBitmap(resource)));
                                aMarker.setClickable(false);
                            }
                        }
                    });
        }
    }

    /**
     * Callable from anywhere. Messages are dropped when no screen currently owns a handler.
     */
    public static void sendMessage(Message msg) {
        if (pushOrderHandler != null) {
            pushOrderHandler.sendMessage(msg);
        }
    }

    public  class PushOrderHandler extends Handler {
        private boolean isOwnedBy(OrderQiangDanActivity activity) {
            return activity == OrderQiangDanActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message must carry an obj whose text parses as a PushBean; the switch on
            // msg.what then picks the action.
            PushBean pushBean = new Gson().fromJson(msg.obj.toString(), PushBean.class);
            switch (msg.what) {
                case 1:// 推送订单信息
                    // The content string becomes the new current order. setSentOrder then restarts
                    // the countdown and redraws the map for it.
                    sentOrderBean = new Gson().fromJson(pushBean.getContent(), SendOrderBean.class);
                    setSentOrder();
                    break;
                case 2:
                    // Type 2 hands the push data to OrderBeiQiangActivity and closes this screen,
                    // as the receipt request does.
                    Intent intent = new Intent(context, OrderBeiQiangActivity.class);
                    intent.putExtra("pushBean", pushBean);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }


}
