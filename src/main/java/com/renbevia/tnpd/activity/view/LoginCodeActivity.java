/*
 * Drives the SMS code step of sign-in: on entry it asks the server to send a code to the phone
 * passed in the launching Intent, shows a 60-second countdown before a resend is offered, and
 * collects six digits through six one-character boxes. Text watchers move focus forward as each
 * box fills, and key listeners move it back on delete; filling the last box posts the joined code
 * for verification. Depending on the Intent's type, a verified code then opens registration, logs
 * in by SMS and stores the returned tokens, or binds a third-party account and logs in with it.
 * The lazily built loading dialog and the token storage in LocalParameter are shared across these
 * chained network calls.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.bean.TokenBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.LoadingDialog;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xw.library.util.AppUtil;

/**
 * 验证码界面
 */
public class LoginCodeActivity extends BaseActivity {

    /**
     * Six boxes each hold one digit; every request here builds the code by joining et1 through et6
     * in that order.
     */
    TextView tvPhone;
    TextView tvTime;
    TextView btnGetCode;
    EditText et1;
    EditText et2;
    EditText et3;
    EditText et4;
    EditText et5;
    EditText et6;

    /**
     * Copied from the launching Intent in initSetView; type picks the branch taken after
     * verification (1, 2 or 6) and defaults to 0, which matches no branch.
     */
    String phone;
    int type;
    /**
     * Read only on the third-party path: unionid and share feed unionidMsg() and unionid(), while
     * nickName and face fill the user block of unionidMsg().
     */
    String unionid;
    String share;
    String nickName;
    String face;
    /**
     * Created on first use in mobile() or unionidMsg() and hidden by whichever later callback ends
     * that chain; unionid() and loginMsg() call it without a null check, relying on those two
     * methods having built it.
     */
    LoadingDialog loadingDialog;
    /**
     * Held so onDestroy can cancel a running countdown.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void initFindView() {
        super.initFindView();
        tvPhone = findViewById(R.id.tv_phone);
        tvTime = findViewById(R.id.tv_time);
        btnGetCode = findViewById(R.id.btn_get_code);
        et1 = findViewById(R.id.et_1);
        et2 = findViewById(R.id.et_2);
        et3 = findViewById(R.id.et_3);
        et4 = findViewById(R.id.et_4);
        et5 = findViewById(R.id.et_5);
        et6 = findViewById(R.id.et_6);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Each box gets its own watcher and key listener, which switch on the box's view id to
        // find the next or previous box.
        et1.addTextChangedListener(new CodeTextWatcher(et1));
        et2.addTextChangedListener(new CodeTextWatcher(et2));
        et3.addTextChangedListener(new CodeTextWatcher(et3));
        et4.addTextChangedListener(new CodeTextWatcher(et4));
        et5.addTextChangedListener(new CodeTextWatcher(et5));
        et6.addTextChangedListener(new CodeTextWatcher(et6));
        et1.setOnKeyListener(new CodeOnKeyListener(et1));
        et2.setOnKeyListener(new CodeOnKeyListener(et2));
        et3.setOnKeyListener(new CodeOnKeyListener(et3));
        et4.setOnKeyListener(new CodeOnKeyListener(et4));
        et5.setOnKeyListener(new CodeOnKeyListener(et5));
        et6.setOnKeyListener(new CodeOnKeyListener(et6));
        btnGetCode.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        type = intent.getIntExtra("type", 0);
        unionid = intent.getStringExtra("unionid");
        share = intent.getStringExtra("share");
        nickName = intent.getStringExtra("nickName");
        face = intent.getStringExtra("face");
        tvPhone.setText("验证码已经发送到您的手机\n" + phone);
        // Focus starts in the first box so typed digits fill the row from left to right.
        et1.requestFocus();
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        // Requests the first code as soon as the screen loads; the countdown starts only once the
        // server reports success.
        getMessage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnGetCode) {
            // The resend button is hidden once a successful send starts the countdown. It comes
            // back when that countdown finishes.
            getMessage();
        }
    }

    /**
     * 验证码监听
     */
    class CodeTextWatcher implements TextWatcher {

