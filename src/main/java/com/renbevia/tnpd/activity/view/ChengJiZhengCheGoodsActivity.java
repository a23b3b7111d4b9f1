/*
 * Lets the user pick goods-category and packing tags and enter weight and volume ranges, then
 * hands those choices back to the screen that opened it. Values the caller sent in the intent fill
 * the four text fields at setup. Once getTags gets the tag groups from the server, they also mark
 * the earlier selections in the two grids. On confirm the selections are read back from the
 * adapters and validated by check. They are then returned in a result intent under the same extra
 * keys the screen was opened with.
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

import xw.library.util.TextUtil;

public class ChengJiZhengCheGoodsActivity extends BaseActivity {

    GridView gvGoods;
    TextView tvGoodsEdit;
    EditText etHint;
    GridView gvPack;
    TextView tvPackEdit;
    EditText etWeight;
    EditText etVolume;
    EditText etWeightEnd;
    EditText etVolumeEnd;
    TextView btnQueRen;

    /**
     * Starts empty and is handed to goodsAdapter; the grid gets its tags later through
     * setDemandBean in the getTags callback.
     */
    List<TagsBaseBean> goodsList;
    TagsAdapter goodsAdapter;

    List<TagsBaseBean> packList;
    TagsAdapter packAdapter;

    int moduleId;
    int serviceId;

    /**
     * Holds the caller's earlier goods selection until the tags arrive, and is replaced by the
     * adapter's current selection when confirm is pressed.
     */
    TagsSelectBean goods;
    TagsSelectBean packs;

    /**
     * These four strings come from the intent at setup and are overwritten by check with the
     * edit-text contents, so the result carries what is on screen.
     */
    String volume;
    String weight;
    String volumeEnd;
    String weightEnd;

    @Override
    protected void initFindView() {
        super.initFindView();
        gvGoods = (GridView) findViewById(R.id.gv_goods);
        tvGoodsEdit = (TextView) findViewById(R.id.tv_goods_edit);
        etHint = (EditText) findViewById(R.id.et_hint);
        gvPack = (GridView) findViewById(R.id.gv_pack);
        tvPackEdit = (TextView) findViewById(R.id.tv_pack_edit);
        etWeight = (EditText) findViewById(R.id.et_weight);
        etVolume = (EditText) findViewById(R.id.et_volume);
        etWeightEnd = (EditText) findViewById(R.id.et_weight_end);
        etVolumeEnd = (EditText) findViewById(R.id.et_volume_end);
        btnQueRen = (TextView) findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();
        tvGoodsEdit.setOnClickListener(this);
        tvPackEdit.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("货物详情");
        Intent intent = getIntent();
        // A missing extra gives 0, which getTags then sends to the server as is.
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        goods = intent.getParcelableExtra("goods");
        packs = intent.getParcelableExtra("packs");
        volume = intent.getStringExtra("volume");
        weight = intent.getStringExtra("weight");
        volumeEnd = intent.getStringExtra("volumeEnd");
        weightEnd = intent.getStringExtra("weightEnd");

        goodsList = new ArrayList<>();
        goodsAdapter = new TagsAdapter(context, goodsList);
        gvGoods.setAdapter(goodsAdapter);
        packList = new ArrayList<>();
        packAdapter = new TagsAdapter(context, packList);
        gvPack.setAdapter(packAdapter);
        etVolume.setText(volume);
        etWeight.setText(weight);
        etVolumeEnd.setText(volumeEnd);
        etWeightEnd.setText(weightEnd);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chengji_zhengche_goods;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_goods_edit:
                goodsAdapter.isEdit(tvGoodsEdit);
                break;
            case R.id.tv_pack_edit:
                packAdapter.isEdit(tvPackEdit);
                break;
            case R.id.btn_queRen:
                // Only the goods selection takes the free text from etHint; packing passes null.
                goods = goodsAdapter.getTagsSelectBean(etHint.getText().toString());
                packs = packAdapter.getTagsSelectBean(null);
                if (!check()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("goods", goods);
                intent.putExtra("packs", packs);
                intent.putExtra("volume", volume);
                intent.putExtra("weight", weight);
                intent.putExtra("volumeEnd", volumeEnd);
                intent.putExtra("weightEnd", weightEnd);
                // The result goes back with code 11 under the same extra keys initSetView reads.
                setResult(11, intent);
                finish();
                break;
        }
    }

    private boolean check() {
        // A null selection or one with an empty tag list stops the confirm; goods is checked
        // before packs, so only the first missing item is reported.
        if (goods == null || goods.getTags().size() == 0) {
            showToast("请选择货物品类");
            return false;
        }
        if (packs == null || packs.getTags().size() == 0) {
            showToast("请选择包装方式");
            return false;
        }
        // The number fields are read only after both tag checks pass; after a failed tag check,
        // weight and volume still hold the intent values.
        weight = TextUtil.returnEmpty(etWeight.getText().toString());
        weightEnd = TextUtil.returnEmpty(etWeightEnd.getText().toString());
        volume = TextUtil.returnEmpty(etVolume.getText().toString());
        volumeEnd = TextUtil.returnEmpty(etVolumeEnd.getText().toString());
        // Joining the four texts lets a single emptiness test require at least one of weight,
        // weight end, volume or volume end.
        if (TextUtil.isEmpty(weight + weightEnd + volume + volumeEnd)) {
            showToast("货物体积与体积至少填写一项");
            return false;
        }
        return true;
    }

    public void getTags() {
        JsonObject object = new JsonObject();
        // String concatenation puts "01" after serviceId, so serviceId 12 gives the code "1201".
        object.addProperty("code", serviceId + "01");
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", serviceId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).getDemandShow(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> model) {
                // Demand groups are read by position: index 0 feeds the goods grid and index 1 the
                // packing grid. The local goods hides the field of the same name, hence the
                // qualified this.goods below.
                TagBean.DemandBean goods = model.data.getDemand().get(0);
                if (goods != null) {
                    goodsAdapter.setDemandBean(goods);
                    // The earlier selection is applied after setDemandBean has loaded the tags and
                    // before notifyDataSetChanged redraws; etHint is passed along for the goods
                    // group only.
                    goodsAdapter.setTagsSelectBean(ChengJiZhengCheGoodsActivity.this.goods, etHint);
                    goodsAdapter.notifyDataSetChanged();
                }
                TagBean.DemandBean packs = model.data.getDemand().get(1);
                if (packs != null) {
                    packAdapter.setDemandBean(packs);
                    packAdapter.setTagsSelectBean(ChengJiZhengCheGoodsActivity.this.packs, null);
                    packAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
