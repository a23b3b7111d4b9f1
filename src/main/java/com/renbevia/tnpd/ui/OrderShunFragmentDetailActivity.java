/*
 * Loads one order by POST and fills the detail labels from the returned data.msg object. onCreate
 * sets the layout and title bar, initView reads the extras, binds the labels and starts the
 * request, and the success callback hands the order to setView. The endpoint and how status,
 * vehicle and addresses read come from four overridable hooks, so a subclass changes only those
 * and keeps the request and the layout. The labels and the two extras are shared between initView,
 * the callback and setView.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

/**
 * Details of one carpool order: status, number, route, pickup time, vehicle, goods, insurance,
 * extra services, fare, and the pickup code while the goods wait to be picked up. The order id
 * comes in the "id" extra and its list status in "type"; without "type" the order's own status is
 * shown. OrderLingFragmentDetailActivity shows a line order the same way.
 */
public class OrderShunFragmentDetailActivity extends TnBaseActivity {

    /**
     * Bound in initView before the request is sent, so setView can write all of them when the
     * answer arrives.
     */
    private TextView tv_zhuangtai, tv_bianhao, tv_time, tv_f_address, tv_d_address, tv_qhtime,
            tv_chexing, tv_pinglei, tv_baoxian, tv_ewxq, tv_yufei, tv_quhuoma;
    /**
     * Sent as the "id" body parameter; type, when not empty, replaces the order's own status in
     * setView.
     */
    private String id;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the title bar calls, which look up their views in this layout.
        setContentView(R.layout.activity_order_goodser_detail);
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        setTitle("订单详情");
        initView();
    }

    /** Where the order is loaded from. */
    protected String getInfoPath() {
        return PathConfig.CARPOOL_GET_GOODSER;
    }

    /** The label of a carpool status. */
    protected String getStatusName(String status) {
        // A null status would make this switch throw, so setView checks for null first; an unknown
        // code such as "3" gives an empty label.
        switch (status) {
        case "1":
            return "待接单";
        case "2":
            return "待取货";
        case "4":
            return "送货中";
        case "6":
            return "已完成";
        case "7":
            return "已取消";
        default:
            return "";
        }
    }

    /** The vehicle row. */
    protected String getVehicleName(JSONObject objData) {
        return objData.getString("car_type_name");
    }

    /**
     * The start ("start") or destination ("end") address.
     */
    protected String getAddress(JSONObject objData, String end) {
        // end is "start" or "end", so the key read is "start_address" or "end_address".
        return objData.getString(end + "_address");
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        tv_zhuangtai = (TextView) findViewById(R.id.tv_zhuangtai);
        tv_bianhao = (TextView) findViewById(R.id.tv_bianhao);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_f_address = (TextView) findViewById(R.id.tv_f_address);
        tv_d_address = (TextView) findViewById(R.id.tv_d_address);
        tv_qhtime = (TextView) findViewById(R.id.tv_qhtime);
        tv_chexing = (TextView) findViewById(R.id.tv_chexing);
        tv_pinglei = (TextView) findViewById(R.id.tv_pinglei);
        tv_baoxian = (TextView) findViewById(R.id.tv_baoxian);
        tv_ewxq = (TextView) findViewById(R.id.tv_ewxq);
        tv_yufei = (TextView) findViewById(R.id.tv_yufei);
        tv_quhuoma = (TextView) findViewById(R.id.tv_quhuoma);
        loadOrderInfo();
    }

    private void setView(JSONObject objData) {
        // With no type extra the order's own status is used: type empty and status "6" gives 已完成,
        // while type "2" gives 待取货 whatever the server says.
        String status = TextUtils.isEmpty(type) ? objData.getString("status") : type;
        tv_zhuangtai.setText(status == null ? "" : getStatusName(status));
        tv_bianhao.setText(objData.getString("num"));
        // Times are in seconds.
        if (objData.containsKey("time")) {
            // Seconds times 1000 gives the milliseconds Date expects, done in long arithmetic:
            // 1500000000 becomes 1500000000000.
            tv_time.setText(ToolUtils.formatDate("yyyy年MM月dd日 HH:mm:ss",
                    new Date(objData.getLongValue("time") * 1000)));
        }
        tv_f_address.setText(getAddress(objData, "start"));
        tv_d_address.setText(getAddress(objData, "end"));
        // fastjson's getLongValue reads a missing send_time as 0, which formats as the epoch.
        tv_qhtime.setText(ToolUtils.formatDate("yyyy年MM月dd日 HH:mm",
                new Date(objData.getLongValue("send_time") * 1000)));
        tv_chexing.setText(getVehicleName(objData));
        tv_pinglei.setText(objData.getString("goods_type"));
        tv_baoxian.setText("保额" + objData.getString("ins_account") + "  保费"
                + objData.getString("ins_fee"));
        tv_ewxq.setText(objData.getString("other_service"));
        tv_yufei.setText(objData.getString("total_account") + "元");
        // The pickup code matters only while the goods wait to be picked up.
        if ("2".equals(status) && !TextUtils.isEmpty(objData.getString("take_code"))) {
            tv_quhuoma.setVisibility(View.VISIBLE);
            tv_quhuoma.setText("取货码：" + objData.getString("take_code"));
        } else {
            tv_quhuoma.setVisibility(View.GONE);
        }
    }

    /**
     * 订单详情
     */
    private void loadOrderInfo() {
        // Both callbacks stop this dialog before doing anything else.
        showDialog();
        RequestParams params = new RequestParams();
        // The uid and ucode saved by the old login identify the user.
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("id", id);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, getInfoPath(), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            // A malformed answer or a missing status or data object throws here
                            // and is only logged below; the dialog is already closed.
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Only code 10008 fills the screen, from data.msg.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                setView(obj.getJSONObject("data").getJSONObject("msg"));
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                // The app is exited before LoginActivity opens; starting it from
                                // the application context needs FLAG_ACTIVITY_NEW_TASK.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                // Any other code shows the server's own message and leaves the
                                // labels empty.
                                Toast.makeText(getApplicationContext(),
                                        obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure leaves the labels unfilled and only shows a toast.
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