        EditText editText;

        public CodeTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Focus moves always put the cursor at the end, so a second digit typed into a full
            // box lands at index 1, and keeping only that character replaces the old digit. For
            // example, a box holding "4" that receives "9" becomes "49" and is cut back to "9".
            // The setText call fires this watcher again with a single character.
            if (s.length() == 2) {
                editText.setText(s.subSequence(1, 2));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only when a box holds exactly one character; clearing a box leaves length 0, so
            // the countdown's reset does not move focus.
            if (s.toString().length() == 1) {
                switch (editText.getId()) {
                    // Each filled box passes focus to the next one and puts the cursor after any
                    // digit already there.
                    case R.id.et_1:
                        et2.requestFocus();
                        et2.setSelection(et2.getText().toString().length());
                        break;
                    case R.id.et_2:
                        et3.requestFocus();
                        et3.setSelection(et3.getText().toString().length());
                        break;
                    case R.id.et_3:
                        et4.requestFocus();
                        et4.setSelection(et4.getText().toString().length());
                        break;
                    case R.id.et_4:
                        et5.requestFocus();
                        et5.setSelection(et5.getText().toString().length());
                        break;
                    case R.id.et_5:
                        et6.requestFocus();
                        et6.setSelection(et6.getText().toString().length());
                        break;
                    // The last box keeps focus and, once filled, submits the six joined boxes for
                    // checking.
                    case R.id.et_6:
                        et6.requestFocus();
                        et6.setSelection(et6.getText().toString().length());
                        isVerification();
                        break;
                }
            }
        }
    }

    /**
     * 验证码键盘监听
     */
    class CodeOnKeyListener implements View.OnKeyListener {

        EditText editText;

