/*
 * Lets the user pick one of their saved addresses and hands it back to the caller. The list type
 * comes from the "xianzhetype" intent extra, which also picks the title; a missing extra falls
 * back to "3" and the generic title. The list is loaded with the same GETADDR request and status
 * handling as AddressActivity. Tapping a row returns its coordinates, address text, province,
 * city, area and adcode with result code 200, then finishes.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddressXianZheAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 查看已有地址
 */
public class AddressXianZheActivity extends TnBaseActivity {

    private ListView mListview;
    private AddressXianZheAdapter adapter = null;
    /**
     * Set once in findView and not changed afterwards.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses_xianzhe);
        findView();

        initBackBtn();
    }

    /**
     * 
     * @Description findview
     * 
     */
    private void findView() {

        try {

            // getStringExtra returns null when the extra is absent; the catch and the null check
            // below both leave type as "3".
            type = getIntent().getStringExtra("xianzhetype");
        } catch (Exception e) {
            type = "3";
        }
        if (type == null) {
            type = "3";
        }
        // A switch on a String needs type to be non-null, which the check above ensures. "1" and
        // "2" get specific titles; everything else, including "3", gets the generic one.
        switch (type) {
        case "1":
            setTitle("发货地址");
            break;

        case "2":
            setTitle("送达地址");
            break;
        default:
            setTitle("地址选择");
            break;
        }

        mListview = (ListView) findViewById(R.id.lv_list_view);
        adapter = new AddressXianZheAdapter(this, new JSONArray());
        mListview.setAdapter(adapter);

        // The load starts before the click listener is attached, which is harmless since rows only
        // appear after the async reply.
        listAddress(type);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The code relies on the row view's tag being the address JSONObject. lat and lng
                // must be numeric strings, since Double.parseDouble throws on null or text.
                JSONObject object = (JSONObject) view.getTag();
                Intent resultIntent = new Intent();

                resultIntent.putExtra("latitude", Double.parseDouble(object.getString("lat")));
                resultIntent.putExtra("longitude", Double.parseDouble(object.getString("lng")));
                resultIntent.putExtra("addr1", object.getString("addr1"));
                // The server field is read as "provice" but returned under the extra name
                // "province".
                resultIntent.putExtra("province", object.getString("provice"));
                resultIntent.putExtra("city", object.getString("city"));
                resultIntent.putExtra("area", object.getString("area"));
                resultIntent.putExtra("adcode", object.getString("city_code"));
                // Result code 200 is what callers must test for to receive these extras.
                setResult(200, resultIntent);
                AddressXianZheActivity.this.finish();
            }
        });
    }

    /**
     * 
     * @Description 获取地址列表
     * 
     */
    private void listAddress(String type) {

        showDialog();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("type", type);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        // On the success code an empty msg array hides the list; otherwise it
                        // replaces the adapter data.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
                        if (array.size() == 0) {
                            mListview.setVisibility(View.GONE);
                        } else {
                            adapter.setData(array);
                            adapter.notifyDataSetChanged();
                            mListview.setVisibility(View.VISIBLE);
                        }
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        // 10001 ends the session: the app exits and LoginActivity starts in a new
                        // task from the application context.
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        // Other codes show the server message and hide the list, leaving nothing
                        // to pick.
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                        mListview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Parse failures, such as a reply without status, land here; the dialog was
                    // already closed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                stopDialog();
                // On network failure the list keeps its data, which is still the initial empty
                // array if this was the first load.
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
