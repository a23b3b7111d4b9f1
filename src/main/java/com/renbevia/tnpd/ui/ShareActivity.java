/*
 * Lets the user share an invite link to social platforms and reports a completed share to the
 * server. Creation initialises ShareSDK, wires six share buttons plus a header button that opens
 * the invite screen, loads a QR-code page into a WebView and builds one shared set of share
 * parameters. A button tap maps its view id to a position, which share() turns into a platform
 * call; ShareSDK listener callbacks are turned into message codes for a Handler, and a completed
 * share posts the stored position to the task-finish endpoint.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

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

import java.util.HashMap;

public class ShareActivity extends TnBaseActivity implements OnClickListener, PlatformActionListener {

    private View mSinaWb;
    private View mQQ;
    private View mWx;
    private View mWxFriend;
    private WebView webJoin;
    private ImageView btnRight;

    private View mQzone;
    private View mQQWb;

    private String text = "送货送件，代购代取，小车货车，高铁航空，顺带赚外快喽！";
    private String imageurl = "http://www.logistics.example/images/logo.png";
    private String title = "亲，好友送你途鸟双重大礼，赶快赚取金币和佣金吧";
    /**
     * Built when the activity instance is created, so it holds the phone number stored at that
     * moment; a later change is not seen by this instance.
     */
    private String url = "http://v4.logistics-app.example/home/user/register/inviter/" + LocalParameter.getInstance().getPhone();

    private Platform.ShareParams shareParams;

    /**
     * Position of the last share started, per the numbering on share(); taskFinish sends it as the
     * platform type.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_old);
        // Initialised before any tap can reach the getPlatform calls in share, qq or qzone.
        ShareSDK.initSDK(this);
        initBackBtn();
        setTitle("分享给朋友");
        findView();
        setRightImg(R.drawable.btn_title_yaoq_selector);
        initShareParams();
    }

    public void initShareParams() {
        shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_TEXT);
        // The second setShareType replaces the first, so the params describe a webpage share of
        // url with the title, text and image set below.
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title);
        shareParams.setText(text);
        shareParams.setUrl(url);
        shareParams.setImageUrl(imageurl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findView() {
        mSinaWb = findViewById(R.id.v_share_sina_wb);
        mWx = findViewById(R.id.v_share_wx);
        mWxFriend = findViewById(R.id.v_share_wx_friend);
        mQzone = findViewById(R.id.v_share_qzone);
        mQQ = findViewById(R.id.v_share_qq);
        mQQWb = findViewById(R.id.v_share_qq_wb);
        btnRight = (ImageView) findViewById(R.id.btn_right);
        // The header button only opens the invite screen; it takes no part in sharing.
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this, YaoqingActivity.class);
                startActivity(intent);
            }
        });
        mSinaWb.setOnClickListener(this);
        mWx.setOnClickListener(this);
        mWxFriend.setOnClickListener(this);
        mQzone.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mQQWb.setOnClickListener(this);
        webJoin = (WebView) findViewById(R.id.web_join);

        WebSettings webSettings = webJoin.getSettings();
        // JavaScript and script-opened windows are enabled for the QR-code page loaded below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 加载邀请二维码页面
        String loadurl = PathConfig.BASE_PATH + "user/ercode?uid=" + LocalParameter.getInstance().getUid() + "&token="
                + LocalParameter.getInstance().getUcode() + "&client_type=2&device_type=1&width=130";
        // The URL carries the uid and token as query parameters along with the client and device
        // types and a width of 130.
        webJoin.loadUrl(loadurl);
        // Every link followed on the page is reloaded inside this WebView by returning true, and
        // each page start shows the loading dialog that its finish closes.
        webJoin.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stopDialog();
            }
        });
        webJoin.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Public with a View parameter so it can be bound as an onClick handler from a layout; nothing
     * in this class calls it.
     */
    public void onJiangLi(View v) {
        Intent intent = new Intent(this, JiangLiActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Maps each button id to the position numbering documented on share(); any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.v_share_wx:
                this.share(1);
                break;
            case R.id.v_share_wx_friend:
                this.share(2);
                break;
            case R.id.v_share_sina_wb:
                this.share(0);
                break;
            case R.id.v_share_qq:
                this.share(4);
                break;
            case R.id.v_share_qzone:
                this.share(3);
                break;
            case R.id.v_share_qq_wb:
                this.share(5);
                break;
            default:
                break;
        }
    }

    /**
     * @param position 0=新浪微博，1=微信好友，2=微信朋友圈，3=QQ空间，4=QQ好友，5=腾讯微博
     */
    private void share(int position) {
        // QQ (4) and QZone (3) get their own params with title link and site fields; positions 0,
        // 1, 2 and 5 reuse shareParams through the generic path.
        if (position == 4) {
            qq();
        } else if (position == 3) {
            qzone();
        } else {
            // For example, position 1 yields "Wechat", whose platform shares shareParams and
            // reports back to this activity's listener methods.
            String platform = getPlatform(position);
            Platform plat = ShareSDK.getPlatform(this, platform);
            plat.setPlatformActionListener(this);
            plat.share(shareParams);
        }
        // Set after the share call is made; the listener result comes later through the handler,
        // and taskFinish reads whatever type holds at that moment.
        type = position;
    }

    // 分享位置对应的平台名
    private String getPlatform(int position) {
        // Positions outside 0 to 5 return the empty string; onClick only ever passes 0 to 5.
        String platform = "";
        switch (position) {
            case 0:
                platform = "SinaWeibo";
                break;
            case 1:
                platform = "Wechat";
                break;
            case 2:
                platform = "WechatMoments";
                break;
            case 3:
                platform = "QZone";
                break;
            case 4:
                platform = "QQ";
                break;
            case 5:
                platform = "TencentWeibo";
                break;
            default:
                break;
        }
        return platform;
    }

    /**
     * QQ分享
     */
    private void qq() {
        // Copies title, text and image from shareParams, using the invite URL both as the title
        // link and as the site URL, with the title as the site name.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());// 标题的超链接
        sp.setText(shareParams.getText());
        sp.setImageUrl(shareParams.getImageUrl());
        sp.setComment("");
        sp.setSite(shareParams.getTitle());
        sp.setSiteUrl(shareParams.getUrl());

        Platform qq = ShareSDK.getPlatform(ShareActivity.this, "QQ");
        qq.setPlatformActionListener(ShareActivity.this); // 设置分享事件回调
        qq.share(sp);
    }

    /**
     * QQ空间分享
     */
    private void qzone() {
        // Same fields as qq(); only the platform name differs.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());// 标题的超链接
        sp.setText(shareParams.getText());
        sp.setImageUrl(shareParams.getImageUrl());
        sp.setComment("");
        sp.setSite(shareParams.getTitle());
        sp.setSiteUrl(shareParams.getUrl());

        Platform qzone = ShareSDK.getPlatform(ShareActivity.this, "QZone");
        qzone.setPlatformActionListener(ShareActivity.this); // 设置分享事件回调
        qzone.share(sp);
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Each listener callback only posts a code (1 complete, 2 cancel, 3 error), so the toasts
        // and the network request run in handleMessage on the handler's thread.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        handler.sendEmptyMessage(3);
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only a completed share reports the task; cancel and error just show a toast.
                    taskFinish();
                    Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "分享错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void taskFinish() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());// 用户id
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());// 用户令牌
        params.addBodyParameter("client_type", "2");// 客户端类型
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("way", "1");
        // Sent as the position in string form, for example "2" after a tap on v_share_wx_friend.
        params.addBodyParameter("type", "" + type);// 分享平台

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.TASKFINISH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    // Code 10008 and any code other than 10001 both toast status.msg; only 10001
                    // calls AppExit(true) and opens login in a new task.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();

                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        final Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // stopDialog has already run at the top of the try, so a malformed reply or
                    // missing status object only prints the trace here.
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
}
