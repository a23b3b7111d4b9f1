/*
 * Lets the user pick service, settlement and transport-time tags from three grids and sends the
 * choices back to the calling screen. In initSetView the ids and any earlier selections are read
 * from intent extras. initGetData then requests the tag groups from the server, and the async
 * callback loads each grid's adapter and passes it the earlier selection. On confirm, each
 * adapter's current selection is collected and checked to be non-empty, then returned with result
 * code 12. The service, settlement and aging fields are shared by the incoming extras, the
 * callback that hands them to the adapters and the confirm handler that overwrites them.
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

/**
 * 零担/专线界面---服务需求
 */
public class LingDanZhuanXianDemandActivity extends BaseActivity {
    /**
     * Each grid is paired with a text view whose click is forwarded to that grid's adapter through
     * isEdit.
     */
    TextView tvServiceEdit;
    GridView gvService;
    EditText etHint;
    TextView tvSettlementEdit;
    GridView gvSettlement;
    TextView tvAgingEdit;
    GridView gvAging;
    TextView btnQueRen;

    /**
     * These lists start empty and nothing in this class adds to them; tag data reaches the
     * adapters through setDemandBean in the getTags callback.
     */
    List<TagsBaseBean> serviceList;
    TagsAdapter serviceAdapter;
    List<TagsBaseBean> settlementList;
    TagsAdapter settlementAdapter;
    List<TagsBaseBean> agingList;
    TagsAdapter agingAdapter;
    /**
     * Both ids default to 0 when the extra is absent and are sent in the getTags request body.
     */
    int moduleId;
    int serviceId;
    /**
     * Earlier selections from the caller, null when the extra is missing; the confirm handler
     * replaces them with adapter output.
     */
    TagsSelectBean service;
    TagsSelectBean settlement;
    TagsSelectBean aging;

    @Override
    protected void initFindView() {
        super.initFindView();
        tvServiceEdit = (TextView) findViewById(R.id.tv_service_edit);
        gvService = (GridView) findViewById(R.id.gv_service);
        etHint = (EditText) findViewById(R.id.et_hint);
        tvSettlementEdit = (TextView) findViewById(R.id.tv_settlement_edit);
        gvSettlement = (GridView) findViewById(R.id.gv_settlement);
        tvAgingEdit = (TextView) findViewById(R.id.tv_aging_edit);
        gvAging = (GridView) findViewById(R.id.gv_aging);
        btnQueRen = (TextView) findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();
        tvServiceEdit.setOnClickListener(this);
        tvSettlementEdit.setOnClickListener(this);
        tvAgingEdit.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("货物详情");
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        // These are the values the getTags callback hands to each adapter as its current
        // selection.
        service = intent.getParcelableExtra("service");
        settlement = intent.getParcelableExtra("settlement");
        aging = intent.getParcelableExtra("aging");

        serviceList = new ArrayList<TagsBaseBean>();
        serviceAdapter = new TagsAdapter(context, serviceList);
        gvService.setAdapter(serviceAdapter);

        settlementList = new ArrayList<TagsBaseBean>();
        settlementAdapter = new TagsAdapter(context, settlementList);
        gvSettlement.setAdapter(settlementAdapter);

        agingList = new ArrayList<TagsBaseBean>();
        agingAdapter = new TagsAdapter(context, agingList);
        gvAging.setAdapter(agingAdapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_lingdan_zhuanxian_demand;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The edit links only forward to their own adapter, while confirm reads all three adapters
        // at once.
        switch (view.getId()){
            case R.id.tv_service_edit:
                serviceAdapter.isEdit(tvServiceEdit);
                break;
            case R.id.tv_settlement_edit:
                settlementAdapter.isEdit(tvSettlementEdit);
                break;
            case R.id.tv_aging_edit:
                agingAdapter.isEdit(tvAgingEdit);
                break;
            case R.id.btn_queRen:
                // Only the service group passes the free text from etHint; the other two groups
                // pass an empty string.
                service = serviceAdapter.getTagsSelectBean(etHint.getText().toString());
                settlement = settlementAdapter.getTagsSelectBean("");
                aging = agingAdapter.getTagsSelectBean("");
                // When check fails it has already shown a toast, and the screen stays open with
                // the fields holding the latest adapter output.
                if (check()){
                    Intent intent = new Intent();
                    intent.putExtra("service",service);
                    intent.putExtra("settlement",settlement);
                    intent.putExtra("aging",aging);
                    // The caller must match result code 12; the goods screen returns 11 instead.
                    setResult(12,intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Tests run in the order service, settlement, aging and stop at the first null or empty tag
     * list, so each press shows at most one toast.
     */
    private boolean check(){
        if (service==null || service.getTags().size()==0){
            showToast("请选择服务需求");
            return false;
        }else if (settlement==null || settlement.getTags().size()==0){
            showToast("请选择包结算需求");
            return false;
        }else if (aging==null || aging.getTags().size()==0){
            showToast("请选择运输时效");
            return false;
        }
        return true;
    }

    public void getTags() {
        JsonObject jsonObject = new JsonObject();
        // This is string concatenation, not addition: a serviceId of 5 sends the code "502". The
        // goods screen sends the same ids with the suffix "01".
        jsonObject.addProperty("code", serviceId + "02");
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context)
                .getDemandShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TagBean> model) {
                        // The response's demand list is read by position: index 0 fills the
                        // service grid, 1 the settlement grid, 2 the aging grid. A null element
                        // skips only its own grid.
                        TagBean.DemandBean serviceBean = model.data.getDemand().get(0);
                        if (serviceBean != null) {
                            serviceAdapter.setDemandBean(serviceBean);
                            // Only the service adapter receives etHint, which matches the confirm
                            // handler reading free text for the service group alone.
                            serviceAdapter.setTagsSelectBean(service, etHint);
                            // The grid is redrawn after its data and selection are set.
                            serviceAdapter.notifyDataSetChanged();
                        }

                        TagBean.DemandBean settlementBean = model.data.getDemand().get(1);
                        if (settlementBean != null) {
                            settlementAdapter.setDemandBean(settlementBean);
                            settlementAdapter.setTagsSelectBean(settlement, null);
                            settlementAdapter.notifyDataSetChanged();
                        }

                        TagBean.DemandBean agingBean = model.data.getDemand().get(2);
                        if (agingBean != null) {
                            agingAdapter.setDemandBean(agingBean);
                            agingAdapter.setTagsSelectBean(aging, null);
                            agingAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
