/*
 * Builds the fee footer of the order screen, prices the trip, applies a capped deduction fetched
 * from the server, and posts the finished order. calculateYF turns the distance, plus the weight
 * and volume stored in the goods tag, into a fare. getGive then fetches the cap, and getZhekou
 * writes the fare, deduction and insurance into the TextViews; calculateCjYF does the same for a
 * price passed in. The tvYufei tag picks which of those two prices is used, and the img_xianshang
 * tag picks full fare or a fare scaled by "subscription". paramsCheck must run before sendPaidan,
 * because it builds raddrdata, which the post reads.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class TongCheLingDanFooterView extends PaiDanFooterView {
    /**
     * Computed fare before any deduction, rounded by ToolUtils.floatRound; it stays at its last
     * value if calculateYF fails to parse its inputs.
     */
    private float jifei;//计费
    /**
     * Fare after the deduction, used as the total that paramsCheck splits across the receiving
     * stops.
     */
    private float shijifei;
    private float dikoufei;//抵扣费
    /**
     * Deduction cap from the server's money_give; it is zero until the first getGive succeeds, so
     * any deduction computed before then is capped at zero.
     */
    private float give;//专属抵扣费用上限
    private JSONArray raddrdata;
    private float bfei;//保费
    private float bxjfei;//保险金费
    private View lay_yufei;
    private ImageView img_xianshang;
    /**
     * Price handed to calculateCjYF; it is used when the tvYufei tag is "2" and checked against
     * the floor in paramsCheck.
     */
    private float cjfei;//传进来的运费；

    public TextView tvDikou;

    public TongCheLingDanFooterView(PaidanMainActivity context, RelativeLayout layout_paiui, int paiUi) {
        super(context);

        //init view
        View footerView = View.inflate(context, R.layout.listview_main_huodi_footer, null);
        // The layout is tagged with the UI type and the inflated view, so other code holding only
        // layout_paiui can find both.
        layout_paiui.setTag(R.id.tag_paiui, paiUi);
        layout_paiui.setTag(R.id.tag_view, footerView);
        layout_paiui.addView(footerView);

        //init footer
        lay_yufei = footerView.findViewById(R.id.lay_yufei);
        tvPinglei = (TextView) footerView.findViewById(R.id.tv_pinglei);
        tvHuoxian = (TextView) footerView.findViewById(R.id.tv_huoxian);
        tvYufei = (TextView) footerView.findViewById(R.id.tv_yufei);
        img_xianshang = (ImageView) footerView.findViewById(R.id.img_xianshang);
        tv_ewxq = (TextView) footerView.findViewById(R.id.tv_ewxq);
        tvDikou = (TextView) footerView.findViewById(R.id.tv_dikou);

        setListener();
    }

    private void setListener() {
        //品类
        tvPinglei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 100, 300, 400 and 200 tell the activity's results apart, so each
                // listener must keep its own code.
                Intent intent = new Intent(context, PingLeiHyActivity.class);
                intent.putExtra("goods", context.citypricedata.getString("goods"));
                context.startActivityForResult(intent, 100);

            }
        });
        //保险
        tvHuoxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HuoXianActivity.class);
                // Both insurance values are sent as doubles, so the receiver must read them with
                // getDoubleExtra.
                intent.putExtra("baoxian_fee", context.citypricedata.getDoubleValue("baoxian_fee"));
                intent.putExtra("baoxian_lowest", context.citypricedata.getDoubleValue("baoxian_lowest"));
                context.startActivityForResult(intent, 300);
            }
        });
        //要求
        tv_ewxq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XuQiuActivity.class);
                intent.putExtra("additional", context.citypricedata.getString("additional"));
                context.startActivityForResult(intent, 400);
            }
        });

        //线上下
        img_xianshang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag works as a two-state switch, "1" and "2", and it must already be set
                // (isXianShang does this) or toString throws. Each click flips the tag and the
                // image, then reprices for the new state.
                if (v.getTag().toString().equals("1")) {
                    ((ImageView) v).setImageResource(R.drawable.dingjin);
                    img_xianshang.setTag("2");
                    getxianshang("2");
                } else {
                    ((ImageView) v).setImageResource(R.drawable.quankuan);
                    img_xianshang.setTag("1");
                    getxianshang("1");
                }
            }
        });
        //运费
        lay_yufei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeiYunActivity.class);
                // Numbers are passed as strings built from the fields, so the receiver parses them
                // back; the fields hold whatever the last pricing call left.
                intent.putExtra("btnid", tvYufei.getTag().toString());
                intent.putExtra("cjje", cjfei + "");
                intent.putExtra("paiui", context.paiUi);
                intent.putExtra("distancesum", context.distancesum);
                intent.putExtra("jifei", jifei + "");
                intent.putExtra("shijifei", shijifei + "");
                intent.putExtra("xianshifei", xianshifei + "");
                intent.putExtra("bfei", bfei + "");
                intent.putExtra("dikoufei", dikoufei + "");
                intent.putExtra("price_lowest", context.citypricedata.getFloatValue("price_lowest"));
                intent.putExtra("desc", context.citypricedata.getString("desc"));
                context.startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * 计算运费并获取抵扣
     */
    public void calculateYF(float distance) {
        // Distance arrives in metres and the per-unit prices are per kilometre, so it is scaled
        // first.
        float dis = distance / 1000;
        int size = context.maps.size();
        try {
            int jk = size - 2;

            // The city price string is "base-perWeight-perVolume" and the goods tag is "weight
            // volume"; a missing part or a bad number throws, and the catch leaves jifei
            // unchanged.
            String[] carp_p = context.citypricedata.getString("car_width_price_pin").split("-");
            String[] wbs = tvPinglei.getTag().toString().split(" ");

            float base_p = Float.parseFloat(carp_p[0]);
            float unitT = Float.parseFloat(carp_p[1]);
            float unitV = Float.parseFloat(carp_p[2]);

            // The fare is the larger of a weight-based and a volume-based price. Example: base 20,
            // perWeight 2, perVolume 3, weight 1.5, volume 2 and 5000 m give 35 against 50, so
            // jifei is 50.
            float zz = base_p + Float.parseFloat(wbs[0]) * unitT * dis;
            float tj = base_p + Float.parseFloat(wbs[1]) * unitV * dis;

            float f = zz > tj ? zz : tj;
            jifei = ToolUtils.floatRound(f);
        } catch (Exception e) {

        }
        // Called even when parsing failed, so the screen always refetches the cap and redraws with
        // the current jifei. The result arrives later, asynchronously.
        getGive();
    }

    /**
     * 抵扣计算方法
     */
    public void getZhekou(float give) {
        // The deduction is price_dikou times the fare, capped at give. Example: jifei 50, rate 0.1
        // gives 5; with give 3 the deduction is 3, shijifei 47, and with premium 2 the shown fee
        // is 49.
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float dikoufeiJs = ToolUtils.floatRound(jifei * dikou);
        if (dikoufeiJs < give) {//比折扣后的价格低
            dikoufei = dikoufeiJs;
            shijifei = ToolUtils.floatRound(jifei - dikoufei);
        } else {//比折扣后的价格高
            dikoufei = give;
            shijifei = ToolUtils.floatRound(jifei - dikoufei);
        }
        // The insurance tag is "premium insuredAmount"; both parts are stored for sendPaidan.
        String[] b = tvHuoxian.getTag().toString().split(" ");
        bfei = Float.parseFloat(b[0]);
        bxjfei = Float.parseFloat(b[1]);
        xianshifei = ToolUtils.floatRound(shijifei + bfei);
        tvYufei.setText(xianshifei + "");
        tvDikou.setText(dikoufei + "");
        // Each reprice resets the switch to state "1", because the values just shown are the state
        // "1" figures.
        isXianShang();
    }

    /**
     * Sets the image and the tag together, so the switch's look and the state sent as
     * "subscription" agree.
     */
    public void isXianShang() {
        img_xianshang.setImageResource(R.drawable.quankuan);
        img_xianshang.setTag("1");
    }


    /**
     *线上下
     */
    private void getxianshang(String xs) {
        // Tag "1" reprices from the computed fare, and tag "2" reprices from the passed-in price;
        // any other tag leaves the screen untouched.
        switch (tvYufei.getTag().toString()) {
            case "1":
                getyufei(xs);
                break;
            case "2":
                getCjyufei(xs);
                break;
            default:
                break;
        }
    }


    /**
     * 线下抵扣费
     */
    private void getDiKouFeiXianXia(float give) {
        // State "2" first scales the fare by "subscription", then applies the same capped
        // deduction and adds the premium. Example: jifei 50, subscription 0.3 gives 15, a rate of
        // 0.1 gives 1.5 under a cap of 3, so 15 − 1.5 + premium 2 shows 15.5.
        float sub = context.citypricedata.getFloatValue("subscription");
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float jifeixx = ToolUtils.floatRound(jifei * sub);
        float dikoufeiJs = ToolUtils.floatRound(jifeixx * dikou);
        if (dikoufeiJs < give) {
            // Only the TextViews change here; dikoufei, shijifei and xianshifei keep the state "1"
            // values, which paramsCheck still uses for the per-stop prices.
            tvYufei.setText(ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei) + "");
            tvDikou.setText(dikoufeiJs + "");
        } else {
            tvYufei.setText(ToolUtils.floatRound(jifeixx - give + bfei) + "");
            tvDikou.setText(give + "");
        }
    }


    /**
     * Reuses the cap from the last getGive rather than fetching a new one.
     */
    private void getyufei(String xs) {
        switch (xs) {
            case "1":
                getZhekou(give);
                break;
            case "2":
                getDiKouFeiXianXia(give);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the price for later toggles and the floor check, shows the state "1" figures, and
     * resets the switch to match them.
     */
    public void calculateCjYF(float cj) {
        cjfei = cj;
        getCjDiKouFeiXianShang(cj);
        isXianShang();
    }

    /**
     * Same two states as getyufei, but based on cjfei, so a toggle after calculateCjYF keeps using
     * the passed-in price.
     */
    private void getCjyufei(String xs) {
        switch (xs) {
            case "1":
                getCjDiKouFeiXianShang(cjfei);
                break;
            case "2":
                getCjDiKouFeiXianXia(cjfei);
                break;
            default:
                break;
        }
    }

    /**
     * Same capped deduction as getZhekou but applied to cj; bfei is the premium stored by the last
     * getZhekou, and no fields except the TextViews change.
     */
    private void getCjDiKouFeiXianShang(float cj) {
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float dikoufeiJs = ToolUtils.floatRound(cj * dikou);
        if (dikoufeiJs < give) {
            tvYufei.setText(ToolUtils.floatRound(cj - dikoufeiJs + bfei) + "");
            tvDikou.setText(dikoufeiJs + "");
        } else {
            tvYufei.setText(ToolUtils.floatRound(cj - give + bfei) + "");
            tvDikou.setText(give + "");
        }
    }

    /**
     * Scales cj by "subscription" before the capped deduction, as getDiKouFeiXianXia does for
     * jifei.
     */
    private void getCjDiKouFeiXianXia(float cj) {
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float sub = context.citypricedata.getFloatValue("subscription");
        float jifeixx = ToolUtils.floatRound(cj * sub);
        float dikoufeiJs = ToolUtils.floatRound(jifeixx * dikou);
        if (dikoufeiJs < give) {
            tvYufei.setText(ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei) + "");
            tvDikou.setText(dikoufeiJs + "");
        } else {
            tvYufei.setText(ToolUtils.floatRound(jifeixx - give + bfei) + "");
            tvDikou.setText(give + "");
        }
    }

    /**
     * Posts the session's uid and token to the discount endpoint; the progress dialog opened here
     * is closed in both callbacks.
     */
    private void getGive() {
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                PathConfig.ZHEKOU,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            context.stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // On code 10008 the cap is read from data.msg.money_give, then the
                            // fees are redrawn with it. A missing node throws, which the catch
                            // only logs, so give keeps its old value.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                give = obj.getJSONObject("data").getJSONObject("msg").getFloatValue("money_give");
                                getZhekou(give);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {//uid掉线
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                // Code 10001 ends the app's activities, then opens login from the
                                // application context, which is why FLAG_ACTIVITY_NEW_TASK is
                                // needed.
                                App.getInstance().AppExit(true);//关闭应用
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);//跳转到登录界面
                            } else {
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        context.stopDialog();
                        Toast.makeText(context, "获取折扣失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Returns false while the goods label still shows its placeholder, or, when sending to all
     * with the passed-in price, while that price is below the floor.
     */
    public boolean paramsCheck(String all) {
        if (tvPinglei.getText().toString().contains("品类")) {
            Toast.makeText(context, "请选择货物品类！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (all.equals("1") && tvYufei.getTag().toString().equals("2")) {//车价
                // The floor is jifei times price_lowest. Example: jifei 50 and price_lowest 0.8
                // give 40, so a cjfei of 39 is rejected.
                float f = context.citypricedata.getFloatValue("price_lowest");
                float cjmax = ToolUtils.floatRound(jifei * f);//最低价
                if (cjfei < cjmax) {//低于最低价
                    Toast.makeText(context, "派给所有途鸟不低于" + cjmax + "元!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            raddrdata = new JSONArray();
            // Entry 0 of maps is the sending stop, which sendPaidan posts, so receiving stops
            // start at index 1 and line up with raddrsDistance at j − 1.
            for (int j = 1; j < context.maps.size(); j++) {
                JSONObject object = new JSONObject();
                HashMap<String, String> hashMap = context.maps.get(j);
                // The first word of the address becomes addr1 and the last becomes addr2; a
                // one-word address fills both with the same text.
                String addres[] = hashMap.get("address").split(" ");
                object.put("addr1", addres[0]);
                object.put("addr2", addres[addres.length - 1]);
                object.put("phone", hashMap.get("phone"));
                object.put("type", "recv");
                object.put("city_code", hashMap.get("adcode"));
                object.put("lng", hashMap.get("longitude"));
                object.put("lat", hashMap.get("latitude"));
                // Each stop gets shijifei in proportion to its leg. Example: legs 3000 and 7000 of
                // 10000 with shijifei 47 give 14.1 and 32.9.
                object.put("price", context.raddrsDistance.get(j - 1).floatValue() / context.distancesum * shijifei);
                object.put("distance", context.raddrsDistance.get(j - 1));
                raddrdata.add(object);
            }
            return true;
        }
    }

    /**
     * 计算送件时长
     * base1(公里) base1_time(分钟) unit1(分钟/公里：超过base1后)
     */
    private long calculateSJ(float distance) {

        // Config is in kilometres and minutes, and the distance is in metres, so everything is
        // converted to metres and seconds before comparing.
        float base1 = context.citypricedata.getFloatValue("base1") * 1000;
        float base1_time = context.citypricedata.getFloatValue("base1_time") * 60;
        float unit1 = context.citypricedata.getFloatValue("unit1") * 60;
        float sj;

        // Up to base1 the time is flat. Beyond it, each extra kilometre adds unit1. Example: base1
        // 2, base1_time 30, unit1 3 and 5000 m give 1800 + 3 × 180 = 2340 s.
        if (distance < base1) {//未超过base1
            sj = base1_time;

        } else {
            float distanceEnd = distance - base1;
            sj = distanceEnd / 1000 * unit1 + base1_time;
        }
        // Returned in milliseconds so it can be added to gettime(); callers divide by 1000 to send
        // seconds.
        return (long) (sj * 1000);
    }

    /**
     * 发送派单
     */
    @Override
    public void sendPaidan(String to_all) {
        // The dialog stays open until a callback closes it; raddrdata must have been built by a
        // passing paramsCheck, or toJSONString at the raddr step throws.
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("car_id", context.citypricedata.getString("car_id"));
        params.addBodyParameter("isbidding", tvYufei.getTag().toString());
        // The shown fee includes the premium, which is taken out again here; in switch state "2"
        // the shown fee is the scaled figure, so that is what is sent as the fare.
        params.addBodyParameter("expenses", ToolUtils.floatRound(Float.parseFloat(tvYufei.getText().toString()) - bfei) + "");//运费=显示的运费-保费
        params.addBodyParameter("expenses_sys", jifei + "");//运费计费
        // Only the first word of the goods label is sent as the goods name.
        params.addBodyParameter("goods", tvPinglei.getText().toString().split(" ")[0]);
        params.addBodyParameter("is_book", context.tvQuTime.getTag().toString());
        // 起点
        String[] address = context.maps.get(0).get("address").split(" ");
        // The sending stop is split the same way as the receiving stops in paramsCheck: first word
        // and last word.
        params.addBodyParameter("laddr[addr1]", address[0]);
        params.addBodyParameter("laddr[addr2]", address[address.length - 1]);
        params.addBodyParameter("laddr[city_code]", context.maps.get(0).get("adcode"));
        params.addBodyParameter("laddr[lat]", context.maps.get(0).get("latitude"));
        params.addBodyParameter("laddr[lng]", context.maps.get(0).get("longitude"));
        params.addBodyParameter("laddr[phone]", context.maps.get(0).get("phone"));
        params.addBodyParameter("laddr[type]", "send");
        // 时间
        params.addBodyParameter("lastest_time", ((context.gettime() + calculateSJ(context.distancesum)) / 1000) + "");
        // The latest time is the pickup time plus the computed delivery duration, both converted
        // from milliseconds to seconds.
        params.addBodyParameter("lastest_time_m", (context.gettime() / 1000) + "");
        params.addBodyParameter("return_goods_time", (calculateSJ(context.distancesum) / 1000) + "");
        params.addBodyParameter("push", context.citypricedata.getString("push"));
        params.addBodyParameter("raddr", raddrdata.toJSONString());
        params.addBodyParameter("tips", "");
        params.addBodyParameter("to_all", to_all);
        params.addBodyParameter("distance", context.distancesum + "");
        params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
        params.addBodyParameter("pai_template", context.citypricedata.getString("pai_template"));
        params.addBodyParameter("pai_ui", context.paiUi + "");

        params.addBodyParameter("buy_type", "");
        params.addBodyParameter("service_fee", "");
        params.addBodyParameter("tianqi_price", "");

        // The deduction is read back from the label, so it matches whichever state and price was
        // last drawn.
        params.addBodyParameter("money_give", tvDikou.getText().toString() + "");
        //线上下
        params.addBodyParameter("subscription", img_xianshang.getTag().toString());
        //保费
        params.addBodyParameter("baoxian", bfei + "");
        params.addBodyParameter("baoe", bxjfei + "");
        //要求
        String ewxq = tv_ewxq.getText().toString();
        // Only one of yufei or huokuan is sent, with yufei checked first, and the number comes
        // from the requirement text; the whole text is also sent as more_request.
        if (ewxq.contains("运费")) {
            params.addBodyParameter("yufei", ToolUtils.getNumber(ewxq));
        } else if (ewxq.contains("货款")) {
            params.addBodyParameter("huokuan", ToolUtils.getNumber(ewxq));
        }
        params.addBodyParameter("more_request", ewxq);
        // Weight and volume come from the same "weight volume" tag that calculateYF priced.
        String[] wbs = tvPinglei.getTag().toString().split(" ");
        params.addBodyParameter("car_width", "");
        params.addBodyParameter("weight", wbs[0]);
        params.addBodyParameter("bulk", wbs[1]);
        params.addBodyParameter("is_pin", "");
        params.addBodyParameter("pushcar", context.citypricedata.getString("pushcar"));
        params.addBodyParameter("pai_way", "2");
        params.addBodyParameter("sound_content", "");
        params.addBodyParameter("text_content", "");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                PathConfig.PAIDAN,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // On code 10008 the returned order JSON is passed as a string to the
                            // waiting screen.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                //发单成功啦
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                                Intent intent = new Intent(context, PaidanWaitActivity.class);
                                intent.putExtra("data", object.toString());
                                context.startActivity(intent);

                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {//uid掉线
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);//关闭应用
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);//跳转到登录界面
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10002) {
                                context.stopDialog();
                                JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
                                String paytype = object.getString("paytype"); //0在线支付
                                if ("0".equals(paytype)) {
                                    showOnlineDailog(object);
                                }
                            } else {
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                                context.stopDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            context.stopDialog();
                            Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        context.stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
