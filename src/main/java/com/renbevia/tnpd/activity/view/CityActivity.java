/*
 * Lets the user pick a district from a bundled JSON list shown in an indexed, pinyin-sorted list,
 * and returns the chosen entry to the caller. initGetData starts a background thread that reads
 * and parses the asset, appends entries to cityBeans, and then refreshes the adapter on the UI
 * thread. The search box filters that same list by pinyin prefix or name substring and swaps the
 * adapter's data. Tapping an item puts the DistrictBean in the result intent under "city" with
 * result code 10 and closes the screen.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.pinyinhelper.PinyinMapDict;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.CityAdapter;
import com.renbevia.tnpd.bean.DistrictBean;
import com.renbevia.tnpd.view.dialog.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

public class CityActivity extends BaseActivity implements IndexableAdapter.OnItemContentClickListener<DistrictBean> {
    EditText etSearch;
    IndexableLayout indexableLayout;
    CityAdapter cityAdapter;
    /**
     * Full, unfiltered district list: the loader thread fills it, and every search pass starts
     * from it.
     */
    List<DistrictBean> cityBeans;
    LoadingDialog loadingDialog;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_city;
    }

    @Override
    protected void initFindView() {
        super.initFindView();
        etSearch=(EditText)findViewById(R.id.et_search);
        indexableLayout=(IndexableLayout)findViewById(R.id.lay_city);
        // IndexableLayout needs a layout manager before it can lay out rows, so a vertical linear
        // list is used here.
        indexableLayout.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected void initListener() {
        super.initListener();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change builds a fresh list from cityBeans, so deleting characters widens
                // the results again. An empty query keeps every entry, since any string starts
                // with and contains "". The pinyin match is case-sensitive: "bei" matches a pinyin
                // of "beijing" but not "BEIJING".
                List<DistrictBean> dataList=new ArrayList<>();
                for(DistrictBean bean:cityBeans){
                    if(bean.getPinyin().startsWith(s.toString())||bean.getName().contains(s.toString())){
                        dataList.add(bean);
                    }
                }
                cityAdapter.setDatas(dataList);//更新数据源
                cityAdapter.notifyDataSetChanged();//刷新索引列表
            }
        });
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("位置选取");
        cityAdapter = new CityAdapter(context);
        indexableLayout.setAdapter(cityAdapter);

        indexableLayout.setOverlayStyle_Center();//屏幕中央显示
        // The adapter starts on this empty list, and initCity's thread later appends to this same
        // list object.
        cityBeans=new ArrayList<>();
        cityAdapter.setDatas(cityBeans);
        cityAdapter.setOnItemContentClickListener(this);//列表项点击事件监听
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        initCity();
        indexableLayout.setCompareMode(0);

        //设置多音字
        Pinyin.init(Pinyin.newConfig()
                .with(new PinyinMapDict() {//需要多音字排序，请在这里定义
                    @Override
                    public Map<String, String[]> mapping() {
                        // Fixes the readings of characters with several pronunciations so they
                        // sort under the intended letter. For example, the whole word "重庆" is read
                        // as CHONG QING.
                        Map<String, String[]> map = new HashMap<>();
                        map.put("重庆", new String[]{"CHONG", "QING"});
                        map.put("长", new String[]{"CHANG"});
                        return map;
                    }
                }));
    }

    @Override
    public void inputMode() {
    }

    @Override
    public void onItemClick(View v, int originalPosition, int currentPosition, DistrictBean entity) {
        Intent intent=new Intent();
        intent.putExtra("city",entity);
        // The picked bean is sent back under the "city" extra with result code 10, and finish()
        // hands control to the caller's onActivityResult. putExtra accepts the bean only because
        // it is Parcelable or Serializable.
        setResult(10,intent);
        finish();
    }
    private void initCity(){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(context);
        }
        // The dialog is created once and reused. It stays up until the UI-thread runnable at the
        // end of the loader hides it.
        loadingDialog.showDialog();
        // The asset read and JSON parse run off the main thread so the UI is not blocked. Every
        // view change is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject districtBeans=null;
                try {
                    //读取数据
                    StringBuffer stringBuffer=new StringBuffer();
                    InputStream stream=context.getAssets().open("district.json");
                    BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(stream, "utf-8"));
                    String line;
                    while ((line = bufferedReader.readLine()) != null){
                        // Lines are joined without their line breaks, which is harmless for JSON
                        // because raw newlines can appear only as whitespace between tokens.
                        // Encoding each line to UTF-8 and decoding it again yields the same
                        // string.
                        stringBuffer.append(new String(line.getBytes("utf-8"), "utf-8"));
                    }
                    stream.close();
                    //解析
                    JsonElement jsonElement=new JsonParser().parse(stringBuffer.toString());
                    districtBeans=jsonElement.getAsJsonObject();
                }catch (Exception e){
                    // A toast must be shown from the UI thread, so it is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("解析城市失败");
                        }
                    });
                }
                JsonObject finalDistrictBeans = districtBeans;

                // The expected shape is a root object whose "districts" array holds parent
                // entries, each with its own "districts" array. Only that second level becomes
                // DistrictBean entries. For example,
                // {"districts":[{"districts":[A,B]},{"districts":[C]}]} adds A, B and C in that
                // order.
                JsonArray citys=finalDistrictBeans.getAsJsonArray("districts");
                for(int i=0;i<citys.size();i++) {
                    JsonObject pro1= citys.get(i).getAsJsonObject();
                    JsonArray areas = pro1.getAsJsonArray("districts");
                    for (int k = 0; k < areas.size(); k++) {
                        JsonObject jsonObject = areas.get(k).getAsJsonObject();
                        // Gson maps each child object's fields onto a new DistrictBean.
                        DistrictBean area = (new Gson()).fromJson(jsonObject, DistrictBean.class);
                        cityBeans.add(area);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter gets the filled list and is refreshed before the loading
                        // dialog is dismissed.
                        cityAdapter.setDatas(cityBeans);
                        cityAdapter.notifyDataSetChanged();
                        loadingDialog.hideDialog();
                    }
                });
            }
        }).start();
    }
}
