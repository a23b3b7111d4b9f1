/*
 * Shows the tracking steps of one waybill. The extras give the module and the number, and
 * queryTraces picks the joint or the express service by module and posts a JSON body. The response
 * refills the list that the adapter was built on, then the empty note is shown or hidden. The list
 * and the adapter are created in initSetView and must exist before a response arrives, because the
 * callback writes to them.
 */
package com.renbevia.tnpd.activity.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.KuaiDiBaoQueryAdapter;
import com.renbevia.tnpd.bean.TracesCompanyBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 查询运单: the tracking steps of the waybill in the "number" extra. Module 10003 (city joint
 * delivery, number = the joint waybill lid) asks the joint service for the order's nodes; other
 * modules (express) ask for the EMS traces.
 */
public class QueryCodeActivity extends BaseActivity {

    TextView tvNumber;
    ListView lvQuery;
    TextView tvEmpty;

    int moduleId;
    String number;
    List<TracesCompanyBean.EmsTracesCompanyBean> list;
    KuaiDiBaoQueryAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_query_code;
    }

    @Override
    protected void initFindView() {
        super.initFindView();
        tvNumber = (TextView) findViewById(R.id.tv_number);
        lvQuery = (ListView) findViewById(R.id.lv_query);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("查询运单");
        // A missing moduleId extra reads as 0, which takes the express branch of queryTraces.
        moduleId = getIntent().getIntExtra("moduleId", 0);
        number = getIntent().getStringExtra("number");
        // The null check keeps a missing number from showing the text "null" after the label.
        tvNumber.setText("运单号：" + (number != null ? number : ""));
        // The adapter holds this list, so responses change it in place.
        list = new ArrayList<>();
        adapter = new KuaiDiBaoQueryAdapter(context, list);
        lvQuery.setAdapter(adapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        queryTraces();
    }

    /**
     * Requests the steps of the waybill and shows them, or the empty note when there are none.
     */
    private void queryTraces() {
        JsonObject jsonObject = new JsonObject();
        Call<BaseCallModel<TracesCompanyBean>> call;
        // Both branches send moduleId. They differ in the key that carries the number ("lid" or
        // "number") and in which service is called.
        if (moduleId == 10003) {
            jsonObject.addProperty("lid", number);
            jsonObject.addProperty("moduleId", moduleId);
            call = ActionHelp.getJointCallService(context).queryOrderNode(body(jsonObject));
        } else {
            jsonObject.addProperty("number", number);
            jsonObject.addProperty("moduleId", moduleId);
            call = ActionHelp.getCallService(context).getEmsTraces(body(jsonObject));
        }
        call.enqueue(new ObjectCallBack<BaseCallModel<TracesCompanyBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TracesCompanyBean> model) {
                TracesCompanyBean data = model.data;
                List<TracesCompanyBean.EmsTracesCompanyBean> traces = data != null ? data.getEmsTracesCompany() : null;
                // The list is cleared before traces is checked, so a response without data shows
                // the empty note instead of rows from an earlier response.
                list.clear();
                if (traces != null) {
                    list.addAll(traces);
                }
                adapter.notifyDataSetChanged();
                tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Serialises the JSON object as a UTF-8 JSON request body for either service call.
     */
    private static RequestBody body(JsonObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }
}
