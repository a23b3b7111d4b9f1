/*
 * Lets the user choose a city, districts within it, an optional detail note and a delivery-point
 * count, and returns a DistrictSelectBean with result code 14. It starts from the bean passed in,
 * or from one built from LocalParameter's city and adcode. initDistricts parses district.json from
 * assets on a background thread, finds the matching city and posts its districts to the grid on
 * the UI thread. Choosing another city through CityActivity (result code 10) replaces cityBean and
 * the grid contents. On confirm, the selected district names and the count are folded into a short
 * tag and a longer tagDetail.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.DistrictAdapter;
import com.renbevia.tnpd.bean.DistrictBean;
import com.renbevia.tnpd.bean.DistrictSelectBean;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import xw.library.util.TextUtil;

public class ChengPeiZhuanCheDistrictActivity extends BaseActivity {

    TextView tvCity;
    EditText etHint;
    EditText etNumber;
    EditText etNumberEnd;
    GridView gvDistrict;
    TextView btnQueRen;

    /**
     * Backs the district grid. Both loaders change it only on the UI thread and then notify the
     * adapter.
     */
    List<DistrictBean.DistrictsBean> list;
    DistrictAdapter districtAdapter;

    /**
     * Stays null until initDistricts finds a matching city or CityActivity returns one.
     */
    DistrictBean cityBean;
    DistrictSelectBean districtSelectBean;
    LoadingDialog loadingDialog;

    @Override
    protected void initFindView() {
        super.initFindView();

        tvCity = findViewById(R.id.tv_city);
        etHint = findViewById(R.id.et_hint);
        etNumber = findViewById(R.id.et_number);
        etNumberEnd = findViewById(R.id.et_number_end);
        gvDistrict = findViewById(R.id.gv_district);
        btnQueRen = findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();

        tvCity.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();

        tvTitle.setText("区域选择");

        districtSelectBean = getIntent().getParcelableExtra("districtSelectBean");

        // With no bean from the caller, the city and adcode that initDistricts matches against
        // come from LocalParameter.
        if (districtSelectBean == null) {
            districtSelectBean = new DistrictSelectBean();
            districtSelectBean.setCity(LocalParameter.getInstance().getCity());
            districtSelectBean.setAdCode(LocalParameter.getInstance().getAdCode());
        }

        list = new ArrayList<>();
        districtAdapter = new DistrictAdapter(context, list);
        gvDistrict.setAdapter(districtAdapter);

        tvCity.setText(districtSelectBean.getCity());
    }

    @Override
    protected void initGetData() {
        super.initGetData();

        initDistricts();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_city:
                // The result is recognised in onActivityResult by resultCode 10, not by this
                // request code.
                startActivityForResult(new Intent(context, CityActivity.class), 0);
                break;
            case R.id.btn_queRen:
                if (check()) {
                    // cityBean is set either by initDistricts matching the city or by the
                    // CityActivity result; without it the prior city and adcode are kept.
                    if (cityBean != null) {
                        districtSelectBean.setCity(cityBean.getName());
                        districtSelectBean.setAdCode(cityBean.getAdcode());
                    }
                    districtSelectBean.setDetail(TextUtil.returnEmpty(etHint.getText().toString()));

                    // The first selected name goes into both strings. tag keeps only that name
                    // plus "等", while tagStr joins every selected name with a full-width comma.
                    // Example: selecting A, B and C gives tag "A等" and tagStr "A，B，C". With no
                    // district selected, both stay empty.
                    String tag = "";
                    String tagStr = "";
                    for (DistrictBean.DistrictsBean districtsBean : list) {
                        if (districtsBean.isSelect()) {
                            if (TextUtil.isEmpty(tagStr)) {
                                tagStr = districtsBean.getName();
                                tag = districtsBean.getName() + "等";
                            } else {
                                tagStr = tagStr.concat("，");
                                tagStr = tagStr + districtsBean.getName();
                            }
                        }
                    }

                    // check() guarantees that at least one bound is filled. Examples: 3 and 5 give
                    // "3-5个配送点", only 5 gives "5个配送点", and only 3 gives "3个配送点".
                    String number = etNumber.getText().toString();
                    String numberEnd = etNumberEnd.getText().toString();

                    if (!TextUtil.isEmpty(number) && !TextUtil.isEmpty(numberEnd)) {
                        number = number.concat("-").concat(numberEnd).concat("个配送点");
                    } else {
                        number = number.concat(numberEnd).concat("个配送点");
                    }

                    // Example: "A等，3-5个配送点". With no district selected, the tag begins with the
                    // comma.
                    tag = tag.concat("，").concat(number);

                    districtSelectBean.setTag(tag);
                    // tagDetail is all the selected names, then the detail note if it is
                    // non-empty, then the count. Example: "A，B，note，3-5个配送点".
                    districtSelectBean.setTagDetail(tagStr.concat(TextUtil.isEmpty(etHint.getText().toString()) ? "" : "，" + etHint.getText().toString()).concat("，").concat(number));
                    Intent intent = new Intent();

                    intent.putExtra("districtSelectBean", districtSelectBean);

                    setResult(14, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Only the delivery-point count is required, and either bound is enough. Districts and the
     * detail note may be left empty.
     */
    private boolean check() {
        if (TextUtil.isEmpty(etNumber.getText().toString()) && TextUtil.isEmpty(etNumberEnd.getText().toString())) {
            showToast("请填写配送点数");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 10 is matched whatever the request code. Clearing the list first replaces the
        // previous city's districts instead of appending to them.
        if (resultCode == 10) {
            cityBean = data.getParcelableExtra("city");
            tvCity.setText(cityBean.getName());

            list.clear();
            list.addAll(cityBean.getDistricts());
            districtAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The loading dialog is created once and reused. It is hidden in the final UI-thread runnable,
     * after the scan.
     */
    private void initDistricts() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.showDialog();

        // Reading and parsing run off the UI thread. Results are collected in locals and handed to
        // cityBean, list and the adapter only inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = null;
                try {

                    StringBuffer buf = new StringBuffer();
                    String line = null;

                    InputStream inputStream = context.getAssets().open("district.json");
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

                    // Lines are joined without separators. Newlines in JSON are only whitespace
                    // between tokens, so the parsed structure stays the same.
                    while ((line = in.readLine()) != null) {
                        buf.append(new String(line.getBytes("utf-8"), "utf-8"));
                    }

                    inputStream.close();

                    // 获取最外层jsonObject节点
                    jsonObject = new JsonParser().parse(buf.toString()).getAsJsonObject();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("解析城市失败");
                        }
                    });
                }

                // The top-level "districts" array holds provinces, and each province's "districts"
                // array holds cities. Only these two levels are scanned.
                JsonArray provinceArray = jsonObject.getAsJsonArray("districts"); //全国内的省
                DistrictBean matched = null;
                final List<DistrictBean.DistrictsBean> districts = new ArrayList<>();

                for (int j = 0; j < provinceArray.size(); j++) {

                    JsonArray cityArray = provinceArray.get(j).getAsJsonObject().getAsJsonArray("districts");

                    for (int k = 0; k < cityArray.size(); k++) {

                        JsonObject obj = cityArray.get(k).getAsJsonObject();

                        DistrictBean bean = new Gson().fromJson(obj, DistrictBean.class);

                        // A city matches when its name equals the selected city and the selected
                        // adcode contains the city's adcode minus its last two characters. For
                        // example, "123400" becomes "1234", which is contained in "123456".
                        if (bean.getName().equals(districtSelectBean.getCity())) {

                            if (districtSelectBean.getAdCode().contains(bean.getAdcode().substring(0, bean.getAdcode().length() - 2))) {

                                matched = bean;

                                districts.addAll(bean.getDistricts());
                                // break leaves only the inner city loop. The province loop goes
                                // on, so a later match would add its districts too and replace
                                // matched.
                                break;
                            }
                        }
                    }
                }

                // matched is reassigned inside the loop, so a final copy is needed for the
                // anonymous runnable.
                final DistrictBean found = matched;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If no city matched, cityBean stays null, and confirm then keeps the
                        // bean's existing city and adcode.
                        cityBean = found;
                        list.addAll(districts);
                        districtAdapter.notifyDataSetChanged();
                        loadingDialog.hideDialog();
                    }
                });
            }
        }).start();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chengpei_zhuanche_district;
    }
}
