/*
 * Shows a grid of goods categories built from the comma-separated "goods" extra and hands one
 * category back to the caller. Tapping a cell returns that cell's label, while the confirm button
 * returns whatever was typed into the free-text field. Both paths put the text in the "good"
 * extra, set result code 100 and finish, so the caller reads the same key either way.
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
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.PingLeiAdapter;

public class PingLeiHdActivity extends TnBaseActivity {
    /**
     * 品类列表
     */
    private GridView gvPingLei;
    /**
     * 其他货类的提交
     */
    private EditText et_pinglei;
    /**
     * 确认提交
     */
    private Button btn_qr;
    private String goods;
    /**
     * 品类的适配器
     */
    private PingLeiAdapter pingLeiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_pinglei);
        initBackBtn();
        setTitle("货物品类");
        findView();
    }
    private void findView(){
        et_pinglei = (EditText) findViewById(R.id.et_pinglei);
        btn_qr = (Button) findViewById(R.id.btn_qr);
        // The caller must supply the "goods" extra; split(",") makes one grid cell per piece, so
        // "a,b,c" gives three cells.
        goods=getIntent().getStringExtra("goods");
        gvPingLei = (GridView) findViewById(R.id.gv_pinglei);
        pingLeiAdapter=new PingLeiAdapter(this,goods.split(","));
        gvPingLei.setAdapter(pingLeiAdapter);
        gvPingLei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is read back from the tapped cell's item_text view rather than from
                // the adapter's array.
                TextView textView=(TextView)view.findViewById(R.id.item_text);
                Intent intent = new Intent();
                intent.putExtra("good",textView.getText().toString());
                setResult(100,intent);
                finish();
            }
        });
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only checks for null or zero length, so text made only of
                // spaces still counts as a category.
                if (!TextUtils.isEmpty(et_pinglei.getText().toString()))
                {
                    Intent intent = new Intent();
                    intent.putExtra("good",et_pinglei.getText().toString());
                    setResult(100,intent);
                    finish();
                }
                else {
                    Toast.makeText(PingLeiHdActivity.this,"请选择品类",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
