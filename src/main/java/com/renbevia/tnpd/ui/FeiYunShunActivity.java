/*
 * Shows a fee breakdown with a fixed set of rows (distance, base fee, insurance, deduction and
 * total) and lets the user bid or withdraw a bid. The result goes back with code 200 and the
 * extras "cj" and "btnid", as on FeiYunActivity. Here the minimum bid is based on "jifei" alone.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

public class FeiYunShunActivity extends TnBaseActivity {

    private TextView tvJifei, tvZengsongfei, tvShijifei, tvJuli;

    private EditText etCj;
    private Button btnCj;
    private int paiui;
    private TextView tv_baofei;
    /**
     * Replaced by the intent's "btnid" and then flipped before being returned.
     */
    private String btnid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shun_feiyun);
        setTitle("费用合计");
        initBackBtn();
        findView();
    }

    public void onDesc(View view) {
        Intent intent = new Intent(this, DescActivity.class);
        intent.putExtra("desc", getIntent().getStringExtra("desc"));
        startActivity(intent);
    }

    private void findView() {


        tvJuli = (TextView) findViewById(R.id.tv_juli);
        tvShijifei = (TextView) findViewById(R.id.tv_shijifei);
        tvJifei = (TextView) findViewById(R.id.tv_jifei);
        tvZengsongfei = (TextView) findViewById(R.id.tv_zengsongfei);

        etCj = (EditText) findViewById(R.id.et_cj);
        btnCj = (Button) findViewById(R.id.btn_cj);
        tv_baofei = (TextView) findViewById(R.id.tv_baofei);

        Intent intent = getIntent();
        // The distance is divided by 1000 and rounded, then labelled in kilometres.
        tvJuli.setText("运费（" + ToolUtils.floatRound(intent.getFloatExtra("distancesum", 0) / 1000) + "公里）：");
        tvJifei.setText(intent.getStringExtra("jifei") + "元");
        tvZengsongfei.setText("-" + intent.getStringExtra("dikoufei") + "元");
        tvShijifei.setText(intent.getStringExtra("shijifei") + "元");

        // These calls replace the texts set just above, so the total ends up as "xianshifei"
        // rather than "shijifei", and insurance is filled only here.
        tvJuli.setText("运费（" + ToolUtils.floatRound(intent.getFloatExtra("distancesum", 0) / 1000) + "公里）：");
        tvJifei.setText(intent.getStringExtra("jifei") + "元");
        tv_baofei.setText(intent.getStringExtra("bfei") + "元");
        tvZengsongfei.setText("-" + intent.getStringExtra("dikoufei") + "元");
        tvShijifei.setText(intent.getStringExtra("xianshifei") + "元");

        // 出价最低值
        float cjmax;
        // A missing "price_lowest" defaults to 0, which makes the hinted minimum 0.
        float price_lowest = intent.getFloatExtra("price_lowest", 0);
        // "jifei" must be a numeric string or Float.parseFloat throws; for example, jifei "30" and
        // price_lowest 0.9 give 27 before rounding.
        cjmax = ToolUtils.floatRound( Float.parseFloat(intent.getStringExtra("jifei"))*price_lowest);
        etCj.setHint("派给所有飞鸽不低于" + cjmax + "元");
        ToolUtils.setPricePoint(etCj);

        // A missing "btnid" makes the String switch throw NullPointerException.
        btnid = intent.getStringExtra("btnid");
        switch (btnid) {
            case "1":
                etCj.setEnabled(true);
                btnCj.setText("我要出价");
                // "1" means a new bid is being placed, and the caller receives "2"; the "2" case
                // does the reverse and shows the locked amount "cjje".
                btnid = "2";
                break;
            case "2":
                etCj.setEnabled(false);
                btnCj.setText("取消出价");
                etCj.setText(intent.getStringExtra("cjje"));
                btnid = "1";
                break;
            default:
                break;
        }

        btnCj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field only toasts. Otherwise the entered text and the flipped btnid are
                // returned.
                if (!TextUtils.isEmpty(etCj.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("cj", etCj.getText().toString());
                    intent.putExtra("btnid", btnid);
                    // The caller must check for the literal result code 200.
                    setResult(200, intent);
                    finish();
                } else {
                    Toast.makeText(FeiYunShunActivity.this, "请输入出价金额", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
