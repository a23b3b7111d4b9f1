/*
 * Builds the freight footer of the dispatch screen, prices the order and posts it. calculateYF
 * turns the route distance into the system fare jifei. It then calls getGive, which fetches the
 * user's credit money_give, and getZhekou caps the deduction, adds the insurance premium and
 * writes the payable amount and the deduction into tvYufei and tvDikou. State passes between the
 * handlers through view tags: tvYufei's tag picks the system fare (1) or the deal price cjfei (2),
 * img_xianshang's tag picks full payment (1) or deposit (2), and tvHuoxian's tag holds "premium
 * insuredAmount". paramsCheck must run before sendPaidan because it builds raddrdata, which
 * sendPaidan posts.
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

public class HuoDiFooterView extends PaiDanFooterView {
    public TextView tvDikou;
    /**
     * Deal price set by calculateCjYF; used by the deal-price branches and by the minimum check in
     * paramsCheck.
     */
    private float cjfei;
    /**
     * Rounded system fare from calculateYF; every system-fare branch starts from it.
     */
    private float jifei;
    private float dikoufei;
    /**
     * jifei minus the capped deduction; paramsCheck splits it across the drop-off points.
     */
    private float shijifei;
    /**
     * Premium, read from the first token of tvHuoxian's tag in getZhekou and added to every
     * displayed payable amount.
     */
    private float bfei;
    /**
     * Credit returned by getGive; it stays 0 until a request succeeds, so any deduction is then
     * capped at 0.
     */
    private float give;
    /**
     * Insured amount, read from the second token of tvHuoxian's tag.
     */
    private float bxjfei;
    private ImageView img_xianshang;
    /**
     * Drop-off list built by paramsCheck; sendPaidan reads it without rebuilding it.
     */
    private JSONArray raddrdata;
    private View lay_yufei;

    public HuoDiFooterView(final PaidanMainActivity context, RelativeLayout layout_paiui,
                           int paiUi) {
        super(context);
        // The footer is inflated detached and then added to layout_paiui; the paiUi value and the
        // view are stored under tags so the host can find them from the layout.
        final View footerView = View.inflate(context, R.layout.listview_main_huodi_footer, null);
        layout_paiui.setTag(R.id.tag_paiui, paiUi);
        layout_paiui.setTag(R.id.tag_view, footerView);
        layout_paiui.addView(footerView);
        lay_yufei = footerView.findViewById(R.id.lay_yufei);
        tvPinglei = (TextView) footerView.findViewById(R.id.tv_pinglei);
        tvHuoxian = (TextView) footerView.findViewById(R.id.tv_huoxian);
        tvYufei = (TextView) footerView.findViewById(R.id.tv_yufei);
        img_xianshang = (ImageView) footerView.findViewById(R.id.img_xianshang);
        tv_ewxq = (TextView) footerView.findViewById(R.id.tv_ewxq);
        tvDikou = (TextView) footerView.findViewById(R.id.tv_dikou);
        // Runs last because the listeners use every view found above.
        setListener();
    }

    private void setListener() {
        // Each picker is started for a result with its own request code (100 category, 300
        // insurance, 400 extra requirement, 200 fare) so the host can tell the replies apart.
        tvPinglei.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, PingLeiHdActivity.class);
                intent.putExtra("goods", context.citypricedata.getString("goods"));
                context.startActivityForResult(intent, 100);
            }
        });
        tvHuoxian.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, HuoXianActivity.class);
                intent.putExtra("baoxian_fee",
                        context.citypricedata.getDoubleValue("baoxian_fee"));
                intent.putExtra("baoxian_lowest",
                        context.citypricedata.getDoubleValue("baoxian_lowest"));
                context.startActivityForResult(intent, 300);
            }
        });
        tv_ewxq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, XuQiuActivity.class);
                intent.putExtra("additional",
                        context.citypricedata.getString("additional"));
                context.startActivityForResult(intent, 400);
            }
        });
        img_xianshang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read without a null check, so isXianShang must have set it before the
                // first tap; each tap flips between 1 and 2 and reprices through getxianshang.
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
        lay_yufei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeiYunActivity.class);
                // Every computed amount is passed as a string built with "" + float, so the fare
                // screen sees the same values as the footer.
                intent.putExtra("btnid", tvYufei.getTag().toString());
                intent.putExtra("cjje", "" + cjfei);
                intent.putExtra("paiui", context.paiUi);
                intent.putExtra("distancesum", context.distancesum);
                intent.putExtra("jifei", "" + jifei);
                intent.putExtra("shijifei", "" + shijifei);
                intent.putExtra("xianshifei", "" + xianshifei);
                intent.putExtra("bfei", "" + bfei);
                intent.putExtra("dikoufei", "" + dikoufei);
                intent.putExtra("price_lowest", context.citypricedata.getFloatValue("price_lowest"));
                intent.putExtra("desc", context.citypricedata.getString("desc"));
                context.startActivityForResult(intent, 200);
            }
        });
    }

    public void calculateYF(float distance) {
        float yf = 0;
        // maps holds the pickup at index 0 and the drop-offs after it, so two entries mean no
        // extra stop and each further entry adds one add_one_price.
        int addone = context.maps.size() - 2;
        // Distances are in metres while base and base2 are configured in kilometres, hence the
        // factor 1000.
        float base = 1000 * context.citypricedata.getFloatValue("base");
        float base_price = context.citypricedata.getFloatValue("base_price");
        float unit = context.citypricedata.getFloatValue("unit");
        float add_one_price = context.citypricedata.getFloatValue("add_one_price");
        float base2 = 1000 * context.citypricedata.getFloatValue("base2");
        float unit2 = context.citypricedata.getFloatValue("unit2");
        // With base 5, base_price 30, unit 2, base2 20, unit2 1.5 and 25000 m, the third tier
        // gives 30 + 15*2 + 5*1.5 = 67.5.
        if (addone == 0) {
            if (distance < base) {
                yf = base_price;
            } else if (distance >= base && distance <= base2) {
                float distance_end = distance - base;
                yf = base_price + (distance_end / 1000) * unit;
            } else if (distance > base2) {
                yf = base_price + ((base2 - base) / 1000) * unit + ((distance - base2) / 1000)
                        * unit2;
            }
        } else {
            // With extra stops only unit applies beyond base, with no base2 tier; for example,
            // 8000 m and one stop at 10 gives 30 + 3*2 + 10 = 46.
            if (distance < base) {
                yf = base_price + addone * add_one_price;
            } else {
                float distance_end = distance - base;
                yf = base_price + (distance_end / 1000) * unit + addone * add_one_price;
            }
        }
        jifei = ToolUtils.floatRound(yf);
        // The fare is stored first, then the credit request starts; the display updates only when
        // that request calls getZhekou.
        getGive();
    }

    public void getZhekou(float give) {
        // The deduction is jifei times price_dikou, capped at give; for example, jifei 67.5 at 0.1
        // gives 6.75, and with give 5 the result is dikoufei 5 and shijifei 62.5.
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float dikoufeiJs = ToolUtils.floatRound(jifei * dikou);
        if (dikoufeiJs < give) {
            dikoufei = dikoufeiJs;
            shijifei = ToolUtils.floatRound(jifei - dikoufeiJs);
        } else {
            dikoufei = give;
            shijifei = ToolUtils.floatRound((jifei - give));
        }
        String bb = tvHuoxian.getTag().toString();
        // tvHuoxian's tag must hold two space-separated numbers, otherwise the parsing below
        // throws.
        String[] b = bb.split(" ");
        bfei = Float.parseFloat(b[0]);
        bxjfei = Float.parseFloat(b[1]);
        xianshifei = ToolUtils.floatRound(shijifei + bfei);
        tvYufei.setText("" + xianshifei);
        tvDikou.setText("" + dikoufei);
        // Any new price resets the payment mode to full payment.
        isXianShang();
    }

    /**
     * Sets the icon and tag to full payment (1) without repricing; callers have already shown
     * full-payment amounts.
     */
    public void isXianShang() {
        img_xianshang.setImageResource(R.drawable.quankuan);
        img_xianshang.setTag("1");
    }

    private void getxianshang(String xs) {
        // Sends the mode toggle to the system-fare branch (tag 1) or the deal-price branch (tag
        // 2); any other tag leaves the display as it is.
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
     * Deposit on the system fare: the base becomes jifei times subscription; for example, 100 *
     * 0.3 = 30, at 0.1 the deduction is 3, and with give 5 the payable amount is 27 + bfei. Only
     * the texts change, not dikoufei or shijifei.
     */
    private void getDiKouFeiXianXia(float give) {
        float sub = context.citypricedata.getFloatValue("subscription");
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float jifeixx = ToolUtils.floatRound(jifei * sub);
        float dikoufeiJs = ToolUtils.floatRound(jifeixx * dikou);
        if (dikoufeiJs < give) {
            tvYufei.setText("" + ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei));
            tvDikou.setText("" + dikoufeiJs);
        } else {
            tvYufei.setText("" + ToolUtils.floatRound(jifeixx - give + bfei));
            tvDikou.setText("" + give);
        }
    }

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
     * 设置成交价并按全款显示
     */
    public void calculateCjYF(float cj) {
        // Stores the deal price first so later mode toggles and paramsCheck can reuse it.
        cjfei = cj;
        getCjDiKouFeiXianShang(cj);
        isXianShang();
    }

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
     * Full payment on the deal price: the same cap rule as getZhekou, but it uses the current bfei
     * and give instead of reparsing the insurance tag.
     */
    private void getCjDiKouFeiXianShang(float cj) {
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float dikoufeiJs = ToolUtils.floatRound(cj * dikou);
        if (dikoufeiJs < give) {
            tvYufei.setText("" + ToolUtils.floatRound(cj - dikoufeiJs + bfei));
            tvDikou.setText("" + dikoufeiJs);
        } else {
            tvYufei.setText("" + ToolUtils.floatRound(cj - give + bfei));
            tvDikou.setText("" + give);
        }
    }

    /**
     * Deposit on the deal price: cj times subscription, then deduction and cap as in the
     * system-fare deposit case.
     */
    private void getCjDiKouFeiXianXia(float cj) {
        float dikou = context.citypricedata.getFloatValue("price_dikou");
        float sub = context.citypricedata.getFloatValue("subscription");
        float jifeixx = ToolUtils.floatRound(cj * sub);
        float dikoufeiJs = ToolUtils.floatRound(jifeixx * dikou);
        if (dikoufeiJs < give) {
            tvYufei.setText("" + ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei));
            tvDikou.setText("" + dikoufeiJs);
        } else {
            tvYufei.setText("" + ToolUtils.floatRound(jifeixx - give + bfei));
            tvDikou.setText("" + give);
        }
    }

    private void getGive() {
        // The progress dialog stays open until the response or the failure handler closes it.
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.ZHEKOU, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            context.stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Only status code 10008 yields data.msg.money_give, which is stored
                            // before getZhekou so later toggles reuse it.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                give = obj.getJSONObject("data").getJSONObject("msg")
                                        .getFloatValue("money_give");
                                getZhekou(give);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(),
                                        LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(context,
                                        obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed; the dialog was already closed at the
                            // start of onSuccess.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        context.stopDialog();
                        Toast.makeText(context, "获取折扣失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 判断各项参数是否合法
     */
    public boolean paramsCheck(String to_all) {
        // While the category text still contains the placeholder word, no category has been chosen
        // yet.
        if (tvPinglei.getText().toString().contains("品类")) {
            Toast.makeText(context, "请选择货物品类！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // When posting to all drivers in deal-price mode, cjfei must reach jifei times
            // price_lowest; for example, 67.5 * 0.8 = 54.
            if (to_all.equals("1") && tvYufei.getTag().toString().equals("2")) {
                float f = context.citypricedata.getFloatValue("price_lowest");
                float cjmax = ToolUtils.floatRound(jifei * f);
                if (cjfei < cjmax) {
                    Toast.makeText(context, "派给所有途鸟不低于" + (cjmax) + "元!", Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }
            }
            raddrdata = new JSONArray();
            // The loop starts at 1 to skip the pickup; raddrsDistance index j - 1 holds the leg
            // for drop-off j.
            for (int j = 1; j < context.maps.size(); j++) {
                JSONObject object = new JSONObject();
                HashMap<String, String> hashMap = context.maps.get(j);
                // The first space-separated token becomes addr1 and the last becomes addr2, so a
                // one-token address fills both with the same text.
                String[] addres = hashMap.get("address").split(" ");
                object.put("addr1", addres[0]);
                object.put("addr2", addres[addres.length - 1]);
                object.put("phone", hashMap.get("phone"));
                object.put("type", "recv");
                object.put("city_code", hashMap.get("adcode"));
                object.put("lng", hashMap.get("longitude"));
                object.put("lat", hashMap.get("latitude"));
                // Each drop-off gets shijifei in proportion to its leg; legs of 10000 and 15000 m
                // over 25000 split 62.5 into 25 and 37.5.
                object.put("price", (context.raddrsDistance.get(j - 1).floatValue() / context.distancesum)
                        * shijifei);
                object.put("distance", context.raddrsDistance.get(j - 1));
                raddrdata.add(object);
            }
        }
        return true;
    }

    /**
     * 预计送达时间
     */
    private long calculateSJ(float distance) {
        // base1 is in kilometres and the times are in minutes, so they become metres and seconds
        // here; the final factor 1000 returns milliseconds.
        float base1 = context.citypricedata.getFloatValue("base1") * 1000;
        float base1_time = 60 * context.citypricedata.getFloatValue("base1_time");
        float unit1 = 60 * context.citypricedata.getFloatValue("unit1");
        float sj = 0;
        // With base1 10, base1_time 30 and unit1 2, 25000 m gives 1800 + 15*120 = 3600 s, returned
        // as 3600000.
        if (distance < base1) {
            sj = base1_time;
        } else {
            float distance_end = distance - base1;
            sj = base1_time + (distance_end / 1000) * unit1;
        }
        return (long) (sj * 1000);
    }

    /**
     * 发布拍单(发布拍单and进入等待拍单界面)
     */
    public void sendPaidan(String to_all) {
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("pid", LocalParameter.getInstance().getUid()); // 用户ID
        params.addBodyParameter("car_id", context.citypricedata.getString("car_id")); // 车辆类型
        params.addBodyParameter("isbidding", tvYufei.getTag().toString());
        // The server gets the displayed payable amount minus the premium, which is sent separately
        // as baoxian.
        params.addBodyParameter("expenses",
                "" + ToolUtils.floatRound(Float.parseFloat(tvYufei.getText().toString()) - bfei)); // 实际运费
        params.addBodyParameter("expenses_sys", "" + jifei); // 系统运费
        params.addBodyParameter("goods", tvPinglei.getText().toString()); // 货物品类
        params.addBodyParameter("is_book", context.tvQuTime.getTag().toString()); // 是否预约
        String[] address = context.maps.get(0).get("address").split(" ");
        params.addBodyParameter("laddr[addr1]", address[0]); // 装货地址
        params.addBodyParameter("laddr[addr2]", address[address.length - 1]);
        params.addBodyParameter("laddr[city_code]", context.maps.get(0).get("adcode"));
        params.addBodyParameter("laddr[lat]", context.maps.get(0).get("latitude"));
        params.addBodyParameter("laddr[lng]", context.maps.get(0).get("longitude"));
        params.addBodyParameter("laddr[phone]", context.maps.get(0).get("phone"));
        params.addBodyParameter("laddr[type]", "send");
        // Start time plus travel time, both treated as milliseconds and sent in seconds.
        params.addBodyParameter("lastest_time", "" + (context.gettime() + calculateSJ(context.distancesum)) / 1000); // 预计送达时间
        params.addBodyParameter("lastest_time_m", "" + context.gettime() / 1000);
        params.addBodyParameter("return_goods_time", "" + (calculateSJ(context.distancesum) / 1000));
        params.addBodyParameter("push", context.citypricedata.getString("push"));
        // raddrdata comes from paramsCheck, so that method must have passed first.
        params.addBodyParameter("raddr", raddrdata.toJSONString()); // 下车地址
        params.addBodyParameter("tips", "");
        params.addBodyParameter("to_all", to_all);
        params.addBodyParameter("distance", "" + context.distancesum);
        params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
        params.addBodyParameter("pai_template", context.citypricedata.getString("pai_template"));
        params.addBodyParameter("pai_ui", "3");
        params.addBodyParameter("buy_type", "");
        params.addBodyParameter("service_fee", "");
        params.addBodyParameter("tianqi_price", "");
        params.addBodyParameter("money_give", "" + tvDikou.getText().toString()); // 抵扣费
        // 1 means full payment and 2 means deposit, as set by the toggle.
        params.addBodyParameter("subscription", img_xianshang.getTag().toString());
        // 费用 全款 1
        // 定金
        // 2
        params.addBodyParameter("baoxian", "" + bfei);// 保费
        params.addBodyParameter("baoe", "" + bxjfei); // 保额
        String ewxq = tv_ewxq.getText().toString();
        // The number in the extra-requirement text is sent as yufei or huokuan depending on which
        // keyword the text contains; the full text always goes in more_request.
        if (ewxq.contains("运费")) {
            params.addBodyParameter("yufei", ToolUtils.getNumber(ewxq)); // 运费
        } else if (ewxq.contains("货款")) {
            params.addBodyParameter("huokuan", ToolUtils.getNumber(ewxq)); // 货款
        }
        params.addBodyParameter("more_request", ewxq);
        params.addBodyParameter("car_width", "");
        params.addBodyParameter("weight", "");
        params.addBodyParameter("bulk", "");
        params.addBodyParameter("is_pin", "");
        params.addBodyParameter("pushcar", context.citypricedata.getString("pushcar"));
        params.addBodyParameter("pai_way", "2");
        params.addBodyParameter("sound_content", "");
        params.addBodyParameter("text_content", "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // On 10008 the data.msg object is passed as a string to the waiting
                            // screen.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                                Intent intent = new Intent(context, PaidanWaitActivity.class);
                                intent.putExtra("data", object.toString());
                                context.startActivity(intent);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(),
                                        LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10002) {
                                context.stopDialog();
                                JSONObject object = obj.getJSONObject("status").getJSONObject(
                                        "data").getJSONObject("msg");
                                String paytype = object.getString("paytype");
                                if ("0".equals(paytype)) {
                                    showOnlineDailog(object);

                                }
                            } else {
                                Toast.makeText(context,
                                        obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                                context.stopDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            context.stopDialog();
                            Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        context.stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
