/*
 * Lets the user pick an extra requirement from a grid built from the JSON array in the
 * "additional" intent extra, whose entries carry a name and a type. Tapping an entry of type "3"
 * first asks for an amount in a dialog, then shows that entry with the amount appended; other
 * entries are marked directly. After a tap the adapter is handed newjsonArray, a copy of the
 * parsed list in which at most one entry has been rewritten with an amount. onQueRen reads the
 * chosen labels back from the grid's views and returns them to the caller.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.XuQiuAdapter;
import com.renbevia.tnpd.util.ToolUtils;

/**
 * 额外需求
 */
public class XuQiuActivity extends TnBaseActivity{
    private GridView gvXuQiu;
    private String additional;
    private XuQiuAdapter xuQiuAdapter;
    /**
     * jsonArray stays as parsed and is the source for every rebuild; newjsonArray is the copy
     * shown after a tap.
     */
    private JSONArray jsonArray,newjsonArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuqiu);
        initBackBtn();
        setTitle("额外需求");
        findView();
    }

    private void findView(){
        additional = getIntent().getStringExtra("additional");
        jsonArray = JSONArray.parseArray(additional);
        gvXuQiu = (GridView)findViewById(R.id.gv_xuqiu);
        xuQiuAdapter = new XuQiuAdapter(XuQiuActivity.this,jsonArray);
        gvXuQiu.setAdapter(xuQiuAdapter);
        newjsonArray = new JSONArray();
        // Starts as a full copy, so a plain tap before any amount is entered still shows the
        // original names.
        newjsonArray.addAll(jsonArray);
        gvXuQiu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The type is read from the unmodified jsonArray, so a type "3" entry asks for an
                // amount again on every tap.
                JSONObject object = jsonArray.getJSONObject(i);
                String type = object.getString("type");
                String name = object.getString("name");
                if (type.equals("3")){
                    showfeiyunDailog(name,i);
                }else{
                    xuQiuAdapter.setStrings(newjsonArray);
                    xuQiuAdapter.setCheckpos(i);
                    xuQiuAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * On confirm with a non-empty amount, newjsonArray is rebuilt from jsonArray, which drops any
     * amount entered earlier for another entry. The entry at pos becomes name + amount + "元" (name
     * "X" and amount "50" give "X50元") and keeps type "3". An empty amount shows a toast, and the
     * dialog closes either way.
     */
    public void showfeiyunDailog(final String name,final int pos) {
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_chujia);
        Button btn_queding = (Button) downDialog.findViewById(R.id.btn_queding);
        Button btn_quxiao = (Button) downDialog.findViewById(R.id.btn_quxiao);
        final EditText text = (EditText)downDialog.findViewById(R.id.et_feiyu);
        ToolUtils.setPricePoint(text);
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Asks for the keyboard to stay visible while the amount field has focus in
                    // this dialog.
                    downDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        btn_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(text.getText().toString())){
                    String fy = text.getText().toString();
                    newjsonArray = new JSONArray();
                    newjsonArray.addAll(jsonArray);
                    JSONObject object = new JSONObject();
                    object.put("name",name+fy+"元");
                    object.put("type","3");
                    newjsonArray.set(pos,object);
                    xuQiuAdapter.setStrings(newjsonArray);
                    xuQiuAdapter.setCheckpos(pos);
                    xuQiuAdapter.notifyDataSetChanged();

                }else{
                    Toast.makeText(XuQiuActivity.this,"出价为空",Toast.LENGTH_SHORT).show();
                }
                downDialog.dismiss();
            }
        });
        btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    /**
     * An item counts as chosen when the default color of its item_text view equals R.color.yellow.
     * The chosen labels are joined with commas, so "A" and "B" give "A,B". Only the child views
     * the grid currently holds are checked.
     */
    public void onQueRen(View v){
        String xuqiu = "";
        for (int i =0;i<gvXuQiu.getChildCount();i++){
            TextView checkBox = (TextView) gvXuQiu.getChildAt(i).findViewById(R.id.item_text);
            if (checkBox.getTextColors().getDefaultColor() == getResources().getColor(R.color.yellow)) {
                if (xuqiu.length() == 0){
                    xuqiu = checkBox.getText().toString();
                }else{
                    xuqiu = xuqiu+","+checkBox.getText().toString();
                }

            }
        }
        if (!TextUtils.isEmpty(xuqiu)){
            Intent intent = new Intent();
            intent.putExtra("xq",xuqiu);
            // The joined text goes back under the "xq" key with result code 400; when nothing is
            // chosen the screen stays open with a toast.
            setResult(400,intent);
            finish();
        }else{
            Toast.makeText(this,"请选择额外需求",Toast.LENGTH_SHORT).show();
        }
    }
}
