/*
 * Lets the user pick cargo tags in three grids: category, weight and type. Any earlier choices
 * arrive as Parcelable extras and are used to preselect the grids once the tags load. Tags come
 * from getDemandShow, whose reply is read by position: entry 0 for category, 1 for weight, 2 for
 * type. On confirm, the adapters build new selections, check validates all three, and they go back
 * to the caller with result code 11.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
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

public class KuaiDiBaoGoodsActivity extends BaseActivity {

    GridView gvGoods;
    EditText etHint;
    TextView tvGoodsEdit;
    GridView gvWeight;
    TextView tvTypeEdit;
    GridView gvType;
    TextView btnQueRen;

    TagsAdapter goodsAdapter;
    List<TagsBaseBean> goodsList;
    TagsAdapter weightAdapter;
    List<TagsBaseBean> weightList;
    TagsAdapter typeAdapter;
    List<TagsBaseBean> typeList;

    int moduleId;
    int serviceId;

    /**
     * May be null when the caller passed no earlier choice; the adapter then gets null as the
     * selection to restore.
     */
    TagsSelectBean goods;   //上个页面选择标签
    TagsSelectBean weights;   //上个页面选择标签
    TagsSelectBean types;   //上个页面选择标签

    @Override
    protected void initFindView() {
        super.initFindView();

        gvGoods = findViewById(R.id.gv_goods);
        etHint = findViewById(R.id.et_hint);
        tvGoodsEdit = findViewById(R.id.tv_goods_edit);
        gvWeight = findViewById(R.id.gv_weight);
        tvTypeEdit = findViewById(R.id.tv_type_edit);
        gvType = findViewById(R.id.gv_type);
        btnQueRen = findViewById(R.id.btn_queRen);

    }

    @Override
    protected void initListener() {
        super.initListener();
        tvGoodsEdit.setOnClickListener(this);
        tvTypeEdit.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();

        final Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        goods = intent.getParcelableExtra("goods");
        weights = intent.getParcelableExtra("weights");
        types = intent.getParcelableExtra("types");
        // Each grid gets its own empty list and adapter. The lists are filled later, when
        // setDemandBean is called with the server data.
        tvTitle.setText("货物品类");

        goodsList = new ArrayList<>();
        goodsAdapter = new TagsAdapter(context, goodsList);
        gvGoods.setAdapter(goodsAdapter);

        weightList = new ArrayList<>();
        weightAdapter = new TagsAdapter(context, weightList);
        gvWeight.setAdapter(weightAdapter);

        typeList = new ArrayList<>();
        typeAdapter = new TagsAdapter(context, typeList);
        gvType.setAdapter(typeAdapter);


    }

    @Override
    protected void initGetData() {
        super.initGetData();

        getTags();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_goods_edit:
                // Only the category and type grids have an edit toggle; the adapter receives the
                // TextView itself. Weight has none.
                goodsAdapter.isEdit(tvGoodsEdit);
                break;
            case R.id.tv_type_edit:
                typeAdapter.isEdit(tvTypeEdit);
                break;
            case R.id.btn_queRen:
                // Only the category selection takes the free text from etHint; the other two pass
                // null. The fields are overwritten even when check then fails.
                goods = goodsAdapter.getTagsSelectBean(etHint.getText().toString());
                weights = weightAdapter.getTagsSelectBean(null);
                types = typeAdapter.getTagsSelectBean(null);
                if (check()) {
                    Intent intent = new Intent();
                    intent.putExtra("goods", goods);
                    intent.putExtra("weights", weights);
                    intent.putExtra("types", types);
                    // The three selections go back under the same keys they arrived with, so the
                    // caller can pass them in again next time.
                    setResult(11, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Tests category, then weight, then type, and stops at the first one that is null or has no
     * tags. Only the toast for that first gap is shown.
     */
    private boolean check() {
        if (goods == null || goods.getTags().size() == 0) {
            showToast("请选择货物品类");
            return false;
        }
        if (weights == null || weights.getTags().size() == 0) {
            showToast("请选择货物重量");
            return false;
        }
        if (types == null || types.getTags().size() == 0) {
            showToast("请选择货物类型");
            return false;
        }
        return true;
    }

    /**
     * 根据任务moduleId查询需求
     */
    public void getTags() {
        JsonObject object = new JsonObject();
        // The code is the serviceId digits followed by "01" as text: serviceId 5 gives "501", and
        // the default 0 gives "001".
        object.addProperty("code", serviceId + "01");
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", serviceId);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).getDemandShow(body).enqueue(
                new ObjectCallBack<BaseCallModel<TagBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TagBean> model) {
                        //返回 货物品类
                        TagBean.DemandBean bean = model.data.getDemand().get(0);
                        // Each entry is null-checked, but it is still fetched by index, so the
                        // reply's demand list is expected to hold at least three entries in this
                        // order.
                        if (bean != null) {
                            goodsAdapter.setDemandBean(bean);
                            // Restores the earlier category choice after the tags are set, and
                            // passes etHint so the adapter can restore its free text too.
                            goodsAdapter.setTagsSelectBean(goods, etHint);
                            goodsAdapter.notifyDataSetChanged();
                        }
                        //货物重量
                        bean = model.data.getDemand().get(1);
                        if (bean != null) {
                            weightAdapter.setDemandBean(bean);
                            // Weight and type have no free-text field, so null is passed in place
                            // of an EditText.
                            weightAdapter.setTagsSelectBean(weights, null);
                            weightAdapter.notifyDataSetChanged();
                        }
                        //货物类型
                        bean = model.data.getDemand().get(2);
                        if (bean != null) {
                            typeAdapter.setDemandBean(bean);
                            typeAdapter.setTagsSelectBean(types, null);
                            typeAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_kuaidibao_goods;
    }
}
