/*
 * Profile page for the logged-in user. It loads the profile from the server, shows identity, VIP
 * level, credit, order count, registration data, personal and company verification states, rating
 * and appraisal tags, and routes taps to the editing, avatar, verification and credit screens.
 * index fills homePageBean, and most click handlers and the share action do nothing until it is
 * set. An avatar change runs camera or gallery capture, shows the local image, uploads it through
 * ossHttp, and onUpdate then posts the face value with portrait and mirrors it into the RongIM
 * user info. Child screens returning result code 100 trigger a reload.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.TakePhotoActivity;
import com.renbevia.tnpd.adapter.AppraiseAdapter;
import com.renbevia.tnpd.bean.AppraiseBean;
import com.renbevia.tnpd.bean.HomePageBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.ShareDialog;
import com.renbevia.tnpd.view.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;
import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.DateUtil;
import xw.library.view.RatingBar;

/**
 * 用户主页
 */

public class HomePageActivity extends TakePhotoActivity implements TakePhotoDialog.IOnPhotoClickListener {
    ImageView ivHead;
    TextView tvName;
    ImageView ivVip;
    TextView tvPhone;
    ImageView ivEditor;
    View layPersonal;
    TextView tvVip;
    TextView tvNumber;
    View layCredit;
    TextView tvCredit;
    TextView tvTime;
    TextView tvCity;
    TextView tvPersonalStatus;
    View layCompany;
    TextView tvCompanyStatus;
    RatingBar ratingBar;
    TextView tvPingFen;
    GridView gv;

    /**
     * Created on the first avatar tap and reused. This activity is its click listener, so
     * takePhoto and fromSdPhoto are called from it.
     */
    TakePhotoDialog photoDialog;

    String shareText = "我正在使用云雀配送发货，这里送货服务好，发货响应快，同城城际都能用！快来体验!";
    ShareDialog shareDialog;
    /**
     * Last successful index response. It is null until the first one arrives, which makes the
     * guarded click handlers and rightViewClick return early.
     */
    HomePageBean homePageBean;

    @Override
    public void initFindView() {
        super.initFindView();
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        ivEditor = (ImageView) findViewById(R.id.iv_editor);
        layPersonal = findViewById(R.id.lay_personal);
        layCompany = findViewById(R.id.lay_company);

        tvVip = (TextView) findViewById(R.id.tv_vip);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        layCredit = findViewById(R.id.lay_credit);
        tvCredit = (TextView) findViewById(R.id.tv_credit);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvPersonalStatus = (TextView) findViewById(R.id.tv_personal_status);
        tvCompanyStatus = (TextView) findViewById(R.id.tv_company_status);
        ratingBar = (RatingBar) findViewById(R.id.rb);
        tvPingFen = (TextView) findViewById(R.id.tv_pingfen);
        gv = (GridView) findViewById(R.id.gv);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivHead.setOnClickListener(this);
        ivEditor.setOnClickListener(this);
        tvName.setOnClickListener(this);
        layCompany.setOnClickListener(this);
        layPersonal.setOnClickListener(this);
        layCredit.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("我的主页");
        // The right slot shows the text share action instead of the icon, and taps on it reach
        // rightViewClick.
        ivRight.setVisibility(View.GONE);
        tvRight.setText("分享");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        index();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home_page;
    }

