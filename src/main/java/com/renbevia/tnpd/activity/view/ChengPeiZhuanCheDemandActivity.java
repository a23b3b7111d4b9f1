/*
 * Collects an expected freight, a remark and two tag selections (settlement and extra demand), and
 * returns them to the caller with result code 13. initSetView reads the caller's previous values
 * from the intent and attaches empty adapters to the two grids. initGetData then calls getTags,
 * whose callback fills each adapter with one tag group and reapplies the previous selection. On
 * confirm, the selections are read back from the adapters and validated by check. They are
 * returned under the same extra keys the screen was opened with, so the caller can reopen it with
 * the prior values.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.text.InputFilter;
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
import xw.library.view.inputText.CashierInputFilter;

public class ChengPeiZhuanCheDemandActivity extends BaseActivity {

    EditText etYunJia;
    EditText etHint;
    GridView gvSettlement;
    TextView tvSettlementEdit;
    GridView gvDemand;
    TextView tvDemandEdit;
    TextView btnQueRen;

    List<TagsBaseBean> settlementList;
    TagsAdapter settlementAdapter;
    List<TagsBaseBean> demandList;
    TagsAdapter demandAdapter;

    /**
     * Hold the caller's previous selections until confirm, when they are replaced by what the
     * adapters report.
     */
    TagsSelectBean settlement;
    TagsSelectBean demand;

    /**
     * Both default to 0 when the caller omits them, and both are sent in the tag request.
     */
    int moduleId;
    int serviceId;
    String expectFreight;
    String expectRemarks;

    @Override
    protected void initFindView() {
        super.initFindView();

        etYunJia = findViewById(R.id.et_yunJia);
        etHint = findViewById(R.id.et_hint);
        gvSettlement = findViewById(R.id.gv_settlement);
        tvSettlementEdit = findViewById(R.id.tv_settlement_edit);
        gvDemand = findViewById(R.id.gv_demand);
        tvDemandEdit = findViewById(R.id.tv_demand_edit);
        btnQueRen = findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();

        tvSettlementEdit.setOnClickListener(this);
        tvDemandEdit.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();

        tvTitle.setText("额外需求");

        Intent intent = getIntent();

        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);

        settlement = intent.getParcelableExtra("settlement");
        demand = intent.getParcelableExtra("demand");

        expectFreight = intent.getStringExtra("expectFreight");
        expectRemarks = intent.getStringExtra("expectRemarks");

        settlementList = new ArrayList<>();
        settlementAdapter = new TagsAdapter(context, settlementList);
        gvSettlement.setAdapter(settlementAdapter);

        demandList = new ArrayList<>();
        demandAdapter = new TagsAdapter(context, demandList);
        gvDemand.setAdapter(demandAdapter);

        etYunJia.setText(TextUtil.returnEmpty(expectFreight));
        etYunJia.requestFocus();
        InputFilter[] filters = {new CashierInputFilter()};
        // setFilters replaces any filters already on the field, so CashierInputFilter is the only
        // one applied to the freight input.
        etYunJia.setFilters(filters);
        etHint.setText(TextUtil.returnEmpty(expectRemarks));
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
            case R.id.tv_settlement_edit:
                // Edit mode is handled entirely by each adapter, which is handed its label view;
                // this screen keeps no edit state of its own.
                settlementAdapter.isEdit(tvSettlementEdit);
                break;
            case R.id.tv_demand_edit:
                demandAdapter.isEdit(tvDemandEdit);
                break;
            case R.id.btn_queRen:
                // Selections are read from the grids before check(), so validation sees the
                // current grid state and not the values passed in. No remark is passed to these
                // adapters; the remark travels separately as expectRemarks.
                settlement = settlementAdapter.getTagsSelectBean(null);
                demand = demandAdapter.getTagsSelectBean(null);

                if (check()) {

                    Intent intent = new Intent();

                    intent.putExtra("settlement", settlement);
                    intent.putExtra("demand", demand);

                    intent.putExtra("expectFreight", TextUtil.returnEmpty(etYunJia.getText().toString()));
                    intent.putExtra("expectRemarks", TextUtil.returnEmpty(etHint.getText().toString()));

                    // The caller must match result code 13 to pick up these extras. When check()
                    // fails, the screen stays open and nothing is returned.
                    setResult(13, intent);
                    finish();
                }

                break;
        }
    }

    /**
     * Checks freight, then settlement, then demand, and shows only the first failing message. A
     * null selection and a selection with an empty tag list both fail.
     */
    private boolean check() {
        //预期运价
        if (TextUtil.isEmpty(etYunJia.getText().toString())) {
            showToast("请填写预期运价");
            return false;
        }
        //结算
        if (settlement == null || settlement.getTags().size() == 0) {
            showToast("请选择结算需求");
            return false;
        }
        //额外需求
        if (demand == null || demand.getTags().size() == 0) {
            showToast("请选择额外需求");
            return false;
        }

        return true;
    }

    public void getTags() {

        JsonObject jsonObject = new JsonObject();

        // This is string concatenation, not addition: serviceId 5 gives "503". The goods screen
        // calls the same endpoint with suffix 01.
        jsonObject.addProperty("code", serviceId + "03");
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);

        // 构建请求体 RequestBody
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).getDemandShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TagBean> data) {

                        // Element 0 of the demand list feeds the settlement grid and element 1
                        // feeds the demand grid, so the response order decides which group lands
                        // where. The previous selection is applied after the group data is set,
                        // and only then is the grid refreshed.
                        TagBean.DemandBean demandBean = data.data.getDemand().get(0);
                        if (demandBean != null) {
                            settlementAdapter.setDemandBean(demandBean);
                            settlementAdapter.setTagsSelectBean(settlement, null);
                            settlementAdapter.notifyDataSetChanged();
                        }

                        demandBean = data.data.getDemand().get(1);
                        if (demandBean != null) {
                            demandAdapter.setDemandBean(demandBean);
                            demandAdapter.setTagsSelectBean(demand, null);
                            demandAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chengpei_zhuanche_demand;
    }
}
