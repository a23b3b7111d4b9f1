/*
 * Screen for posting a delivery order with a start address, destination, goods, cargo insurance,
 * extra services and an optional booked pickup time. When it opens, it fetches a pricing rule
 * object for the car id in the intent extra "id" and the stored area code. It keeps that object in
 * citypricedata, and the goods, insurance and extra-service pickers and the time wheels read from
 * it. Picker screens return results through onActivityResult into views, their tags and the two
 * address maps. onFaBu checks the form, then sendPaidan reads all of that state back into one POST
 * and opens the success screen when the server accepts it.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.WheelTextAdapter;
import com.renbevia.tnpd.model.TextAndValue;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.renbevia.tnpd.view.wheel.views.OnWheelChangedListener;
import com.renbevia.tnpd.view.wheel.views.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 线路零担
 */
public class LingDanZhuanXianActivity extends TnBaseActivity {
    private Context context = this;
    private String id;
    /**
     * Pricing rule from the CARCHECK response's data.msg. It stays null until the first request
     * succeeds, and the goods, insurance and extra-service taps do nothing until then. Keys read
     * here are goods, baoxian_fee, baoxian_lowest, additional and take_intevl.
     */
    private JSONObject citypricedata;
    /**
     * Booked pickup time picked in the dialog; month is zero-based as in Calendar, and year stays
     * 0 until onTime has run setWheel. day holds a day-of-month that can run past the month's end,
     * which lenient Calendar.set rolls into the next month.
     */
    private int year, month, day, hour, minute;
    private WheelView dataWheel, hourWheel, minuteWheel;
    private TextView tvName;
    private WheelTextAdapter datawheelTextAdapter, hourwheelTextAdapter, minutewheelTextAdapter;
    /**
     * Wheel rows; each TextAndValue pairs the shown label with a numeric string value that the
     * change listeners parse back into day, hour and minute.
     */
    private ArrayList<TextAndValue> dataList, hourList, minuteList;
    private RadioGroup rgChange;
    private TextView tvQuTime;
    private TextView tv_addres;
    private TextView tv_phone;
    private TextView tv_addres_end;
    private TextView tv_phone_end;
    private TextView tv_pinglei;
    private TextView tv_huoxian;
    private TextView tv_ewxq;
    //选择预约时间部分
    private View layTime;
    private View lay_ling;

