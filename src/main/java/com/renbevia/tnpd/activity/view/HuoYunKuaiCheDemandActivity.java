/*
 * Shows a grid of selectable extra-requirement tags loaded from the server and returns the user's
 * choice to the caller. initSetView reads moduleId and any earlier selection from the launching
 * Intent, then attaches an adapter over an empty list. getTags fetches the tag set and hands it,
 * together with that earlier selection, to the adapter. Tapping confirm builds a TagsSelectBean
 * from the adapter and the free-text field. If at least one tag is chosen, the page finishes with
 * result code 12 and the bean under "demand".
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
 * 货运快车额外需求
 */
public class HuoYunKuaiCheDemandActivity extends BaseActivity {

    GridView gvDemand;
    EditText etHint;
    TextView btnQueRen;

    TagsAdapter tagsAdapter;

    /**
     * Holds the caller's earlier selection until the tags load. When confirm is tapped it is
     * replaced by the adapter's result.
     */
    TagsSelectBean demand;

    List<TagsBaseBean> list;
    int moduleId;
    int serviceId;

    @Override
    protected void initFindView() {
        super.initFindView();
        gvDemand = (GridView) findViewById(R.id.gv_demand);
        etHint = (EditText) findViewById(R.id.et_hint);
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
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        // May be null when the caller passes no earlier selection. It is only used later, in the
        // success callback of getTags.
        demand = intent.getParcelableExtra("demand");
        tvTitle.setText("额外需求");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("编辑");
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.yellow));

        list = new ArrayList<>();
        tagsAdapter = new TagsAdapter(context, list);
        gvDemand.setAdapter(tagsAdapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == btnQueRen) {
            // Rebuilds the selection on every tap from the adapter's state plus the current hint
            // text, so edits made after a failed check are picked up on the next tap.
            demand = tagsAdapter.getTagsSelectBean(etHint.getText().toString());
            if (check()) {
                Intent intent = new Intent();
                intent.putExtra("demand", demand);
                setResult(12, intent);
                finish();
            }
        }
    }

    private boolean check() {
        // A null bean or an empty tag list keeps the page open with a toast, so hint text alone
        // cannot pass.
        if (demand == null || demand.getTags().size() == 0) {
            showToast("请选择额外需求");
            return false;
        }
        return true;
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        tagsAdapter.isEdit(tvRight);
    }

    public void getTags() {
        JsonObject jsonObject = new JsonObject();
        // This is string concatenation, not addition: moduleId 3 gives "30102", and the default 0
        // gives "00102".
        jsonObject.addProperty("code", moduleId + "0102");
        jsonObject.addProperty("moduleId", moduleId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).getDemandShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> returnBean) {
                TagBean demandBeans = returnBean.data;
                // Only the first demand entry is used. The null check guards against that entry
                // being null, not against an empty list.
                TagBean.DemandBean demandBean = demandBeans.getDemand().get(0);
                if (demandBean != null) {
                    tagsAdapter.setDemandBean(demandBean);
                    // Runs after setDemandBean so the earlier selection and hint can be matched
                    // against the freshly loaded tags before the grid refreshes.
                    tagsAdapter.setTagsSelectBean(demand, etHint);
                    tagsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_huoyun_kuaiche_demand;
    }
}
