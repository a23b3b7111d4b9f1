/*
 * Shows the details of one order. It reads the order number and a view type from the launching
 * Intent, posts the number with the stored uid and ucode to the order-info endpoint, and fills a
 * ListView: the header and footer views hold the order fields, and the adapter lists the "raddr"
 * entries between them. initView binds every view before loadOrderInfo starts the request, so
 * setView, which runs from the success callback, finds all fields ready. When the order carries a
 * voice note, amrDown saves it to a cache file and records its path, which onPlay later hands to
 * MediaPlayUtil while startAnim runs an image animation tied to that playback.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrderDetailAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MediaPlayUtil;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Date;

/**
 * 订单详情
 *
 * @title NewOrderDetailActivity
 */
public class NewOrderDetailActivity extends TnBaseActivity implements View.OnClickListener {

    /**
     * Holds this activity; it is passed to the adapter.
     */
    private Context context = this;

    private TextView tv_num;// 订单编号
    private TextView tv_laddr;// 装货地址
    private TextView tv_lphone;// 发件人 电话
    private TextView tv_ma, tv_labe;
    private View layout_ma;
    private TextView tv_qname;// 代抢人
    private TextView tv_phone;// 代抢人电话
    private TextView tv_work_num;// 代抢人工号
    private ImageView f_phone_img;
    private ImageView q_phone_img;
    private TextView tv_qy;// 订单类型（预约/马上）
    private TextView tv_car_num;// 车牌号
    private View daiqiang_view;
    private TextView tv_qdsj;// 抢单时间
    private TextView tv_qhsj;// 取货时间
    private View lay_qhsj;

    private TextView tv_lastest_time;// 装货时间
    private TextView tv_goods;// 货物
    private TextView tv_allmoney;// 运费
    private TextView tv_jl;// 距离
    private TextView tv_time;// 下单时间

    private TextView tv_lastest_m;// 签收时间

    /*货车*/
    private View layout_huoche;
    private TextView tv_zhongliang;
    private TextView tv_tiji;
    private TextView tv_labelname;

    /*未完成*/
    private View layout_weiwancheng;
    private TextView tv_yuanying;

    private TextView tv_zzcc;
    private TextView tv_fwf;
    private TextView tv_bx;
    private View layout_fwf;
    private View lay_luyin;


    /**
     * Sent as the "num" body parameter of the order-info request; null if the Intent lacks the
     * extra.
     */
    private String num;
    /**
     * Compared only against "2" (pickup code row), "6" (return code row) and "7" (cancel reason
     * block); a null or other value hides all three.
     */
    private String type;

    private TextView tv_bz;

    private View layout_bx;

    private ListView lv_detail;
    private OrderDetailAdapter adapter;

    private ImageView img_luyin;
    private AnimationDrawable mImageAnim;
    private MediaPlayUtil mMediaPlayUtil;

