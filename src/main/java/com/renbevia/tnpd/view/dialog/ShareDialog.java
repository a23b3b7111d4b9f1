/*
 * Shows a sheet of share targets at the bottom of the screen and sends a web link to the chosen
 * one through the Umeng ShareAction API. The caller sets url, title and description, then calls
 * showShare, which only packs them into a UMWeb held in a field. Tapping an icon maps it to a
 * SHARE_MEDIA platform and shares that stored object, with the description as text. The dialog is
 * its own share callback, and it only tells the user about errors.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

public class ShareDialog extends Dialog implements View.OnClickListener, UMShareListener {
    ImageView ivQq,ivQzone,ivSms,ivWeixin,ivWeixinCircle;
    TextView tvCancel;
    /**
     * Link, title and description are read only when showShare builds the web object, so changing
     * them later needs another showShare call.
     */
    String url;
    Context context;

    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so it stores the
     * shared page title and sets no window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    UMWeb web;
    String title;
    String description;
    /**
     * findView sets the content view first, then the window is stretched to full width and pinned
     * bottom-centre; a touch outside closes it.
     */
    public ShareDialog(@NonNull Context context) {
        super(context,R.style.DialogTheme);
        this.context = context;
        findView(context);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        this.getWindow().setAttributes(params);
        this.getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_share,null);
        ivWeixin = (ImageView) v.findViewById(R.id.iv_weixin);
        ivWeixinCircle = (ImageView) v.findViewById(R.id.iv_weixin_circle);
        ivQq = (ImageView) v.findViewById(R.id.iv_qq);
        ivQzone = (ImageView) v.findViewById(R.id.iv_qzone);
        ivSms = (ImageView) v.findViewById(R.id.iv_sms);

        tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

        ivWeixin.setOnClickListener(this);
        ivWeixinCircle.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        ivQzone.setOnClickListener(this);
        ivSms.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        this.setContentView(v);
    }

    /**
     * This does not display the dialog. It must run after the setters and before an icon is
     * tapped, because onClick shares whatever web holds at that moment.
     */
    public void showShare() {
        web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(new UMImage(context, R.mipmap.ic_launcher));
        web.setDescription(description);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the cancel button, so that branch only dismisses and no share starts.
        SnsPlatform snsPlatform = null;
        switch (v.getId()){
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

            case R.id.tv_cancel:
                dismiss();
                break;
        }

        if(snsPlatform != null){
            // The constructor's context must be a BaseActivity or this cast throws
            // ClassCastException; the dialog stays open while the share runs.
            new ShareAction((BaseActivity) context)
                    .withText(description)
                    .withMedia(web)
                    .setPlatform(snsPlatform.mPlatform)
                    .setCallback(this)
                    .share();
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // Shows a short toast with the error message appended to a fixed prefix; start, result and
        // cancel events are ignored.
        Toast.makeText(context,"分享失败了,"+throwable.getMessage(),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
