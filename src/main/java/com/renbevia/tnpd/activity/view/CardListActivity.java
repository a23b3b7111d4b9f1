/*
 * Lists the saved withdrawal accounts from the server. The add button opens AddCardActivity for a
 * result, and a return with result code 100 reloads the list. The "mode" extra is given to the
 * adapter, and mode 2 also hides the add button.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.CardListAdapter;
import com.renbevia.tnpd.bean.CardListBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 提现账户
 */
public class CardListActivity extends BaseActivity {

    TextView btnCommit;
    ListView lvCard;

    /**
     * 获取到的银行卡信息列表
     */
    List<CardListBean.BanklistBean>            list;
    /**
     * 获取到的银行卡信息列表适配器
     */
    CardListAdapter adapter;
    /**
     * 显示模式(为2时隐藏添加按钮)
     */
    int             mode;

    @Override public void initFindView() {
        super.initFindView();
        btnCommit = (TextView) findViewById(R.id.btn_commit);
        lvCard = (ListView) findViewById(R.id.lv_card);
    }

    @Override public void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
    }

    @Override public void initSetView() {
        super.initSetView();
        tvTitle.setText("提现账户");
        // Defaults to 0 when the extra is missing, which keeps the add button visible.
        mode = getIntent().getIntExtra("mode", 0);
        list = new ArrayList<>();
        adapter = new CardListAdapter(context, list);
        lvCard.setAdapter(adapter);
        btnCommit.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        adapter.setMode(mode);
    }

    @Override public void initGetData() {
        super.initGetData();
        withdrawList();
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        if (v == btnCommit) {
            // Request code 0 is not checked on return; only the result code decides whether to
            // reload.
            startActivityForResult(new Intent(this, AddCardActivity.class), 0);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including RESULT_CANCELED from a back press, leaves the current list
        // as it is.
        if (resultCode == 100) {
            withdrawList();
        }
    }

    /**
     * 获取提现账户列表
     */
    public void withdrawList() {
        // The body is an empty JSON object, "{}".
        JsonObject object = new JsonObject();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .withdrawList(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<CardListBean>>(context) {
                    @Override public void onSucceed(BaseCallModel<CardListBean> payload) {
                        CardListBean data = payload.data;
                        if (data != null) {
                            // The list is cleared before refilling, so reloading after an account
                            // is added replaces the rows rather than appending.
                            list.clear();
                            list.addAll(data.getBanklist());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override public int getLayoutResId() {
        return R.layout.activity_card_list;
    }
}
