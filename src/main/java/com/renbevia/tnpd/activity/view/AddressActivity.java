/*
 * Shows the user's saved addresses in a list, lets the user add one, and broadcasts a chosen
 * default to the main screen. Adding opens AddressSelectActivity. When that returns result code 10
 * with an address, the address is posted to addCollectAddress and the list is fetched again from
 * getCollectAddressList. The list object is shared with AddressCollectAdapter and is only changed
 * in place, so the adapter shows the latest fetch.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.adapter.AddressCollectAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddressActivity extends BaseActivity implements AddressCollectAdapter.OnClickViewListener {


    ListView lvAddress;
    TextView tvEmptyAddress;
    TextView btnAdd;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_address;
    }

    AddressCollectAdapter adapter;
    /**
     * Backing list handed to the adapter. Refreshes clear and refill this same instance instead of
     * replacing it, because the adapter holds the reference.
     */
    List<AddressListBean.AddressBean> list;

    @Override
    public void initFindView() {
        super.initFindView();
        lvAddress = (ListView) findViewById(R.id.lv_address);
        tvEmptyAddress = (TextView) findViewById(R.id.tv_empty_address);
        btnAdd = (TextView) findViewById(R.id.btn_add);

    }

    @Override
    public void initListener() {
        super.initListener();
        btnAdd.setOnClickListener(this);
    }


    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("地址管理");
        list = new ArrayList<>();
        adapter = new AddressCollectAdapter(context, list);
        adapter.setOnClickViewListener(this);
        lvAddress.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        getCollectAddressList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnAdd) {
            Intent intent = new Intent(context, AddressSelectActivity.class);
            // moduleId -1 and request code 0 are passed to the selector, and its reply is handled
            // in onActivityResult.
            intent.putExtra("moduleId", -1);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public void onDefault(AddressListBean.AddressBean bean) {
        Intent intent = new Intent();
        intent.setAction(MainActivity.ACTION_REFRESH_MAIN);
        intent.putExtra("address", bean);
        sendBroadcast(intent);
    }

    /**
     * Last address returned by the selector, kept so addCollectAddress can serialize it.
     */
    AddressListBean.AddressBean address;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 with non-null data is accepted, and the request code is not checked.
        // A return with any other code or no data does nothing.
        if (resultCode == 10 && data != null) {
            address = data.getParcelableExtra("address");
            addCollectAddress();
        }
    }

    private void addCollectAddress() {
        // Gson serializes the whole bean as the request body. On success the list is reloaded so
        // the new entry appears.
        JsonElement jsonElement = new Gson().toJsonTree(address);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonElement.toString());
        ActionHelp.getCallService(context).addCollectAddress(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel model) {
                showToast(model.msg);
                getCollectAddressList();
            }
        });

    }

    public void getCollectAddressList() {
        // An empty JSON object, "{}", is the request body.
        JsonObject json = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        ActionHelp.getCallService(context).getCollectAddressList(body).enqueue(new ObjectCallBack<BaseCallModel<AddressListBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<AddressListBean> model) {
                AddressListBean data = model.data;
                // A null data block hides the list and shows the empty message. A non-null block
                // replaces the list contents, so an empty address list leaves the list visible
                // with no rows.
                if (data != null) {
                    list.clear();
                    list.addAll(data.getAddress());
                    adapter.notifyDataSetChanged();
                    lvAddress.setVisibility(View.VISIBLE);
                    tvEmptyAddress.setVisibility(View.GONE);
                } else {
                    lvAddress.setVisibility(View.GONE);
                    tvEmptyAddress.setVisibility(View.VISIBLE);
                }

            }
        });
    }


}
