/*
 * Settings screen: it shows the cache size and app version and keeps the voice switch in step with
 * the stored preference. Taps open the two password screens or the black list, clean the cache and
 * refresh its size, or log out.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.util.LocalParameter;

import xw.library.util.AppUtil;
import xw.library.util.FileUtil;

/**
 * 类功能：设置
 */

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    TextView tvLoginPassword;
    TextView tvChargePassword;
    TextView tvCacheSize;
    TextView tvVersion;
    TextView btnOut;
    TextView tvBlack;
    Switch sw;

    @Override
    public void initFindView() {
        super.initFindView();
        tvLoginPassword = (TextView) findViewById(R.id.tv_login_password);
        tvChargePassword = (TextView) findViewById(R.id.tv_charge_password);
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        btnOut = (TextView) findViewById(R.id.btn_out);
        tvBlack = (TextView) findViewById(R.id.tv_black);
        sw = (Switch) findViewById(R.id.sw);
    }

    @Override
    public void initListener() {
        super.initListener();
        tvLoginPassword.setOnClickListener(this);
        tvChargePassword.setOnClickListener(this);
        tvCacheSize.setOnClickListener(this);
        btnOut.setOnClickListener(this);
        tvBlack.setOnClickListener(this);
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("设置");
        tvCacheSize.setText(FileUtil.getCacheSize(context));
        tvVersion.setText(AppUtil.getVersionName(context));
        // The switch's starting state is read from the stored voice preference.
        sw.setChecked(LocalParameter.getInstance().isVoice());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle is written and committed at once, so no save step is needed on leaving.
        LocalParameter.getInstance().putVoice(isChecked).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_login_password:
                // Both password rows open the same PasswordActivity; only the type extra (3 or 5)
                // differs.
                startActivity(new Intent(context, PasswordActivity.class)
                        .putExtra("type", 3));
                break;
            case R.id.tv_charge_password:
                startActivity(new Intent(context, PasswordActivity.class)
                        .putExtra("type", 5));
                break;
            case R.id.tv_cache_size:
                FileUtil.cleanExternalCache(context);
                showToast("清除缓存成功");
                // The size is read again after cleaning, so the label shows what remains.
                tvCacheSize.setText(FileUtil.getCacheSize(context));
                break;
            case R.id.btn_out:
                outLogin();
                break;
            case R.id.tv_black:
                startActivity(new Intent(context, BlackActivity.class));
                break;
        }
    }

    private void outLogin() {
        // Log out clears only the saved login phone before opening LoginActivity; stored tokens
        // stay, and this screen is not finished.
        LocalParameter.getInstance().putLoginPhone("").commit();
        startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting;
    }


}
