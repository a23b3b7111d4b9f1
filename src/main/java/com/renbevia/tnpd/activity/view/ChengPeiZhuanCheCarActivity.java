/*
 * Shows one grid of car-requirement tags loaded for the current city and returns the user's choice
 * to the caller. The caller's earlier choice comes in as the "car" extra and is marked once
 * getTags receives the tags. On confirm, the adapter's selection replaces it, check validates it,
 * and it goes back with result code 12.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.TagsAdapter;
import com.renbevia.tnpd.bean.TagBean;
import com.renbevia.tnpd.bean.TagsBaseBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class ChengPeiZhuanCheCarActivity extends BaseActivity {
    GridView gvCar;

    List<TagsBaseBean> carList;
    TagsAdapter carAdapter;

    int moduleId;
    int serviceId;

    /**
     * Starts as the caller's previous selection and is replaced by the adapter's selection on
     * confirm.
     */
    TagsSelectBean car;
    TextView btnQueRen;

    @Override
    protected void initFindView() {
        super.initFindView();
        gvCar = (GridView) findViewById(R.id.gv_car);
        btnQueRen = (TextView) findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("车辆需求");

        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        // Only serviceId, moduleId and this extra are read; no other extras are read here.
        car = intent.getParcelableExtra("car");
        carList = new ArrayList<>();
        carAdapter = new TagsAdapter(context, carList);
        gvCar.setAdapter(carAdapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chengpei_zhuanche_car;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compares the view object itself rather than its id; the confirm button is the only view
        // initListener registers here.
        if (v == btnQueRen) {
            car = carAdapter.getTagsSelectBean(null);
            if (!check()) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("car", car);
            setResult(12, intent);
            finish();
        }
    }

    private boolean check() {
        // Validated through the text of getTag rather than a tag count as the other screens do; a
        // null bean or empty text blocks the confirm.
        if (car == null || TextUtil.isEmpty(car.getTag())) {
            showToast("请选择车辆需求");
            return false;
        }
        return true;
    }

    public void getTags() {
        JsonObject object = new JsonObject();
        // The request sends the area code held by LocalParameter's single instance instead of a
        // code built from serviceId, and goes to getSpecialCar rather than getDemandShow.
        object.addProperty("cityCode", LocalParameter.getInstance().getAdCode());
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", serviceId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).getSpecialCar(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> model) {
                // Only the first demand group is used, and the saved selection is applied after
                // the tags are loaded and before the grid redraws.
                TagBean.DemandBean car = model.data.getDemand().get(0);
                if (car != null) {
                    carAdapter.setDemandBean(car);
                    carAdapter.setTagsSelectBean(ChengPeiZhuanCheCarActivity.this.car, null);
                    carAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
