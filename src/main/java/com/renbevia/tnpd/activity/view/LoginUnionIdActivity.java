/*
 * Collects a phone number to bind to the account identified by the union id from the previous
 * screen. The phone must pass validation first. It is then forwarded with type 6 and the four
 * incoming extras, unchanged, to the code-login screen.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;

import xw.library.util.TextUtil;

/**
 * @Desc : 绑定手机号
 */
public class LoginUnionIdActivity extends BaseActivity {
    TextView btnCommit;
    EditText etPhone;
    /**
     * Copied from the launching intent. Each may be null if its extra was absent, and it is passed
     * on as is.
     */
    String unionid, share, nickName, face;

    @Override
    protected void initFindView() {
        super.initFindView();
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        unionid = intent.getStringExtra("unionid");
        share = intent.getStringExtra("share");
        nickName = intent.getStringExtra("nickName");
        face = intent.getStringExtra("face");
    }

    @Override
    protected void initGetData() {
        super.initGetData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_commit:
                if (check()) {
                    startActivity(new Intent(context, LoginCodeActivity.class)
                            .putExtra("type", 6)
                            .putExtra("phone", etPhone.getText().toString())
                            .putExtra("unionid",unionid)
                            .putExtra("share",share)
                            .putExtra("nickName",nickName)
                            .putExtra("face",face));
                }
                break;
        }
    }

    /**
     * Empty and malformed input get separate messages. The empty check runs first, so
     * TextUtil.isPhoneLegal only sees non-empty text.
     */
    private boolean check() {
        if (TextUtil.isEmpty(etPhone.getText().toString())) {
            showToast("请输入电话号码");
            return false;
        }
        if (!TextUtil.isPhoneLegal(etPhone.getText().toString())) {
            showToast("请输入正确的电话号码");
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_unionid;
    }

    @Override
    protected void initToolBar() {

    }
}
