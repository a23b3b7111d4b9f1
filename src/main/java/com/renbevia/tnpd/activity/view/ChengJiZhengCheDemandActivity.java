/*
 * Lets the user choose extra-remark tags for an order. The tag set for moduleId is fetched, and
 * the "demand" extra passed in is applied as the starting selection. The right toolbar text
 * switches the adapter's edit state. Confirm reads the adapter's selection and returns it with
 * result code 14, but only when at least one tag is chosen.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 证车-额外备注
 */
public class ChengJiZhengCheDemandActivity extends BaseActivity {

    GridView     gvDemand;
    /**
     * Holds the incoming selection first, then the one read back from the adapter on confirm.
     */
    TagsSelectBean     demand;
    List<TagsBaseBean> list;
    TagsAdapter        tagsAdapter;
    TextView btnQueRen;
    int moduleId, serviceId;

    @Override protected void initFindView() {
        super.initFindView();
        gvDemand = findViewById(R.id.gv_demand);
        btnQueRen = findViewById(R.id.btn_queRen);
    }

    @Override protected void initListener() {
        super.initListener();
        btnQueRen.setOnClickListener(this);
    }

    @Override protected void initSetView() {
        super.initSetView();
        tvTitle.setText("额外备注");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("编辑");
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.yellow));
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        demand = intent.getParcelableExtra("demand");
        list = new ArrayList<>();
        tagsAdapter = new TagsAdapter(context, list);
        gvDemand.setAdapter(tagsAdapter);
    }

    @Override protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        if (v == btnQueRen) {
            // The selection is taken from the adapter at confirm time, not from the extra received
            // at start.
            demand = tagsAdapter.getTagsSelectBean(null);
            if (check()) {
                Intent intent = new Intent();
                intent.putExtra("demand", demand);
                setResult(14, intent);
                finish();
            }
        }
    }

    private boolean check() {
        // A selection with no tags is rejected the same way as a null one.
        if (demand == null || demand.getTags().size() == 0) {
            showToast("请选择额外备注");
            return false;
        }
        return true;
    }

    @Override public void rightViewClick(View v) {
        super.rightViewClick(v);
        // tvRight is passed in along with the click.
        tagsAdapter.isEdit(tvRight);
    }

    //获取订单额外需求
    public void getTags() {
        JsonObject          object = new JsonObject();
        // The code is the module id followed by "0104" as text, so moduleId 3 gives "30104".
        object.addProperty("code", moduleId + "0104");
        object.addProperty("moduleId", moduleId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .getDemandShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
                    @Override public void onSucceed(BaseCallModel<TagBean> payload) {
                        // Only the first demand entry returned is used.
                        TagBean.DemandBean demandBean = payload.data.getDemand().get(0);
                        if (demandBean != null) {
                            tagsAdapter.setDemandBean(demandBean);
                            // The incoming selection is applied after the demand data is set and
                            // before the grid is refreshed.
                            tagsAdapter.setTagsSelectBean(demand, null);
                            tagsAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override public int getLayoutResId() {
        return R.layout.activity_chengji_zhengche_demand;
    }
}
