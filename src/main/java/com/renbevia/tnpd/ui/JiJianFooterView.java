/*
 * Builds the order footer for one layout mode, then checks and sends the order. The constructor
 * inflates the footer into the given container and fills in the starting fee. Taps on the category
 * label start an activity for result, and taps on the courier label open a popup list. paramsCheck
 * must return true before sendPaidan runs, because it fills raddrdata with one entry per receiving
 * address. sendPaidan posts the form and acts on the returned status code.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.KuaiDiAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

/**
 * 及简布局处理类
 *
 */
public class JiJianFooterView extends PaiDanFooterView {

    /**
     * Created fresh on each opening of the courier list; its null or showing state decides whether
     * a tap opens a new one.
     */
    private PopupWindow popupWindow;
    /**
     * Receiving-address entries built by paramsCheck and sent as JSON by sendPaidan; it stays null
     * until paramsCheck succeeds once.
     */
    private JSONArray raddrdata;
    private TextView tvKuaidi;
    private TextView tvYufufei;

    public JiJianFooterView(final PaidanMainActivity context,RelativeLayout layout_paiui, int paiUi) {
        super(context);
        // 实例化自定义的菜单布局
        View footerView = View.inflate(context, R.layout.listview_main_jijian_footer, null);
        // Tags the container with the mode number and the inflated view so other code can find
        // them later.
        layout_paiui.setTag(R.id.tag_paiui, paiUi);
        layout_paiui.setTag(R.id.tag_view, footerView);
        layout_paiui.addView(footerView);
        // 里面的控件
        tvPinglei = (TextView) footerView.findViewById(R.id.tv_pinglei);
        tvKuaidi=(TextView)footerView.findViewById(R.id.tv_kuaidi);
        // Sets the inherited tvYufei and the local tvYufufei to the same view, so parent code and
        // this class read one fee label.
        tvYufei = tvYufufei=(TextView)footerView.findViewById(R.id.tv_yufufei);
        // The fee label starts at the city's base_price and later feeds the per-address price
        // split and the expenses field.
        tvYufufei.setText(context.citypricedata.getString("base_price"));
        setListener();
    }

