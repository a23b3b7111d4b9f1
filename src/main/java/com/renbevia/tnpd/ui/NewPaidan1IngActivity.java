/*
 * Shows a waiting screen for a dispatched delivery order. The order JSON from the launching Intent
 * is parsed into fields, and a one-second countdown to the order's deadline runs on the
 * main-thread Handler. On every third second of that countdown it polls the server to learn
 * whether the order has been taken: a taken order is stored in LocalParameter and the screen moves
 * to NewMainActivity, while a passed deadline closes the screen. The cancel button posts an edit
 * request and closes on success; cancleOrder with i == 1 instead chains into sendPaidan, which
 * reposts the whole order from paidandata and refreshes id, push_count and allmoney. Server code
 * 10008 means success throughout, and 10001 exits the app and opens LoginActivity.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

import java.util.Calendar;

/**
 * @Name：NewPaidan1IngActivity
 * @Description:派单中界面
 */
public class NewPaidan1IngActivity extends TnBaseActivity implements View.OnClickListener {
    private Button btn_chujia, btn_houtai, btn_quxiao;
    private TextView tv_time_day, tv_time_hour, tv_time_minute, tv_time_miao;
    /**
     * id is the server order id used by status polling and cancellation; sendPaidan replaces it,
     * along with push_count and allmoney, after a successful resend.
     */
    private String id, push_count, allmoney, to_all, subscription;
    /**
     * price_cj is the minimum bid setCjParams enforces when to_all is not "2"; xianxia_bizhi is
     * read only when subscription is "2" and otherwise stays 0.
     */
    private float price_cj, xianxia_bizhi;
    private TextView mTvTnCount;

