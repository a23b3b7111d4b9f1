/*
 * Lists the authorization entries returned by infoDisplay. Tapping one opens
 * WebViewPermissionsActivity with the entry's name and auth URL. When that screen returns result
 * code 10, the list is fetched again.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.OrderSendAdapter;
import com.renbevia.tnpd.bean.InfoDisplayBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OrderSendPermissionsActivity extends BaseActivity implements OrderSendAdapter.OnClickViewListener {
    ListView lv;

    OrderSendAdapter adapter;
    List<InfoDisplayBean.AuthorizationsBean> list;

    @Override
    public void initFindView() {
        super.initFindView();
        lv = findViewById(R.id.lv);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("第三平台");
        list = new ArrayList<>();
        adapter = new OrderSendAdapter(context, list);
        adapter.setOnClickViewListener(this);
        lv.setAdapter(adapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        infoDisplay();
    }

    @Override
    public void onUrl(InfoDisplayBean.AuthorizationsBean bean) {
        // Request code 0 is not checked on return; onActivityResult looks only at the result code.
        startActivityForResult(new Intent(context, WebViewPermissionsActivity.class).putExtra("title", bean.getName()).putExtra("url", bean.getAuthUrl()), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 from the web view means the list is fetched again; any other result
        // leaves it as it is.
        if(resultCode == 10){
            infoDisplay();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order_send_permissions;
    }

    public void infoDisplay() {
        // The request body is an empty JSON object.
        JsonObject jsonObject = new JsonObject();

        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).infoDisplay(requestBody).enqueue(new ObjectCallBack<BaseCallModel<InfoDisplayBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<InfoDisplayBean> info) {
                InfoDisplayBean bean = info.data;
                if (bean != null) {
                    // Each successful response replaces the whole list, not appending to it.
                    list.clear();
                    list.addAll(bean.getAuthorizations());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
