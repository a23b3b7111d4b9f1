/*
 * Lets the user choose a vehicle type and a vehicle length from tags fetched from the server. The
 * previous choice arrives as the "car" and "carLength" parcelable extras and is preselected. The
 * server's flat BaseCars list is grouped by car name into one CarNameBean per type. The length
 * grid starts with the entries of the first group. On confirm, both selections are read back from
 * the adapters and validated, then returned with result code 12.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.TagsCarLengthAdapter;
import com.renbevia.tnpd.adapter.TagsCarNameAdapter;
import com.renbevia.tnpd.bean.CarBean;
import com.renbevia.tnpd.bean.CarLengthBean;
import com.renbevia.tnpd.bean.CarNameBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class ChengJiZhengCheCarActivity extends BaseActivity {

    /**
     * Both hold CarBean values. They keep the incoming preselection until confirm replaces them
     * with the adapters' current selections.
     */
    CarBean                                car, carLength;
    GridView                               gvCarType, gvCarLength;
    List<CarLengthBean.BaseCarsBean> carLengthBeanList;
    List<CarNameBean>                      carNameBeanList;
    TextView btnQueRen;
    TagsCarNameAdapter   carNameAdapter;
    TagsCarLengthAdapter carLengthAdapter;
    /**
     * Read from the intent with a default of 0 and sent with the tag request.
     */
    int                                    moduleId, serviceId;

    @Override protected void initFindView() {
        super.initFindView();
        gvCarType = findViewById(R.id.gv_car_type);
        gvCarLength = findViewById(R.id.gv_car_length);
        btnQueRen = findViewById(R.id.btn_queRen);
    }

    @Override protected void initListener() {
        super.initListener();
        btnQueRen.setOnClickListener(this);
    }

    @Override protected void initSetView() {
        super.initSetView();
        tvTitle.setText("车辆需求");
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        car = intent.getParcelableExtra("car");
        carLength = intent.getParcelableExtra("carLength");
        carNameBeanList = new ArrayList<>();
        carNameAdapter = new TagsCarNameAdapter(context, carNameBeanList);
        gvCarType.setAdapter(carNameAdapter);
        carLengthBeanList = new ArrayList<>();
        carLengthAdapter = new TagsCarLengthAdapter(context, carLengthBeanList);
        gvCarLength.setAdapter(carLengthAdapter);
    }

    @Override protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        if (v == btnQueRen) {
            // The fields are overwritten from the adapters before check(), so the result reflects
            // what is selected on screen, not the incoming extras.
            car = carNameAdapter.getCarTagsSelect();
            carLength = carLengthAdapter.getCarTagsSelect();
            if (check()) {
                Intent intent = new Intent();
                intent.putExtra("car", car);
                intent.putExtra("carLength", carLength);
                setResult(12, intent);
                finish();
            }
        }
    }

    private boolean check() {
        // A CarBean with an empty tag counts as nothing selected.
        if (car == null || TextUtil.isEmpty(car.getTag())) {
            showToast("请选择车辆需求");
            return false;
        }
        if (carLength == null || TextUtil.isEmpty(carLength.getTag())) {
            showToast("请选择车长需求");
            return false;
        }
        return true;
    }

    /**
     * This appends to carNameBeanList without clearing it, which holds because getTags runs once
     * from initGetData.
     */
    private void setCarList(CarLengthBean bean) {
        Map<String, List<CarLengthBean.BaseCarsBean>> map = getListGroup(bean.getBaseCars());
        Set<String>                                   set = map.keySet();
        Iterator<String>                              it  = set.iterator();
        // The types follow HashMap key order, not the order of the server list, so which group is
        // "first" below is whatever the map yields first.
        while (it.hasNext()) {
            String      key         = it.next();
            CarNameBean carNameBean = new CarNameBean();
            carNameBean.setName(key);
            carNameBean.setBaseCarsBeans(map.get(key));
            carNameBeanList.add(carNameBean);
        }
        carNameAdapter.setCarTagsSelect(car);//默认选中的车型
        carNameAdapter.notifyDataSetChanged();
        // 第一个车型默认车长
        carLengthBeanList.addAll(carNameBeanList.get(0).getBaseCarsBeans());
        carLengthAdapter.setCarTagsSelect(carLength);//默认选中的车长
        carLengthAdapter.notifyDataSetChanged();
    }

    /**
     * Groups the cars by getCarName and keeps the input order inside each group. For example, [A
     * 4.2, B 6.8, A 7.6] gives {A: [4.2, 7.6], B: [6.8]}.
     */
    private Map<String, List<CarLengthBean.BaseCarsBean>> getListGroup(List<CarLengthBean.BaseCarsBean> baseCars) {
        Map<String, List<CarLengthBean.BaseCarsBean>> map = new HashMap<>();
        for (int i = 0; i < baseCars.size(); i++) {
            CarLengthBean.BaseCarsBean baseCarsBean = baseCars.get(i);
            if (!map.containsKey(baseCarsBean.getCarName())) {
                List<CarLengthBean.BaseCarsBean> baseCarsBeans = new ArrayList<>();
                baseCarsBeans.add(baseCarsBean);
                map.put(baseCarsBean.getCarName(), baseCarsBeans);
            } else {
                map.get(baseCarsBean.getCarName()).add(baseCarsBean);
            }
        }
        return map;
    }

    //获取证车车型、车长
    public void getTags() {
        JsonObject          object = new JsonObject();
        // The city comes from the adCode held by LocalParameter.
        object.addProperty("cityCode", LocalParameter.getInstance().getAdCode());
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", serviceId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .getModelsChoose(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<CarLengthBean>>(context) {
                    @Override public void onSucceed(BaseCallModel<CarLengthBean> payload) {
                        CarLengthBean data = payload.data;
                        if (data != null) {
                            setCarList(data);
                        }
                    }
                });
    }

    @Override public int getLayoutResId() {
        return R.layout.activity_chengji_zhengche_car;
    }
}
