/*
 * Profile screen for a user given by the "id" intent extra. findView reads the id and immediately
 * calls getShipper, which posts the session uid and token plus that id to SHIPPER_INFO. On status
 * code 10008, setView fills the labels, rating bar and a round-cropped avatar from data.msg and
 * keeps the phone number. onXinRen and onDianHua are public View-argument handlers that reuse the
 * stored id and phone. On code 10001 the app exits and LoginActivity is relaunched.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class TaDeZhuYeActivity extends TnBaseActivity {

    private ImageView iv_face;
    private TextView tv_name;
    private TextView tv_cheliang;
    private TextView tv_geren;
    private TextView tv_qiye;
    private TextView tv_chezhu;
    private TextView tv_xinren;
    private TextView tv_jie_dan;
    private TextView tv_avg;
    private TextView tv_tag;
    private RatingBar rb_avg;
    private BitmapUtils mBitmapUtils;
    /**
     * The activity itself, used for intents, toasts and BitmapUtils.
     */
    private Context context = this;
    private String id;
    /**
     * Set only by setView, so it stays null until a profile response with code 10008 has been
     * handled.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tade_zhuye);

        setTitle("他的主页");
        findView();
        initBackBtn();

        // initPhoto reads mBitmapUtils when the response is handled, so it must stay created here
        // in onCreate even though getShipper was already started from findView.
        mBitmapUtils = new BitmapUtils(context);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
    }

    private void findView() {
        // The id is read before getShipper, which sends it as the "id" body parameter. onXinRen
        // forwards the same value.
        id = getIntent().getStringExtra("id");
        iv_face = (ImageView) findViewById(R.id.iv_face);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_cheliang = (TextView) findViewById(R.id.tv_cheliang);
        tv_geren = (TextView) findViewById(R.id.tv_geren);
        tv_qiye = (TextView) findViewById(R.id.tv_qiye);
        tv_chezhu = (TextView) findViewById(R.id.tv_chezhu);
        tv_xinren = (TextView) findViewById(R.id.tv_xinren);
        tv_jie_dan = (TextView) findViewById(R.id.tv_jie_dan);
        tv_avg = (TextView) findViewById(R.id.tv_avg);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        rb_avg = (RatingBar) findViewById(R.id.rb_avg);

        getShipper();
    }

    public void onXinRen(View v) {
        Intent intent = new Intent(context, XinRenZhiActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    public void onDianHua(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Uri uri = Uri.parse("tel:" + phone);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(it);
    }

    private void setView(JSONObject object) {
        phone = object.getString("phone");
        // face is a relative path appended to a fixed base address before being loaded.
        initPhoto("http://v4.app.example/" + object.getString("face"), iv_face);
        tv_name.setText(object.getString("realname"));
        tv_cheliang.setText(object.getString("car_name"));

        // A verify_type of "12" shows tv_geren and hides tv_qiye; any other value does the
        // reverse. A missing value makes this string switch throw, and getShipper's catch turns
        // that into the failure toast after the fields above are already filled.
        switch (object.getString("verify_type")) {
            case "12":
                tv_geren.setVisibility(View.VISIBLE);
                tv_qiye.setVisibility(View.GONE);
                break;
            default:
                tv_qiye.setVisibility(View.VISIBLE);
                tv_geren.setVisibility(View.GONE);
                break;
        }
        switch (object.getString("user_car_check")) {
            // "1" leaves tv_chezhu with its layout text; any other value replaces it with the
            // under-review text.
            case "1": //车辆已通过
                break;
            default:
                tv_chezhu.setText("车辆正在审核中...");
                break;
        }
        tv_xinren.setText("信任值" + object.getString("credit_score") + "分");
        tv_jie_dan.setText("接单" + object.getString("order_pai") + "次");
        // avg is read twice: as a float for the stars and as raw text for the label. For example,
        // "4.5" gives 4.5 stars and the label "4.5分".
        rb_avg.setRating(object.getFloatValue("avg"));
        tv_avg.setText(object.getString("avg") + "分");
    }

    private void initPhoto(String path, ImageView v) {
        // The loaded bitmap is replaced with ToolUtils.toRoundBitmap of it. The loading image set
        // in onCreate covers the time until the image arrives.
        mBitmapUtils.display(v, path, new BitmapLoadCallBack<View>() {

            @SuppressWarnings("deprecation")
            @Override
            public void onLoadCompleted(View container, String uri,
                                        Bitmap bitmap,
                                        BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                ImageView mIv = ((ImageView) container);
                mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {

            }
        });
    }

    private void getShipper() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.SHIPPER_INFO,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // stopDialog comes first in both callbacks, balancing the showDialog above
                        // even when parsing then fails.
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Code 10008 passes data.msg to setView. Code 10001 toasts, calls
                            // App.AppExit(true) and starts LoginActivity as a new task from the
                            // application context. Any other code shows the server's msg.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                                setView(object);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent loginIntent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(loginIntent);
                            } else {
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network or HTTP errors land here; the progress dialog is closed and the
                        // screen keeps its layout defaults.
                        stopDialog();
                        Toast.makeText(context, "获取数据失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
