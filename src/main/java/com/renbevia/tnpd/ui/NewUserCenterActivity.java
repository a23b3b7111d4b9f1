/*
 * Shows the signed-in user's profile center: rows that each open another screen, a profile photo
 * with name and phone, and a log-out button. Each time the screen comes to the front, onResume
 * posts the stored uid and ucode to the profile endpoint. A successful reply fills in the name,
 * phone and rounded photo, and stores bind, find_url and the raw profile JSON in fields. onClick
 * then reads those fields: the profile JSON goes to the person-info screen, find_url to the join
 * screen, and bind picks which of three dialogs, or the bound-tuniao screen, a tap on that row
 * opens. A session-expired reply or a confirmed log-out calls AppExit(true).
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.igexin.sdk.PushManager;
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

public class NewUserCenterActivity extends TnBaseActivity implements View.OnClickListener {

    /**
     * Loads the profile photo. It is created in findView, so initPhotoInfo must not run before
     * findView has run.
     */
    private BitmapUtils mBitmapUtils;
    private ImageView mIvPhoto;
    private TextView mTvLabel, mTvName;
    /**
     * Binding state from the last profile reply. The default "0" matches none of the branches in
     * onClick, so the tuniao row does nothing until a reply has arrived.
     */
    private String bind = "0";
    /**
     * The profile "msg" object written back to JSON text. It is null before the first successful
     * reply, and is then passed on as the usermsg extra.
     */
    private String usermsg;
    private View vMyPeople, vMyTuniao, vAddress, vHelpCenter, vAdviceTuniao,
            vSet, vShare, vMyAccount , vMyOrders;
    private Button mBtnLogout;
    private View rl_faxian;
    /**
     * find_url from the profile reply, passed as the ad_url extra to JoinActivity. It is null
     * until a reply has arrived.
     */
    private String findUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_center);
        // findView must follow setContentView, because every view it looks up comes from the
        // layout set here. The data itself is loaded in onResume, which runs after onCreate.
        findView();
        setTitle("个人中心");
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
    }


    /**
     * Binds twelve views and routes all their clicks to this activity's onClick, where each view
     * id picks a case.
     */
    private void findView() {

        vMyPeople = findViewById(R.id.rl_my_people);
        vMyTuniao = findViewById(R.id.rl_my_tuniao);
        vAddress = findViewById(R.id.rl_tuniao_address);
        vHelpCenter = findViewById(R.id.rl_help_center);
        vAdviceTuniao = findViewById(R.id.rl_suggest_tuniao);
        vShare = findViewById(R.id.rl_share_friend);
        vMyAccount = findViewById(R.id.rl_my_account);
        vSet = findViewById(R.id.rl_set);
        vMyOrders = findViewById(R.id.rl_my_order);

        mIvPhoto = (ImageView) findViewById(R.id.iv_people);
        mTvLabel = (TextView) findViewById(R.id.tv_label);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mBtnLogout = (Button) findViewById(R.id.btn_log_out);
        rl_faxian =  findViewById(R.id.rl_faxian);

        vMyTuniao.setOnClickListener(this);
        vAddress.setOnClickListener(this);
        vHelpCenter.setOnClickListener(this);
        vAdviceTuniao.setOnClickListener(this);
        vSet.setOnClickListener(this);
        vShare.setOnClickListener(this);
        vMyAccount.setOnClickListener(this);
        vMyOrders.setOnClickListener(this);
        mIvPhoto.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        vMyPeople.setOnClickListener(this);
        rl_faxian.setOnClickListener(this);

        // The same placeholder drawable is shown while the photo loads and when loading fails.
        mBitmapUtils = new BitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_people: {

                // Hands the profile JSON to the next screen; it is still null if no profile reply
                // has arrived yet.
                Intent intent = new Intent(this, NewMyPersonInfoActivity.class);
                intent.putExtra("usermsg", usermsg);
                startActivity(intent);
                break;
            }
            case R.id.rl_my_order: {
                Intent intent = new Intent(this, NewOrdersActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_my_account: {

                Intent intent = new Intent(this, MyAccountActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_tuniao_address: {
                Intent intent = new Intent(this, AddressActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_my_tuniao:
                // bind: 1 not applied, 2 under review, 3 approved, 4 rejected
                if("1".equals(bind)){
                    applyDailog1(NewUserCenterActivity.this);
                }else if("2".equals(bind)){
                    applyDailog2(NewUserCenterActivity.this);
                }else if("3".equals(bind)){
                    Intent intent = new Intent(this, NewMyTuNiaoActivity.class);
                    startActivity(intent);
                }else if("4".equals(bind)){
                    applyDailog4(NewUserCenterActivity.this);
                }
                break;

            case R.id.rl_suggest_tuniao: {
                Intent intent = new Intent(this, AdviceTuNiaoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_help_center: {
                Intent intent = new Intent(this, HelpCenterActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_set: {
                Intent intent = new Intent(this, SystemSetActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_faxian: {
                Intent intent = new Intent(this, JoinActivity.class);
                // findUrl is still null here if the profile reply has not arrived yet.
                intent.putExtra("ad_url", findUrl);
                startActivity(intent);
                break;
            }

            case R.id.rl_share_friend: {
                Intent intentShare = new Intent(this, ShareActivity.class);
                startActivity(intentShare);
                break;
            }
            case R.id.btn_log_out:

                // Logging out is not immediate; it waits for the user to confirm in the dialog.
                showSure();
                break;
            default:
                break;
        }
    }

    /**
     * Shown for bind "1". OK dismisses the dialog and opens the application form, while cancel
     * only dismisses. Touching outside does not close the dialog, but the back key still can,
     * since setCancelable keeps its default of true.
     */
    public void applyDailog1(final Context c){
        final Dialog downDialog = new Dialog(c,R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info_rz);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        final String info = "申请开通绑定途鸟功能，需要填写相关资料，客服需要1-3个工作日进行审核，审核成功后，您可以绑定途鸟，自定义出价派单给绑定的途鸟！";
        mTvInfo.setText(info);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                Intent intent = new Intent(NewUserCenterActivity.this, NewMyTuniaoApply.class);
                NewUserCenterActivity.this.startActivity(intent);
            }
        });

        downDialog.show();
    }

    public void applyDailog2(final Context c){
        final Dialog downDialog = new Dialog(c,R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info_rz);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        // With OK hidden, cancel is the only visible button, so this dialog for bind "2" only
        // informs the user.
        btn_ok.setVisibility(View.GONE);
        Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        final String info = "您好，申请资料已经成功提交，途鸟客服需要1-3工作日进行审核，请耐心等待！";
        mTvInfo.setText(info);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });

        downDialog.show();
    }

    /**
     * Shown for bind "4". It has the same buttons as applyDailog1, so OK sends the user back to
     * the application form to apply again.
     */
    public void applyDailog4(final Context c){
        final Dialog downDialog = new Dialog(c,R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info_rz);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        final String info = "您好，申请失败，请重新审核！";
        mTvInfo.setText(info);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                Intent intent = new Intent(NewUserCenterActivity.this, NewMyTuniaoApply.class);
                NewUserCenterActivity.this.startActivity(intent);
            }
        });

        downDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重新获取头像
        userInfo();
    }

    /**
     * Posts uid, ucode and user_type "2" to the profile endpoint, with the progress dialog from
     * showDialog up until a callback closes it.
     */
    private void userInfo() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",
                LocalParameter.getInstance().getUid());
        params.addBodyParameter("tid",
                LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("user_type", "2");
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, PathConfig.USERPROFIES, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            Log.d("resultData", obj.toString());
                            // Status code 10008 marks success. Code 10001 means the session is no
                            // longer valid. Any other code shows the server's status msg as a
                            // toast.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
                                // onClick reads bind and findUrl later, so a tap that comes before
                                // this reply still sees the default values.
                                bind = msg.getString("bind");
                                findUrl = msg.getString("find_url");
                                usermsg = JSON.toJSONString(msg);
                                // face is a relative path, appended to a fixed server base before
                                // loading.
                                initPhotoInfo("http://v4.app-backend.example/" + msg.getString("face"));
                                mTvName.setText(msg.getString("username"));
                                mTvLabel.setText(msg.getString("phone"));
                            } else if( obj.getJSONObject("status").getIntValue("code") == 10001){
                                Toast.makeText(getApplicationContext(),"请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                // Closes the app's activities before opening login.
                                // FLAG_ACTIVITY_NEW_TASK is needed because this start comes from
                                // the application context, not from an activity.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            }else {
                                Toast.makeText(getApplicationContext(),
                                        obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse failure ends here and leaves the screen as it was. For
                            // example, a missing status or data object makes getJSONObject return
                            // null, and the next call on it throws.
                            e.printStackTrace();
                        }
                        // This runs after the try block as well, so the progress dialog closes
                        // even when parsing throws.
                        stopDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure leaves any values from an earlier reply in place and
                        // only shows a toast.
                        stopDialog();
                        Toast.makeText(getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Loads the photo into mIvPhoto. Once the bitmap arrives, it is replaced with the round copy
     * from ToolUtils.toRoundBitmap.
     */
    private void initPhotoInfo(String path) {
        mBitmapUtils.display(mIvPhoto, path, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                ImageView mIv = (ImageView) view;
                mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(View view, String s, Drawable drawable) {

            }

        });

    }

    /**
     * Asks before logging out. setCancelable(false) stops the back key from closing the dialog, so
     * the user must choose one of its buttons.
     */
    private void showSure() {
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        downDialog.setCancelable(false);
        downDialog.setCanceledOnTouchOutside(false);
        Button btnOk = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        // Cancel is made visible here so the dialog offers both choices.
        btnCancel.setVisibility(View.VISIBLE);
        final String info = "确认注销登录？";
        mTvInfo.setText(info);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                // Stops the push service, then exits through AppExit(true). Unlike the 10001 path
                // in userInfo, no login screen is opened here.
                PushManager.getInstance().stopService(getApplicationContext());
                App.getInstance().AppExit(true);


            }
        });

        downDialog.show();

    }
}
