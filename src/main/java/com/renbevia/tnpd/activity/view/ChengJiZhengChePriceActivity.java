/*
 * Collects the freight-rate, deposit and settlement tag choices plus typed freight and deposit
 * amounts, and returns them to the caller. Earlier values arrive as intent extras: the two amounts
 * go into the fields at setup, and the three tag selections are marked once getTags loads the tag
 * groups. A listener on the deposit adapter ties the deposit amount row to the chosen tag. The tag
 * named "无需定金" fills in 0 and hides the row, and any other tag clears and shows it. check asks for
 * an amount only while the row is shown, and on success the values go back with result code 13.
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

public class ChengJiZhengChePriceActivity extends BaseActivity {


    GridView gvDingJin;
    /**
     * Container row for the deposit amount; its visibility, not the chosen tag, decides whether
     * check requires etDingJin.
     */
    View layDingJin;
    EditText etDingJin;
    GridView gvYunJia;
    EditText etYunJia;
    GridView gvSettlement;
    TextView tvSettlementEdit;
    TextView btnQueRen;

    List<TagsBaseBean> dingJinList;
    TagsAdapter dingJinAdapter;
    List<TagsBaseBean> yunJiaList;
    TagsAdapter yunJiaAdapter;
    List<TagsBaseBean> settlementList;
    TagsAdapter settlementAdapter;
    int moduleId;
    int serviceId;

    TagsSelectBean dingjin;
    TagsSelectBean yunjia;
    TagsSelectBean settlement;

    /**
     * Both amounts are taken from the fields on confirm before check runs, so they are updated
     * whether or not it passes.
     */
    String yunjiaText;
    String dingjinText;

    @Override
    protected void initFindView() {
        super.initFindView();
        gvDingJin = (GridView) findViewById(R.id.gv_dingJin);
        layDingJin = findViewById(R.id.lay_dingJin);
        etDingJin = (EditText) findViewById(R.id.et_dingJin);
        gvYunJia = (GridView) findViewById(R.id.gv_yunJia);
        etYunJia = (EditText) findViewById(R.id.et_yunJia);
        gvSettlement = (GridView) findViewById(R.id.gv_settlement);
        tvSettlementEdit = (TextView) findViewById(R.id.tv_settlement_edit);
        btnQueRen = (TextView) findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btnQueRen.setOnClickListener(this);
        tvSettlementEdit.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("定价运价回单");
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);

        yunjia = intent.getParcelableExtra("yunjia");
        dingjin = intent.getParcelableExtra("dingjin");
        settlement = intent.getParcelableExtra("settlement");
        yunjiaText = intent.getStringExtra("yunjiaText");
        dingjinText = intent.getStringExtra("dingjinText");

        yunJiaList = new ArrayList<>();
        yunJiaAdapter = new TagsAdapter(context, yunJiaList);
        gvYunJia.setAdapter(yunJiaAdapter);
        dingJinList = new ArrayList<>();
        dingJinAdapter = new TagsAdapter(context, dingJinList);
        // Registered before any tags exist; the adapter calls onDingJin with a tag and this
        // decides the deposit row's state.
        dingJinAdapter.setDingJinListener(new TagsAdapter.DingJinListener() {
            @Override
            public void onDingJin(TagsBaseBean tag) {
                if (tag.getName().equals("无需定金")) {
                    // Writing "0" leaves a value in the hidden field, so the deposit text sent
                    // back holds 0 rather than nothing.
                    etDingJin.setText("0");
                    layDingJin.setVisibility(View.GONE);
                } else {
                    // Switching to any other option wipes the previous amount, so check will
                    // demand a fresh entry.
                    etDingJin.setText("");
                    layDingJin.setVisibility(View.VISIBLE);
                }
            }
        });
        gvDingJin.setAdapter(dingJinAdapter);
        settlementList = new ArrayList<>();
        settlementAdapter = new TagsAdapter(context, settlementList);
        gvSettlement.setAdapter(settlementAdapter);
        // The prefilled amounts are set before the filters are attached; TextView.setText runs
        // only the filters already present, so these values skip CashierInputFilter and only later
        // input passes through it.
        etDingJin.setText(dingjinText);
        etYunJia.setText(yunjiaText);
        // One filter array is shared by both amount fields.
        InputFilter[] filters = {new CashierInputFilter()};
        etYunJia.setFilters(filters);
        etDingJin.setFilters(filters);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chengji_zhengche_price;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_queRen:
                // All three adapters report their current selection with no free text.
                yunjia = yunJiaAdapter.getTagsSelectBean(null);
                dingjin = dingJinAdapter.getTagsSelectBean(null);
                settlement = settlementAdapter.getTagsSelectBean(null);
                yunjiaText = TextUtil.returnEmpty(etYunJia.getText().toString());
                dingjinText = TextUtil.returnEmpty(etDingJin.getText().toString());
                if (!check()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("dingjin", dingjin);
                intent.putExtra("yunjia", yunjia);
                intent.putExtra("settlement", settlement);
                intent.putExtra("yunjiaText", yunjiaText);
                intent.putExtra("dingjinText", dingjinText);
                // Returned under the same keys initSetView reads.
                setResult(13, intent);
                finish();
                break;
            case R.id.tv_settlement_edit:
                settlementAdapter.isEdit(tvSettlementEdit);
                break;
        }
    }

    private boolean check() {
        // Checked in the order freight unit, deposit mode, deposit amount, settlement; the first
        // failure shows its toast and stops.
        if (yunjia == null || yunjia.getTags().size() == 0) {
            showToast("请选择运价单位");
            return false;
        }
        if (dingjin == null || dingjin.getTags().size() == 0) {
            showToast("请选择定金方式");
            return false;
        }
        // Reads the field directly rather than dingjinText; while the row is hidden an empty field
        // still passes.
        if (layDingJin.getVisibility() == View.VISIBLE && TextUtil.isEmpty(etDingJin.getText().toString())) {
            showToast("请填写定金金额");
            return false;
        }
        if (settlement == null || settlement.getTags().size() == 0) {
            showToast("请选择结算需求");
            return false;
        }
        return true;
    }

    public void getTags() {
        JsonObject object = new JsonObject();
        // Same request shape as the goods screen but with suffix "03", so serviceId 12 gives
        // "1203".
        object.addProperty("code", serviceId + "03");
        object.addProperty("moduleId", moduleId);
        object.addProperty("serviceId", serviceId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).getDemandShow(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> model) {
                // Groups are taken by position: index 0 is freight rate, 1 is deposit and 2 is
                // settlement.
                TagBean.DemandBean yunjia = model.data.getDemand().get(0);
                if (yunjia != null) {
                    yunJiaAdapter.setDemandBean(yunjia);
                    yunJiaAdapter.setTagsSelectBean(ChengJiZhengChePriceActivity.this.yunjia, null);
                    yunJiaAdapter.notifyDataSetChanged();
                }
                TagBean.DemandBean dingjin = model.data.getDemand().get(1);
                if (dingjin != null) {
                    dingJinAdapter.setDemandBean(dingjin);
                    dingJinAdapter.setTagsSelectBean(ChengJiZhengChePriceActivity.this.dingjin, null);
                    dingJinAdapter.notifyDataSetChanged();
                    // The row's visibility is set from the saved deposit's first tag name so it
                    // matches the restored selection; with no saved deposit or a null tag list the
                    // row is left as it is.
                    if (ChengJiZhengChePriceActivity.this.dingjin != null && ChengJiZhengChePriceActivity.this.dingjin.getTags() != null) {
                        layDingJin.setVisibility(ChengJiZhengChePriceActivity.this.dingjin.getTags().get(0).getName().equals("无需定金") ? View.GONE : View.VISIBLE);
                    }
                }
                TagBean.DemandBean settlement = model.data.getDemand().get(2);
                if (settlement != null) {
                    settlementAdapter.setDemandBean(settlement);
                    settlementAdapter.setTagsSelectBean(ChengJiZhengChePriceActivity.this.settlement, null);
                    settlementAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
