/*
 * Builds and submits a delivery order with one sender, a first receiver and any number of extra
 * stops, all edited inside the header and footer of a swipe list. Addresses come from activity
 * results or from saved-address dialogs. A sender change is first checked against the car-and-city
 * endpoint, whose reply replaces the pricing data in citypricedata. Every change of a point calls
 * calculateSum, which asks the map route service for one driving leg per consecutive pair of
 * points; each answer updates distancesum, the per-leg distances, freight, minimum bid and time
 * slots. On submit, paiDanParams validates the form and builds the receiver array, then sendPaidan
 * posts the order and opens the in-progress screen, or shows a payment dialog whose result
 * completes the same hand-off.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddDaItemTemplate1Adapter;
import com.renbevia.tnpd.adapter.SelectedLastTimeAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.MediaPlayUtil;
import com.renbevia.tnpd.util.MediaRecordUtil;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.renbevia.tnpd.view.SwipeMenu;
import com.renbevia.tnpd.view.SwipeMenuCreator;
import com.renbevia.tnpd.view.SwipeMenuItem;
import com.renbevia.tnpd.view.SwipeMenuListView;
import com.renbevia.tnpd.view.SwipeMenuListView.OnMenuItemClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class NewPaidanTemplate1Activity extends TnBaseActivity implements
        OnClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * Kept as a field so the recording dialog's MediaRecordUtil can be built from inside listeners
     * without naming the outer class.
     */
    private Context context = this;

    /**
     * 对象到组件
     */
    private ImageView sendMapImg, sendPhoneImg, btnRight;
    /**
     * Sender address text, its second address line and phone; sendMapText's tag holds the sender's
     * city code, which paiDanIngparams and sendPaidan read with toString, so it must be set before
     * submitting.
     */
    private EditText sendMapText, sendMapTextbz, sendPhoneText;
    private ImageView daMapImg, daPhoneImg;
    /**
     * First receiver's fields; daMapText's tag holds its city code and is read the same way when
     * the receiver array is built.
     */
    private EditText daMapText, daMapTextbz, daPhoneText;

    /**
     * Footer fields: goods, time slot, distance, bid, freight and remark. The tags of et_yf,
     * et_cj, et_sj and et_bz carry submit values, not just display state.
     */
    private EditText et_pl, et_sj, et_jl, et_cj, et_yf, et_bz;
    /**
     * Holds the form: the sender and first receiver sit in its header, the totals and buttons in
     * its footer, and each extra stop is one row backed by maps.
     */
    private SwipeMenuListView addListview;
    private Button btn_my_paidan, btn_all_paidan;

    /**
     * 附加订单
     */
    private AddDaItemTemplate1Adapter addDaItemAdapter;
    /**
     * One map per extra stop, in route order; keys are map, phone and beizhu, plus latitude,
     * longitude and city_code once an address has been picked for that stop.
     */
    private List<HashMap<String, String>> maps;

    /**
     * json初始化
     */
    private JSONObject citypricedata, objectParams;
    /**
     * Receiver array built by paiDanParams and sent as the raddr field; it is rebuilt on each
     * submit attempt.
     */
    private JSONArray raddrdata;
    /**
     * lastTime holds the time-slot choices, null until the first route answer or
     * lastTimeHuoYunData fills it; dahuoJson holds saved sender addresses and stays null until the
     * list request returns code 10008.
     */
    private List<JSONObject> lastTime, dahuoJson;
    /**
     * Saved receiver addresses from listAddressSh, null until that request returns code 10008.
     */
    public List<JSONObject> shouhuoJson;

    /**
     * goods is a comma-separated list taken from citypricedata; is_book is passed through
     * unchanged from the intent to the order request.
     */
    private String goods, is_book;
    /**
     * Start time in milliseconds from the intent, defaulting to 0; time slots start from it plus
     * the estimated travel time, and it is sent as seconds in lastest_time_m.
     */
    private long time;

    /**
     * 联系人
     */
    private String usernumber;

    /**
     * A latitude of 0.0 means that point has not been set yet; calculateSum only runs when both
     * startLat and endLat are non-zero.
     */
    private Double startLat = 0.0, startLon = 0.0, endLat = 0.0, endLon = 0.0;
    /**
     * Running total of route metres for the current set of legs; calculateSum resets it to 0 and
     * each route answer adds its leg.
     */
    float distancesum = 0.0f;
    int cjbilv = 0;
    /**
     * Metres of each leg, by leg index; null until that leg's result arrives.
     */
    private ArrayList<Float> raddrsDistance;
    /**
     * Queries of the current route, by leg index; an answered leg's entry is set to null.
     */
    private ArrayList<RouteSearch.DriveRouteQuery> legQueries = new ArrayList<RouteSearch.DriveRouteQuery>();
    /**
     * Created once in initView, with this activity as its listener, so every drive-route answer
     * lands in onDriveRouteSearched.
     */
    private RouteSearch routeSearch;

    /**
     * Replaces the stop list reference without notifying the adapter or recalculating the route.
     */
    public void setMaps(List<HashMap<String, String>> maps) {
        this.maps = maps;
    }

    /**
     * initView must run before setListener because the listeners are attached to views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_paidan);
        setTitle("派单详情");
        setLeftImg(R.drawable.btn_title_back_selector);
        setRightImg(R.drawable.btn_title_guize_selector);
        initBackBtn();

        initView();
        setListener();
    }

    /**
     * citypricedata must parse from the intent before anything else here, since goods, the bid
     * formatter and later pricing all read it; a missing extra would make the goods lookup throw.
     */
    private void initView() {
        citypricedata = JSONObject.parseObject(getIntent().getStringExtra(
                "citypricedata"));
        time = getIntent().getLongExtra("time", 0);
        is_book = getIntent().getStringExtra("is_book");
        goods = citypricedata.getString("goods");

        /*distance api*/
        routeSearch = new RouteSearch(this);
        // The route search has to exist before the saved-address requests below return, because
        // their success paths can call calculateSum.
        routeSearch.setRouteSearchListener(this);

        addListview = (SwipeMenuListView) findViewById(R.id.add_listview);
        maps = new ArrayList<HashMap<String, String>>();
        addDaItemAdapter = new AddDaItemTemplate1Adapter(this);

        // 底部加这个，listview加页眉的时候不初始化组件就找不到id
        View headerView = View.inflate(this, R.layout.paidan_header, null);
        // Header and footer are added before setAdapter, which ListView on older Android versions
        // requires for header and footer views to work.
        View footerView = View
                .inflate(this, R.layout.paidan_template1_footer, null);
        addListview.addHeaderView(headerView);

        // 底部加这个
        addListview.addFooterView(footerView);
        addListview.setAdapter(addDaItemAdapter);

        btnRight = (ImageView) findViewById(R.id.btn_right);

        sendMapImg = (ImageView) headerView.findViewById(R.id.send_map_img);
        sendPhoneImg = (ImageView) headerView.findViewById(R.id.send_phone_img);
        sendMapText = (EditText) headerView.findViewById(R.id.send_map_text);
        sendMapTextbz = (EditText) headerView.findViewById(R.id.send_map_textbz);
        sendPhoneText = (EditText) headerView
                .findViewById(R.id.send_phone_text);
        daMapImg = (ImageView) headerView.findViewById(R.id.da_map_img);
        daPhoneImg = (ImageView) headerView.findViewById(R.id.da_phone_img);
        daMapText = (EditText) headerView.findViewById(R.id.da_map_text);
        daMapTextbz = (EditText) headerView.findViewById(R.id.da_map_textbz);
        daPhoneText = (EditText) headerView.findViewById(R.id.da_phone_text);

        et_pl = (EditText) footerView.findViewById(R.id.et_pl);
        et_sj = (EditText) footerView.findViewById(R.id.et_sj);
        et_yf = (EditText) footerView.findViewById(R.id.et_yf);
        et_jl = (EditText) footerView.findViewById(R.id.et_jl);
        et_bz = (EditText) footerView.findViewById(R.id.et_bz);
        et_cj = (EditText) footerView.findViewById(R.id.et_cj);
        tv_miao = (TextView) footerView.findViewById(R.id.tv_miao);
        img_luyin = (ImageView) footerView.findViewById(R.id.img_luyin);
        lay_luyin = footerView.findViewById(R.id.lay_luyin);
        btn_my_paidan = (Button) footerView.findViewById(R.id.btn_my_paidan);
        btn_all_paidan = (Button) footerView.findViewById(R.id.btn_all_paidan);

        et_sj.setHint("及时送");
        setbaoCunStr(et_pl, goods.split(","));


        // Each extra-stop row gets one swipe action, a delete button 90 dp wide; its click is
        // handled in setListener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu swipeMenu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(R.drawable.corners_pdbtn_bg);
                openItem.setWidth(dp2px(90));
                openItem.setIcon(R.drawable.newdelete);
                swipeMenu.addMenuItem(openItem);
            }
        };
        addListview.setMenuCreator(creator);

        ToolUtils.setPricePoint(et_cj);

        // Both saved-address lists are requested at start and answer asynchronously, in either
        // order; the sender list may also set the sender point and start a route calculation.
        listAddress("1");
        listAddressSh("2");

    }

    /**
     * 记忆派单位置
     *
     * @param position
     */
    public void baoCunPos(int position) {

        // Stores a snapshot of the current position and positionChild values beside the chosen
        // goods index, so setbaoCunStr can tell later whether those values are still the same.
        LocalParameter
                .getInstance()
                .setPosition("position_z",
                        LocalParameter.getInstance().getPosition("position"));
        LocalParameter
                .getInstance()
                .setPosition(
                        "positionChild_z",
                        LocalParameter.getInstance().getPosition("positionChild"));
        LocalParameter.getInstance().setPosition("position_p", position);
    }

    /**
     * 记忆派单位置
     *
     * @param et
     * @param str2
     */
    private void setbaoCunStr(EditText et, String str2[]) {
        // Restores the remembered goods index only while position and positionChild still equal
        // the snapshot taken by baoCunPos; otherwise, and on any exception such as an index beyond
        // this goods list, the first goods entry is shown.
        try {
            if (LocalParameter.getInstance().getPosition("position") == LocalParameter
                    .getInstance().getPosition("position_z")
                    && (LocalParameter.getInstance().getPosition("positionChild") == LocalParameter
                    .getInstance().getPosition("positionChild_z"))) {

                et.setText(str2[LocalParameter.getInstance().getPosition(
                        "position_p")]);
            } else {
                et.setText(str2[0]);
            }
        } catch (Exception e) {
            et.setText(str2[0]);
        }

    }

    /**
     * 隐藏键盘
     *
     * @param mContext
     */
    private void hideSoftinput(Context mContext) {

        // Uses the list's window token because every input field on this screen lives inside the
        // list's header, footer or rows.
        InputMethodManager manager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(addListview.getWindowToken(), 0);
        }
    }

    /**
     * Connects the list's touch, swipe-delete and click events to the handlers below.
     */
    private void setListener() {
        // Returning false lets the list still scroll and deliver the touch after the keyboard is
        // hidden.
        addListview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftinput(NewPaidanTemplate1Activity.this);
                return false;
            }
        });
        addListview.setOnMenuItemClickListener(new OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The swipe position indexes maps directly; removing a stop changes the legs, so
                // calculateSum re-queries all of them from scratch.
                maps.remove(position);
                addDaItemAdapter.notifyDataSetChanged();
                calculateSum();
            }

        });

        sendMapImg.setOnClickListener(this);
        sendPhoneImg.setOnClickListener(this);
        sendMapText.setOnClickListener(this);
        daMapImg.setOnClickListener(this);
        daPhoneImg.setOnClickListener(this);
        daMapText.setOnClickListener(this);
        et_pl.setOnClickListener(this);
        et_sj.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        btn_my_paidan.setOnClickListener(this);
        btn_all_paidan.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Only stops playback; mMediaPlayUtil is null until a recording dialog has been opened.
     */
    @Override
    protected void onDestroy() {
        if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        }
        super.onDestroy();
    }

    /**
     * Prompt shown when no saved-address list has loaded. checkCode "1" opens the address screen
     * for request 108 (sender list) and "2" for 109 (receiver list); on return, onActivityResult
     * reloads the matching list.
     */
    public void ListAddressDailog(Context c, final String checkCode) {
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        downDialog.setCanceledOnTouchOutside(false);

        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        btn_ok.setText("添加");
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setText("下次再说");

        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = "无收藏地址!";

        mTvInfo.setText(info);

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                if ("1".equals(checkCode)) {
                    Intent intent2 = new Intent(c, AddressActivity.class);
                    startActivityForResult(intent2, 108);
                } else if ("2".equals(checkCode)) {
                    Intent intent2 = new Intent(c, AddressActivity.class);
                    startActivityForResult(intent2, 109);
                }
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        downDialog.show();

    }

    @Override
    public void onClick(View v) {
        // Request codes used here: 100 and 102 are contact picks for the sender and first
        // receiver, 101 and 103 are map picks for them. onActivityResult dispatches on the same
        // codes.
        switch (v.getId()) {

            case R.id.da_map_text:

                Intent daMapPick = new Intent(this, NewMapChoseListActivity.class);
                startActivityForResult(daMapPick, 103);

                break;
            case R.id.da_phone_img:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        Contacts.CONTENT_URI), 102);
                break;


            // "1" sends to all drivers and enforces the minimum bid; "2" takes the typed bid as
            // the price when it parses. Nothing is posted unless paiDanParams returns true.
            case R.id.btn_all_paidan:

                if (paiDanParams("1")) {
                    sendPaidan("1");
                }

                break;
            case R.id.btn_my_paidan:

                if (paiDanParams("2")) {
                    sendPaidan("2");
                }

                break;

            case R.id.da_map_img:
                // shouhuoJson becomes non-null after any 10008 reply, even one with no addresses,
                // so the add-address prompt appears only while the list request has not succeeded.
                if (shouhuoJson != null) {
                    showShouHuoDailog();
                } else {
                    ListAddressDailog(this, "2");
                }
                break;

            case R.id.btn_right:
                Intent intent = new Intent(this, GuizeActivity.class);
                intent.putExtra("ad_url", PathConfig.GUIZE + "1");
                startActivity(intent);
                break;

            case R.id.et_pl:
                showPLDailog();
                break;
            case R.id.et_sj:
                showSJDailog();
                break;
            case R.id.send_map_img:
                // Same rule as for receivers: dahuoJson is non-null after any 10008 reply, empty
                // or not.
                if (dahuoJson != null) {
                    showFahuoDailog();
                } else {
                    ListAddressDailog(this, "1");
                }
                break;

            case R.id.send_map_text:

                Intent sendMapPick = new Intent(this, NewMapChoseListActivity.class);
                startActivityForResult(sendMapPick, 101);


                break;
            case R.id.send_phone_img:

                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        Contacts.CONTENT_URI), 100);
                break;

            default:
                break;
        }
    }

    /**
     * 获取这个view
     *
     * @param position
     * @param listView
     * @return
     */
    public View getViewByPosition(int position, SwipeMenuListView listView) {
        // position counts the header view, because both getFirstVisiblePosition and the wrapped
        // adapter that getAdapter returns include it. A visible row returns its live child; any
        // other row gets a fresh, unattached view from the adapter.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;
        if (position < firstListItemPosition
                || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Builds one choice per comma-separated goods entry. The clicked row's tag is read as JSON
     * text, and its "value" fills et_pl; baoCunPos then stores the index so the choice can be
     * restored next time.
     */
    public void showPLDailog() {
        final Dialog downDialog = new Dialog(NewPaidanTemplate1Activity.this,
                R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog
                .findViewById(R.id.lv_list_view);
        List<JSONObject> d = new ArrayList<JSONObject>();

        String[] goods2 = goods.split(",");
        for (int i = 0; i < goods2.length; i++) {
            JSONObject object = new JSONObject();
            object.put("value", goods2[i]);
            d.add(object);

        }

        mListView.setAdapter(new SelectedLastTimeAdapter(this, d));
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject obj = JSON.parseObject(view.getTag().toString());
                et_pl.setText(obj.getString("value"));

                baoCunPos(position);
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    /**
     * Time slots exist only after a route answer has run lastTimeData; until then the toast is
     * shown and no dialog opens.
     */
    public void showSJDailog() {
        if (lastTime == null) {
            Toast.makeText(NewPaidanTemplate1Activity.this, "选项填写不完整",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog downDialog = new Dialog(NewPaidanTemplate1Activity.this,
                R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog
                .findViewById(R.id.lv_list_view);
        mListView.setAdapter(new SelectedLastTimeAdapter(this, lastTime));
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // et_sj shows the slot label while its tag keeps the slot's epoch-seconds value,
                // which is what paiDanParams sends as lastest_time.
                JSONObject obj = JSON.parseObject(view.getTag().toString());
                et_sj.setText(obj.getString("value"));
                et_sj.setTag(obj.getString("val"));
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    /**
     * The new stop has empty map, phone and beizhu and no coordinate keys. It does not trigger
     * calculateSum, and any later calculateSum throws on its missing latitude, sending no queries
     * until an address has been picked for it.
     */
    public void addItem(View view) {

        Log.d("msgdata", maps.toString());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("map", "");
        hashMap.put("phone", "");
        hashMap.put("beizhu", "");

        maps.add(hashMap);
        Log.d("msgdata", maps.toString());
        addDaItemAdapter.setMaps(maps);
        addDaItemAdapter.notifyDataSetChanged();

    }

    /**
     * Removes the last stop only; an empty list is left as is, with no recalculation.
     */
    public void delItem(View view) {

        if (maps.size() != 0) {
            maps.remove(maps.size() - 1);
            addDaItemAdapter.notifyDataSetChanged();
            calculateSum();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("msgdata", "requestCode" + requestCode);

        // resultCode is read only by the contact picks. When data is null, the first access to it
        // throws and this catch ends the handling silently. Codes 108 and 109 reload their lists
        // regardless.
        try {
            // Any code not listed below is treated as an index into maps, so an index equal to one
            // of these codes would take that case instead.
            switch (requestCode) {
                case 97:
                    // Result of the online payment screen started from showOnlineDailog.
                    // objectParams already holds the order built by the earlier sendPaidan; this
                    // adds the server's order fields and opens the in-progress screen, the same as
                    // a direct success in sendPaidan.
                    JSONObject object = JSONObject.parseObject(data.getStringExtra("object"));
                    objectParams.put("push_count", object.getString("push_count"));
                    objectParams.put("id", object.getString("id"));
                    objectParams.put("allmoney", object.getString("allmoney"));
                    // The minimum bid shown to the next screen is freight times price_lowest; for
                    // example, freight 40.00 and 0.8 give "32.00".
                    objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest")));
                    Intent i = new Intent(NewPaidanTemplate1Activity.this, NewPaidan1IngActivity.class);
                    i.putExtra("paidandata", objectParams.toJSONString());
                    startActivity(i);
                    finish();

                    break;

                case 100:

                    // 发货联系人
                    if (resultCode == RESULT_OK) {
                        sendPhoneText.setText(getUserNumber(data));
                    }
                    break;


                case 101:

                    // A new sender point must first pass the car-and-city check; the fields and
                    // the sender coordinates change only if that request returns code 10008.
                    String adcode = data.getStringExtra("adcode");
                    getCityCarCheck(adcode, data);
                    break;


                case 102:
                    // 第一收货人
                    if (resultCode == RESULT_OK) {
                        daPhoneText.setText(getUserNumber(data));
                    }
                    break;


                case 103:
                    // The first receiver is applied directly, with no city check. Its phone is
                    // cleared because it belonged to the previous address, and the route is
                    // recomputed.
                    daMapText.setText(data.getStringExtra("address"));
                    daMapText.setTag(data.getStringExtra("adcode"));
                    endLat = data.getDoubleExtra("latitude", 0);
                    endLon = data.getDoubleExtra("longitude", 0);
                    daMapTextbz.setText(data.getStringExtra("address1"));
                    daPhoneText.setText("");
                    calculateSum();
                    break;

                case 108:
                    listAddress("1");
                    break;

                case 109:
                    listAddressSh("2");


                    break;


                default:
                    // A result with a contact number fills only that stop's phone; otherwise a
                    // returned address replaces the stop's address and coordinates and clears its
                    // phone and remark. Either way the route and the list are refreshed.
                    HashMap<String, String> hashMap = maps.get(requestCode);
                    if (!TextUtils.isEmpty(getUserNumber(data))) {
                        hashMap.put("phone", getUserNumber(data));

                    } else if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
                        hashMap.put("map", data.getStringExtra("address"));
                        hashMap.put("phone", "");
                        hashMap.put("beizhu", "");
                        hashMap.put("latitude", "" + data.getDoubleExtra("latitude", 0));
                        hashMap.put("longitude", "" + data.getDoubleExtra("longitude", 0));
                        hashMap.put("city_code", "" + data.getStringExtra("adcode"));

                    }

                    calculateSum();


                    addDaItemAdapter.setMaps(maps);
                    addDaItemAdapter.notifyDataSetChanged();
                    break;
            }

        } catch (Exception e) {
        }

    }

    /**
     * 根据定位获取城市车型code
     *
     * @param adcode
     */
    private void getCityCarCheckDf(final String adcode, final JSONObject jsonObject) {

        // Applies a saved sender address. On code 10008 the reply replaces citypricedata, so
        // pricing, time estimates and the car check use the new city's rules; the saved address,
        // its phone and coordinates then become the sender, and the route is recomputed.
        showDialog();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));

        params.addBodyParameter("city_code", adcode);

        HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, PathConfig.CARCHECK, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);

                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                                citypricedata = obj.getJSONObject("data").getJSONObject("msg");

                                sendMapText.setText(jsonObject.getString("addr1"));
                                sendMapText.setTag(adcode);
                                sendMapTextbz.setText(jsonObject.getString("addr2"));
                                sendPhoneText.setText(jsonObject.getString("phone"));
                                startLat = jsonObject.getDoubleValue("lat");
                                startLon = jsonObject.getDoubleValue("lng");

                                calculateSum();

                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                // Any other status shows the server's message and leaves the
                                // sender fields unchanged.
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        stopDialog();
                        Toast.makeText(
                                getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 根据定位获取城市车型code
     *
     * @param adcode
     */
    private void getCityCarCheck(final String adcode, final Intent data) {

        // Same check as getCityCarCheckDf, but the sender comes from a map pick, so the address
        // comes from the intent and the phone is cleared for the user to enter.
        showDialog();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));

        params.addBodyParameter("city_code", adcode);

        HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, PathConfig.CARCHECK, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);

                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                                citypricedata = obj.getJSONObject("data").getJSONObject("msg");

                                sendMapText.setText(data.getStringExtra("address"));
                                sendMapText.setTag(adcode);
                                startLat = data.getDoubleExtra("latitude", 0);
                                startLon = data.getDoubleExtra("longitude", 0);
                                sendMapTextbz.setText(data.getStringExtra("address1"));
                                sendPhoneText.setText("");

                                calculateSum();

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
                    public void onFailure(HttpException exception, String msg) {
                        stopDialog();
                        Toast.makeText(
                                getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Legs run sender → first receiver → each extra stop in list order, so n extra stops give n +
     * 1 queries; two stops give four points and three legs. The totals are reset first, so answers
     * from an earlier call are not added to this total.
     */
    public void calculateSum() {
        try {
            distancesum = 0.0f;
            raddrsDistance = new ArrayList<Float>();
            legQueries = new ArrayList<RouteSearch.DriveRouteQuery>();
            // Only the two latitudes are checked; with either unset, no queries are sent and
            // distancesum stays 0.
            if (startLat != 0.0 && endLat != 0.0) {
                ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>();

                LatLonPoint startPoint = new LatLonPoint(startLat, startLon);
                LatLonPoint endPoint1 = new LatLonPoint(endLat, endLon);
                points.add(startPoint);
                points.add(endPoint1);

                for (int i = 0; i < maps.size(); i++) {
                    // A stop without coordinates throws here, before any query is sent, and the
                    // catch leaves the freshly reset, empty leg lists.
                    LatLonPoint endPointN = new LatLonPoint(Double.parseDouble(maps.get(i).get("latitude")), Double.parseDouble(maps.get(i).get("longitude")));
                    points.add(endPointN);
                }

                // Each consecutive pair becomes one leg; calculate appends that leg's slot before
                // sending, so leg j's index matches its position in points.
                for (int j = 0; j < points.size() - 1; j++) {
                    calculate(points.get(j), points.get(j + 1));

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads the contact chosen by the picker, then returns the last phone row of that contact with
     * every non-digit stripped; "(010) 1234-5678" becomes "01012345678". Any failure, including a
     * null result intent, returns "".
     */
    private String getUserNumber(Intent data) {
        String s = "";
        try {

            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();

            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            // Only the first row of the picked contact is read, for its id.
            cursor.moveToFirst();
            String contactId = cursor
                    .getString(cursor.getColumnIndex(Contacts._ID));
            // 获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个
            Cursor phone = contentResolver.query(
                    Phone.CONTENT_URI,
                    null,
                    "" + Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            usernumber = "";
            // Every phone row is visited and each overwrites the last, so a contact with several
            // numbers yields the final one.
            while (phone.moveToNext()) {
                usernumber = phone
                        .getString(phone.getColumnIndex(Phone.NUMBER));
            }
            phone.close();
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            s = p.matcher(usernumber).replaceAll("").trim();
        } catch (Exception e) {
        }
        return s;
    }

    // 将dp转换像素px
    private int dp2px(int dp) {
        // The result is truncated to an int: 90 dp at density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Queries one leg and records it as the next leg index; the answer arrives in
     * onDriveRouteSearched, which matches it back to that index by its query.
     */
    public void calculate(LatLonPoint startPoint, LatLonPoint endPoint) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null,
                null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        // The query and a null distance slot are appended together, so both lists keep the same
        // length and indexes.
        legQueries.add(query);
        raddrsDistance.add(null);
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

    }

    /**
     * Called once for each leg that calculateSum queries. Each success adds that leg's metres to
     * distancesum and stores them at that leg's index in raddrsDistance; answers to queries of an
     * earlier route are ignored. It then recomputes the distance text, time
     * slots, freight and minimum bid from the running total, so these fields settle only after the
     * last leg has arrived. Only the first path of each result is used.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                // The answer is matched to its leg by looking up its query, because asynchronous
                // answers can arrive in any order.
                int leg = legQueries.indexOf(result.getDriveQuery());
                if (leg < 0) {
                    return;
                }
                // Clearing the slot stops a second answer for the same query from being counted
                // twice.
                legQueries.set(leg, null);
                Log.d("msgdata", drivePath.getDistance() + "米");// 距离
                distancesum += drivePath.getDistance();
                Log.d("msgdata", distancesum + "米");// 距离
                raddrsDistance.set(leg, drivePath.getDistance());

                // Metres are shown as kilometres with float formatting, so 12345 m shows as
                // "12.345km".
                et_jl.setText((distancesum / 1000.0f) + "km");

                // Time slots start from the order time plus the travel time estimated from the
                // running distance.
                lastTimeData(time, calculateSJ(distancesum));

                float yf = calculateYF(distancesum);
                et_yf.setText(getShiHua(yf));

                // The minimum bid hint is freight times price_lowest, two decimals; freight 40 and
                // 0.8 give "32.00".
                et_cj.setHint("派给所有途鸟不低于"
                        + getShiHua(citypricedata.getFloatValue("price_lowest") * yf) + "元");

            } else {
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT)
                    .show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key验证无效喔！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT)
                    .show();
        }

    }


    /**
     * Two decimals and at least one integer digit, with no grouping: 0.5 gives "0.50" and 1234.5
     * gives "1234.50". DecimalFormat rounds half-even by default.
     */
    private String getShiHua(float s) {
        // 设置保存位数
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        String p = decimalFormat.format(s);//format 返回的是字符串

        return p;
    }


    /**
     * Freight from citypricedata: base and base2 are kilometres converted to metres, unit and
     * unit2 are prices per kilometre, add_one_price is added per extra stop. The distance is in
     * metres.
     */
    private float calculateYF(float distance) {

        float yf = 0.0f;
        int n = maps.size();

        float base = citypricedata.getFloatValue("base") * 1000;
        float base_price = citypricedata.getFloatValue("base_price");
        float unit = citypricedata.getFloatValue("unit");
        float add_one_price = citypricedata.getFloatValue("add_one_price");
        float base2 = citypricedata.getFloatValue("base2") * 1000;
        float unit2 = citypricedata.getFloatValue("unit2");

        float distanceEnd;

        // Without extra stops there are three tiers. With base 2 km, base_price 10, unit 2, base2
        // 10 km and unit2 3: 1500 m costs 10, 5000 m costs 3 × 2 + 10 = 16, and 12000 m costs 8 ×
        // 2 + 10 + 2 × 3 = 32.
        if (n == 0) {
            if (distance < base) {
                yf = base_price;
            } else if (distance >= base && distance <= base2) {
                distanceEnd = distance - base;
                yf = (distanceEnd / 1000) * unit + base_price;
            } else if (distance > base2) {
                yf = (base2 - base) / 1000 * unit + base_price + (distance - base2) / 1000 * unit2;
            }

        } else {
            // With extra stops the base2 tier is not applied; each stop adds add_one_price. With
            // the numbers above, add_one_price 5 and two stops, 5000 m costs 3 × 2 + 10 + 2 × 5 =
            // 26.
            if (distance < base) {
                yf = (base_price + n * add_one_price);
            } else {
                distanceEnd = distance - base;
                yf = (distanceEnd / 1000) * unit + base_price + n * add_one_price;
            }

        }

        return yf;

    }

    /**
     * Travel time estimate in milliseconds: base1 is kilometres, base1_time minutes, unit1 minutes
     * per kilometre. With base1 3, base1_time 20 and unit1 2, 8000 m gives 1200 s + 5 × 120 s =
     * 1800 s, returned as 1,800,000.
     */
    private long calculateSJ(float distance) {

        float base1 = citypricedata.getFloatValue("base1") * 1000;
        float base1_time = citypricedata.getFloatValue("base1_time") * 60;
        float unit1 = citypricedata.getFloatValue("unit1") * 60;

        float sj;
        float distanceEnd;

        if (distance < base1) {
            sj = base1_time;
        } else {
            distanceEnd = distance - base1;
            sj = (distanceEnd / 1000) * unit1 + base1_time;
        }

        return (long) (sj * 1000);

    }

    /**
     * Builds half-hour delivery slots covering 24 hours from startdate plus the travel time. Each
     * entry's "val" is the slot's end time in epoch seconds, and the slot's label carries the date
     * of that end time.
     */
    public void lastTimeData(long startdate, long calculatedata) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startdate + calculatedata);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        lastTime = new ArrayList<JSONObject>();

        // Example: an arrival at 14:10 gives one slot 14:30~15:00, then two slots per hour from
        // 15:00 through 13:30~14:00 the next day, 47 in all; an arrival at or after half past the
        // hour skips that first slot, giving 46.
        for (int i = hour; i < (hour + 24); i++) {

            if (i == hour) {
                if (minute < 30) {
                    int j;
                    if (i < 24) {
                        j = i;
                    } else {
                        j = i - 24;
                    }

                    Calendar cala = Calendar.getInstance();
                    // Setting hour j + 1 lets Calendar roll 24:00 over to the next day's 00:00, so
                    // the date in the label follows that roll.
                    cala.set(year, month, day, j + 1, 0);

                    int montha = cala.get(Calendar.MONTH);
                    int daya = cala.get(Calendar.DAY_OF_MONTH);

                    JSONObject objecta = new JSONObject();
                    objecta.put("value", (montha + 1) + "月" + daya + "日" + " " + j + ":30~" + (j + 1) + ":00");
                    objecta.put("val", cala.getTimeInMillis() / 1000);
                    lastTime.add(objecta);
                }

            } else {
                int j;
                if (i < 24) {
                    j = i;

                    Calendar calb = Calendar.getInstance();
                    // Hours before midnight on the arrival day: one slot ending at :30 and one
                    // ending at the next full hour.
                    calb.set(year, month, day, j, 30);

                    int monthb = calb.get(Calendar.MONTH);
                    int dayb = calb.get(Calendar.DAY_OF_MONTH);

                    JSONObject objectb = new JSONObject();
                    objectb.put("value", (monthb + 1) + "月" + dayb + "日" + " " + j + ":00~" + j + ":30");
                    objectb.put("val", calb.getTimeInMillis() / 1000);
                    lastTime.add(objectb);

                    Calendar calc = Calendar.getInstance();
                    calc.set(year, month, day, j + 1, 0);

                    int monthc = calc.get(Calendar.MONTH);
                    int dayc = calc.get(Calendar.DAY_OF_MONTH);
                    JSONObject objectc = new JSONObject();
                    objectc.put("value", (monthc + 1) + "月" + dayc + "日" + " " + j + ":30~" + (j + 1) + ":00");
                    objectc.put("val", calc.getTimeInMillis() / 1000);
                    lastTime.add(objectc);
                } else {
                    j = i - 24;

                    Calendar calb = Calendar.getInstance();
                    // Hours 24 to 47 map back to 0 to 23 on day + 1; Calendar carries an
                    // overflowing day into the next month or year.
                    calb.set(year, month, day + 1, j, 30);

                    int monthb = calb.get(Calendar.MONTH);
                    int dayb = calb.get(Calendar.DAY_OF_MONTH);
                    JSONObject objectb = new JSONObject();
                    objectb.put("value", (monthb + 1) + "月" + dayb + "日" + " " + j + ":00~" + j + ":30");
                    objectb.put("val", calb.getTimeInMillis() / 1000);
                    lastTime.add(objectb);

                    Calendar calc = Calendar.getInstance();
                    calc.set(year, month, day + 1, j + 1, 0);

                    int monthc = calc.get(Calendar.MONTH);
                    int dayc = calc.get(Calendar.DAY_OF_MONTH);
                    JSONObject objectc = new JSONObject();
                    objectc.put("value", (monthc + 1) + "月" + dayc + "日" + " " + j + ":30~" + (j + 1) + ":00");
                    objectc.put("val", calc.getTimeInMillis() / 1000);
                    lastTime.add(objectc);
                }

            }


        }

        // The earliest slot becomes the default, so et_sj holds a valid tag as soon as the first
        // route answer arrives.
        et_sj.setText(lastTime.get(0).getString("value"));
        et_sj.setTag(lastTime.get(0).getString("val"));


    }

    /**
     * Whole-day alternative to lastTimeData: one entry per day starting tomorrow, lastday - 1
     * entries in all. With day 20 in a 30-day month, days 21 to 30 come from this month and days 1
     * to 19 from the next; in December the overflow goes to January of the next year.
     */
    public void lastTimeHuoYunData() {

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        Log.d("msgdata", "dayend:" + lastday);

        lastTime = new ArrayList<JSONObject>();

        for (int i = day + 1; i < (lastday + day); i++) {

            if (i <= lastday) {
                int j;
                j = i;
                JSONObject objecta = new JSONObject();
                objecta.put("value", year + "年 " + (month + 1) + "月 " + j + "日");

                Calendar cala = Calendar.getInstance();
                // Each day's value is that day's midnight in epoch seconds; seconds and
                // milliseconds keep the current time's values, since set does not clear them.
                cala.set(year, month, j, 0, 0);
                objecta.put("val", cala.getTimeInMillis() / 1000);
                lastTime.add(objecta);

            } else {
                int j = i - lastday;

                if (month == 11) {

                    JSONObject objectb = new JSONObject();
                    objectb.put("value", (year + 1) + "年 1月 " + j + "日");

                    Calendar calb = Calendar.getInstance();
                    calb.set(year + 1, 0, j, 0, 0);
                    objectb.put("val", calb.getTimeInMillis() / 1000);
                    lastTime.add(objectb);
                } else {
                    JSONObject objectb = new JSONObject();
                    objectb.put("value", year + "年 " + (month + 1 + 1) + "月 " + j + "日");

                    Calendar calb = Calendar.getInstance();
                    calb.set(year, month + 1, j, 0, 0);
                    objectb.put("val", calb.getTimeInMillis() / 1000);
                    lastTime.add(objectb);
                }

            }


        }

        et_sj.setText(lastTime.get(0).getString("value"));
        et_sj.setTag(lastTime.get(0).getString("val"));


    }

    /**
     * Decides the order price and bidding flag, then validates every address and phone and builds
     * raddrdata. After this, et_yf's tag is the price the receivers share and et_cj's tag is the
     * isbidding value, 2 for a typed bid and 1 when the system freight is used.
     */
    private boolean paiDanParams(String allCheck) {

        boolean ck = true;


        try {
            // For "2", a bid that parses is taken as the price; an empty or non-numeric bid falls
            // back to the freight text.
            if (allCheck.equals("2")) {

                try {
                    float cj = Float.parseFloat(et_cj.getText().toString());
                    et_yf.setTag(cj);
                    et_cj.setTag(2);
                } catch (Exception e) {
                    et_yf.setTag(et_yf.getText().toString());
                    et_cj.setTag(1);

                }

            } else if (allCheck.equals("1")) {

                try {
                    // For "1", the bid must reach freight × price_lowest: with freight 40 and 0.8
                    // the floor is 32, so a bid of 30 is rejected with a toast. If either value
                    // fails to parse, the freight is used instead.
                    float cjcheck = Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest");

                    float cj = Float.parseFloat(et_cj.getText().toString());


                    if (cj >= cjcheck) {
                        et_yf.setTag(et_cj.getText().toString());
                        et_cj.setTag(2);
                    } else {
                        Toast.makeText(NewPaidanTemplate1Activity.this, "出价低于" + getShiHua(cjcheck) + "元", Toast.LENGTH_SHORT).show();
                        // The tags are still set on rejection, so the form state matches the typed
                        // bid even though nothing is sent.
                        et_yf.setTag(et_cj.getText().toString());
                        et_cj.setTag(2);
                        ck = false;
                    }

                } catch (Exception e) {
                    et_yf.setTag(et_yf.getText().toString());
                    et_cj.setTag(1);
                }

            }


            // The checks do not stop at the first failure, so several toasts can appear; a phone
            // must be exactly 11 characters.
            if (TextUtils.isEmpty(sendMapText.getText())) {
                Toast.makeText(this, "发货地址为空", Toast.LENGTH_SHORT).show();
                ck = false;
            } else if (TextUtils.isEmpty(sendPhoneText.getText())) {
                Toast.makeText(this, "发货电话为空", Toast.LENGTH_SHORT).show();
                ck = false;
            } else if (sendPhoneText.getText().length() != 11) {
                Toast.makeText(this, "发货电话不合法", Toast.LENGTH_SHORT).show();
                ck = false;
            }


            raddrdata = new JSONArray();
            if (TextUtils.isEmpty(daMapText.getText())) {
                Toast.makeText(this, "第1收货地址为空", Toast.LENGTH_SHORT).show();
                ck = false;
            } else if (TextUtils.isEmpty(daPhoneText.getText())) {
                Toast.makeText(this, "第1收货电话为空", Toast.LENGTH_SHORT).show();
                ck = false;
            } else if (daPhoneText.getText().length() != 11) {
                Toast.makeText(this, "第1收货电话不合法", Toast.LENGTH_SHORT).show();
                ck = false;
            } else {

                JSONObject object0 = new JSONObject();
                object0.put("addr1", daMapText.getText().toString());
                object0.put("addr2", daMapTextbz.getText().toString());
                object0.put("phone", daPhoneText.getText().toString());
                object0.put("type", "recv");
                object0.put("city_code", daMapText.getTag().toString());
                object0.put("lng", endLon);
                object0.put("lat", endLat);
                // Each receiver's price is its share of the total, weighted by leg distance. Legs
                // of 3000 and 2000 m with a price of 50 give 30 and 20. Index 0 is the sender →
                // first-receiver leg, and index i + 1 is the leg ending at extra stop i. If a leg
                // has not come back yet, its entry is null or missing, and the catch below shows
                // the out-of-range message.
                object0.put("price", (raddrsDistance.get(0) / distancesum) * Float.parseFloat(et_yf.getTag().toString()));
                object0.put("distance", raddrsDistance.get(0));
                raddrdata.add(object0);


            }

            // Extra stops are numbered from 2 in the messages because the first receiver is number
            // 1. A stop without an address returns false at once, skipping later stops.
            for (int i = 0; i < maps.size(); i++) {

                JSONObject object = new JSONObject();

                String map = maps.get(i).get("map");
                String phone = maps.get(i).get("phone");


                if (TextUtils.isEmpty(map)) {
                    Toast.makeText(this, "第" + (i + 2) + "收货地址为空", Toast.LENGTH_SHORT).show();
                    return false;
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "第" + (i + 2) + "收货电话为空", Toast.LENGTH_SHORT).show();
                    ck = false;
                } else if (phone.length() != 11) {
                    Toast.makeText(this, "第" + (i + 2) + "收货电话不合法", Toast.LENGTH_SHORT).show();
                    ck = false;
                } else {
                    object.put("addr1", map);
                    object.put("addr2", maps.get(i).get("beizhu"));
                    object.put("phone", phone);
                    object.put("type", "recv");
                    object.put("city_code", maps.get(i).get("city_code"));
                    object.put("lng", maps.get(i).get("longitude"));
                    object.put("lat", maps.get(i).get("latitude"));
                    object.put("price", (raddrsDistance.get(i + 1) / distancesum) * Float.parseFloat(et_yf.getTag().toString()));
                    object.put("distance", raddrsDistance.get(i + 1));
                    raddrdata.add(object);
                }
            }
        } catch (Exception e) {
            // Any exception in pricing or validation, such as a leg distance that has not arrived,
            // ends here and blocks the submit.
            Toast.makeText(this, "参数越界，请重新输入地址", Toast.LENGTH_SHORT).show();
            ck = false;
        }
        return ck;

    }

    /**
     * Copies the same order fields that sendPaidan posts into objectParams, so the in-progress
     * screen receives them. It reads the tags set by paiDanParams and must run after that method
     * has returned true.
     */
    private void paiDanIngparams(String to_all) {

        objectParams = new JSONObject();
        objectParams.put("uid", LocalParameter.getInstance().getUid());
        objectParams.put("ucode", LocalParameter.getInstance().getUcode());
        objectParams.put("pid", LocalParameter.getInstance().getUid());
        objectParams.put("car_id", citypricedata.getString("car_id"));
        objectParams.put("expenses", et_yf.getTag().toString());
        objectParams.put("expenses_sys", et_yf.getText().toString());
        objectParams.put("goods", et_pl.getText().toString());
        objectParams.put("is_book", is_book);
        objectParams.put("laddr[addr1]", sendMapText.getText().toString());
        objectParams.put("laddr[addr2]", sendMapTextbz.getText().toString());
        objectParams.put("laddr[city_code]", sendMapText.getTag().toString());
        objectParams.put("laddr[lat]", "" + startLat);
        objectParams.put("laddr[lng]", "" + startLon);
        objectParams.put("laddr[phone]", sendPhoneText.getText().toString());
        objectParams.put("laddr[type]", "send");
        objectParams.put("lastest_time", et_sj.getTag().toString());
        // The order time is stored in milliseconds and sent in seconds.
        objectParams.put("lastest_time_m", "" + time / 1000);
        // Estimated pickup time in seconds, from the same distance-based formula used for the time
        // slots.
        objectParams.put("return_goods_time", "" + calculateSJ(distancesum) / 1000);//取货时间秒
        objectParams.put("push", citypricedata.getString("push"));
        objectParams.put("raddr", raddrdata.toJSONString());
        objectParams.put("tips", "");
        objectParams.put("to_all", to_all);
        objectParams.put("distance", "" + distancesum);
        objectParams.put("user_cityid", LocalParameter.getInstance().getUserCityCode());
        objectParams.put("pai_template", citypricedata.getString("pai_template"));
        objectParams.put("pai_ui", "1");
        objectParams.put("isbidding", et_cj.getTag().toString());
        objectParams.put("buy_type", "");
        objectParams.put("service_fee", "");
        objectParams.put("subscription", "1");
        objectParams.put("baoxian", "");
        objectParams.put("car_width", "");
        objectParams.put("weight", "");
        objectParams.put("bulk", "");
        objectParams.put("is_pin", "");
        objectParams.put("pushcar", citypricedata.getString("pushcar"));
        objectParams.put("pai_way", "2");
        objectParams.put("waiting_time", citypricedata.getString("waiting_time"));

        // Tag "1" means a recorded note; objectParams keeps its file path as text while the
        // request uploads the file itself.
        if (et_bz.getTag().toString().equals("1")) {
            objectParams.put("sound_content", mediaRecordAmr.getAMRFilePath());
        } else {
            objectParams.put("text_content", et_bz.getText().toString());
        }


    }

    private void sendPaidan(String to_all) {

        // objectParams is built first so the success callback, or the later payment result, can
        // complete it.
        paiDanIngparams(to_all);

        showDialog();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        params.addBodyParameter("expenses",
                et_yf.getTag().toString());
        params.addBodyParameter("expenses_sys",
                et_yf.getText().toString());
        params.addBodyParameter("goods",
                et_pl.getText().toString());
        params.addBodyParameter("is_book", is_book);
        params.addBodyParameter("laddr[addr1]",
                sendMapText.getText().toString());
        params.addBodyParameter("laddr[addr2]",
                sendMapTextbz.getText().toString());
        params.addBodyParameter("laddr[city_code]",
                sendMapText.getTag().toString());
        params.addBodyParameter("laddr[lat]", "" + startLat);
        params.addBodyParameter("laddr[lng]", "" + startLon);
        params.addBodyParameter("laddr[phone]",
                sendPhoneText.getText().toString());
        params.addBodyParameter("laddr[type]", "send");
        params.addBodyParameter("lastest_time", et_sj.getTag().toString());
        params.addBodyParameter("lastest_time_m", "" + time / 1000);
        params.addBodyParameter("return_goods_time", "" + calculateSJ(distancesum) / 1000);//取货时间秒
        params.addBodyParameter("push", citypricedata.getString("push"));
        params.addBodyParameter("raddr", raddrdata.toJSONString());
        params.addBodyParameter("tips", "");
        params.addBodyParameter("to_all", to_all);
        params.addBodyParameter("distance", "" + distancesum);
        params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
        params.addBodyParameter("pai_template", citypricedata.getString("pai_template"));
        params.addBodyParameter("pai_ui", "1");
        params.addBodyParameter("isbidding", et_cj.getTag().toString());
        params.addBodyParameter("buy_type", "");
        params.addBodyParameter("service_fee", "");
        params.addBodyParameter("subscription", "1");
        params.addBodyParameter("baoxian", "");
        params.addBodyParameter("car_width", "");
        params.addBodyParameter("weight", "");
        params.addBodyParameter("bulk", "");
        params.addBodyParameter("is_pin", "");
        params.addBodyParameter("pushcar", citypricedata.getString("pushcar"));
        params.addBodyParameter("pai_way", "2");
        params.addBodyParameter("waiting_time", citypricedata.getString("waiting_time"));

        // The remark is sent either as the recorded file or as text, never both.
        if (et_bz.getTag().toString().equals("1")) {
            params.addBodyParameter("sound_content", new File(mediaRecordAmr.getAMRFilePath()));
        } else {
            params.addBodyParameter("text_content", et_bz.getText().toString());
        }


        HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, PathConfig.PAIDAN, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // 10008 opens the in-progress screen with objectParams; 10001 forces a
                            // new login; 10002 with paytype "0" offers payment; other paytypes do
                            // nothing, and other codes show the server's message.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");

                                objectParams.put("push_count", object.getString("push_count"));
                                objectParams.put("id", object.getString("id"));
                                objectParams.put("allmoney", object.getString("allmoney"));
                                // Same minimum-bid figure as request 97 sets after payment.
                                objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest")));

                                Intent i = new Intent(NewPaidanTemplate1Activity.this, NewPaidan1IngActivity.class);
                                i.putExtra("paidandata", objectParams.toJSONString());
                                startActivity(i);
                                finish();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10002) {

                                JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
                                String paytype = object.getString("paytype");
                                if ("0".equals(paytype)) {
                                    showOnlineDailog(object);
                                }


                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        stopDialog();
                        Toast.makeText(
                                getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 在线支付弹框
     *
     * @param object
     */
    private void showOnlineDailog(final JSONObject object) {
        // Offers recharge or direct payment. Recharge only opens the account screen; payment opens
        // the online pay screen with the server's data and returns as request 97.
        final Dialog downDialog = new Dialog(NewPaidanTemplate1Activity.this,
                R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        final Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        btn_ok.setVisibility(View.VISIBLE);
        final Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
        btn_cancle.setVisibility(View.VISIBLE);
        final TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = object.getString("msg");
        btn_ok.setText("去充值");
        btn_cancle.setText("去支付");
        mTvInfo.setText(info);
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                Intent intent1 = new Intent(NewPaidanTemplate1Activity.this, AccountChargeActivity.class);
                startActivity(intent1);
            }
        });
        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                Intent i = new Intent(NewPaidanTemplate1Activity.this, OnlinePayActivity.class);
                i.putExtra("object", object.toJSONString());
                startActivityForResult(i, 97);
            }
        });
        downDialog.show();
    }

    /**
     * Lists saved sender addresses; a pick is sent through the car-and-city check before it
     * becomes the sender.
     */
    public void showFahuoDailog() {
        final Dialog downDialog = new Dialog(NewPaidanTemplate1Activity.this,
                R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog
                .findViewById(R.id.lv_list_view);
        mListView.setAdapter(new SelectedLastTimeAdapter(this, dahuoJson));
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject obj = JSON.parseObject(view.getTag().toString());

                String getcode = obj.getString("city_code");

                getCityCarCheckDf(getcode, obj);

                downDialog.dismiss();
            }
        });


        downDialog.show();
    }

    /*
     * 常用地址:(1发货地址2收货地址)
     *
     */
    private void listAddress(String type) {

        // Loads saved sender addresses. On 10008 with addresses, each entry gets a "value" label
        // for the list adapter and the first one is applied through the car check. With none, or
        // on a status other than 10008 and 10001, the sender falls back to the stored current
        // location.
        showDialog();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, PathConfig.GETADDR, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();

                            JSONObject obj = JSON.parseObject(responseInfo.result);

                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                                JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
                                dahuoJson = new ArrayList<JSONObject>();

                                // This fallback sets the sender point but calls neither the car
                                // check nor calculateSum, and it leaves the phone empty.
                                if (array.size() == 0) {
                                    sendMapText.setText(LocalParameter.getInstance().getAddress());
                                    sendMapText.setTag(LocalParameter.getInstance().getAdCode());
                                    startLat = LocalParameter.getInstance().getLatitude();
                                    startLon = LocalParameter.getInstance().getLongititude();
                                } else {
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        object.put("value", array.getJSONObject(i).getString("addr1"));
                                        dahuoJson.add(object);
                                    }

                                    String adcode = array.getJSONObject(0).getString("city_code");
                                    getCityCarCheckDf(adcode, dahuoJson.get(0));
                                }

                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                // This fallback also fills the phone from local storage.
                                sendMapText.setText(LocalParameter.getInstance().getAddress());
                                sendMapText.setTag(LocalParameter.getInstance().getAdCode());
                                startLat = LocalParameter.getInstance().getLatitude();
                                startLon = LocalParameter.getInstance().getLongititude();
                                sendPhoneText.setText(LocalParameter.getInstance().getPhone());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        Toast.makeText(
                                getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A saved receiver is applied directly, including its phone and coordinates, and the route is
     * recomputed; no city check is made.
     */
    public void showShouHuoDailog() {
        final Dialog downDialog = new Dialog(NewPaidanTemplate1Activity.this,
                R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog
                .findViewById(R.id.lv_list_view);
        mListView.setAdapter(new SelectedLastTimeAdapter(this, shouhuoJson));
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject obj = JSON.parseObject(view.getTag().toString());

                daMapText.setText(obj.getString("addr1"));
                daMapText.setTag(obj.getString("city_code"));
                daMapTextbz.setText(obj.getString("addr2"));
                daPhoneText.setText(obj.getString("phone"));
                endLat = obj.getDoubleValue("lat");
                endLon = obj.getDoubleValue("lng");

                calculateSum();

                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    /**
     * Loads saved receiver addresses and labels each with its addr1 for the list; it changes no
     * form fields.
     */
    private void listAddressSh(String type) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, PathConfig.GETADDR, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            stopDialog();

                            JSONObject obj = JSON.parseObject(responseInfo.result);

                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {

                                JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
                                shouhuoJson = new ArrayList<JSONObject>();

                                if (array.size() != 0) {
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        object.put("value", array.getJSONObject(i).getString("addr1"));
                                        shouhuoJson.add(object);
                                    }
                                }


                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopDialog();
                        Toast.makeText(
                                getApplicationContext(),
                                "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //==========================================语音模块=============================================

    private MediaRecordUtil mediaRecordAmr;
    /**
     * Assigned only in LuYinDailog, so onPlay and onChacha need a recording dialog to have been
     * opened first.
     */
    private MediaPlayUtil mMediaPlayUtil;
    private AnimationDrawable mImageAnim;

    private TextView tv_miao;
    private View lay_luyin;
    private ImageView img_luyin;

    /**
     * Toggles playback of the current recording; playback starts the speaker animation, which
     * stops when playback completes.
     */
    public void onPlay(View v) {

        if (mMediaPlayUtil.isPlaying()) {
            // 停止播放
            mMediaPlayUtil.stop();
        } else {
            startAnim();
            // 开始播放
            mMediaPlayUtil.play(mediaRecordAmr.getAMRFilePath());
        }
    }


    /**
     * 语音播放动画开始
     */
    public void startAnim() {
        // img_luyin's background must be an AnimationDrawable for this cast.
        mImageAnim = (AnimationDrawable) img_luyin.getBackground();
        img_luyin.setVisibility(View.VISIBLE);
        mImageAnim.start();

        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mImageAnim.stop();
                img_luyin.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Discards the voice note in favour of a text remark: tag "0" makes the submit send et_bz's
     * text.
     */
    public void onChacha(View v) {
        et_bz.setTag("0");
        lay_luyin.setVisibility(View.GONE);
        et_bz.setVisibility(View.VISIBLE);
        img_luyin.setVisibility(View.GONE);
        if (mMediaPlayUtil.isPlaying()) {
            // 停止播放
            mMediaPlayUtil.stop();
        }
    }

    /**
     * 录音
     *
     * @param v
     */
    public void onLuyin(View v) {
        // The tag is set before recording, so the submit sends the recording file.
        et_bz.setTag("1");
        LuYinDailog();
    }

    /*
  ************************录音**************************************
   */
    public void LuYinDailog() {
        // Recording starts as soon as the dialog is built. A touch on its icon dismisses the
        // dialog on the first event, and every dismissal, including back, closes the recording and
        // shows its length in place of the text remark.
        final Dialog downDialog = new Dialog(NewPaidanTemplate1Activity.this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_luyin);
        ImageView img_luyin = (ImageView) downDialog.findViewById(R.id.img_luyin);

        mediaRecordAmr = new MediaRecordUtil(context, img_luyin);
        mediaRecordAmr.startRecord();
        // The player is a shared instance, fetched here so playback controls work once a recording
        // exists.
        mMediaPlayUtil = MediaPlayUtil.getInstance();


        img_luyin.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                downDialog.dismiss();
                return false;
            }
        });

        downDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mediaRecordAmr.closeRecord();
                tv_miao.setText(mediaRecordAmr.getMiao() + "''");
                lay_luyin.setVisibility(View.VISIBLE);
                et_bz.setVisibility(View.GONE);
            }
        });

        downDialog.show();
    }


}
