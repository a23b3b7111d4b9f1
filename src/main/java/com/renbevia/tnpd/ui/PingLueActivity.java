/*
 * Lets the user rate the other party of an order. On create, userInfo fetches that user's profile
 * and fills the header, then chains pingleiList, which fetches per-star descriptions into data and
 * fills the tag grid. Moving the star bar swaps the grid's tags to the matching entry, and submit
 * gathers the ticked tags through check before pingLue posts them with the star value. Server
 * replies use status code 10008 for success and 10001 to send the user back to login. The
 * complaint and phone icons open the complaint screen or the dialer for the profile's number.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.PingLunAdapter;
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

/**
 * 订单评价
 */
public class PingLueActivity extends TnBaseActivity implements View.OnClickListener {
    /**
     * Complaint and dial icons; both are handled by onClick.
     */
    private ImageView tousu_id, phone_id;
    /**
     * 提交评论
     */
    private Button btn_submit;
    /**
     * Activity reference kept for toasts and for the adapter built inside network callbacks.
     */
    private Context context = this;
    private BitmapUtils mBitmapUtils;
    private ImageView mIvPhoto;
    private TextView mTvName;
    private TextView tv_danshu;
    private RatingBar rb_avg;
    private GridView gv_pinglei;
    private RatingBar rb_pingfeng;
    /**
     * Ticked tag labels joined with commas; check rebuilds it from scratch before each submit.
     */
    String pingluns = "";
    /**
     * Order id from the "order_id" extra, sent to the server as "num" and passed on to the
     * complaint screen.
     */
    private String num;
    /**
     * Id of the user being rated, from the "qid" extra; sent as "tid" when loading the profile and
     * as "touid" when submitting.
     */
    private String qid;
    /**
     * 评论的适配器
     */
    private PingLunAdapter pingLunAdapter;
    /**
     * Rating descriptions from the server, each entry holding a "title" and comma-separated
     * "desc"; null until pingleiList succeeds.
     */
    private JSONArray data;
    private TextView tv_title;
    /**
     * Vehicle type from the "car_type" extra, sent with the rating and passed to the complaint
     * screen.
     */
    private String car_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pinglue);
        setTitle("评价");
        initBackBtn();
        initView();
        // The bitmap loader is created before userInfo runs, because its success path calls
        // initPhotoInfo, which uses it.
        mBitmapUtils = new BitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
        userInfo();
    }

    private void initView() {
        num = getIntent().getStringExtra("order_id");
        qid = getIntent().getStringExtra("qid");
        car_type = getIntent().getStringExtra("car_type");
        btn_submit = (Button) findViewById(R.id.btn_submit);
        mIvPhoto = (ImageView) findViewById(R.id.iv_people);
        tousu_id = (ImageView) findViewById(R.id.tousu_id);
        phone_id = (ImageView) findViewById(R.id.phone_id);
        mTvName = (TextView) findViewById(R.id.tv_name);
        tv_danshu = (TextView) findViewById(R.id.tv_danshu);
        tv_title = (TextView) findViewById(R.id.tv_p_title);
        rb_avg = (RatingBar) findViewById(R.id.rb_avg);
        gv_pinglei = (GridView) findViewById(R.id.gv_pinglei);
        rb_pingfeng = (RatingBar) findViewById(R.id.rb_pingfeng);
        btn_submit.setOnClickListener(this);
        tousu_id.setOnClickListener(this);
        phone_id.setOnClickListener(this);
        rb_pingfeng.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // 评价描述尚未加载或评分为0时没有对应的描述
                if (data == null || pingLunAdapter == null || (int) rating < 1) {
                    return;
                }
                // Entry index is the whole-star count minus one: 3 stars reads entry 2, and 2.5
                // stars truncates to 2 and reads entry 1.
                JSONObject object = data.getJSONObject((int) rating - 1);
                String[] strings = object.getString("desc").split(",");
                tv_title.setText(object.getString("title"));
                pingLunAdapter.setStrings(strings);
                pingLunAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (check()) {
                    pingLue();
                } else {
                    Toast.makeText(context, "请选择评论!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tousu_id:
                // The complaint screen gets the same user, order and vehicle type this screen was
                // opened with.
                Intent intent4 = new Intent(this, TouSuActivity.class);
                intent4.putExtra("user_id", qid);
                intent4.putExtra("order_id", num);
                intent4.putExtra("car_type", car_type);
                startActivity(intent4);
                break;
            case R.id.phone_id:
                //系统拨号
                if (mTvName.getTag() == null) {
                    break;
                }
                Uri uri = Uri.parse("tel:" + mTvName.getTag().toString());
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
                break;
        }
    }

    /**
     * Walks the visible grid cells, which must be CheckBoxes with id item_text, and joins the
     * ticked labels: ticking "准时" and "热情" gives "准时,热情". Returns true when at least one is
     * ticked.
     */
    private boolean check() {
        boolean f = false;
        pingluns = "";
        for (int i = 0; i < gv_pinglei.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) gv_pinglei.getChildAt(i).findViewById(R.id.item_text);
            if (checkBox.isChecked()) {
                if(pingluns.length()==0) {
                    pingluns = checkBox.getText().toString();
                }else{
                    pingluns =pingluns+","+ checkBox.getText().toString();
                }
            }
        }
        if (!TextUtils.isEmpty(pingluns)) {
            f = true;
        }
        return f;
    }

    /**
     * Posts the rating for this order with the session uid and token from LocalParameter. The
     * dialog shown here is closed first thing in either callback.
     */
    public void pingLue() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        //被评价人的id
        params.addBodyParameter("touid", qid);
        //订单的ID
        params.addBodyParameter("num", num);
        //评价内容
        params.addBodyParameter("chat", pingluns);
        //订单的车型
        params.addBodyParameter("car_type", car_type);
        // The star value goes as its float text, so four stars is sent as "4.0".
        params.addBodyParameter("type", String.valueOf(rb_pingfeng.getRating()));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.PINGLUE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // Code 10008 means success, and result 99 tells the caller the order was
                    // rated; 10001 ends the session and restarts at login.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        Toast.makeText(PingLueActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        setResult(99);
                        finish();
                    }  else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(PingLueActivity.this, "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        // The login screen is started from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK because there is no activity task to join.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        Toast.makeText(PingLueActivity.this, obj.getJSONObject("status").getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged, so the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stopDialog();
                // A network failure closes the dialog and leaves the screen open so the user can
                // try again.
                Toast.makeText(PingLueActivity.this, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Called only from userInfo's success path, so it closes the dialog userInfo opened. The first
     * entry fills the tag grid no matter where the rating bar stands, and later rating changes
     * swap entries through the listener in initView.
     */
    private void pingleiList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.PINGLUNDESC, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    Log.d("resultData", obj.toString());
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        // data is set before the adapter exists; the rating listener waits for
                        // both before using them.
                        data = obj.getJSONObject("data").getJSONArray("msg");
                        JSONObject object = data.getJSONObject(0);
                        String[] strings = object.getString("desc").split(",");
                        tv_title.setText(object.getString("title"));
                        pingLunAdapter = new PingLunAdapter(context, strings);
                        gv_pinglei.setAdapter(pingLunAdapter);
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Loads the rated user's profile by qid and fills the header: photo, name, order count and
     * average rating. On success it chains pingleiList, so the tag grid only appears once the
     * profile has loaded.
     */
    private void userInfo() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tid", qid);
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("user_type", "2");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.USERPROFIES, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The success path leaves the dialog up until pingleiList answers; every
                    // other path closes it here.
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    Log.d("resultData", obj.toString());
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
                        // The server returns a relative "face" path, joined here to a fixed base
                        // address.
                        String url = "http://v4.app-server.example/" + msg.getString("face");
                        initPhotoInfo(url);
                        mTvName.setText(msg.getString("username"));
                        // The phone is kept as a tag rather than shown, for the dial button to
                        // read.
                        mTvName.setTag(msg.getString("phone"));
                        // An order count of "12" shows as "12单".
                        tv_danshu.setText(msg.getString("order_qiang") + "单");
                        rb_avg.setRating(msg.getFloatValue("avg"));
                        pingleiList();
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Unlike the other handlers, a parse error here also closes the dialog and
                    // tells the user.
                    e.printStackTrace();
                    stopDialog();
                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Loads the photo through the shared loader, whose default loading and failure images were set
     * in onCreate; a loaded bitmap is passed through ToolUtils.toRoundBitmap before being shown.
     */
    private void initPhotoInfo(final String path) {

        mBitmapUtils.display(mIvPhoto, path, new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View view, String arg1,
                                        Bitmap bitmap, BitmapDisplayConfig arg3,
                                        BitmapLoadFrom arg4) {
                ImageView mIv = (ImageView) view;
                mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(View view, String arg1, Drawable arg2) {
            }
        });
    }
}