    /**
     * Share action in the title bar. The dialog is reused, but its url is reset from the current
     * profile on each tap, so a reload is picked up.
     */
    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        if (homePageBean == null) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        shareDialog.setUrl(homePageBean.getShareurl());
        shareDialog.setTitle("快来收藏我的云雀名片，有需要的联系我");
        shareDialog.setDescription(shareText);
        shareDialog.showShare();
        shareDialog.show();
    }

    /**
     * Verification routing uses the same status codes index displays: 0 unverified, 1 under
     * review, 2 verified, 3 rejected, 4 revoked. Codes 0, 3 and 4 reopen the submission flow, 1
     * only shows a toast, and 2 opens the detail screen. Any other code does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_editor:
                if (homePageBean == null) {
                    break;
                }
                Intent it=new Intent(this,ModifyNicknameActivity.class);
                it.putExtra("name",homePageBean.getUsername());
                it.putExtra("face",homePageBean.getFace());
                // Started for a result, so a return with code 100 makes onActivityResult reload
                // the profile.
                startActivityForResult(it,0);
                break;
            case R.id.iv_head:
                if (photoDialog == null) {
                    photoDialog = new TakePhotoDialog(this);
                    photoDialog.setOnPhotoClickListener(this);
                }
                photoDialog.show();
                break;
            case R.id.lay_company:
                if (homePageBean == null) {
                    break;
                }
                switch (homePageBean.getEnterStatus()) {
                    case 0:
                    case 3:
                    case 4:
                        startActivityForResult(new Intent(context, CompanyIdentifyOneActivity.class),0);
                        break;
                    case 1:
                        showToast("资料正在审核中");
                        break;
                    case 2:
                        // Unlike the personal detail screen, the company detail screen is not
                        // started for a result, so returning from it never reloads.
                        startActivity(new Intent(context, CompanyIdentifyDetailActivity.class));
                        break;
                }
                break;
            case R.id.lay_credit:
                // The credit page is keyed by the stored login phone, so this action works even
                // before the profile has loaded.
                startActivity(new Intent(this,CreditPageActivity.class).putExtra("id", LocalParameter.getInstance().getLoginPhone()));
                break;
            case R.id.lay_personal:
                if (homePageBean == null) {
                    break;
                }
                switch (homePageBean.getReviewerStatus()) {
                    case 0:
                    case 3:
                    case 4:
                        startActivityForResult(new Intent(context, PersonalIdentifyActivity.class),0);
                        break;
                    case 1:
                        showToast("资料正在审核中");
                        break;
                    case 2:
                        startActivityForResult(new Intent(context, PersonalIdentifyDetailActivity.class),0);
                        break;
                }
                break;
        }
    }

    @Override
    public void takePhoto() {
        // Camera capture writes to the uri from getImageUri. Its result, like a gallery pick,
        // arrives in takeSuccess.
        getTakePhoto().onPickFromCapture(getImageUri());
    }

    @Override
    public void fromSdPhoto() {
        getTakePhoto().onPickFromGallery();
    }

    /**
     * The local compressed file is shown right away, so the new avatar appears before the upload
     * and the portrait call complete.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        File file = new File(result.getImage().getCompressPath());
        Glide.with(this).load(file).bitmapTransform(new CropCircleTransformation(this)).into(ivHead);
        // Uploaded under the face key, the same key onUpdate reads from its map.
        ossHttp.asyncPutObjectFromLocalFile("face",getImageName("face"),
                result.getImage().getCompressPath());
    }

    /**
     * Takes the face entry from the map and sends it to the server. A map without that key passes
     * null to portrait.
     */
    @Override
    public void onUpdate(HashMap<String, String> stringStringHashMap) {
        portrait(stringStringHashMap.get("face"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 reloads. Request codes are not checked, because every child started
        // for a result here uses 0.
        if(resultCode==100){
            //修改成功 重新加载主页数据
            index();
        }
        // Forwarded on every result so the share library can deliver callbacks from the share
        // dialog.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts {} and, on a non-null reply, stores it in homePageBean before filling the views. Level
     * or status values outside 0 to 4 leave the badge or the status label as it was.
     */
    public void index() {
        JsonObject jo = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jo.toString());
        ActionHelp.getCallService(context).index(body).enqueue(new ObjectCallBack<BaseCallModel<HomePageBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<HomePageBean> obj) {
                HomePageBean bean = obj.data;
                if (bean != null) {
                    homePageBean = bean;
                    tvName.setText(bean.getUsername());
                    tvPhone.setText(bean.getAccount());

                    Glide.with(context).load(bean.getFace()).bitmapTransform(new
                            CropCircleTransformation(context)).into(ivHead);
                    // Text uses the raw level, e.g. level 3 shows VIP3, while the badge switch
                    // below picks vip3.
                    tvVip.setText("VIP" + bean.getLevel());
                    tvCredit.setText(bean.getCredit() + "");
                    switch (bean.getLevel()) {
                        case 0:
                            ivVip.setImageResource(R.drawable.vip0);
                            break;
                        case 1:
                            ivVip.setImageResource(R.drawable.vip1);
                            break;
                        case 2:
                            ivVip.setImageResource(R.drawable.vip2);
                            break;
                        case 3:
                            ivVip.setImageResource(R.drawable.vip3);
                            break;
                        case 4:
                            ivVip.setImageResource(R.drawable.vip4);
                            break;
                    }
                    tvNumber.setText(bean.getOrderNum() + "");
                    tvTime.setText("注册时间：" + DateUtil.dateFormat(bean.getRegisterTime()));
                    tvCity.setText("注册城市：" + bean.getAddress());

                    // Styling is gray for unverified and under review, blue for verified, and red
                    // for rejected and revoked. The company switch below uses the same mapping.
                    switch (bean.getReviewerStatus()) {
                        case 0:
                            tvPersonalStatus.setText("未认证");
                            tvPersonalStatus.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
                            tvPersonalStatus.setBackgroundResource(R.drawable.page_status1_bg);
                            break;
                        case 1:
                            tvPersonalStatus.setText("审核中");
                            tvPersonalStatus.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
                            tvPersonalStatus.setBackgroundResource(R.drawable.page_status1_bg);
                            break;
                        case 2:
                            tvPersonalStatus.setText("已认证");
                            tvPersonalStatus.setTextColor(ContextCompat.getColor(context, R.color.blue));
                            tvPersonalStatus.setBackgroundResource(R.drawable.page_status2_bg);
                            break;
                        case 3:
                            tvPersonalStatus.setText("已拒绝");
                            tvPersonalStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                            tvPersonalStatus.setBackgroundResource(R.drawable.page_status3_bg);
                            break;
                        case 4:
                            tvPersonalStatus.setText("已撤销");
                            tvPersonalStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                            tvPersonalStatus.setBackgroundResource(R.drawable.page_status3_bg);
                            break;
                    }

                    switch (bean.getEnterStatus()) {
                        case 0:
                            tvCompanyStatus.setText("未认证");
                            tvCompanyStatus.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
                            tvCompanyStatus.setBackgroundResource(R.drawable.page_status1_bg);
                            break;
                        case 1:
                            tvCompanyStatus.setText("审核中");
                            tvCompanyStatus.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
                            tvCompanyStatus.setBackgroundResource(R.drawable.page_status1_bg);
                            break;
                        case 2:
                            tvCompanyStatus.setText("已认证");
                            tvCompanyStatus.setTextColor(ContextCompat.getColor(context, R.color.blue));
                            tvCompanyStatus.setBackgroundResource(R.drawable.page_status2_bg);
                            break;
                        case 3:
                            tvCompanyStatus.setText("已拒绝");
                            tvCompanyStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                            tvCompanyStatus.setBackgroundResource(R.drawable.page_status3_bg);
                            break;
                        case 4:
                            tvCompanyStatus.setText("已撤销");
                            tvCompanyStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                            tvCompanyStatus.setBackgroundResource(R.drawable.page_status3_bg);
                            break;
                    }

                    // The same double feeds both views, e.g. 4.5 gives 4.5 stars and the text
                    // 4.5分. A whole score such as 4 prints as 4.0分, because double concatenation
                    // keeps the decimal.
                    double score = bean.getScore();
                    ratingBar.setStar((float) score);
                    tvPingFen.setText(score + "分");

                    // Each server tag and count is copied into an AppraiseBean for the adapter. A
                    // null array skips this, so the grid keeps its previous adapter, while an
                    // empty array installs an empty one.
                    if (bean.getAppraiseArray() != null) {
                        List<AppraiseBean> list = new ArrayList<>();
                        for (HomePageBean.AppraiseArrayBean ab : bean.getAppraiseArray()) {
                            AppraiseBean b = new AppraiseBean();
                            b.setName(ab.getTags());
                            b.setNum(ab.getNum());
                            list.add(b);
                        }
                        gv.setAdapter(new AppraiseAdapter(context, list));
                    }
                }
            }
        });
    }

    /**
     * Reports the new face value to the server. showDialog is overridden with an empty body, so
     * the callback's default behavior there is skipped. On success the RongIM current user info is
     * rebuilt from the stored IM id, the profile username and the face value, and message-attached
     * user info is switched on. Any exception there is reported to the analytics SDK and shown as
     * a toast, and the server message is still shown afterwards. face is final so the callback can
     * read it.
     */
    private void portrait(final String face) {
        JsonObject jo = new JsonObject();
        jo.addProperty("face", face);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jo.toString());
        ActionHelp.getCallService(context).portrait(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void showDialog() {

            }

            @Override
            public void onSucceed(BaseCallModel baseCallModel) {
                try {
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(LocalParameter.getInstance().getImId(), homePageBean.getUsername(), Uri.parse(face)));//头像
                    }
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                } catch (Exception e) {
                    MobclickAgent.reportError(context,e);
                    showToast("im 初始化用户头像失败");
                }
                showToast(baseCallModel.msg);
            }
        });
    }

    /**
     * Releases the share library's resources together with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(context).release();
    }

}
