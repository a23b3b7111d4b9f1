/*
 * Shows a grid of goods categories from the comma-separated "goods" extra, with optional HTML text
 * from the "info" extra above it. Tapping a cell returns its label in the "good" extra with result
 * code 100 and finishes.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.PingLeiAdapter;

public class PingLeiXjActivity extends TnBaseActivity {
    /**
     * 品类列表
     */
    private GridView gvPingLei;
    private String goods;
    /**
     * 品类的适配器
     */
    private PingLeiAdapter pingLeiAdapter;
    /**
     * 选择品类的信息
     */
    private TextView tv_info;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinglei);
        initBackBtn();
        setTitle("货物品类");
        findView();
    }

    private void findView() {
        goods = getIntent().getStringExtra("goods");
        gvPingLei = (GridView) findViewById(R.id.gv_pinglei);
        tv_info=(TextView)findViewById(R.id.tv_info);
        pingLeiAdapter = new PingLeiAdapter(this, goods.split(","));
        gvPingLei.setAdapter(pingLeiAdapter);
        gvPingLei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label comes from the tapped cell's item_text view, the same way the other
                // category screens read it.
                TextView textView = (TextView) view.findViewById(R.id.item_text);
                Intent intent = new Intent();
                intent.putExtra("good", textView.getText().toString());
                setResult(100, intent);
                finish();
            }
        });
        info=getIntent().getStringExtra("info");
        // The "info" extra is optional; when it is missing or empty the text view keeps its layout
        // text, and otherwise its markup is rendered by Html.fromHtml.
        if(!TextUtils.isEmpty(info)) {
            tv_info.setText(Html.fromHtml(info));
        }
    }
}
