/*
 * Shows one dedicated freight line, fetched by the "id" extra. When a "gid" extra is present, it
 * also shows that goods order's pickup and delivery fees. onCreate binds the views and calls
 * getDriver. On a 10008 response, setView fills in the route, rates, transit days, minimum price
 * and service icons. getPrice may then run a second POST whose result overwrites the two fee
 * views. Both requests send the same session parameters and handle status codes alike: 10001
 * forces a logout to LoginActivity, and other codes show the server message.
 */
package com.renbevia.tnpd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class DriverLingInfoActivity extends TnBaseActivity {
    /**
     * Activity reference for the Toasts inside the anonymous callbacks.
     */
    private Context c = this;

    private TextView tv_f_address,tv_d_address,tv_z_huo,tv_p_huo,tv_shixiao,tv_q_jia,tv_q_fei,tv_s_fei;
    private View lay_sm_sh;
    private ImageView img_1, img_2, img_3, img_4, img_5;

    /**
     * id is the line's record and gid the goods order; getPrice sends them as driver_id and
     * goodser_id.
     */
    private String id,gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_ling_info);
        initBackBtn();
        setTitle("专线详情");
        findView();
    }

    private void findView() {
        id = getIntent().getStringExtra("id");
        // getStringExtra returns null for an absent extra rather than throwing, so gid is null
        // when no order was passed, and getDriver's callback then skips getPrice.
        try {
            gid = getIntent().getStringExtra("gid");
        }catch (Exception e){
            gid = "";
        }
        lay_sm_sh = findViewById(R.id.lay_sm_sh);
        tv_f_address = (TextView) findViewById(R.id.tv_f_address);
        tv_d_address = (TextView) findViewById(R.id.tv_d_address);
        tv_z_huo = (TextView) findViewById(R.id.tv_z_huo);
        tv_p_huo = (TextView) findViewById(R.id.tv_p_huo);
        tv_shixiao = (TextView) findViewById(R.id.tv_shixiao);
        tv_q_jia = (TextView) findViewById(R.id.tv_q_jia);
        tv_q_fei = (TextView) findViewById(R.id.tv_q_fei);
        tv_s_fei = (TextView) findViewById(R.id.tv_s_fei);
        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_3 = (ImageView) findViewById(R.id.img_3);
        img_4 = (ImageView) findViewById(R.id.img_4);
        img_5 = (ImageView) findViewById(R.id.img_5);
        // Both extras are read above, before the request that uses them is sent.
        getDriver();
    }

    /**
     * Expects every key to be present: a missing other_service makes split throw, and getDriver's
     * catch turns that into a "获取数据失败" toast with the views only partly filled.
     */
    private void setView(JSONObject data) {
        tv_f_address.setText(data.getString("start_city")+"-"+data.getString("start_area"));
        tv_d_address.setText(data.getString("end_city")+"-"+data.getString("end_area"));
        // z_unit is shown as a per-kilogram rate and p_unit as a per-cubic-metre rate; both are
        // displayed as the server strings, with no arithmetic.
        tv_z_huo.setText(data.getString("z_unit")+"元/kg");
        tv_p_huo.setText(data.getString("p_unit")+"元/m³");
        tv_shixiao.setText(data.getString("time_day")+"天");
        tv_q_jia.setText(data.getString("min_price")+"元");
        // other_service is a comma-separated list of service labels; for example, "上门取货,保险" shows
        // img_1 and img_4. Labels outside the five cases are ignored, and icons are only ever made
        // visible here, never hidden.
        String[] other_service = data.getString("other_service").split(",");
        for (int i=0;i<other_service.length;i++){
            switch (other_service[i]){
                case "上门取货":
                    img_1.setVisibility(View.VISIBLE);
                    break;
                case "送货上门":
                    img_2.setVisibility(View.VISIBLE);
                    break;
                case "代收贷款":
                    img_3.setVisibility(View.VISIBLE);
                    break;
                case "保险":
                    img_4.setVisibility(View.VISIBLE);
                    break;
                case "冷藏货运":
                    img_5.setVisibility(View.VISIBLE);
                    break;

            }
        }
        // Descriptive fee text from the line record; when an order id is present, getPrice later
        // replaces it with concrete amounts.
        tv_q_fei.setText(data.getString("sm_str"));
        tv_s_fei.setText(data.getString("sh_str"));

    }

    public void getDriver() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("id", id);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GET_DRIVER,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Only this code renders the record; for any other response the line
                            // views stay empty.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                setView(obj.getJSONObject("data").getJSONObject("msg"));
                                // Opened for a posted request (gid), the fees are those of its goods.
                                if (gid != null) {
                                    getPrice();
                                }
                            }else if(obj.getJSONObject("status").getIntValue("code") == 10001){
                                Toast.makeText(c, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
                                // The activity is started from the application context, so
                                // FLAG_ACTIVITY_NEW_TASK is required.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            }else {
                                Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike getPrice's catch, this one also shows a toast.
                            Toast.makeText(c, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        stopDialog();
                        Toast.makeText(c, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Issued from getDriver's callback only after setView, so its amounts arrive after the
     * descriptive fee text and overwrite it. It reopens the progress dialog and posts the session
     * values with goodser_id and driver_id. On 10008 it appends "元" to sm_price and sh_price. It
     * handles 10001 and other codes as getDriver does, and only prints parse errors.
     */
    public void getPrice() {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        // gid comes straight from the intent; this method runs only when it is non-null.
        params.addBodyParameter("goodser_id", gid);
        params.addBodyParameter("driver_id", id);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GET_PRICE,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                                tv_q_fei.setText(object.getString("sm_price")+"元");
                                tv_s_fei.setText(object.getString("sh_price")+"元");
                            }else if(obj.getJSONObject("status").getIntValue("code") == 10001){
                                Toast.makeText(c, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            }else {
                                Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        stopDialog();
                        Toast.makeText(c, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }



}
