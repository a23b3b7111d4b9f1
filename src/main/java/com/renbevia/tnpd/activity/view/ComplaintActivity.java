/*
 * Lets the user pick a complaint reason from a server-loaded list, type details with a live
 * character count, and submit them with the module id and oid taken from the launching intent.
 * initGetData calls getComplaintTable, whose callback appends reasons to the list the adapter
 * shows. A row click stores that reason in bean and marks only that row as selected. The commit
 * button checks bean and the text before sendComplaint posts everything as JSON and closes the
 * screen on success. The title bar's right view opens a call dialog.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.ComplaintAdapter;
import com.renbevia.tnpd.bean.ComplaintTableBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ContentUrl;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.dialog.CallDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class ComplaintActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    ListView lvComplaint;
    EditText etComplaint;
    TextView tvZiShu;
    TextView btnCommit;

    CallDialog callDialog;
    ComplaintAdapter adapter;
    /**
     * Shared by the adapter and the network callback and changed in place, so adapter refreshes
     * see new rows; it must exist (initSetView) before getComplaintTable's response arrives.
     */
    List<ComplaintTableBean.ComplaintTableVOsBean> list;

    /**
     * Defaults to 0 when the intent has no "moduleId" extra; oid is null without an "oid" extra,
     * and Gson's addProperty then sends it as JSON null.
     */
    int moduleId;
    String oid;

    /**
     * The chosen reason, null until a row is clicked, which keeps onClick from submitting.
     */
    ComplaintTableBean.ComplaintTableVOsBean bean;

    @Override
    public void inputMode() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_complaint;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        lvComplaint = findViewById(R.id.lv_complaint);
        etComplaint = findViewById(R.id.et_complaint);
        tvZiShu = findViewById(R.id.tv_zishu);
        btnCommit = findViewById(R.id.btn_commit);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
        etComplaint.addTextChangedListener(this);
        lvComplaint.setOnItemClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("投诉");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("客服电话");

        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        oid = intent.getStringExtra("oid");

        list = new ArrayList<>();
        adapter = new ComplaintAdapter(context, list);
        lvComplaint.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        getComplaintTable();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length over a fixed 100, e.g. 37 typed characters give "37/100".
        tvZiShu.setText(s.length() + "/100");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The reason is checked before the text, so with neither given only the reason toast
        // appears; sendComplaint runs only when both pass.
        if (view == btnCommit) {
            if (bean == null) {
                showToast("请选择投诉原因");
            } else if (TextUtil.isEmpty(etComplaint.getText().toString())) {
                showToast("请输入投诉类容");
            } else{
                sendComplaint();
            }
        }
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        // Built on the first tap and reused for later taps.
        if (callDialog == null) {
            callDialog = new CallDialog(this, ContentUrl.PHONE);
        }
        callDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // bean is the list element itself, so setSelect below also changes the object that will be
        // serialized on submit.
        bean = list.get(position);
        // only the clicked reason stays selected
        for (int i = 0; i < list.size(); i++) {
            if (i == position) {
                list.get(i).setSelect(true);
            } else {
                list.get(i).setSelect(false);
            }
        }
        // Redraws the rows so the new selection state shows.
        adapter.notifyDataSetChanged();
    }

    public void getComplaintTable() {
        // The reason list is requested with an empty JSON object as the body.
        JsonObject obj = new JsonObject();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), obj.toString());
        ActionHelp.getCallService(context)
                .getComplaintTable(body)
                .enqueue(new ObjectCallBack<BaseCallModel<ComplaintTableBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<ComplaintTableBean> model) {
                        ComplaintTableBean data = model.data;
                        if (data != null) {
                            // Rows are added to whatever the list already holds rather than
                            // replacing it.
                            list.addAll(data.getComplaintTableVOs());
                            adapter.notifyDataSetChanged();
                            // Runs after the rows are added so the height is worked out from the
                            // new row count.
                            ViewUtil.setListViewWrapHeight(lvComplaint);
                        }
                    }
                });
    }

    public void sendComplaint() {
        // The body holds mid, oid, detail (the typed text) and complaintModel, which is the
        // selected reason turned by Gson into a nested JSON object.
        JsonObject obj = new JsonObject();
        obj.addProperty("mid", moduleId);
        obj.addProperty("oid", oid);
        obj.addProperty("detail", etComplaint.getText().toString());
        obj.add("complaintModel",new Gson().toJsonTree(bean));
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), obj.toString());
        ActionHelp.getCallService(context)
                .sendComplaint(body)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel model) {
                        // The screen closes only on success; anything else is left to
                        // ObjectCallBack.
                        finish();
                    }
                });
    }
}
