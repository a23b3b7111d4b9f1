/*
 * Lets the user choose goods-category tags plus free text and returns the choice to the calling
 * screen. The previous choice arrives as the goods extra. Once the tag definitions load, it is
 * handed to the adapter together with the hint field so it can be shown again. Confirming asks the
 * adapter to build a selection from its current state and the hint text, rejects it when no tag is
 * selected, and otherwise returns it under goods with result code 11. The right title button
 * switches the adapter's edit state.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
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
 * 帮我-货物品类
 */
public class BangWoGoodsActivity extends BaseActivity {
    GridView gvGoods;
    /**
     * Null when the caller sends no goods extra; replaced by the adapter's result each time
     * confirm is tapped.
     */
    TagsSelectBean goods;//选中的货物品类东西
    EditText etHint;
    TextView btnQueRen;
    TagsAdapter tagsAdapter;
    int moduleId;
    int serviceId;

    List<TagsBaseBean> list;

    @Override
    protected void initFindView() {
        super.initFindView();
        gvGoods = findViewById(R.id.gv_goods);
        etHint = findViewById(R.id.et_hint);
        btnQueRen = findViewById(R.id.btn_queRen);

    }

    @Override
    protected void initListener() {
        super.initListener();
        btnQueRen.setOnClickListener(this);

    }

    @Override
    protected void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        goods = intent.getParcelableExtra("goods");

        tvTitle.setText("货物品类");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("编辑");
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.yellow));

        list = new ArrayList<>();
        tagsAdapter = new TagsAdapter(context, list);
        gvGoods.setAdapter(tagsAdapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bangwo_goods;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnQueRen) {
            // The selection is rebuilt from the adapter on every confirm, so it reflects taps made
            // after loading as well as the typed hint.
            goods = tagsAdapter.getTagsSelectBean(etHint.getText().toString());
            if (!check()) return;
            Intent intent = new Intent();
            intent.putExtra("goods", goods);
            setResult(11, intent);
            finish();
        }
    }

    private boolean check() {
        // A null selection and an empty tag list both count as nothing selected.
        if (goods == null || goods.getTags().size() == 0) {
            showToast("请选择货物品类");
            return false;
        }
        return true;
    }


    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        // The adapter receives the title text view so it can switch edit state; what it changes
        // there is decided by the adapter.
        tagsAdapter.isEdit(tvRight);
    }

    public void getTags() {
        JsonObject params = new JsonObject();
        params.addProperty("code", 100010101);
        params.addProperty("moduleId", moduleId);
        params.addProperty("serviceId", serviceId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

        ActionHelp.getCallService(context).getDemandShow(requestBody).enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> data) {
                // Only the first demand entry is used. The earlier selection is applied after the
                // definitions are set, and the grid is redrawn once both are in place.
                TagBean.DemandBean bean = data.data.getDemand().get(0);
                if (bean != null) {
                    tagsAdapter.setDemandBean(bean);
                    tagsAdapter.setTagsSelectBean(goods, etHint);
                    tagsAdapter.notifyDataSetChanged();
                }

            }
        });

    }
}
