/*
 * Lets the user invite drivers or companies, depending on the moduleId extra. One UMWeb page is
 * built once and reused for both the WeChat and QQ shares. This activity is the callback for both,
 * and toasts on success or error. The phone row only asks for the contacts permission;
 * succeedPermission opens the contact picker. Activity results go to the share SDK, and its
 * resources are released in onDestroy.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.RxPermissionActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InviteActivity extends RxPermissionActivity implements UMShareListener {

    TextView tvSearch;
    View layPhone;
    View layWeixin;
    View layQq;
    ImageView ivInvite;
    /**
     * Taken from the Intent, defaulting to 0. It picks the title and the query screen, and is
     * passed on to the contact list.
     */
    int moduleId;


    /**
     * Used as the share text and as the web page description.
     */
    String shareText = "我正在使用示例速运发货，这里货源多、质量好，优质企业和商户都在用示例速运发货了。";
    private UMWeb web;

    @Override
    public void initFindView() {
        super.initFindView();
        tvSearch = findViewById(R.id.tv_search);
        layPhone = findViewById(R.id.lay_phone);
        layWeixin = findViewById(R.id.lay_weixin);
        layQq = findViewById(R.id.lay_qq);
        ivInvite = findViewById(R.id.iv_invite);
    }


    @Override
    public void initListener() {
        super.initListener();
        tvSearch.setOnClickListener(this);
        layPhone.setOnClickListener(this);
        layWeixin.setOnClickListener(this);
        layQq.setOnClickListener(this);
        ivInvite.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        moduleId = getIntent().getIntExtra("moduleId", 0);
        // Only the value 10006 selects the company wording; any other value, including the default
        // 0, gets the driver wording.
        if (moduleId != 10006) {
            tvTitle.setText("邀请司机入驻");
        } else {
            tvTitle.setText("邀请企业入驻");
        }
        // The page is built here rather than per click, so both share buttons send the same title,
        // thumbnail and description.
        web = new UMWeb("https://www.courier.example/apps.html");
        web.setTitle("邀请分享");
        web.setThumb(new UMImage(this, R.mipmap.ic_launcher));
        web.setDescription(shareText);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //二维码邀请
            case R.id.iv_invite:
                startActivity(new Intent(context, ShareActivity.class));


                break;
            //查询邀请信息
            case R.id.tv_search:

                // Uses the same 10006 test as initSetView, so the query screen always matches the
                // title; moduleId is forwarded either way.
                if (moduleId != 10006) {
                    startActivity(new Intent(context, QueryDriverActivity.class).putExtra("moduleId", moduleId));
                } else  {
                    startActivity(new Intent(context, QueryCompanyActivity.class).putExtra("moduleId", moduleId));
                }
                break;

            case R.id.lay_phone:
                // Nothing opens here directly; the next screen comes from succeedPermission below.
                permission("android.permission.READ_CONTACTS");
                break;
            case R.id.lay_weixin:
                // The platform is set through SHARE_MEDIA's SnsPlatform, and this activity is
                // registered for the share result.
                new ShareAction(this).withText(shareText).withMedia(web)
                        .setPlatform(SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform)
                        .setCallback(this).share();
                break;
            case R.id.lay_qq:
                new ShareAction(this).withText(shareText).withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ.toSnsPlatform().mPlatform)
                        .setCallback(this).share();
                break;


        }

    }

    @Override
    protected void succeedPermission() {
        super.succeedPermission();
        // Opened for a result with request code 0, but no handling for that code appears in
        // onActivityResult.
        Intent intent = new Intent(this, PhoneListActivity.class);
        intent.putExtra("moduleId", moduleId);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarding the result lets the share SDK finish a share that returned through an
        // activity result, so onResult or onError can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

        showToast("分享成功了");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        showToast("分享失败了");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK held for this activity, so it is not kept after the screen
        // closes.
        UMShareAPI.get(this).release();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_invite;
    }
}