    /**
     * Starts empty and is set only when the voice download succeeds, so onPlay passes whatever it
     * holds at tap time.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, which looks up lv_detail in it.
        setContentView(R.layout.activity_neworder);
        setTitle("订单详情");
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The player comes from getInstance rather than being created here, so playback is stopped
        // explicitly when the screen closes.
        if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        }
        super.onDestroy();
    }

    private void initView() {

        mMediaPlayUtil = MediaPlayUtil.getInstance();

        num = getIntent().getStringExtra("num");
        type = getIntent().getStringExtra("type");
        lv_detail = (ListView) findViewById(R.id.lv_detail);
        // Starts with an empty array, so only the header and footer show until setView swaps in
        // the "raddr" list.
        adapter = new OrderDetailAdapter(context, new JSONArray());

        // Both views are inflated without a parent, so their fields are found through them, not
        // through the activity's findViewById.
        View headerView = View.inflate(this, R.layout.order_header, null);
        View footerView = View.inflate(this, R.layout.order_footer, null);

        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        tv_laddr = (TextView) headerView.findViewById(R.id.tv_laddr);
        tv_lphone = (TextView) headerView.findViewById(R.id.tv_lphone);

        tv_ma = (TextView) headerView.findViewById(R.id.tv_ma);
        tv_labe = (TextView) headerView.findViewById(R.id.tv_labe);
        layout_ma = headerView.findViewById(R.id.layout_ma);

        tv_qname = (TextView) headerView.findViewById(R.id.tv_qname);
        tv_phone = (TextView) headerView.findViewById(R.id.tv_phone);
        tv_work_num = (TextView) headerView.findViewById(R.id.tv_work_num);
        f_phone_img = (ImageView) headerView.findViewById(R.id.f_phone_img);
        q_phone_img = (ImageView) headerView.findViewById(R.id.q_phone_img);
        tv_qy = (TextView) headerView.findViewById(R.id.tv_qy);
        tv_car_num = (TextView) headerView.findViewById(R.id.tv_car_num);
        daiqiang_view = headerView.findViewById(R.id.daiqiang_view);
        tv_qdsj = (TextView) headerView.findViewById(R.id.tv_qdsj);
        tv_qhsj = (TextView) headerView.findViewById(R.id.tv_qhsj);
        lay_qhsj = headerView.findViewById(R.id.lay_qhsj);

        tv_lastest_time = (TextView) footerView.findViewById(R.id.tv_lastest_time);
        tv_goods = (TextView) footerView.findViewById(R.id.tv_goods);
        tv_allmoney = (TextView) footerView.findViewById(R.id.tv_allmoney);
        tv_jl = (TextView) footerView.findViewById(R.id.tv_jl);
        tv_time = (TextView) footerView.findViewById(R.id.tv_time);

        tv_lastest_m = (TextView) footerView.findViewById(R.id.tv_lastest_m);

        layout_huoche = footerView.findViewById(R.id.layout_huoche);
        tv_zhongliang = (TextView) footerView.findViewById(R.id.tv_zhongliang);
        tv_tiji = (TextView) footerView.findViewById(R.id.tv_tiji);
        tv_labelname = (TextView) footerView.findViewById(R.id.tv_labelname);

        layout_weiwancheng = footerView.findViewById(R.id.layout_weiwancheng);
        tv_yuanying = (TextView) footerView.findViewById(R.id.tv_yuanying);

        tv_zzcc = (TextView) footerView.findViewById(R.id.tv_zzcc);
        tv_fwf = (TextView) footerView.findViewById(R.id.tv_fwf);
        tv_bx = (TextView) footerView.findViewById(R.id.tv_bx);
        tv_bz = (TextView) footerView.findViewById(R.id.tv_bz);
        layout_bx = footerView.findViewById(R.id.layout_bx);
        layout_fwf = footerView.findViewById(R.id.layout_fwf);

        img_luyin = (ImageView) footerView.findViewById(R.id.img_luyin);
        lay_luyin = footerView.findViewById(R.id.lay_luyin);

        // Header and footer are added before setAdapter, the order older ListView versions require
        // for addHeaderView.
        lv_detail.addHeaderView(headerView);
        lv_detail.addFooterView(footerView);
        lv_detail.setAdapter(adapter);

        // 加载数据
        loadOrderInfo();
        q_phone_img.setOnClickListener(this);
        f_phone_img.setOnClickListener(this);
    }

    /**
     * Receives data.msg from the response. Any exception thrown here, such as a missing nested
     * object or number, ends setView part way and is caught in onSuccess, which shows a failure
     * toast.
     */
    private void setView(JSONObject objData) {

        tv_num.setText(objData.getString("num"));

        // For type "2" or "6" the code comes from order_send; if that object is absent,
        // getJSONObject returns null and the getString call throws.
        if ("2".equals(type)) {
            layout_ma.setVisibility(View.VISIBLE);
            tv_labe.setText("取货码：");
            tv_ma.setText(objData.getJSONObject("order_send").getString("collect_sms"));
        } else if ("6".equals(type)) {
            layout_ma.setVisibility(View.VISIBLE);
            tv_labe.setText("退货码：");
            tv_ma.setText(objData.getJSONObject("order_send").getString("return_sms"));
        } else {
            layout_ma.setVisibility(View.GONE);
        }

        // Only "2" gives the booked label; any other value, or a missing key, shows the
        // immediate-order label.
        if ("2".equals(objData.getString("is_book"))) {
            tv_qy.setText("预约订单");
        } else {
            tv_qy.setText("马上订单");
        }

        if ("7".equals(type)) {
            layout_weiwancheng.setVisibility(View.VISIBLE);
            tv_yuanying.setText(objData.getJSONObject("order_cancel_type").getString("des"));
        } else {
            layout_weiwancheng.setVisibility(View.GONE);
        }

        tv_laddr.setText(objData.getString("laddr") + "  " + objData.getString("laddr_more"));
        tv_lphone.setText(objData.getString("lphone"));
        // Times arrive as seconds and are scaled to milliseconds, e.g. 1500000000 becomes
        // 1500000000000. getLong returns a Long, so a missing key throws on unboxing.
        tv_time.setText(ToolUtils.formatDate(
                "yyyy年MM月dd日 HH:mm:ss",
                new Date(objData.getLong("time") * 1000)));
        tv_lastest_time.setText(ToolUtils
                .formatDate("yyyy年MM月dd日 HH:mm:ss",
                        new Date(objData.getLong("lastest_time") * 1000)));
        tv_lastest_m.setText(ToolUtils
                .formatDate("yyyy年MM月dd日 HH:mm:ss",
                        new Date(objData.getLong("lastest_time_m") * 1000)));
        tv_goods.setText(objData.getString("goods"));

        // Distance is in metres, and dividing a float by 1000 gives kilometres, e.g. "2500" shows
        // "2.5km" and "1000" shows "1.0km".
        tv_jl.setText(Float.parseFloat(objData.getString("distance")) / 1000 + "km");
        try {

            // Made visible first so the catch below can hide it: a missing "qrab" or "take_time"
            // throws and hides the whole grabber block.
            daiqiang_view.setVisibility(View.VISIBLE);
            tv_qname.setText(objData.getJSONObject("qrab").getString("realname"));
            tv_phone.setText(objData.getJSONObject("qrab").getString("phone"));
            tv_work_num.setText(objData.getJSONObject("qrab").getString("work_num"));

            // An empty or absent car_num shows "无" instead.
            if (!TextUtils.isEmpty(objData.getJSONObject("qrab").getString("car_num"))) {
                tv_car_num.setText(objData.getJSONObject("qrab").getString("car_num"));
            } else {
                tv_car_num.setText("无");
            }

            tv_qdsj.setText(ToolUtils
                    .formatDate("yyyy年MM月dd日 HH:mm:ss",
                            new Date(objData.getLong("take_time") * 1000)));
        } catch (Exception e) {
            daiqiang_view.setVisibility(View.GONE);
        }

        try {
            // collect_time is a seconds string. An empty value, a missing order_send, or text that
            // Long.parseLong rejects all hide the pickup-time row.
            String collect_time = objData.getJSONObject("order_send").getString("collect_time");
            if (!TextUtils.isEmpty(collect_time)) {
                lay_qhsj.setVisibility(View.VISIBLE);
                tv_qhsj.setText("取货时间：" + ToolUtils
                        .formatDate("yyyy年MM月dd日 HH:mm:ss",
                                new Date(Long.parseLong(collect_time) * 1000)));
            } else {
                lay_qhsj.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            lay_qhsj.setVisibility(View.GONE);
        }


        // pai_ui picks which optional footer rows show and how the fee is labelled. Values other
        // than "1" to "4" leave the truck, insurance and service-fee rows and the fee label as
        // inflated.
        if ("1".equals(objData.getString("pai_ui"))) {
            layout_huoche.setVisibility(View.GONE);
            // Mode "1" hides all three optional rows, and the label depends only on isbidding
            // being "2".
            layout_bx.setVisibility(View.GONE);
            layout_fwf.setVisibility(View.GONE);
            if ("2".equals(objData.getString("isbidding"))) {
                tv_labelname.setText("出价运费：");
                tv_allmoney.setText(objData.getString("expenses"));
            } else {
                tv_labelname.setText("运费：");
                tv_allmoney.setText(objData.getString("expenses"));
            }
        } else if ("2".equals(objData.getString("pai_ui"))) {
            layout_huoche.setVisibility(View.GONE);
            layout_bx.setVisibility(View.GONE);
            layout_fwf.setVisibility(View.VISIBLE);
            // Mode "2" overwrites the goods text set above with buy_type: "1" shows 代购, anything
            // else 代取.
            if ("1".equals(objData.getString("buy_type"))) {
                tv_goods.setText("代购");
            } else {
                tv_goods.setText("代取");
            }
            tv_fwf.setText(objData.getString("service_fee"));
            if ("2".equals(objData.getString("isbidding"))) {
                tv_labelname.setText("运费：");
                tv_allmoney.setText(objData.getString("expenses"));
            } else {
                tv_labelname.setText("运费：");
                tv_allmoney.setText(objData.getString("expenses"));
            }

        } else if ("3".equals(objData.getString("pai_ui"))) {
            layout_huoche.setVisibility(View.GONE);
            layout_bx.setVisibility(View.VISIBLE);
            layout_fwf.setVisibility(View.GONE);
            // baoxian is parsed as a float, so "0" or "0.00" shows "无保险" while "5" shows "5". A
            // missing value makes parseFloat throw.
            if (Float.parseFloat(objData.getString("baoxian")) == 0) {
                tv_bx.setText("无保险");
            } else {
                tv_bx.setText(objData.getString("baoxian"));
            }

            // subscription "2" shows offline_money and "1" shows expenses. Any other value leaves
            // the label and amount unchanged.
            if ("2".equals(objData.getString("isbidding"))) {
                if ("2".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("出价线下运费：");
                    tv_allmoney.setText(objData.getString("offline_money"));
                } else if ("1".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("出价线上运费：");
                    tv_allmoney.setText(objData.getString("expenses"));
                }
            } else {
                if ("2".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("线下运费：");
                    tv_allmoney.setText(objData.getString("offline_money"));
                } else if ("1".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("线上运费：");
                    tv_allmoney.setText(objData.getString("expenses"));
                }
            }
        } else if ("4".equals(objData.getString("pai_ui"))) {
            // Mode "4" follows mode "3" and also shows the truck row with width, weight and
            // volume.
            layout_huoche.setVisibility(View.VISIBLE);
            layout_bx.setVisibility(View.VISIBLE);
            layout_fwf.setVisibility(View.GONE);
            if (Float.parseFloat(objData.getString("baoxian")) == 0) {
                tv_bx.setText("无保险");
            } else {
                tv_bx.setText(objData.getString("baoxian"));
            }

            tv_zzcc.setText(objData.getString("car_width"));
            tv_zhongliang.setText(objData.getString("weight"));
            tv_tiji.setText(objData.getString("bulk"));

            if ("2".equals(objData.getString("isbidding"))) {
                if ("2".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("出价线下运费：");
                    tv_allmoney.setText(objData.getString("offline_money"));
                } else if ("1".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("出价线上运费：");
                    tv_allmoney.setText(objData.getString("expenses"));
                }
            } else {
                if ("2".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("线下运费：");
                    tv_allmoney.setText(objData.getString("offline_money"));
                } else if ("1".equals(objData.getString("subscription"))) {
                    tv_labelname.setText("线上运费：");
                    tv_allmoney.setText(objData.getString("expenses"));
                }
            }
        }

        // With a sound path, the recording row appears only after the download succeeds and
        // text_content is not shown. Without one, the row is hidden and the text note is shown.
        if (!TextUtils.isEmpty(objData.getString("sound_content"))) {
            amrDown("http://v4.orders.example/" + objData.getString("sound_content"));
        } else {
            lay_luyin.setVisibility(View.GONE);
            tv_bz.setText(objData.getString("text_content"));
        }

        // Replaces the adapter's array; notifyDataSetChanged redraws the rows between header and
        // footer.
        adapter.setArray(objData.getJSONArray("raddr"));
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress dialog before posting. Both callbacks close it first, so it closes
     * whatever the outcome.
     */
    private void loadOrderInfo() {

        showDialog();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance()
                .getUcode());
        params.addBodyParameter("num", num);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDER_INFO_PATH,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        stopDialog();
                        // After a parse or field error the stack trace is printed and a toast is
                        // shown. The dialog is already closed before this block.
                        try {
                            JSONObject obj = JSON.parseObject(info.result);
                            // 10008 carries the order in data.msg and 10001 forces a new login.
                            // Any other code shows the server's status message.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject objData = obj.getJSONObject("data").getJSONObject("msg");
                                setView(objData);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                // AppExit(true) runs before LoginActivity is started, so the login
                                // screen opens after the exit call.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance()
                                        .getApplicationContext(),
                                        LoginActivity.class);
                                // Starting an activity from the application context, which is not
                                // an Activity, needs FLAG_ACTIVITY_NEW_TASK.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse errors and any exception from setView end here, after the
                            // dialog is already closed.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
        // number is read from the text view, so it is whatever setView last wrote there.
        switch (v.getId()) {
            case R.id.q_phone_img:
                // 打开拨号界面
                Uri uri = Uri.parse("tel:" + tv_phone.getText().toString());
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
                break;
            case R.id.f_phone_img:
                // 打开拨号界面
                Uri urif = Uri.parse("tel:" + tv_lphone.getText().toString());
                Intent itf = new Intent(Intent.ACTION_DIAL, urif);
                startActivity(itf);
                break;
        }
    }

    public void amrDown(String url) {
        // Every download goes to the same cache file name, and the old file is deleted first so a
        // stale note is not reused.
        String target = new File(getCacheDir(), "yy.amr").getPath();
        deleteMyFile(target);
        HttpUtils http = new HttpUtils();

        // Downloads asynchronously; the failure callback does nothing, so the recording row keeps
        // its current visibility and path stays unchanged.
        http.download(url, target, true,
                true, new RequestCallBack<File>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        // path is taken from the File the callback returns, not from target, and
                        // only then is the play row shown.
                        path = arg0.result.getPath();
                        lay_luyin.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Toggles playback: a tap while playing stops it, otherwise the animation starts and the file
     * at path is played.
     */
    public void onPlay(View v) {
        if (mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        } else {
            startAnim();
            // Logs the path with a fixed suffix, so an empty path still shows as a line in the
            // log.
            Log.d("pathyy", path + "path");
            mMediaPlayUtil.play(path);
        }
    }

    /**
     * Deletes the file only if it exists. The delete result is not checked, and a missing file is
     * a no-op.
     */
    public void deleteMyFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    //开始播放录音动画
    public void startAnim() {
        // The ImageView's background must be an AnimationDrawable, or this cast throws.
        mImageAnim = (AnimationDrawable) img_luyin.getBackground();
        img_luyin.setVisibility(View.VISIBLE);
        mImageAnim.start();
        // The completion listener is set on every start; when playback finishes it stops the
        // animation and hides the image again.
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mImageAnim.stop();
                img_luyin.setVisibility(View.GONE);
            }
        });
    }


}