    /**
     * 点击事件
     */
    private void setListener() {
        tvPinglei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the city's goods data on; the result comes back to the activity under
                // request code 100.
                Intent intent = new Intent(context, PingLeiXjActivity.class);
                intent.putExtra("goods", context.citypricedata.getString("goods"));//传入品类信息
                context.startActivityForResult(intent, 100);
            }
        });
        tvKuaidi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the list only when none exists yet or the last one is closed, so repeated
                // taps do not stack popups.
                if (popupWindow == null) {
                    kuaiDiPopupWindow(v);
                } else {
                    if (!popupWindow.isShowing()) {
                        kuaiDiPopupWindow(v);
                    }
                }
            }
        });
    }
    /**
     * 快递信息弹出框
     */
    private void kuaiDiPopupWindow(View view) {
        View pview = View.inflate(context, R.layout.view_kuaidi, null);
        int w = context.getWidth(context);
        // The popup is half the screen width wide and a quarter of it tall.
        popupWindow = new PopupWindow(pview,  w / 2, w / 4);
        ListView lvKuaidi = (ListView) pview.findViewById(R.id.lv_kuaidi);
        // Each item in the city's additional array becomes one row, labelled by its name field; an
        // empty array gives an empty list.
        JSONArray jsonArray=context.citypricedata.getJSONArray("additional");
        String[] kdis=new String[jsonArray.size()];
        for(int i=0;i<jsonArray.size();i++){
            kdis[i]=jsonArray.getJSONObject(i).getString("name");
        }
        KuaiDiAdapter kuaiDiAdapter = new KuaiDiAdapter(kdis, context);
        lvKuaidi.setAdapter(kuaiDiAdapter);
        lvKuaidi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped row's text into the courier label, which later becomes the
                // car_width field of the order.
                if (popupWindow.isShowing()) {
                    TextView text = (TextView) view.findViewById(R.id.item_text);
                    tvKuaidi.setText(text.getText().toString());
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setFocusable(true);
        // A background drawable together with focusable lets outside touches and the back key
        // dismiss the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.showAsDropDown(view);
    }
    /**
     * Returns false and shows a toast while either label still shows its prompt text. Otherwise it
     * rebuilds raddrdata from scratch, so a repeat call replaces the old entries.
     */
    public boolean paramsCheck(String to_all) {
        // The category check keys on the character 寄 in the label, and the courier check keys on
        // 选择.
        if (tvPinglei.getText().toString().contains("寄")) {
            Toast.makeText(context, "请选择快递品类！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tvKuaidi.getText().toString().contains("选择")) {
            Toast.makeText(context, "请选择快递公司！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // 整理参数
            raddrdata = new JSONArray();
            // Index 0 of maps is the sending address and is skipped here, so entry j pairs with
            // raddrsDistance at j - 1.
            for (int j = 1; j < context.maps.size(); j++) {
                JSONObject object = new JSONObject();
                HashMap<String, String> hashMap = context.maps.get(j);

                // addr1 takes the first space-separated token and addr2 the last one; an address
                // with no space puts the same text in both.
                String []addres=hashMap.get("address").split(" ");
                object.put("addr1",addres[0]);
                object.put("addr2", addres[addres.length-1]);
                object.put("phone", hashMap.get("phone"));
                object.put("type", "recv");
                object.put("city_code", hashMap.get("adcode"));
                object.put("lng", hashMap.get("longitude"));
                object.put("lat", hashMap.get("latitude"));
                // The fee is split by each leg's share of the total distance. For example, a 2000
                // leg out of 5000 in total with a fee of 20 gives a price of 8.0.
                object.put("price", context.raddrsDistance.get(j - 1) / context.distancesum
                        * Float.parseFloat(tvYufufei.getText().toString()));
                object.put("distance", context.raddrsDistance.get(j - 1));
                raddrdata.add(object);
            }
            return true;
        }
    }
    /**
     * 计算上门 送货时间
     *
     * @param distance
     * @return
     */
    private long calculateSJ(float distance) {

        float sj;
        float base1 = context.citypricedata.getFloatValue("base1") * 1000;
        float base1_time = context.citypricedata.getFloatValue("base1_time") * 60;
        float unit1 = context.citypricedata.getFloatValue("unit1") * 60;

        if (distance < base1) {
            sj = base1_time;
        } else {
            float distanceEnd = distance - base1;
            sj = (distanceEnd / 1000) * unit1 + base1_time;
        }
        return (long) (sj * 1000);
    }
    /**
     * Precondition: paramsCheck has returned true, because raddrdata is serialized below.
     */
    public void sendPaidan(String to_all) {
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("car_id", context.citypricedata.getString("car_id"));
        params.addBodyParameter("isbidding", "");
        params.addBodyParameter("expenses", tvYufufei.getText().toString());
        params.addBodyParameter("expenses_sys", "");
        params.addBodyParameter("goods",tvPinglei.getText().toString());


        // The tag on the pickup-time view is sent as is_book, so the activity must have set it
        // before this runs.
        params.addBodyParameter("is_book", context.tvQuTime.getTag().toString());

        // The sending address comes from maps index 0 and is split the same way as the receiving
        // ones, with type send.
        String []address=context.maps.get(0).get("address").split(" ");
        params.addBodyParameter("laddr[addr1]",address[0]);
        params.addBodyParameter("laddr[addr2]", address[address.length-1]);
        params.addBodyParameter("laddr[city_code]", context.maps.get(0).get("adcode"));
        params.addBodyParameter("laddr[lat]", context.maps.get(0).get("latitude"));
        params.addBodyParameter("laddr[lng]", context.maps.get(0).get("longitude"));
        params.addBodyParameter("laddr[phone]", context.maps.get(0).get("phone"));
        params.addBodyParameter("laddr[type]", "send");
        // The current time plus the computed duration is divided by 1000 to give whole seconds.
        // return_goods_time is the duration alone, in seconds.
        params.addBodyParameter("lastest_time", (context.gettime() + calculateSJ(context.distancesum)) / 1000 + "");
        params.addBodyParameter("lastest_time_m", context.gettime() / 1000 + "");
        params.addBodyParameter("return_goods_time", calculateSJ(context.distancesum) / 1000 + "");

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
        params.addBodyParameter("money_give", "");
        params.addBodyParameter("subscription", "1");
        params.addBodyParameter("baoxian", "");
        params.addBodyParameter("car_width",tvKuaidi.getText().toString());
        params.addBodyParameter("weight", "");
        params.addBodyParameter("bulk", "");
        params.addBodyParameter("is_pin", "");
        params.addBodyParameter("pushcar", context.citypricedata.getString("pushcar"));
        params.addBodyParameter("pai_way", "2");
        params.addBodyParameter("sound_content", "");//音频
        params.addBodyParameter("text_content", "");//文字

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST,PathConfig.PAIDAN,

                params, new RequestCallBack<String>(){

                    @Override

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // 10008 opens the waiting screen with data.msg. 10001 exits the app
                            // and starts the login screen in a new task. 10002 reads
                            // status.data.msg and shows the dialog only when paytype is "0". Any
                            // other code shows status.msg as a toast.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");

                                    Intent intent = new Intent(context, PaidanWaitActivity.class);//配单等待界面
                                    intent.putExtra("data", object.toString());
                                    context.startActivity(intent);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001){
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                // The application context is not an activity, so it needs a new
                                // task to start an activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10002) {
                                context.stopDialog();
                                JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
                                String paytype=object.getString("paytype");
                                if("0".equals(paytype)){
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
                        // Network or HTTP failure closes the progress dialog and asks the user to
                        // check the network.
                        context.stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();

                    }

                });

    }
}
