/*
 * Share-for-reward screen. On load it asks the server for share data, builds a Umeng web link from
 * the returned URL with a fixed title, the app icon as thumbnail and shareText as description, and
 * loads the returned image into ivShare with Glide. Tapping a platform icon shares that link
 * through ShareAction; taps do nothing until the share data has arrived. Starting a share also
 * notifies the server. The right toolbar text opens the invite records, and the rule text opens a
 * web page. Activity results go to UMShareAPI, which is released in onDestroy.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.ShareBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 类功能：分享活动
 */

public class ShareActivity extends BaseActivity {

    ImageView ivWeixin;
    ImageView ivWeixinCircle;
    ImageView ivQq;
    ImageView ivQzone;
    ImageView ivSms;
    TextView tvRule;
    ImageView ivShare;
    /**
     * Stays null until share() gets data back; every platform share checks it first.
     */
    UMWeb web;
    /**
     * Used both as the shared text and as the link's description.
     */
    String shareText = "好友给你送了大红包，发货即省钱！专注新时代一站式物流平台，让改变从这里开始！";

    @Override
    public void initFindView() {
        super.initFindView();
        ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
        ivWeixinCircle = (ImageView) findViewById(R.id.iv_weixin_circle);
        ivQq = (ImageView) findViewById(R.id.iv_qq);
        ivQzone = (ImageView) findViewById(R.id.iv_qzone);
        ivSms = (ImageView) findViewById(R.id.iv_sms);
        tvRule = (TextView) findViewById(R.id.tv_rule);
        ivShare = (ImageView) findViewById(R.id.iv_share);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivWeixin.setOnClickListener(this);
        ivWeixinCircle.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        ivQzone.setOnClickListener(this);
        ivSms.setOnClickListener(this);
        tvRule.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("分享有礼");
        // The base toolbar's right slot shows text instead of an icon; a tap on it reaches
        // rightViewClick.
        ivRight.setVisibility(View.GONE);
        tvRight.setText("邀请记录");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        share();
    }

    @Override
    public void rightViewClick(View v) {
        super.rightViewClick(v);
        startActivity(new Intent(context, InviteInfoActivity.class));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the five platform icons set this; any other click leaves it null and falls through
        // to the rule check.
        SnsPlatform snsPlatform = null;
        switch (v.getId()) {
            case R.id.iv_weixin:
                snsPlatform = SHARE_MEDIA.WEIXIN.toSnsPlatform();
                break;
            case R.id.iv_weixin_circle:
                snsPlatform = SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform();
                break;
            case R.id.iv_qq:
                snsPlatform = SHARE_MEDIA.QQ.toSnsPlatform();
                break;
            case R.id.iv_qzone:
                snsPlatform = SHARE_MEDIA.QZONE.toSnsPlatform();
                break;
            case R.id.iv_sms:
                snsPlatform = SHARE_MEDIA.SMS.toSnsPlatform();
                break;
        }
        if (snsPlatform != null) {
            // A tap before the share data arrives, or after a reply with no data, is silently
            // ignored.
            if (web == null)
                return;
            new ShareAction(this).withText(shareText)
                    .withMedia(web)
                    .setPlatform(snsPlatform.mPlatform)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            // The server is notified when a share starts, before its outcome is
                            // known, so a cancelled or failed share is still reported.
                            shareNotice();
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            showToast("分享成功了");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            // The platform's error message is appended to the toast.
                            showToast("分享失败了," + throwable.getMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    })
                    .share();
        } else if (v == tvRule) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "奖励规则");
            intent.putExtra("url", "http://h5.shareapp.example/#/awardRules");
            startActivity(intent);
        }

    }

    private void share() {
        JsonObject jsonObject = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).share(body).enqueue(new ObjectCallBack<BaseCallModel<ShareBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<ShareBean> model) {
                ShareBean data = model.data;
                if (data != null) {
                    // Built only when data is present; a failed or empty reply leaves web null, so
                    // sharing stays disabled.
                    web = new UMWeb(data.getUrl());
                    web.setTitle("分享有礼");
                    // The thumbnail is always the app icon; the server's image is only shown on
                    // screen.
                    UMImage thumb = new UMImage(context, R.mipmap.ic_launcher);
                    web.setThumb(thumb);
                    web.setDescription(shareText);
                    Glide.with(context).load(data.getImage()).into(ivShare);
                }
            }
        });
    }

    private void shareNotice() {
        JsonObject jsonObject = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).shareNotice(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel model) {

            }

            @Override
            public void showDialog() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so UMShareAPI receives the replies from the activities it starts during
        // a share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, once nothing on this screen will share again.
        UMShareAPI.get(this).release();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_share;
    }
}
