/*
 * Shows a fee breakdown taken entirely from intent extras and lets the user enter a bid. The bid
 * is returned to the caller with result code 200 and the extras "cj" and "btnid". The "paiui"
 * extra picks which fee rows are shown and which total is displayed. The bid hint is a minimum
 * computed from the fees and "price_lowest". The incoming "btnid" decides whether the user places
 * a new bid or withdraws an existing one, and the returned "btnid" is the flipped value.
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

public class FeiYunActivity extends TnBaseActivity {

    /**
     * Labels for distance, base fee, tip, service fee, weather fee, deduction and total; only
     * those shown for the current paiui get text.
     */
    private TextView tvJifei, tvXiaofei, tvTianqifei, tvZengsongfei, tvFuwufei, tvShijifei, tvJuli;

    private EditText etCj;
    private Button btnCj;
    /**
     * Read once from the intent. It picks which rows are made visible, while the click handler
     * puts the same "cj" extra for every value.
     */
    private int paiui;
    private TextView tv_baofei;
    private View lay_jifei, lay_xiaofei, lay_fuwufei, lay_tianqifei, lay_baofei, lay_dikoufei;
    /**
     * The default is replaced by the intent's "btnid" and then flipped, so it holds the value
     * returned to the caller.
     */
    private String btnid = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feiyun);
        setTitle("费用合计");
        initBackBtn();

        findView();
    }

    /**
     * Forwards this screen's "desc" extra unchanged to DescActivity.
     */
    public void onDesc(View view) {
        Intent intent = new Intent(this, DescActivity.class);
        intent.putExtra("desc", getIntent().getStringExtra("desc"));
        startActivity(intent);
    }

    private void findView() {
        lay_jifei = findViewById(R.id.lay_jifei);
        lay_xiaofei = findViewById(R.id.lay_xiaofei);
        lay_fuwufei = findViewById(R.id.lay_fuwufei);
        lay_tianqifei = findViewById(R.id.lay_tianqifei);
        lay_baofei = findViewById(R.id.lay_baofei);
        lay_dikoufei = findViewById(R.id.lay_dikoufei);

        tvJuli = (TextView) findViewById(R.id.tv_juli);
        tvShijifei = (TextView) findViewById(R.id.tv_shijifei);

        tvJifei = (TextView) findViewById(R.id.tv_jifei);
        tvXiaofei = (TextView) findViewById(R.id.tv_xiaofei);
        tvFuwufei = (TextView) findViewById(R.id.tv_fuwufei);
        tvTianqifei = (TextView) findViewById(R.id.tv_tianqifei);
        tvZengsongfei = (TextView) findViewById(R.id.tv_zengsongfei);
        tv_baofei = (TextView) findViewById(R.id.tv_baofei);

        etCj = (EditText) findViewById(R.id.et_cj);
        btnCj = (Button) findViewById(R.id.btn_cj);

        Intent intent = getIntent();
        paiui = intent.getIntExtra("paiui", 0);

        // Values other than 1, 2, 3, 4 and 7, including the default 0, leave row visibility as the
        // layout sets it and the labels unfilled.
        switch (paiui) {
            case 1:
            case 2:
                lay_jifei.setVisibility(View.VISIBLE);
                lay_xiaofei.setVisibility(View.VISIBLE);
                lay_fuwufei.setVisibility(View.VISIBLE);
                lay_tianqifei.setVisibility(View.VISIBLE);
                lay_dikoufei.setVisibility(View.VISIBLE);

                // The distance extra is divided by 1000 and rounded with ToolUtils.floatRound
                // before being labelled in kilometres.
                tvJuli.setText("运费（" + ToolUtils.floatRound(intent.getFloatExtra("distancesum", 0) / 1000) + "公里）：");
                tvJifei.setText(intent.getStringExtra("jifei") + "元");
                tvXiaofei.setText(intent.getStringExtra("xiaofei") + "元");
                tvFuwufei.setText(intent.getStringExtra("fuwufei") + "元");
                tvTianqifei.setText(intent.getStringExtra("tianqifei") + "元");
                // The deduction is shown negated by prefixing a minus sign to the extra's text.
                tvZengsongfei.setText("-" + intent.getStringExtra("dikoufei") + "元");
                tvShijifei.setText(intent.getStringExtra("shijifei") + "元");
                break;
            case 3:
            case 4:
            case 7:
                lay_jifei.setVisibility(View.VISIBLE);
                lay_baofei.setVisibility(View.VISIBLE);
                lay_dikoufei.setVisibility(View.VISIBLE);
                tvJuli.setText("运费（" + ToolUtils.floatRound(intent.getFloatExtra("distancesum", 0) / 1000) + "公里）：");
                tvJifei.setText(intent.getStringExtra("jifei") + "元");
                tvZengsongfei.setText("-" + intent.getStringExtra("dikoufei") + "元");
                // The insurance row and its "bfei" value appear only in this branch.
                tv_baofei.setText(intent.getStringExtra("bfei") + "元"); // 保费
                // In this branch the total shown is "xianshifei", whereas paiui 1 and 2 show
                // "shijifei".
                tvShijifei.setText(intent.getStringExtra("xianshifei") + "元");
                break;

        }
        // 出价最低值
        float cjmax;
        // "shijifei" and "dikoufei" are parsed here for every paiui, so both extras must be
        // numeric strings, or Float.parseFloat throws.
        float price_lowest,shijifei,dikoufei;
        price_lowest = intent.getFloatExtra("price_lowest", 0);
        shijifei = Float.parseFloat(intent.getStringExtra("shijifei"));
        dikoufei = Float.parseFloat(intent.getStringExtra("dikoufei"));
        // The minimum is (shijifei + dikoufei) × price_lowest, rounded; for example shijifei 20,
        // dikoufei 5 and price_lowest 0.8 give 25 × 0.8 = 20 before rounding. A missing
        // price_lowest defaults to 0, which makes the minimum 0.
        cjmax = ToolUtils.floatRound((shijifei+dikoufei)*price_lowest);
        etCj.setHint("派给所有飞鸽不低于"+cjmax+"元");
        ToolUtils.setPricePoint(etCj);
        btnid = intent.getStringExtra("btnid");
        // Switching on a String throws NullPointerException when "btnid" is absent, so callers
        // must always pass it. Values other than "1" and "2" leave the field and button as the
        // layout sets them.
        switch (btnid) {
            case "1":
                etCj.setEnabled(true);
                btnCj.setText("我要出价");
                // A new bid starts here; "2" is stored so the result tells the caller a bid has
                // been placed.
                btnid = "2";
                break;
            case "2":
                etCj.setEnabled(false);
                btnCj.setText("取消出价");
                etCj.setText(intent.getStringExtra("cjje"));
                // The existing amount "cjje" is shown locked, and "1" is returned so the caller
                // can treat the click as a withdrawal.
                btnid = "1";
                break;
            default:
                break;
        }

        btnCj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field only toasts and keeps the screen open. In the withdraw state the
                // disabled field holds "cjje", so the click succeeds only if that extra was
                // non-empty.
                if (!TextUtils.isEmpty(etCj.getText().toString())) {
                    Intent intent = new Intent();
                    // Every branch, including default, puts the same "cj" value.
                    switch (paiui) {
                        case 1:
                        case 2:
                            intent.putExtra("cj", etCj.getText().toString());
                            break;
                        case 3:
                        case 4:
                            intent.putExtra("cj", etCj.getText().toString());
                            break;
                        case 7:
                            intent.putExtra("cj", etCj.getText().toString());
                            break;
                        default:
                            intent.putExtra("cj", etCj.getText().toString());
                            break;
                    }
                    intent.putExtra("btnid", btnid);
                    // The result code is the literal 200, not RESULT_OK, so the caller must
                    // compare against 200.
                    setResult(200, intent);
                    finish();
                } else {
                    Toast.makeText(FeiYunActivity.this, "请输入出价金额", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
