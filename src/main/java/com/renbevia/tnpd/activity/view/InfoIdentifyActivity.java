/*
 * Shows a page whose submit button closes it with result code 100 and sends no data back.
 */
package com.renbevia.tnpd.activity.view;

import android.view.View;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;

/**
 * 用户信息完善或身份认证页面
 */
public class InfoIdentifyActivity extends BaseActivity {

    TextView btnCommit;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_info_identify;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        btnCommit = (TextView) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Nothing on the page is read or validated here; the caller only learns that submit was
        // tapped.
        if (view == btnCommit) {
            setResult(100);
            finish();
        }
    }
}
