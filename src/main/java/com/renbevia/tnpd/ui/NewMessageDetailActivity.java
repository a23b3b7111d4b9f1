/*
 * Shows one message's content. onCreate reads the "id" extra from the starting Intent and posts
 * it, with the stored uid and token, to PathConfig.USERMESSAGEDETAIL. When the reply's status code
 * is 10008, the HTML in data.msg.content gets a generated style block in front of it and is loaded
 * into the WebView. Code 10001 closes the app through App.AppExit(true) and starts LoginActivity,
 * and any other code shows the reply's status message as a toast. The image size limit in that
 * style block is half the screen width in dp, computed when the content arrives.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

@SuppressLint("SetJavaScriptEnabled")
public class NewMessageDetailActivity extends TnBaseActivity {


    /**
     * Bound in onCreate before the request is sent, so it is already set when the response
     * callback reaches setView.
     */
    private WebView webJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        setTitle("消息详情");
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        webJoin = (WebView) findViewById(R.id.web_join);
        String id = getIntent().getStringExtra("id");
        // getStringExtra returns null when the extra is absent; the request is sent regardless.
        getMessageDetail(id);

    }

    private void setView(String data) {
        // The style block is rebuilt on each call from the current display metrics and placed
        // before the server HTML, so its rules apply to that content.
        String CSS_STYLE = getCss(getImgWidth(this));
        webJoin.loadDataWithBaseURL("http://v4.app-host.example", CSS_STYLE + data, "text/html", "UTF-8", null);
    }

    private String getCss(int width) {
        // max-width and max-height take the same number, so each image is bounded by a square of
        // that many CSS pixels.
        String CSS_STYLE = "<style>" + "* {" + "font-size:16px;" + "line-height:20px;" + "}" + "img {" + "max-width:" + width + "px;" + "max-height:" + width + "px;"
                + "}\u007f"
                + "</style>";
        return CSS_STYLE;
    }

    /**
     * 获取包裹图片的宽度
     *
     * @param context
     * @return 屏幕宽度的一半（dp）
     */
    private int getImgWidth(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        float density = metric.density; // 屏幕密度
        // Converts pixels to dp, rounding to nearest by adding 0.5 before the int cast: a
        // 1080-pixel-wide screen at density 3.0 gives 360.5, which truncates to 360.
        int dip = (int) (width / density + 0.5f); // 屏幕宽度（dp）
        // Integer division halves the dp width, so that screen yields 180; an odd width such as
        // 411 gives 205.
        int widthdip = dip / 2;

        return widthdip;
    }

    private void getMessageDetail(String id) {
        // The progress dialog opened here is closed in both callbacks.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.USERMESSAGEDETAIL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            // Dismissed before parsing so that a malformed reply, whose exception
                            // is caught below, doesn't leave the dialog on screen.
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                                setView(obj.getJSONObject("data").getJSONObject("msg").getString("content"));
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(),
                                        "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance()
                                        .getApplicationContext(),
                                        LoginActivity.class);
                                // Needed because the Intent is started from the application
                                // context rather than from an Activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(i);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        obj.getJSONObject("status").getString(
                                                "msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {

                            // A parse failure or missing key is only logged here; fastjson returns
                            // null for an absent object, so the chained calls throw. The WebView
                            // stays empty and the user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }

}
