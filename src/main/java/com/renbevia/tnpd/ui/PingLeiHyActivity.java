/*
 * Collects a goods category, weight and volume and returns a one-line summary to the caller. The
 * category is either a highlighted grid cell, tracked in pinglei by onPinglei, or free text;
 * focusing the text field clears the grid highlight and picking a cell clears the text. The image
 * toggle chooses tonnes or kilograms, and confirm validates through check, converts the weight to
 * tonnes and returns result code 100 with a readable "good" summary and a "pinche" string of
 * weight and volume.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.PingLeiAdapter;

/**
 * 货物的品类
 */
public class PingLeiHyActivity extends TnBaseActivity {
    /**
     * 品类列表
     */
    private GridView gvPingLei;
    /**
     * 其他货类的提交
     */
    private EditText et_pinglei;
    /**
     * 货物的重量
     */
    private EditText et_weight;
    /**
     * 货物的体积
     */
    private EditText et_bulk;
    private EditText et_count;
    /**
     * 确认提交
     */
    private Button btn_qr;
    /**
     * 重量单位切换（tag "1" 吨，"2" 公斤）
     */
    private ImageView iv_d;
    private String goods;
    /**
     * 品类的适配器
     */
    private PingLeiAdapter pingLeiAdapter;
    /**
     * Label of the highlighted grid cell, or empty when none is highlighted; confirm briefly
     * appends the typed text to it.
     */
    private String pinglei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hy_pinglei);
        initBackBtn();
        setTitle("货物品类");
        findView();
    }

    private void findView() {
        et_pinglei = (EditText) findViewById(R.id.et_pinglei);
        et_weight = (EditText) findViewById(R.id.et_weight);
        et_bulk = (EditText) findViewById(R.id.et_bulk);
        et_count = (EditText) findViewById(R.id.et_count);
        btn_qr = (Button) findViewById(R.id.btn_qr);
        iv_d = (ImageView) findViewById(R.id.iv_d);
        goods = getIntent().getStringExtra("goods");
        gvPingLei = (GridView) findViewById(R.id.gv_pinglei);
        pingLeiAdapter = new PingLeiAdapter(this, goods.split(","));
        gvPingLei.setAdapter(pingLeiAdapter);
        gvPingLei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPinglei(position);
            }
        });
        // Any focus change, gained or lost, clears the grid highlight, because -1 matches no child
        // index.
        et_pinglei.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                onPinglei(-1);

            }
        });
        iv_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image view must start with a tag of "1" or "2"; each click swaps both the
                // icon and the tag, and any other tag leaves them unchanged.
                switch (iv_d.getTag().toString()) {
                    case "1":
                        iv_d.setImageResource(R.drawable.gongjin);
                        iv_d.setTag("2");
                        break;
                    case "2":
                        iv_d.setImageResource(R.drawable.deng);
                        iv_d.setTag("1");
                        break;
                }
            }
        });
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old value is kept so a failed check can undo the append; without that, with
                // nothing highlighted and "木材" typed, a second failed tap would leave pinglei as
                // "木材木材".
                String selected = pinglei;
                pinglei = pinglei + et_pinglei.getText().toString();
                if (check()) {
                    String w = et_weight.getText().toString();
                    double ds = 0d;
                    // Weight is held in tonnes: with tag "2" an entry of "1500" becomes 1.5, and
                    // with tag "1" an entry of "2" becomes 2.0, which is how it prints in the
                    // result.
                    switch (iv_d.getTag().toString()) {
                        case "1":
                            ds = Double.parseDouble(w);
                            break;
                        case "2":
                            // 公斤换算为吨
                            ds = Double.parseDouble(w) / 1000;
                            break;
                    }
                    String b = et_bulk.getText().toString();
                    Intent intent = new Intent();
                    // With category "木材", 1.5 tonnes and volume "3", "good" reads "木材  1.5吨 3方"
                    // and "pinche" reads "1.5 3".
                    intent.putExtra("good", pinglei + "  " + ds + "吨 " + b + "方");
                    intent.putExtra("pinche", ds + " " + b);
                    setResult(100, intent);
                    finish();
                } else {
                    pinglei = selected;
                }
            }
        });
    }

    /**
     * Checks category, weight and volume in that order and toasts only the first gap; the count
     * field is not checked.
     */
    private boolean check() {
        boolean value = false;
        if (TextUtils.isEmpty(pinglei)) {
            Toast.makeText(this, "请选择或填写品类！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_weight.getText().toString())) {
            Toast.makeText(this, "请选填写总重量！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_bulk.getText().toString())) {
            Toast.makeText(this, "请选填写总体积！", Toast.LENGTH_SHORT).show();
        } else {
            value = true;
        }
        return value;
    }

    /**
     * Repaints every visible cell and stores the label of the one at the given index; selecting a
     * cell also clears the typed text so the two inputs don't combine. getChildAt counts visible
     * children, so the index lines up with the adapter position only while the grid's first cell
     * is on screen.
     */
    private void onPinglei(int position) {
        pinglei = "";
        for (int i = 0; i < gvPingLei.getChildCount(); i++) {
            View view = gvPingLei.getChildAt(i);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            if (position == i) {
                view.setBackgroundResource(R.drawable.xuqiu_y);
                textView.setTextColor(getResources().getColor(R.color.yellow));
                pinglei = textView.getText().toString();
                et_pinglei.setText("");
            } else {
                view.setBackgroundResource(R.drawable.xuqiu_n);
                textView.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }
}
