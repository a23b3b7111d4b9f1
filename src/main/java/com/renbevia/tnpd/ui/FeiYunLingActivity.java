/*
 * Shows a read-only fee summary. The extras "jifei", "dikoufei", "xianshifei", "bfei", "smfei" and
 * "shfei" are copied into labels; money fields get a 元 suffix and the deduction a leading minus.
 * Nothing is returned to the caller.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class FeiYunLingActivity extends TnBaseActivity {

    private TextView tvJifei, tvShijifei, tvZengsongfei, tv_baofei, tv_s_fei, tv_q_fei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ling_feiyun);
        setTitle("费用合计");
        initBackBtn();

        findView();
    }

    private void findView() {

        tvShijifei = (TextView) findViewById(R.id.tv_shijifei);
        tvJifei = (TextView) findViewById(R.id.tv_jifei);
        tvZengsongfei = (TextView) findViewById(R.id.tv_zengsongfei);
        tv_baofei = (TextView) findViewById(R.id.tv_baofei);
        tv_q_fei = (TextView) findViewById(R.id.tv_q_fei);
        tv_s_fei = (TextView) findViewById(R.id.tv_s_fei);

        Intent intent = getIntent();
        // Extras are shown as raw strings, so a missing one appears as "null" followed by the
        // unit.
        tvJifei.setText(intent.getStringExtra("jifei") + "元"); // 寄件费用
        tvZengsongfei.setText("-" + intent.getStringExtra("dikoufei") + "元"); // 抵扣
        tvShijifei.setText(intent.getStringExtra("xianshifei") + "元"); // 实际费用
        tv_baofei.setText(intent.getStringExtra("bfei") + "元"); // 保费
        tvZengsongfei.setText("-" + intent.getStringExtra("dikoufei") + "元");
        // "smfei" and "shfei" are shown as passed, with no unit suffix.
        tv_q_fei.setText(intent.getStringExtra("smfei"));
        tv_s_fei.setText(intent.getStringExtra("shfei"));
    }

}