    /**
     * Both maps use the keys address, phone, latitude, longitude, province, city, area and adcode.
     * address is the two picker address parts joined by one space, and only the part before the
     * first space is displayed.
     */
    private HashMap<String, String> startHashMap = null, endHashMap = null;//(地址，电话,Longitude,Latitude
    //经度，纬度，省，市，区。地区代码，)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingdan);
        initBackBtn();
        setTitle("发布送货需求");
        // findView must run before setListener and init, because both use the view fields it
        // fills.
        findView();
        setListener();
        init();
    }

    private void findView() {
        layTime = findViewById(R.id.lay_time);
        tvQuTime = (TextView) findViewById(R.id.tv_qu_time);
        rgChange = (RadioGroup) findViewById(R.id.rg_change);
        tv_addres = (TextView) findViewById(R.id.tv_addres);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_addres_end = (TextView) findViewById(R.id.tv_addres_end);
        tv_phone_end = (TextView) findViewById(R.id.tv_phone_end);
        tv_pinglei = (TextView) findViewById(R.id.tv_pinglei);
        tv_huoxian = (TextView) findViewById(R.id.tv_huoxian);
        tv_ewxq = (TextView) findViewById(R.id.tv_ewxq);
        lay_ling = findViewById(R.id.lay_ling);
    }

    private void setListener() {
        layTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTime();
            }
        });

        rgChange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio choice drives tvQuTime's tag, which sendPaidan sends as is_book. "1"
                // hides the time row, and "2" shows it so paramsCheck and gettime use the booked
                // time.
                switch (checkedId) {
                    case R.id.tv_xianzai:
                        rgChange.setBackgroundResource(R.drawable.xianzaibg);
                        lay_ling.setBackgroundResource(R.drawable.viewstylepd_ling);
                        layTime.setVisibility(View.GONE);
                        tvQuTime.setTag("1");
                        break;
                    case R.id.tv_yuyue:
                        rgChange.setBackgroundResource(R.drawable.yuyuebg);
                        lay_ling.setBackgroundResource(R.drawable.viewstylepd_ling_yy);
                        tvQuTime.setTag("2");
                        layTime.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

        });

        tv_pinglei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until the pricing rule has loaded, the tap is ignored, because the picker needs
                // values from it.
                if (citypricedata == null) return;
                Intent intent = new Intent(context, PingLeiHyActivity.class);
                intent.putExtra("goods", citypricedata.getString("goods"));
                startActivityForResult(intent, 100);
            }
        });
        tv_huoxian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (citypricedata == null) return;
                Intent intent = new Intent(context, HuoXianActivity.class);
                // The insurance picker receives the rate and minimum fee from the pricing rule and
                // returns bf and bxjz under request code 300.
                intent.putExtra("baoxian_fee", citypricedata.getDoubleValue("baoxian_fee"));
                intent.putExtra("baoxian_lowest", citypricedata.getDoubleValue("baoxian_lowest"));
                startActivityForResult(intent, 300);
            }
        });
        tv_ewxq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (citypricedata == null) return;
                Intent intent = new Intent(context, XuQiuActivity.class);
                intent.putExtra("additional", citypricedata.getString("additional"));
                startActivityForResult(intent, 400);
            }
        });


    }

    /**
     * 起始地选取
     */
    public void onAddresStart(View v) {
        Intent intent = new Intent(context, MapPhoneActivity.class);
        // Request codes 1 and 2 tell onActivityResult which map to fill. xianzhetype "1" marks the
        // start picker, and onAddresEnd sends "2" for the destination.
        intent.putExtra("type", "3");
        intent.putExtra("xianzhetype", "1");
        startActivityForResult(intent, 1);
    }

    /**
     * 目的地选取
     */
    public void onAddresEnd(View v) {
        Intent intent = new Intent(context, MapPhoneActivity.class);
        intent.putExtra("type", "3");
        intent.putExtra("xianzhetype", "2");
        startActivityForResult(intent, 2);
    }

    /**
     * 发布
     */
    public void onFaBu(View v) {
        // The order is sent only when paramsCheck finds a time and goods chosen; otherwise it
        // shows a toast and nothing is sent.
        if (paramsCheck()) {
            sendPaidan();
        }
    }

    private void init() {
        // The car id is used both for the pricing-rule requests and, through getFaCityCarCheck,
        // for checking a newly picked start city.
        id = getIntent().getStringExtra("id");
        getCityCarCheck(LocalParameter.getInstance().getAdCode(), id);
        // The start address defaults to the stored current location, so the order can be sent
        // without opening the start picker.
        startHashMap = new HashMap<String, String>();
        startHashMap.put("address", LocalParameter.getInstance().getAddress());
        startHashMap.put("phone", LocalParameter.getInstance().getPhone());
        startHashMap.put("latitude", LocalParameter.getInstance().getLatitude() + "");
        startHashMap.put("longitude", LocalParameter.getInstance().getLongititude() + "");
        startHashMap.put("province", LocalParameter.getInstance().getProvince());
        startHashMap.put("city", LocalParameter.getInstance().getCity());
        startHashMap.put("area", LocalParameter.getInstance().getArea());
        startHashMap.put("adcode", LocalParameter.getInstance().getAdCode());

        // The label is city + area + "-" + the address text up to the first space, the same format
        // as in the picker-result paths.
        tv_addres.setText(startHashMap.get("city") + startHashMap.get("area") + "-" + startHashMap.get("address").split(" ")[0]);
        tv_phone.setText(startHashMap.get("phone"));
        // The destination map stays empty until the destination picker returns under request code
        // 2.
        endHashMap = new HashMap<String, String>();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case is wrapped in try/catch: when data is null, for example because a picker
        // closed without a result, the NullPointerException is swallowed and the earlier values
        // stay.
        switch (requestCode) {
            case 1:
                try {

                    // A new start point is not applied directly. It is sent to the server with its
                    // area code, and the start map is filled in getFaCityCarCheck's callback only
                    // when the server answers 10008.
                    getFaCityCarCheck(data.getStringExtra("adcode"), id, data);
                } catch (Exception e) {

                }
                break;
            case 2:
                try {
                    // The two address parts are joined with one space so the display can split
                    // them again. adcode gets + "" so a missing extra is stored as the text "null"
                    // rather than a null value.
                    endHashMap.put("address", data.getStringExtra("address") + " " + data.getStringExtra("address1"));
                    endHashMap.put("phone", data.getStringExtra("phone"));
                    endHashMap.put("latitude", data.getDoubleExtra("latitude", 0) + "");
                    endHashMap.put("longitude", data.getDoubleExtra("longitude", 0) + "");
                    endHashMap.put("adcode", data.getStringExtra("adcode") + "");
                    endHashMap.put("province", data.getStringExtra("province"));
                    endHashMap.put("city", data.getStringExtra("city"));
                    endHashMap.put("area", data.getStringExtra("area"));
                    tv_addres_end.setText(endHashMap.get("city") + endHashMap.get("area") + "-" + endHashMap.get("address").split(" ")[0]);
                    tv_phone_end.setText(endHashMap.get("phone"));
                } catch (Exception e) {
                }
                break;
            case 100:
                try {
                    // The "pinche" tag must hold weight and bulk separated by a space, because
                    // sendPaidan splits it and reads indexes 0 and 1; the label's first word
                    // becomes goods_type.
                    tv_pinglei.setTag(data.getStringExtra("pinche"));
                    tv_pinglei.setText(data.getStringExtra("good"));
                } catch (Exception e) {
                }
                break;
            case 300:
                try {
                    String bxjz = data.getStringExtra("bxjz");
                    // Clearing the insured value resets the tag to "0 0", so sendPaidan still
                    // finds two space-separated parts.
                    if (TextUtils.isEmpty(bxjz)) {
                        tv_huoxian.setTag("0" + " " + "0");
                        tv_huoxian.setText("货险");
                    } else {
                        String bf = data.getStringExtra("bf");
                        // The tag order is fee then value: sendPaidan sends index 0 as ins_fee and
                        // index 1 as ins_account.
                        tv_huoxian.setTag(bf + " " + bxjz);
                        tv_huoxian.setText("货值" + bxjz + ",保费" + bf + "元");
                    }
                } catch (Exception e) {
                }
                break;
            case 400:
                try {
                    // The extra-service text is sent as other_service, and sendPaidan also
                    // searches it for keywords to set extra flags.
                    String xq = data.getStringExtra("xq");
                    tv_ewxq.setText(xq);
                } catch (Exception e) {
                }
                break;
            default:
                break;

        }

    }

    public void onTime() {
        // Builds a bottom sheet with day, hour and minute wheels each time it is called. It
        // rebuilds the lists and adapters from the current time and pricing rule, so an earlier
        // pick is not kept between openings.
        View view = View.inflate(this, R.layout.dialog_time_menu, null);
        final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is stretched to the full screen width and keeps the height from its layout
        // attributes.
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setWindowAnimations(android.R.style.Animation_Dialog); // 添加动画

        tvName = (TextView) view.findViewById(R.id.tv_name);
        dataWheel = (WheelView) view.findViewById(R.id.data_wheel);
        hourWheel = (WheelView) view.findViewById(R.id.hour_wheel);
        minuteWheel = (WheelView) view.findViewById(R.id.minute_wheel);
        TextView tvQuxiao = (TextView) view.findViewById(R.id.tv_quxiao);
        TextView tvQueding = (TextView) view.findViewById(R.id.tv_queding);
        tvName.setText("请选择预约时间");
        // initWheel must run after the wheel fields above are assigned from this dialog's view,
        // because it fills and listens on those instances.
        initWheel();
        tvQueding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label is built from the wheels' shown texts, for example "今天" + "14点" +
                // "30分". The year, month, day, hour and minute fields checked by CheckSJ are the
                // ones the listeners have already updated.
                if (CheckSJ()) {
                    String data = (String) datawheelTextAdapter.getItemText(dataWheel.getCurrentItem());
                    String hour = (String) hourwheelTextAdapter.getItemText(hourWheel.getCurrentItem());
                    String minute = (String) minutewheelTextAdapter.getItemText(minuteWheel.getCurrentItem());
                    tvQuTime.setText(data + hour + minute + "之前");
                }
                // The dialog closes on both outcomes. On failure CheckSJ has already replaced the
                // label with the re-select text that paramsCheck rejects.
                dialog.dismiss();
            }
        });
        tvQuxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * 初始化WheelView
     */
    private void initWheel() {
        // 设置显示数据
        setWheel();
        // 添加滑轮的状态监听
        dataWheel.addChangingListener(new OnWheelChangedListener() {
            // Each listener copies the selected row's numeric value into its field, so CheckSJ and
            // gettime see the current pick without reading the wheels. It then resizes the visible
            // texts to highlight the new row.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 天数控件的监听
                day = Integer.parseInt(dataList.get(wheel.getCurrentItem()).getValue());
                // The selected row is found by its text, so setTextviewSize enlarges every visible
                // view whose text matches.
                String currentText = (String) datawheelTextAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, datawheelTextAdapter);
            }
        });
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 小时控件的监听
                hour = Integer.parseInt(hourList.get(wheel.getCurrentItem()).getValue());
                String currentText = (String) hourwheelTextAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, hourwheelTextAdapter);
            }
        });
        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 分钟控件的监听
                minute = Integer.parseInt(minuteList.get(wheel.getCurrentItem()).getValue());
                String currentText = (String) minutewheelTextAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, minutewheelTextAdapter);
            }
        });
    }

    private void setWheel() {
        // The earliest default is now plus take_intevl plus five minutes. If citypricedata is
        // still null, the exception is swallowed and the default stays at the current time.
        Calendar cal = Calendar.getInstance();
        try {
            // Example: at 10:47 with take_intevl 30, the default becomes 11:22, which the rounding
            // below moves to 11:30.
            long a = cal.getTimeInMillis() + (citypricedata.getLong("take_intevl") + 5) * 60 * 1000;
            cal.setTimeInMillis(a);
        } catch (Exception e) {


        }
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        // Minutes are rounded up to the next multiple of ten to match the minute wheel's steps: 22
        // becomes 30, 53 becomes 60, and 50 stays 50.
        minute = (int) (10 * Math.ceil(cal.get(Calendar.MINUTE) * 1.0 / 10));
        int dayItem = 0;
        // Rounding up to 60 rolls into the next hour, and past 23 it rolls into the next day. For
        // example, 23:55 becomes hour 0, minute 0, and the wheel starts on "明天" (dayItem 1).
        if (minute == 60) {
            hour += 1;
            minute = 0;
            if (hour == 24) {
                hour = 0;
                minute = 0;
                dayItem = 1;
            }
        }
        Log.d("msgdata", month + " " + day + " " + hour + " " + minute);
        // 设置最前面显示的时间
        // 日期
        dataList = new ArrayList<TextAndValue>();
        if (dataList.size() != 0) {
            dataList.clear();
        }
        // The first three rows have fixed labels, and their values are day, day + 1 and day + 2,
        // which may go past the month's end.
        TextAndValue textAndValueJT = new TextAndValue();
        textAndValueJT.setText("今天");
        textAndValueJT.setValue(day + "");
        TextAndValue textAndValueMT = new TextAndValue();
        textAndValueMT.setText("明天");
        textAndValueMT.setValue((day + 1) + "");

        TextAndValue textAndValueHT = new TextAndValue();
        textAndValueHT.setText("后天");
        textAndValueHT.setValue((day + 2) + "");
        dataList.add(textAndValueJT);
        dataList.add(textAndValueMT);
        dataList.add(textAndValueHT);
        // Rows 3 to 14 get dated labels, giving 15 days in all.
        for (int i = 3; i < 15; i++) {
            TextAndValue textAndValue = new TextAndValue();
            // Calendar is lenient by default, so day + i past the month's end rolls over. For
            // example, on the 28th of a 31-day month, i = 5 gives day 33, which is labelled as day
            // 2 of the next month.
            cal.set(year, month, day + i);
            int m = cal.get(Calendar.MONTH);
            int d1 = cal.get(Calendar.DAY_OF_MONTH);
            textAndValue.setText((m + 1) + "月 " + d1 + "日");
            textAndValue.setValue((day + i) + "");
            dataList.add(textAndValue);
        }
        // day is taken from the row the wheel starts on, so it becomes day + 1 when the rounding
        // rolled past midnight.
        day = Integer.parseInt(dataList.get(dayItem).getValue());
        // The same 18 and 12 are used by setTextviewSize for the selected and other rows; the
        // third argument is the starting row index.
        datawheelTextAdapter = new WheelTextAdapter(this, dataList, dayItem, 18, 12);
        dataWheel.setVisibleItems(5);
        dataWheel.setCyclic(false);
        dataWheel.setViewAdapter(datawheelTextAdapter);
        dataWheel.setCurrentItem(dayItem);
        // 小时
        hourList = new ArrayList<TextAndValue>();
        if (hourList.size() != 0) {
            hourList.clear();
        }
        for (int i = 0; i < 24; i++) {
            TextAndValue textAndValuehour = new TextAndValue();
            textAndValuehour.setText(i + "点");
            textAndValuehour.setValue(i + "");
            hourList.add(textAndValuehour);
        }
        // Hour rows run 0 to 23, so the hour value itself is the row index.
        hourwheelTextAdapter = new WheelTextAdapter(this, hourList, hour, 18, 12);
        hourWheel.setVisibleItems(5);
        hourWheel.setCyclic(false);
        hourWheel.setViewAdapter(hourwheelTextAdapter);
        hourWheel.setCurrentItem(hour);
        // 分钟
        minuteList = new ArrayList<TextAndValue>();
        if (minuteList.size() != 0) {
            minuteList.clear();
        }
        for (int i = 0; i < 60; i = i + 10) {
            TextAndValue textAndValueminute = new TextAndValue();
            textAndValueminute.setText(i + "分");
            textAndValueminute.setValue(i + "");
            minuteList.add(textAndValueminute);
        }
        // Minute rows are 0, 10, …, 50, so the row index is minute / 10; after rounding, minute is
        // always a multiple of ten below 60.
        minutewheelTextAdapter = new WheelTextAdapter(this, minuteList, minute / 10, 18, 12);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setCyclic(false);
        minuteWheel.setViewAdapter(minutewheelTextAdapter);
        minuteWheel.setCurrentItem(minute / 10);
    }


    /**
     * Returns true when no booking is shown, or when the picked time is at least take_intevl
     * minutes from now. Otherwise it changes the label and shows a toast. A null citypricedata, or
     * a missing take_intevl, ends in the catch and a false return.
     */
    private boolean CheckSJ() {
        boolean b;
        try {
            if (layTime.getVisibility() == View.VISIBLE) {
                Calendar cala = Calendar.getInstance();
                // The minimum allowed pickup is now plus take_intevl minutes. Example: at 10:47
                // with take_intevl 30, the minimum is 11:17, so an 11:10 pick fails and 11:20
                // passes.
                long a = cala.getTimeInMillis() + citypricedata.getLong("take_intevl") * 60 * 1000;
                Calendar calb = Calendar.getInstance();
                // Calendar.set leaves the seconds and milliseconds from getInstance, so the
                // comparison uses the current seconds on both sides.
                calb.set(year, month, day, hour, minute);
                long b1 = calb.getTimeInMillis();
                if (b1 - a >= 0) {
                    b = true;
                } else {
                    tvQuTime.setText("请重新选择预约时间");
                    Toast.makeText(context, "预约时间过短", Toast.LENGTH_SHORT).show();
                    b = false;
                }
            } else {
                b = true;
            }
        } catch (Exception e) {
            Toast.makeText(context, "预约时间失败", Toast.LENGTH_SHORT).show();
            b = false;
        }
        return b;
    }

    /**
     * Returns the pickup time in epoch milliseconds; sendPaidan divides it by 1000 for send_time.
     */
    public long gettime() {
        long time1;
        // year is 0 until the time dialog has been opened, so a visible booking row without an
        // opened dialog falls to the now-plus-interval branch.
        if (layTime.getVisibility() == View.VISIBLE && year != 0) {
            Calendar calb = Calendar.getInstance();
            calb.set(year, month, day, hour, minute);
            time1 = calb.getTimeInMillis();
        } else {
            Calendar cala = Calendar.getInstance();
            // An immediate order is stamped now plus take_intevl minutes, and this branch reads
            // citypricedata directly.
            time1 = cala.getTimeInMillis() + citypricedata.getLong("take_intevl") * 60 * 1000;
        }
        return time1;

    }

    /**
     * Works on the adapter's text views rather than on list positions, so it only affects rows the
     * adapter has already created.
     */
    public void setTextviewSize(String curriteItemText, WheelTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            // This is an exact text match, so two visible rows with the same label would both be
            // enlarged.
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(18);
            } else {
                textvew.setTextSize(12);
            }
        }
    }

    /*******************【发货车辆检测】******************/
    private void getFaCityCarCheck(String adcode, String id, final Intent data) {
        // The dialog shown here is closed in both callbacks, so each request path ends with
        // stopDialog.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("car_id", id);
        params.addBodyParameter("city_code", adcode);
        HttpUtils http = new HttpUtils();
        // This is the same CARCHECK request as getCityCarCheck, but for the newly picked start
        // city. Its response is only used as a yes or no to accept the picked address;
        // citypricedata is not replaced.
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Only 10008 accepts the pick. 10001 logs the user out and opens
                            // LoginActivity in a new task, and any other code shows the server's
                            // status.msg and keeps the old start address.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                                // The final intent from the start picker is held by this callback.
                                // Its fields are written here with the same joining and display
                                // rules as the destination case in onActivityResult.
                                startHashMap.put("address", data.getStringExtra("address") + " " + data.getStringExtra("address1"));
                                startHashMap.put("phone", data.getStringExtra("phone"));
                                startHashMap.put("latitude", data.getDoubleExtra("latitude", 0) + "");
                                startHashMap.put("longitude", data.getDoubleExtra("longitude", 0) + "");
                                startHashMap.put("adcode", data.getStringExtra("adcode") + "");
                                startHashMap.put("province", data.getStringExtra("province"));
                                startHashMap.put("city", data.getStringExtra("city"));
                                startHashMap.put("area", data.getStringExtra("area"));
                                tv_addres.setText(startHashMap.get("city") + startHashMap.get("area") + "-" + startHashMap.get("address").split(" ")[0]);
                                tv_phone.setText(startHashMap.get("phone"));
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On a network failure the earlier start address stays in place.
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取计价规则失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /*******************【线路零担】获取城市检测规则*********************/
    private void getCityCarCheck(String adcode, String id) {
        // init calls this before the start map is built. That order works because the callback
        // only writes citypricedata.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("car_id", id);
        params.addBodyParameter("city_code", adcode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // On 10008 the rule object replaces citypricedata, which enables the
                            // three picker taps. On 10001 the user is logged out, and any other
                            // code only shows a toast and leaves citypricedata as it was.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                citypricedata = obj.getJSONObject("data").getJSONObject("msg");
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取计价规则失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only the time label and goods label are checked. Insurance and extra services fall back to
     * their defaults, and the destination is not checked here.
     */
    public boolean paramsCheck() {
        // Relies on tvQuTime containing 选择 (选择, or CheckSJ's 请重新选择预约时间) while no valid time
        // is picked, and tv_pinglei still containing 货物详情 when no goods were chosen.
        if (layTime.getVisibility() == View.VISIBLE && tvQuTime.getText().toString().contains("选择")) {
            Toast.makeText(context, "请选择货何时取货！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tv_pinglei.getText().toString().contains("货物详情")) {
            Toast.makeText(context, "请选择货物详情！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    public void sendPaidan() {
        // Builds the whole order from view text, view tags and the two address maps. The same text
        // formats written in onActivityResult must be kept, because this method splits and
        // searches them.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");

        //发货地址
        params.addBodyParameter("start_address", startHashMap.get("address"));
        // Start fields come from startHashMap, which holds the stored location unless a picked
        // start was accepted by the server.
        params.addBodyParameter("start_province", startHashMap.get("province"));
        params.addBodyParameter("start_city", startHashMap.get("city"));
        params.addBodyParameter("start_area", startHashMap.get("area"));
        params.addBodyParameter("start_area_code", startHashMap.get("adcode"));
        params.addBodyParameter("start_lon", startHashMap.get("longitude"));
        params.addBodyParameter("start_lat", startHashMap.get("latitude"));
        params.addBodyParameter("start_phone", startHashMap.get("phone"));
        //目的地地址
        params.addBodyParameter("end_address", endHashMap.get("address"));
        // Destination fields read endHashMap, which is empty unless the destination picker has
        // returned.
        params.addBodyParameter("end_province", endHashMap.get("province"));
        params.addBodyParameter("end_city", endHashMap.get("city"));
        params.addBodyParameter("end_area", endHashMap.get("area"));
        params.addBodyParameter("end_area_code", endHashMap.get("adcode"));
        params.addBodyParameter("end_lon", endHashMap.get("longitude"));
        params.addBodyParameter("end_lat", endHashMap.get("latitude"));
        params.addBodyParameter("end_phone", endHashMap.get("phone"));
        // send_time is in whole seconds.
        params.addBodyParameter("send_time", gettime() / 1000 + "");

        //货物详情
        params.addBodyParameter("goods_type", tv_pinglei.getText().toString().split(" ")[0]);
        params.addBodyParameter("type_remark", "");
        // The weight and bulk pair come from the goods picker's "pinche" extra, split on the
        // space. weight_unit is fixed at "2", and type_remark and nums are sent empty.
        String[] strings = tv_pinglei.getTag().toString().split(" ");
        params.addBodyParameter("weight", strings[0]);
        params.addBodyParameter("bulk", strings[1]);
        params.addBodyParameter("weight_unit", "2");
        params.addBodyParameter("nums", "");
        //货险
        String[] bxstrings = tv_huoxian.getTag().toString().split(" ");
        // The insurance tag is "fee value": index 1 is sent as ins_account and index 0 as ins_fee.
        params.addBodyParameter("ins_account", bxstrings[1]);
        params.addBodyParameter("ins_fee", bxstrings[0]);
        //额外需求
        params.addBodyParameter("other_service", tv_ewxq.getText().toString());
        //预约
        params.addBodyParameter("is_book", tvQuTime.getTag().toString());
        // Keyword checks on the extra-service text add more fields. The "运费" and "货款" checks are
        // exclusive, so when both appear only yufei is sent. The two door-service flags are
        // independent, and each is sent as "1" only when its phrase appears.
        String ewxq = tv_ewxq.getText().toString();
        // The amount is whatever ToolUtils.getNumber extracts from the whole extra-service text.
        if (ewxq.contains("运费")) {
            params.addBodyParameter("yufei", ToolUtils.getNumber(ewxq));
        } else if (ewxq.contains("货款")) {
            params.addBodyParameter("huokuan", ToolUtils.getNumber(ewxq));
        }
        if (ewxq.contains("上门取货")) {
            params.addBodyParameter("is_sm", "1");
        }
        if (ewxq.contains("送货上门")) {
            params.addBodyParameter("is_sh", "1");
        }

        HttpUtils http = new HttpUtils();
        // The order goes to GOODSER_LINE. A 10008 reply carries the new order id in data.msg.
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GOODSER_LINE, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // On success the new id opens LingDanZhuanXianSuccessActivity, and
                            // finish removes this form from the back stack. On 10001 the user is
                            // logged out, and other codes show status.msg with the form kept as it
                            // was.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                String id = obj.getJSONObject("data").getString("msg");
                                Intent intent = new Intent(context, LingDanZhuanXianSuccessActivity.class);
                                intent.putExtra("id", id);
                                startActivity(intent);
                                // Closing here keeps the back button from returning to a form that
                                // has already been sent.
                                finish();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