    /**
     * Full order as sent to the server: setCjParams writes expenses, isbidding and raddr into it,
     * and sendPaidan reads its request fields from it.
     */
    private JSONObject paidandata;
    /**
     * Deadline in seconds since the epoch, taken from lastest_time_m; the countdown multiplies it
     * by 1000 to compare with the current time in milliseconds.
     */
    private long time_m = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpaidan1_ing);
        setTitle("派单中");
        findView();
        // findView must run first so allmoney is already set when the dialog tells the user that
        // amount has been charged.
        showPayInfoDailog();
    }

    private void findView() {
        // The launching Intent must carry the order as a JSON string under the key paidandata;
        // every field below is read from it.
        paidandata = JSONObject.parseObject(getIntent().getStringExtra("paidandata"));
        time_m = paidandata.getLongValue("lastest_time_m");
        id = paidandata.getString("id");
        push_count = paidandata.getString("push_count");
        allmoney = paidandata.getString("allmoney");
        price_cj = paidandata.getFloatValue("price_cj");
        to_all = paidandata.getString("to_all");
        subscription = paidandata.getString("subscription");
        // subscription must be present, since equals is called on it; the rate is only needed for
        // the scaled bid in setCjParams.
        if (subscription.equals("2")) {
            xianxia_bizhi = paidandata.getFloatValue("xianxia_bizhi");
        }
        findViewById(R.id.fl_left).setVisibility(View.GONE);
        btn_chujia = (Button) findViewById(R.id.btn_chujia);
        tv_time_day = (TextView) findViewById(R.id.tv_time_day);
        tv_time_hour = (TextView) findViewById(R.id.tv_time_hour);
        tv_time_minute = (TextView) findViewById(R.id.tv_time_minute);
        tv_time_miao = (TextView) findViewById(R.id.tv_time_miao);
        mTvTnCount = (TextView) findViewById(R.id.tv_num);
        btn_houtai = (Button) findViewById(R.id.btn_houtai);
        btn_quxiao = (Button) findViewById(R.id.btn_quxiao);

        btn_quxiao.setOnClickListener(this);
        btn_houtai.setOnClickListener(this);
        btn_chujia.setOnClickListener(this);
        mTvTnCount.setText(push_count);
        // The first tick comes after one second, so until then the time views keep their layout
        // text; the runnable reschedules itself from there.
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quxiao:
                // Type "1" with i = 0 makes cancleOrder close the screen on success rather than
                // resend the order.
                cancleOrder("1", 0);
                break;
            case R.id.btn_houtai:
                // Opens the main screen without finishing this one, so the countdown and polling
                // keep running while it stays in the back stack.
                Intent intent = new Intent(NewPaidan1IngActivity.this, NewMainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a bid chuyf to paidandata and returns false only when the bid is rejected. When
     * subscription is "2" the stored amount is chuyf times xianxia_bizhi. When to_all is not "2",
     * a bid below price_cj is refused with a toast and paidandata is left untouched. An accepted
     * bid sets expenses, sets isbidding to "2" and splits the amount across the raddr stops in
     * proportion to each stop's distance over the total distance.
     */
    private boolean setCjParams(float chuyf) {
        boolean ck = true;
        if (subscription.equals("2")) {
            // The minimum check below compares the unscaled chuyf with price_cj, while the stored
            // expenses and stop prices use the scaled chuyf_xx.
            float chuyf_xx = chuyf * xianxia_bizhi;
            if (to_all.equals("2")) {
                paidandata.put("expenses", chuyf_xx + "");
                paidandata.put("isbidding", "2");
                float distance = paidandata.getFloatValue("distance");
                // raddr is kept as a JSON string inside paidandata, so it is parsed, each element
                // is edited in place, and the array is serialised back.
                JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
                for (int i = 0; i < raddr.size(); i++) {
                    JSONObject object = raddr.getJSONObject(i);
                    float distance_i = object.getFloatValue("distance");
                    // Example: a total distance of 10 with stops at 4 and 6 and an amount of 50
                    // gives prices 20.0 and 30.0. A total distance of 0 is float division, so the
                    // prices become Infinity or NaN rather than throwing.
                    object.put("price", (distance_i / distance * chuyf_xx) + "");
                }
                paidandata.put("raddr", raddr.toJSONString());
            } else {
                if (chuyf < price_cj) {
                    Toast.makeText(this, "派给所有途鸟，出价小于" + price_cj + "元", Toast.LENGTH_SHORT).show();
                    ck = false;
                } else {
                    paidandata.put("expenses", chuyf_xx + "");
                    paidandata.put("isbidding", "2");
                    float distance = paidandata.getFloatValue("distance");
                    JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
                    for (int i = 0; i < raddr.size(); i++) {
                        JSONObject object = raddr.getJSONObject(i);
                        float distance_i = object.getFloatValue("distance");
                        object.put("price", (distance_i / distance * chuyf_xx) + "");
                    }
                    paidandata.put("raddr", raddr.toJSONString());
                }
            }
        } else {
            if (to_all.equals("2")) {
                paidandata.put("expenses", chuyf + "");
                paidandata.put("isbidding", "2");
                float distance = paidandata.getFloatValue("distance");
                JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
                for (int i = 0; i < raddr.size(); i++) {
                    JSONObject object = raddr.getJSONObject(i);
                    float distance_i = object.getFloatValue("distance");
                    object.put("price", (distance_i / distance * chuyf) + "");
                }
                paidandata.put("raddr", raddr.toJSONString());
            } else {
                // Same rule as in the scaled branch: unless to_all is "2", the bid must reach
                // price_cj.
                if (chuyf < price_cj) {
                    Toast.makeText(this, "派给所有途鸟，出价小于" + price_cj + "元", Toast.LENGTH_SHORT).show();
                    ck = false;
                } else {
                    paidandata.put("expenses", chuyf + "");
                    paidandata.put("isbidding", "2");
                    float distance = paidandata.getFloatValue("distance");
                    JSONArray raddr = JSONArray.parseArray(paidandata.getString("raddr"));
                    for (int i = 0; i < raddr.size(); i++) {
                        JSONObject object = raddr.getJSONObject(i);
                        float distance_i = object.getFloatValue("distance");
                        object.put("price", (distance_i / distance * chuyf) + "");
                    }
                    paidandata.put("raddr", raddr.toJSONString());
                }
            }
        }
        return ck;
    }

    //发送派单
    private void sendPaidan() {
        // The progress dialog opened here is closed by stopDialog in both callbacks.
        showDialog();
        RequestParams params = new RequestParams();
        // uid and ucode come from the order data here, whereas the polling and cancel requests
        // take them from LocalParameter.
        params.addBodyParameter("uid", paidandata.getString("uid"));
        params.addBodyParameter("ucode", paidandata.getString("ucode"));
        params.addBodyParameter("pid", paidandata.getString("pid"));
        params.addBodyParameter("car_id", paidandata.getString("car_id"));
        params.addBodyParameter("expenses", paidandata.getString("expenses"));
        params.addBodyParameter("expenses", paidandata.getString("expenses"));
        params.addBodyParameter("goods", paidandata.getString("goods"));
        params.addBodyParameter("is_book", paidandata.getString("is_book"));
        params.addBodyParameter("laddr[addr1]", paidandata.getString("laddr[addr1]"));
        params.addBodyParameter("laddr[addr2]", paidandata.getString("laddr[addr2]]"));
        // The city code and user city come from LocalParameter's current values, not from the
        // stored order.
        params.addBodyParameter("laddr[city_code]", LocalParameter.getInstance().getAdCode());
        params.addBodyParameter("laddr[lat]", paidandata.getString("laddr[lat]"));
        params.addBodyParameter("laddr[lng]", paidandata.getString("laddr[lng]"));
        params.addBodyParameter("laddr[phone]", paidandata.getString("laddr[phone]"));
        params.addBodyParameter("laddr[type]", "send");
        params.addBodyParameter("lastest_time", paidandata.getString("lastest_time"));
        params.addBodyParameter("lastest_time_m", paidandata.getString("lastest_time_m"));
        params.addBodyParameter("return_goods_time", paidandata.getString("return_goods_time"));
        params.addBodyParameter("push", paidandata.getString("push"));
        // raddr is sent as the JSON string setCjParams rewrote, so any per-stop prices it set
        // travel with it.
        params.addBodyParameter("raddr", paidandata.getString("raddr"));
        params.addBodyParameter("tips", "");
        params.addBodyParameter("to_all", paidandata.getString("to_all"));
        params.addBodyParameter("distance", paidandata.getString("distance"));
        params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
        params.addBodyParameter("pai_template", paidandata.getString("pai_template"));
        params.addBodyParameter("pai_ui", paidandata.getString("pai_ui"));
        params.addBodyParameter("isbidding", paidandata.getString("isbidding"));
        params.addBodyParameter("buy_type", paidandata.getString("buy_type"));
        params.addBodyParameter("service_fee", paidandata.getString("service_fee"));
        params.addBodyParameter("subscription", paidandata.getString("subscription"));
        params.addBodyParameter("baoxian", paidandata.getString("baoxian"));
        params.addBodyParameter("car_width", paidandata.getString("car_width"));
        params.addBodyParameter("weight", paidandata.getString("weight"));
        params.addBodyParameter("bulk", paidandata.getString("bulk"));
        params.addBodyParameter("is_pin", paidandata.getString("is_pin"));
        params.addBodyParameter("baoe", paidandata.getString("baoe"));
        params.addBodyParameter("pushcar", paidandata.getString("pushcar"));
        params.addBodyParameter("pai_way", paidandata.getString("pai_way"));
        params.addBodyParameter("waiting_time", paidandata.getString("waiting_time"));

        // Only one message field is sent: text_content when it is non-empty, otherwise
        // sound_content.
        String text_content = paidandata.getString("text_content");
        if (text_content == null || text_content.equals("")) {
            params.addBodyParameter("sound_content", paidandata.getString("sound_content"));
        } else {
            params.addBodyParameter("text_content", paidandata.getString("text_content"));
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // stopDialog runs before parsing, so the progress dialog closes even
                            // if the response cannot be parsed and the catch below absorbs the
                            // exception.
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // 10008: 成功; 10001: 需要重新登录
                            if (obj.getJSONObject("status").getIntValue(
                                    "code") == 10008) {
                                // The resent order gets a new server id; storing it makes later
                                // polls and cancels target the new order, and the dialog then
                                // reports the new allmoney.
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                                id = object.getString("id");
                                push_count = object.getString("push_count");
                                allmoney = object.getString("allmoney");
                                showPayInfoDailog();
                            } else if (obj.getJSONObject("status").getIntValue(
                                    "code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                // The app exits before the login screen starts; LoginActivity is
                                // launched from the application context, which needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else if (obj.getJSONObject("status").getIntValue(
                                    "code") == 10002) {
                                // Code 10002 and every other code both show the server message and
                                // close this screen.
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        stopDialog();
                        // On network failure the screen stays open and polling continues with the
                        // current order id.
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //获取被抢状态
    private void loadOrderInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        // Polls with the current id field, so after a resend it checks the new order.
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CHECKSTATUS,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject obj = JSON.parseObject(responseInfo.result);
                        // Any code other than 10008 and 10001 is ignored; the countdown keeps
                        // running and polls again about three seconds later.
                        if (obj.getJSONObject("status").getIntValue(
                                "code") == 10008) {
                            // This local id shadows the field; it is the id of the taken order,
                            // stored for the main screen together with its qrab object as a JSON
                            // string.
                            String id = obj.getJSONObject("data")
                                    .getJSONObject("msg").getString("id");
                            LocalParameter.getInstance().setNum(id);
                            LocalParameter
                                    .getInstance()
                                    .setNumQrab(
                                            obj.getJSONObject("data")
                                                    .getJSONObject("msg").getJSONObject("qrab").toJSONString());
                            // The countdown is stopped before leaving so no further ticks or polls
                            // run once the order is taken.
                            handler.removeCallbacks(runnable);
                            Intent intent = new Intent(NewPaidan1IngActivity.this, NewMainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (obj.getJSONObject("status").getIntValue(
                                "code") == 10001) {
                            Toast.makeText(NewPaidan1IngActivity.this, "请重新登陆",
                                    Toast.LENGTH_SHORT).show();
                            App.getInstance().AppExit(true);
                            Intent i = new Intent(App.getInstance().getApplicationContext(),
                                    LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getInstance().getApplicationContext().startActivity(i);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A failed poll only shows a toast; the countdown keeps polling.
                        Toast.makeText(NewPaidan1IngActivity.this, "获取是否被抢数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //撤销订单
    private void cancleOrder(String type, final int i) {
        // type is passed to the server unchanged, and i chooses what follows a successful edit: 1
        // resends the order through sendPaidan, and any other value closes the screen.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("id", id);
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_ORDER,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        JSONObject obj = JSON.parseObject(responseInfo.result);
                        // 10008: 成功; 10001: 需要重新登录
                        if (obj.getJSONObject("status").getIntValue(
                                "code") == 10008) {
                            if (i == 1) {
                                // sendPaidan opens its own progress dialog after the stopDialog
                                // above, and id is replaced only when its response arrives.
                                sendPaidan();
                            } else {
                                finish();
                            }
                        } else if (obj.getJSONObject("status").getIntValue(
                                "code") == 10001) {
                            Toast.makeText(NewPaidan1IngActivity.this, "请重新登陆",
                                    Toast.LENGTH_SHORT).show();
                            App.getInstance().AppExit(true);
                            // This Intent named i is a separate variable from the int parameter i
                            // tested above.
                            Intent i = new Intent(App.getInstance().getApplicationContext(),
                                    LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getInstance().getApplicationContext().startActivity(i);
                        } else {
                            // Other codes leave the screen open so the user can try again.
                            Toast.makeText(NewPaidan1IngActivity.this, obj.getJSONObject("status").getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(NewPaidan1IngActivity.this, "取消订单失败",
                                Toast.LENGTH_SHORT).show();
                        // On network failure the screen is closed anyway.
                        finish();
                    }
                });
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * main thread's looper and the runnable may update views.
     */
    Handler handler = new Handler();
    /**
     * One tick per second: shows the remaining time, polls every third second, and either
     * reschedules itself or closes the screen at the deadline.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            Calendar cal = Calendar.getInstance();
            long millis = cal.getTimeInMillis();
            // Remaining time in milliseconds; it becomes zero or negative once the deadline has
            // passed.
            long chaMillis = time_m * 1000 - millis;

            // Each unit is taken after subtracting the larger ones; for example, 90061000 ms
            // remaining gives day 1, h 1, mi 1 and miao 1.
            int day = (int) (chaMillis / (24 * 60 * 60 * 1000));
            int h = (int) ((chaMillis - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000));
            int mi = (int) ((chaMillis - day * 24 * 60 * 60 * 1000 - h * 60 * 60 * 1000) / (60 * 1000));
            int miao = (int) ((chaMillis - day * 24 * 60 * 60 * 1000 - h * 60 * 60 * 1000 - mi * 60 * 1000) / 1000);

            tv_time_day.setText(day + "");
            tv_time_hour.setText(h + "");
            tv_time_minute.setText(mi + "");
            tv_time_miao.setText(miao + "");

            // miao is the seconds field, so a poll is sent when it reads 0, 3, 6 and so on, about
            // every three seconds.
            if (miao % 3 == 0) {
                loadOrderInfo();
            }

            // Once the deadline passes, the loop stops and the screen closes with a timeout toast.
            if (chaMillis > 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(runnable);
                Toast.makeText(NewPaidan1IngActivity.this, "时间超时，自动取消", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the countdown and polling stop once the screen is gone;
        // requests already sent can still call back.
        handler.removeCallbacks(runnable);
    }

    //禁止返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down, so it does not close the screen; leaving goes through the
        // buttons, a taken order, a server response or the timeout.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //提示已从账号中扣除运费的窗口
    private void showPayInfoDailog() {
        // A new dialog is built on each call, so the text always uses allmoney as it is at that
        // moment, both after creation and after each successful resend.
        final Dialog downDialog;
        downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info_ok);
        downDialog.setCancelable(true);
        downDialog.setCanceledOnTouchOutside(true);

        // The btn_ok button only dismisses the dialog; tapping outside it or pressing Back also
        // closes it, because the dialog is cancelable.
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_ok);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = "温馨提示：系统已经自动从\n您的账号中扣除" + allmoney + "运费";
        mTvInfo.setText(info);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

}