        public CodeOnKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the press of the delete key, not its release, so one tap moves focus
            // once.
            if (KeyEvent.KEYCODE_DEL == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (editText.getId()) {
                    // The first box has no predecessor and keeps focus; every other box hands
                    // focus to the one before it.
                    case R.id.et_1:
                        et1.requestFocus();
                        et1.setSelection(et1.getText().toString().length());
                        break;
                    case R.id.et_2:
                        et1.requestFocus();
                        et1.setSelection(et1.getText().toString().length());
                        break;
                    case R.id.et_3:
                        et2.requestFocus();
                        et2.setSelection(et2.getText().toString().length());
                        break;
                    case R.id.et_4:
                        et3.requestFocus();
                        et3.setSelection(et3.getText().toString().length());
                        break;
                    case R.id.et_5:
                        et4.requestFocus();
                        et4.setSelection(et4.getText().toString().length());
                        break;
                    case R.id.et_6:
                        et5.requestFocus();
                        et5.setSelection(et5.getText().toString().length());
                        break;
                }
            }
            // Returning false leaves the key event unconsumed, so the box's normal handling of the
            // delete still runs.
            return false;
        }
    }

    /**
     * 设置倒计时
     */
    private void setTime() {
        // The resend button is swapped for the countdown label while a code is live.
        btnGetCode.setVisibility(View.GONE);
        tvTime.setVisibility(View.VISIBLE);
        // Runs for 60000 ms with a tick every 1000 ms; onTick shows whole seconds left by integer
        // division, so 59000 ms shows "59s" and 58400 ms shows "58s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When time runs out, the entered digits are cleared and the cursor returns to the
                // first box, so a fresh code is typed into an empty row.
                et1.setText("");
                et2.setText("");
                et3.setText("");
                et4.setText("");
                et5.setText("");
                et6.setText("");
                et1.requestFocus();
                btnGetCode.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * 获取验证码
     */
    private void getMessage() {
        JsonObject object = new JsonObject();
        // The same phone and type pair is sent again in isVerification.
        object.addProperty("phone", phone);
        object.addProperty("type", type);
        RequestBody body = RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).getMessage(body)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel model) {
                        // Only a reported success starts the countdown; otherwise the resend
                        // button stays visible.
                        setTime();
                    }
                });
    }

    /**
     * 验证验证码
     */
    private void isVerification() {
        JsonObject object = new JsonObject();
        // The code is the six boxes joined in order; an empty box adds nothing, so the string sent
        // can be shorter than six characters.
        object.addProperty("code", et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString() + et5.getText().toString() + et6.getText().toString());
        object.addProperty("type", type);
        object.addProperty("phone", phone);
        RequestBody body = RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).isVerification(body)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void showDialog() {

                    }

                    @Override
                    public void onSucceed(BaseCallModel model) {
                        // Type 1 opens registration with the verified code and phone, 2 logs in by
                        // SMS, and 6 finishes a third-party login; any other type does nothing
                        // after a successful check.
                        switch (LoginCodeActivity.this.type) {
                            case 1:
                                startActivity(new Intent(context, RegisterActivity.class).putExtra("code", et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString() + et5.getText().toString() + et6.getText().toString()).putExtra("phone", phone));
                                break;
                            case 2:
                                mobile();
                                break;
                            case 6:
                                unionidMsg();
                                break;
                        }
                    }
                });
    }

    /**
     * 短信登陆
     */
    private void mobile() {
        // The dialog stays visible across the token request and loginMsg(), which hides it when
        // that request finishes.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();
        // Sent as a map to the token service, with the phone also passed as a separate argument;
        // the same six-box code is reused.
        Map<String, String> map = new HashMap<>();
        map.put("smsCode", et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString() + et5.getText().toString() + et6.getText().toString());
        map.put("mobile", phone);
        ActionHelp.getCallTokenService().mobile(phone, map)
                .enqueue(new Callback<TokenBean>() {
                    @Override
                    public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                        TokenBean bean = response.body();
                        if (bean != null) {
                            // Code 0 means success: the access and refresh tokens and the phone
                            // are saved before loginMsg() reports device and location details.
                            if (bean.getCode() == 0) {
                                LocalParameter.getInstance().putToken(bean.getAccess_token()).putRefreshToken(bean.getRefresh_token()).putPhone(phone).commit();
                                LocalParameter.getInstance().putLoginPhone(phone).commit();
                                loginMsg();
                            } else {
                                // Any other code shows the server's content text and ends the
                                // chain here.
                                showToast(bean.getContent());
                                loadingDialog.hideDialog();
                            }
                        } else {
                            // A null body, which Retrofit returns for an error HTTP status, hides
                            // the dialog without a message.
                            loadingDialog.hideDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenBean> call, Throwable t) {
                        // A network failure hides the dialog with no message.
                        loadingDialog.hideDialog();
                    }
                });
    }

    /**
     * 第三方登陆
     */
    private void unionid() {
        // Called only after unionidMsg()'s partyMsg request succeeds; it posts the provider id and
        // unionid to the token service.
        Map<String, String> map = new HashMap<>();
        map.put("providerId", share);
        map.put("unionid", unionid);
        ActionHelp.getCallTokenService().unionid(map)
                .enqueue(new Callback<TokenBean>() {
                    @Override
                    public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                        TokenBean bean = response.body();
                        if (bean != null) {
                            // Code 0 stores the tokens and phone and opens the main screen; 500
                            // and every other code show the server's content text.
                            switch (bean.getCode()) {
                                case 0:
                                    LocalParameter.getInstance().putToken(bean.getAccess_token()).putRefreshToken(bean.getRefresh_token()).putPhone(phone).commit();
                                    LocalParameter.getInstance().putLoginPhone(phone).commit();
                                    startActivity(new Intent(context, MainActivity.class));
                                    break;
                                case 500:
                                    showToast(bean.getContent());
                                    loadingDialog.hideDialog();
                                    break;
                                default:
                                    showToast(bean.getContent());
                                    loadingDialog.hideDialog();
                                    break;
                            }
                        }
                        // Reached on every response, so the dialog is hidden whichever case ran.
                        loadingDialog.hideDialog();
                    }

                    @Override
                    public void onFailure(Call<TokenBean> call, Throwable t) {
                        loadingDialog.hideDialog();
                    }
                });
    }

    /**
     * 第三方登陆参数
     */
    private void unionidMsg() {
        // Shows the shared dialog; it is hidden on partyMsg failure, or by unionid() when the
        // token request ends.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();
        JsonObject object = new JsonObject();
        object.addProperty("code", et1.getText().toString() + et2.getText().toString() + et3.getText().toString() + et4.getText().toString() + et5.getText().toString() + et6.getText().toString());
        // The property name is the provider id held in share and its value is the unionid, so the
        // key changes with the provider.
        object.addProperty(share, unionid);
        object.addProperty("phone", phone);
        // The profile from the third-party login, the stored location and the push client id go
        // into a nested userMsgModel object.
        JsonObject userMsg = new JsonObject();
        userMsg.addProperty("nickName", nickName);
        userMsg.addProperty("face", face);
        userMsg.addProperty("areaCode", LocalParameter.getInstance().getAdCode());
        userMsg.addProperty("province", LocalParameter.getInstance().getProvince());
        userMsg.addProperty("city", LocalParameter.getInstance().getCity());
        userMsg.addProperty("area", LocalParameter.getInstance().getDistrict());
        userMsg.addProperty("location", LocalParameter.getInstance().getAddress());
        userMsg.addProperty("lat", LocalParameter.getInstance().getLatitude());
        userMsg.addProperty("lng", LocalParameter.getInstance().getLongitude());
        userMsg.addProperty("clientId", PushManager.getInstance().getClientid(context));
        // Device details sit at the top level of the request, not inside userMsgModel.
        object.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        object.addProperty("deviceOsv", Build.VERSION.RELEASE);
        object.addProperty("device", 1);
        object.addProperty("version", AppUtil.getVersionName(context));
        object.add("userMsgModel", userMsg);
        RequestBody body = RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).partyMsg(body)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void showDialog() {

                    }

                    @Override
                    public void onSucceed(BaseCallModel model) {
                        // The token request runs only after this profile request succeeds.
                        unionid();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // The base handling runs first, then the dialog shown above is hidden,
                        // since unionid() will not run.
                        super.onFailure(call, t);
                        loadingDialog.hideDialog();
                    }
                });
    }

    /**
     * 提交登录信息
     */
    private void loginMsg() {
        JsonObject object = new JsonObject();
        // Carries the same location, push client id and device fields as unionidMsg(), but
        // flattened into one object.
        object.addProperty("areaCode", LocalParameter.getInstance().getAdCode());
        object.addProperty("province", LocalParameter.getInstance().getProvince());
        object.addProperty("city", LocalParameter.getInstance().getCity());
        object.addProperty("area", LocalParameter.getInstance().getDistrict());
        object.addProperty("location", LocalParameter.getInstance().getAddress());
        object.addProperty("lat", LocalParameter.getInstance().getLatitude());
        object.addProperty("lng", LocalParameter.getInstance().getLongitude());
        object.addProperty("clientId", PushManager.getInstance().getClientid(context));
        object.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        object.addProperty("deviceOsv", Build.VERSION.RELEASE);
        object.addProperty("device", 1);
        object.addProperty("version", AppUtil.getVersionName(context));
        RequestBody body = RequestBody.create(MediaType
                .parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).loginMsg(body)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void showDialog() {

                    }

                    @Override
                    public void onSucceed(BaseCallModel model) {
                        // The main screen opens only when this report succeeds.
                        startActivity(new Intent(context, MainActivity.class));
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.hideDialog();
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Null when no code request has succeeded yet; cancelling stops further ticks from
        // touching this screen's views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_code;
    }
}
