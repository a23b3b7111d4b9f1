/*
 * Changes the user's nickname. The current name and avatar arrive as intent extras, and the typed
 * text is checked against them before being posted as JSON to the nickname endpoint. On success
 * the new name is copied into the RongIM current user info and the server message is shown. Result
 * code 100 is then set for the caller and the screen closes.
 */
package com.renbevia.tnpd.activity.view;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

/**
 * @Desc : 修改昵称
 */
public class ModifyNicknameActivity extends BaseActivity {
    EditText editText;
    Button button;
    /**
     * modifyName is the current name, used to reject unchanged input. face is the avatar address,
     * reused as the IM portrait Uri.
     */
    String modifyName,face;

    LoadingDialog dialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        editText = (EditText) findViewById(R.id.et_name);
        button = (Button) findViewById(R.id.btn_commit);
    }

    @Override
    public void initListener() {
        super.initListener();
        button.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        modifyName = getIntent().getStringExtra("name");
        face = getIntent().getStringExtra("face");
        tvTitle.setText("修改简称");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == button) {
            String text = editText.getText().toString();
            // Empty text and text equal to the current name are rejected before any request. The
            // comparison is exact, so a change only in spacing or letter case counts as a new
            // name.
            if (TextUtil.isEmpty(text)) {
                showToast("请输入修改的昵称");
            } else if (text.equals(modifyName)) {
                showToast("修改的昵称不能与原昵称相同");
            } else {
                modifyNickname(text);
            }
        }
    }

    private void modifyNickname(final String name) {
        JsonObject json = new JsonObject();
        json.addProperty("nickName", name);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        ActionHelp.getCallService(context).nickname(body)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel model) {
                        // An IM update failure is reported to analytics and shown as a toast. It
                        // does not stop the success steps below, so the caller still receives the
                        // change.
                        try {
                            if (RongIM.getInstance() != null) {
                                // Uses the stored IM id with the new name, and face goes through
                                // Uri.parse unchanged as the portrait.
                                RongIM.getInstance().setCurrentUserInfo(new UserInfo(LocalParameter.getInstance().getImId(),
                                        name,
                                        Uri.parse(face)));
                            }
                            RongIM.getInstance().setMessageAttachedUserInfo(true);
                        } catch (Exception e) {
                            MobclickAgent.reportError(context,e);
                            showToast("im 初始化用户昵称失败");
                        }

                        showToast(model.msg);
                        // Result code 100 tells the launching screen that the nickname changed.
                        setResult(100);
                        finish();
                    }
                });

    }
}
