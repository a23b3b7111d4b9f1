/*
 * Collects and submits a delivery order with one sender, a first receiver and any number of extra
 * stops held in maps. Each change of points calls calculateSum, which asks RouteSearch for one
 * drive leg per pair of consecutive points; every answer in onDriveRouteSearched adds to
 * distancesum and refreshes distance, date choices, fare and total, with calculateYF running
 * before calculateHj because the total reads the fare. citypricedata holds the pricing and is
 * replaced when a sender in another city passes the server check. Submitting runs paiDanParams to
 * validate and build the receiver array, then sendPaidan posts the order, or shows a payment
 * dialog whose result returns under request code 97.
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
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.renbevia.tnpd.adapter.AddDaItemTemplate4Adapter;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 新版派单
 */
public class NewPaidanTemplate4Activity extends TnBaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

    private Context context = NewPaidanTemplate4Activity.this;
    private ImageView btnRight;          //规则
    /**
     * Extra receiving stops after the first one; each map starts with empty "map", "phone" and
     * "beizhu" and gains "latitude", "longitude" and "city_code" after a map pick. Index i here is
     * leg i+1 in raddrsDistance and stop i+2 in the user messages.
     */
    private List<HashMap<String, String>> maps;
    private AddDaItemTemplate4Adapter addDaItemAdapter;
    private SwipeMenuListView addListview;
    /**
     * Start moment in milliseconds from the intent extra, 0 if absent; arrival dates count from
     * it, and it is sent divided by 1000 as lastest_time_m.
     */
    private long time;
    /**
     * Pricing for the current city, parsed from the intent's JSON string; keys read here include
     * goods, car_width, car_width_price, car_width_price_pin, add_one_price, baoxian_fee,
     * baoxian_lowest, subscription, price_lowest, base1, base1_time and unit1.
     */
    private JSONObject citypricedata;  //规则数据
    private String is_book;  //是否预约
    /**
     * Drive-route searcher whose answers arrive in this activity's onDriveRouteSearched.
     */
    private RouteSearch routeSearch;

    //头部
    private ImageView sendMapImg;        //发货地址图片
    private ImageView sendPhoneImg;      //发货手机图片
    private EditText sendMapText;        //发货地址
    private EditText sendMapTextbz;        //发货地址备注
    private EditText sendPhoneText;      //发货手机
    private ImageView daMapImg;          //收货地址图片
    private ImageView daPhoneImg;        //收货手机图片
    private EditText daMapText;          //收货地址
    private EditText daMapTextbz;          //收货地址备注
    private EditText daPhoneText;        //收货手机
    //底部
    private EditText et_pl;      //品类
    private EditText et_sj;      //时间
    /**
     * Computed fare text; paiDanParams puts the amount actually offered into its tag.
     */
    private EditText et_yf;      //运费
    private EditText et_jl;      //距离
    /**
     * Text note; its tag, "1" or "0", decides whether the recorded file or this text is sent.
     */
    private EditText et_bz;      //备注语音
    /**
     * Optional bid; when not empty it replaces the fare in the total, and paiDanParams sets its
     * tag to 1 or 2.
     */
    private EditText et_cj;  //出价
    private EditText et_bxje;  //保险金额
    private EditText et_bf;  //保费
    /**
     * Shows the total; its tag holds the total without the premium, which is split across
     * receivers.
     */
    private EditText et_fyhj;  //费用合计
    /**
     * Text is the car length or the fixed unlimited label; tag is the dash-separated price string
     * for that length.
     */
    private EditText et_cc;  //车长
    private EditText et_zz;  //重量
    private EditText et_tj;  //体积
    /**
     * Its tag, "1" or "2", follows the checked button and is sent as is_pin.
     */
    private RadioGroup rg_cc;//不限、车长单选
    private RadioButton rb_cc1;//车长单选
    private RadioButton rb_cc2;//不限单选

    //底部
    private View lay_luyin;
    private ImageView img_luyin;     //语音图片
    private TextView tv_miao;        //语音秒数
    private Button btn_all_paidan;   //全部派单
    private Button btn_my_paidan;    //我的派单
    /**
     * Its tag, "1" or "2", chooses the total formula in calculateHj and is sent as subscription;
     * calculateHj calls toString on it, so the tag has to be set before any total is computed.
     */
    private ImageView img_xianshang;   //全款、定金

    //定位
    private Double startLat = 0.0, startLon = 0.0;
    private Double endLat = 0.0, endLon = 0.0;
    /**
     * Index of the chosen car length in the comma lists car_width and car_width_price, which are
     * paired by position; starts at 0 to match the first length initView shows.
     */
    private int ccpos;

    /**
     * Only swaps the reference; no reroute and no adapter refresh happen here.
     */
    public void setMaps(List<HashMap<String, String>> maps) {
        this.maps = maps;
    }

    /**
     * Order matters: initView creates the views and fields that setListener then hooks up, and
     * initView also starts the two saved-address requests.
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

    private void initView() {
        // Every later split and price lookup reads this object, so the screen depends on the
        // "citypricedata" extra holding the pricing JSON.
        citypricedata = JSONObject.parseObject(getIntent().getStringExtra("citypricedata"));
        time = getIntent().getLongExtra("time", 0);
        is_book = getIntent().getStringExtra("is_book");
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        addListview = (SwipeMenuListView) findViewById(R.id.add_listview);
        maps = new ArrayList<HashMap<String, String>>();
        addDaItemAdapter = new AddDaItemTemplate4Adapter(this);
        // The header holds the sender and first receiver fields, the footer holds goods, fare,
        // insurance and submit controls; extra stops are the adapter's rows between them.
        View header = View.inflate(this, R.layout.paidan_template4_header, null);
        View footer = View.inflate(this, R.layout.paidan_template4_footer, null);
        addListview.addHeaderView(header);
        addListview.addFooterView(footer);
        addListview.setAdapter(addDaItemAdapter);
        btnRight = (ImageView) findViewById(R.id.btn_right);

        //头部
        sendMapImg = (ImageView) header.findViewById(R.id.send_map_img);
        sendPhoneImg = (ImageView) header.findViewById(R.id.send_phone_img);
        sendMapText = (EditText) header.findViewById(R.id.send_map_text);
        sendMapTextbz = (EditText) header.findViewById(R.id.send_map_textbz);
        sendPhoneText = (EditText) header.findViewById(R.id.send_phone_text);
        daMapImg = (ImageView) header.findViewById(R.id.da_map_img);
        daPhoneImg = (ImageView) header.findViewById(R.id.da_phone_img);
        daMapText = (EditText) header.findViewById(R.id.da_map_text);
        daMapTextbz = (EditText) header.findViewById(R.id.da_map_textbz);
        daPhoneText = (EditText) header.findViewById(R.id.da_phone_text);

        //底部
        et_pl = (EditText) footer.findViewById(R.id.et_pl);
        et_sj = (EditText) footer.findViewById(R.id.et_sj);
        et_yf = (EditText) footer.findViewById(R.id.et_yf);
        et_jl = (EditText) footer.findViewById(R.id.et_jl);
        et_bz = (EditText) footer.findViewById(R.id.et_bz);
        et_cj = (EditText) footer.findViewById(R.id.et_cj);
        et_bxje = (EditText) footer.findViewById(R.id.et_bxje);
        et_bf = (EditText) footer.findViewById(R.id.et_bf);
        et_fyhj = (EditText) footer.findViewById(R.id.et_fyhj);
        fyhj_text = (TextView) footer.findViewById(R.id.fyhj_text);
        img_xianshang = (ImageView) footer.findViewById(R.id.img_xianshang);
        et_cc = (EditText) footer.findViewById(R.id.et_cc);
        et_zz = (EditText) footer.findViewById(R.id.et_zz);
        et_tj = (EditText) footer.findViewById(R.id.et_tj);
        tv_miao = (TextView) footer.findViewById(R.id.tv_miao);
        rg_cc = (RadioGroup) footer.findViewById(R.id.rg_cc);
        rb_cc1 = (RadioButton) footer.findViewById(R.id.rb_cc1);
        rb_cc2 = (RadioButton) footer.findViewById(R.id.rb_cc2);

        //语音
        img_luyin = (ImageView) footer.findViewById(R.id.img_luyin);
        lay_luyin = footer.findViewById(R.id.lay_luyin);

        //底部
        btn_my_paidan = (Button) footer.findViewById(R.id.btn_my_paidan);
        btn_all_paidan = (Button) footer.findViewById(R.id.btn_all_paidan);
        et_sj.setHint("立即送达");

        // Goods choices come from a comma list; setbaoCunStr restores the last pick when its saved
        // context still matches.
        setbaoCunStr(et_pl, citypricedata.getString("goods").split(","));
        // The visible text is the car length and the tag is its price string of five
        // dash-separated numbers that calculateYF splits; both use index 0, matching ccpos's
        // start.
        et_cc.setText(citypricedata.getString("car_width").split(",")[0]);
        et_cc.setTag(citypricedata.getString("car_width_price").split(",")[0]);
        // Creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create delete item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.corners_pdbtn_bg);
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.newdelete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        addListview.setMenuCreator(creator);
        ToolUtils.setPricePoint(et_cj);
        // Two saved-address requests: type "1" fills the sender and may start a city check, type
        // "2" only loads the receiver choices.
        listAddress("1");
        listAddressSh("2");
    }

    /**
     * 保存位置
     */
    public void baoCunPos(int position) {
        // Copies the current "position" and "positionChild" values to their "_z" keys and stores
        // the chosen goods index, so setbaoCunStr can tell later whether the same context is back.
        LocalParameter.getInstance().setPosition("position_z", LocalParameter.getInstance().getPosition("position"));
        LocalParameter.getInstance().setPosition("positionChild_z", LocalParameter.getInstance().getPosition("positionChild"));
        LocalParameter.getInstance().setPosition("position_p", position);
    }

    /**
     * Shows the saved goods index only when both saved pairs still match; otherwise, or when the
     * saved index lies outside split and the access throws, the first goods entry is shown.
     * Example: split "A,B,C" with position_p 2 gives "C"; position_p 5 gives "A".
     */
    private void setbaoCunStr(final EditText et_pl2, String[] split) {
        try {
            if (LocalParameter.getInstance().getPosition("position") == LocalParameter.getInstance().getPosition("position_z")
                    && LocalParameter.getInstance().getPosition("positionChild") == LocalParameter.getInstance().getPosition("positionChild_z")) {
                et_pl2.setText(split[LocalParameter.getInstance().getPosition("position_p")]);
            } else {
                et_pl2.setText(split[0]);
            }
        } catch (Exception e) {
            et_pl2.setText(split[0]);
        }
    }

    private void hideSoftinput(Context mContext) {

        // isActive is checked first, so the manager is asked to hide nothing when no input is
        // active; the list's window token is the one passed.
        InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(addListview.getWindowToken(), 0);
        }

    }

    private void setListener() {
        // Each touch on the list hides the keyboard; returning false leaves the touch to the list,
        // so scrolling and swiping still work.
        addListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftinput(NewPaidanTemplate4Activity.this);
                return false;
            }
        });

        // set MenuItemClickListener
        addListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Removing a stop changes the legs, so the route is recomputed from scratch; fare
                // and total update as the new legs return.
                maps.remove(position);
                addDaItemAdapter.notifyDataSetChanged();
                calculateSum();
            }
        });

        et_bxje.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable ss) {
                // The premium is the insured amount times baoxian_fee, raised to baoxian_lowest
                // when below it. Example: amount 1000, fee 0.003, lowest 5: 3 is raised to 5 and
                // shown as "5.00". An empty field sets the premium to "0".
                float baoxian_lowest = citypricedata.getFloatValue("baoxian_lowest");
                if (ss.length() != 0) {
                    float bf = Float.parseFloat(ss.toString()) * citypricedata.getFloatValue("baoxian_fee");
                    bf = bf < baoxian_lowest ? baoxian_lowest : bf;
                    et_bf.setText(getShiHua(bf));
                } else {
                    et_bf.setText("0");
                }
                // The fare runs first because calculateHj reads both et_yf and et_bf.
                calculateYF(distancesum);
                calculateHj();
            }
        });

        et_cj.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable ss) {
                // A bid replaces the fare in the total, so every edit re-totals; calculateYF also
                // refreshes the minimum-bid hint.
                calculateYF(distancesum);
                calculateHj();
            }
        });

        et_zz.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable ss) {
                // Weight and volume feed only the unlimited-length pricing, but both modes are
                // recomputed on each edit.
                calculateYF(distancesum);
                calculateHj();
            }
        });

        et_tj.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable ss) {
                calculateYF(distancesum);
                calculateHj();
            }
        });

        rg_cc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // rb_cc1 restores the length at ccpos and its price tag; rb_cc2 shows a fixed
                // label, locks the field and makes calculateYF use the car_width_price_pin
                // formula. Both clear the bid, which fires the bid watcher and so recomputes once
                // more.
                switch (id) {
                    case R.id.rb_cc1: //车长
                        et_cj.setText("");
                        et_cc.setText(citypricedata.getString("car_width").split(",")[ccpos]);
                        et_cc.setTag(citypricedata.getString("car_width_price").split(",")[ccpos]);
                        et_cc.setEnabled(true);
                        rg_cc.setTag("1");
                        break;
                    case R.id.rb_cc2: //不限
                        et_cc.setText("不限");
                        et_cc.setEnabled(false);
                        et_cj.setText("");
                        rg_cc.setTag("2");
                        break;
                }
                calculateYF(distancesum);
                calculateHj();
            }
        });

        //头部
        sendMapImg.setOnClickListener(this);
        sendPhoneImg.setOnClickListener(this);
        sendMapText.setOnClickListener(this);
        daMapImg.setOnClickListener(this);
        daPhoneImg.setOnClickListener(this);
        daMapText.setOnClickListener(this);
        //底部
        et_pl.setOnClickListener(this);
        et_sj.setOnClickListener(this);
        et_cc.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btn_my_paidan.setOnClickListener(this); //我的派单
        btn_all_paidan.setOnClickListener(this);  //全部派单
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // mMediaPlayUtil stays null until LuYinDailog runs, hence the null check before stopping
        // playback.
        if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        }
        super.onDestroy();
    }

    /**
     * Shown when no saved address list is loaded. check "1" opens the address editor with request
     * code 108 and "2" with 109, and onActivityResult reloads the sender or receiver list for
     * those codes; any other value only closes the dialog.
     */
    public void ListAddressDailog(final Context c, final String check) {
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
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downDialog.dismiss();
                if ("1".equals(check)) {
                    Intent intent2 = new Intent(c, AddressActivity.class);
                    startActivityForResult(intent2, 108);
                } else if ("2".equals(check)) {
                    Intent intent2 = new Intent(c, AddressActivity.class);
                    startActivityForResult(intent2, 109);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_map_img:
                // dahuoJson becomes non-null after listAddress gets a 10008 reply, even an empty
                // one; before that, or after a failed request, the prompt to add an address
                // appears instead.
                if (dahuoJson != null) {
                    showFahuoDailog();
                } else {
                    ListAddressDailog(NewPaidanTemplate4Activity.this, "1");
                }
                break;
            case R.id.send_map_text:
                Intent sendMapPick = new Intent(NewPaidanTemplate4Activity.this, NewMapChoseListActivity.class);
                startActivityForResult(sendMapPick, 101);
                break;
            case R.id.send_phone_img:
                // Both contact picks use ACTION_PICK on the contacts table; 100 fills the sender
                // phone and 102 the first receiver phone.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                break;
            case R.id.da_map_img:
                if (shouhuoJson != null) {
                    showShouHuoDailog();
                } else {
                    ListAddressDailog(NewPaidanTemplate4Activity.this, "2");
                }
                break;
            case R.id.da_map_text:
                Intent daMapPick = new Intent(NewPaidanTemplate4Activity.this, NewMapChoseListActivity.class);
                startActivityForResult(daMapPick, 103);
                break;
            case R.id.da_phone_img:
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 102);
                break;
            case R.id.btn_all_paidan: //全部派单
                // btn_all_paidan sends to_all "1" and btn_my_paidan "2"; paiDanParams validates
                // and builds raddrdata, and sendPaidan runs only when every check passed.
                if (paiDanParams("1")) {
                    sendPaidan("1");
                }
                break;
            case R.id.btn_my_paidan:      //我的派单
                if (paiDanParams("2")) {
                    sendPaidan("2");
                }
                break;
            case R.id.btn_right: //规则说明
                Intent intent = new Intent(NewPaidanTemplate4Activity.this, GuizeActivity.class);
                // The rules page for this form is addressed by appending "4" to PathConfig.GUIZE.
                intent.putExtra("ad_url", PathConfig.GUIZE + "4");
                startActivity(intent);
                break;
            case R.id.et_pl: //品类
                showPLDailog();
                break;
            case R.id.et_sj: //送达时间
                showSJDailog();
                break;
            case R.id.et_cc:
                showCcDailog();
                break;

            default:
                break;
        }
    }

    //选择车长
    public void showCcDailog() {
        // Lists each car length with its price string; the tapped row's tag is parsed back as
        // JSON, so "value" and "val" are the keys read. Picking a row updates ccpos, the field and
        // its price tag, then recomputes fare and total.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
        final List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
        String[] strings = citypricedata.getString("car_width").split(",");
        String[] stringp = citypricedata.getString("car_width_price").split(",");
        // stringp is read with the same i, so car_width_price needs at least as many entries as
        // car_width.
        for (int i = 0; i < strings.length; i++) {
            JSONObject object = new JSONObject();
            object.put("value", strings[i]);
            object.put("val", stringp[i]);
            jsonObjects.add(object);
        }
        SelectedLastTimeAdapter mAdapter = new SelectedLastTimeAdapter(this, jsonObjects);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ccpos = position;
                JSONObject obj = JSON.parseObject(view.getTag().toString());
                et_cc.setText(obj.getString("value"));
                et_cc.setTag(obj.getString("val"));
                downDialog.dismiss();
                calculateYF(distancesum);
                calculateHj();
            }
        });
        downDialog.show();
    }

    /**
     * 根据position获取view对象
     */
    public View getViewByPosition(int pos, SwipeMenuListView listView) {
        // Returns the on-screen row when pos is visible, else a view newly built by the adapter
        // with nothing recycled. Example: first visible 5 with 4 children covers 5 to 8, so pos 7
        // gives child 2 and pos 10 an adapter-built view. Positions count the header row.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    //选择品类
    public void showPLDailog() {
        // Goods rows carry only "value"; the chosen index goes to baoCunPos so the next screen can
        // preselect it.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
        final List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
        String[] strings = citypricedata.getString("goods").split(",");
        for (int i = 0; i < strings.length; i++) {
            JSONObject object = new JSONObject();
            object.put("value", strings[i]);
            jsonObjects.add(object);
        }

        SelectedLastTimeAdapter mAdapter = new SelectedLastTimeAdapter(this, jsonObjects);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = JSON.parseObject(view.getTag().toString());
                et_pl.setText(obj.getString("value"));
                baoCunPos(position);
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    //选择送达时间
    public void showSJDailog() {
        // lastTime is built by lastTimeHuoYunData once the first route leg returns, so before any
        // route the dialog is refused with a toast.
        if (lastTime == null) {
            Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
        } else {
            final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
            downDialog.setContentView(R.layout.dialog_selected_list);
            ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
            SelectedLastTimeAdapter mAdapter = new SelectedLastTimeAdapter(this, lastTime);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JSONObject obj = JSON.parseObject(view.getTag().toString());
                    et_sj.setText(obj.getString("value"));
                    // The tag keeps the chosen day in epoch seconds; paiDanIngparams and
                    // sendPaidan send it as lastest_time.
                    et_sj.setTag(obj.getString("val"));
                    downDialog.dismiss();
                }
            });
            downDialog.show();
        }
    }

    //添加收货点
    public void addItem(View view) {
        // A new stop starts blank with no coordinates; calculateSum stops the route at it, so
        // paiDanParams reports the form incomplete until its map pick returns. The adapter
        // receives the same list object that maps refers to.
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

    //删除收货点
    public void delItem(View view) {
        // Removes only the last extra stop; with none there, nothing happens and no reroute
        // starts.
        if (maps.size() != 0) {
            maps.remove(maps.size() - 1);
            addDaItemAdapter.notifyDataSetChanged();
            calculateSum();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 100/102 pick a contact for the sender or first receiver, and 101/103 pick
        // a map point for them. 108/109 return from adding a saved address, and 97 returns from
        // online payment. Any other code is an index into maps. The whole switch sits in a try
        // with an empty catch, so a cancelled pick with null data throws and is silently dropped;
        // a cancelled contact pick is skipped by its resultCode check.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("msgdata", "requestCode" + requestCode);
        try {
            switch (requestCode) {
                //发货点选择通讯录
                case 100:
                    if (resultCode == RESULT_OK) {
                        sendPhoneText.setText(getUserNumber(data));
                    }
                    break;
                //发货点选择地图
                case 101:
                    // The sender point is not applied yet; getCityCarCheck applies it, and the new
                    // city's pricing, only after the server accepts the city code.
                    String adcode = data.getStringExtra("adcode");
                    getCityCarCheck(adcode, data);
                    break;
                //收货点1选择通讯录
                case 102:
                    if (resultCode == RESULT_OK) {
                        daPhoneText.setText(getUserNumber(data));
                    }
                    break;
                //收货点1选择地图
                case 103:
                    // The first receiver is taken as is, without a city check; its phone is
                    // cleared because the point changed, and the route is recomputed with the new
                    // end.
                    daMapText.setText(data.getStringExtra("address"));
                    daMapText.setTag(data.getStringExtra("adcode"));
                    endLat = data.getDoubleExtra("latitude", 0.0);
                    endLon = data.getDoubleExtra("longitude", 0.0);
                    daMapTextbz.setText(data.getStringExtra("address1"));
                    daPhoneText.setText("");
                    calculateSum();
                    break;
                //发货点收藏地址
                case 108:
                    // After the address editor returns, the saved list is fetched again; for the
                    // sender this may also apply the first saved address.
                    listAddress("1");
                    break;
                //收货点1收藏地址
                case 109:
                    listAddressSh("2");
                    break;
                case 97: //在线支付回调
                    // Mirrors the success branch of sendPaidan using the payment screen's object;
                    // objectParams must still hold the order built when sendPaidan ran.
                    JSONObject object = JSONObject.parseObject(data.getStringExtra("object"));
                    objectParams.put("push_count", object.getString("push_count"));
                    objectParams.put("id", object.getString("id"));
                    objectParams.put("allmoney", object.getString("allmoney"));
                    // price_cj is the lowest bid for all: fare times price_lowest, to two
                    // decimals.
                    objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest")));
                    objectParams.put("xianxia_bizhi", citypricedata.getFloatValue("subscription"));
                    Intent i = new Intent(NewPaidanTemplate4Activity.this, NewPaidan1IngActivity.class);
                    i.putExtra("paidandata", objectParams.toJSONString());
                    startActivity(i);
                    finish();
                    break;
                //其余收货点，requestCode 为列表下标
                default:
                    // maps.get throws for a code outside the list, and the empty catch below
                    // absorbs it.
                    HashMap<String, String> hashMap = maps.get(requestCode);
                    // When getUserNumber returns empty, the address branch runs instead; a new map
                    // point clears the stop's phone and note.
                    if (!TextUtils.isEmpty(getUserNumber(data))) {
                        hashMap.put("phone", getUserNumber(data));
                    } else if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
                        hashMap.put("map", data.getStringExtra("address"));
                        hashMap.put("phone", "");
                        hashMap.put("beizhu", "");
                        hashMap.put("latitude", "" + data.getDoubleExtra("latitude", 0.0));
                        hashMap.put("longitude", "" + data.getDoubleExtra("longitude", 0.0));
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
     * Same server check as getCityCarCheck, but the sender comes from a saved address JSON with
     * addr1, addr2, phone, lat and lng, so the saved phone is kept. On 10008 the pricing is
     * replaced before the fields and calculateSum runs last, so the new legs are priced with the
     * new city; 10001 exits to login; any other code shows the server message and leaves the
     * sender unchanged.
     */
    private void getCityCarCheckDf(final String cityCode, final JSONObject jsonObject) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        params.addBodyParameter("city_code", cityCode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(arg0.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        setCityPriceData(obj.getJSONObject("data").getJSONObject("msg"));
                        sendMapText.setText(jsonObject.getString("addr1"));
                        sendMapText.setTag(cityCode);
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
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes the pricing of the sender's new city, keeping the chosen car length where that city
     * offers it and the first length otherwise.
     */
    private void setCityPriceData(JSONObject data) {
        // The current length is read before the pricing is replaced, because ccpos indexes the old
        // list.
        String cc = citypricedata.getString("car_width").split(",")[ccpos];
        citypricedata = data;
        String[] widths = citypricedata.getString("car_width").split(",");
        // indexOf gives -1 when the new city lacks that length, and max turns it into 0. Example:
        // old "4.2,6.8" with ccpos 1 keeps "6.8" when the new list is "6.8,9.6" (ccpos 0), and
        // falls back to "4.2" when it is "4.2,7.6".
        ccpos = Math.max(0, Arrays.asList(widths).indexOf(cc));
        // With rb_cc2 checked the field keeps its fixed label and only ccpos moves, so a later
        // switch to rb_cc1 shows the matching length.
        if (rb_cc1.isChecked()) {
            et_cc.setText(widths[ccpos]);
            et_cc.setTag(citypricedata.getString("car_width_price").split(",")[ccpos]);
        }
    }

    /**
     * Posts the city code of a map-picked sender point with the car id. Only on a 10008 reply are
     * the pricing, sender text, note and coordinates taken from the picker's intent; the phone is
     * cleared because the point changed, and calculateSum reroutes. Any other reply keeps the
     * earlier sender.
     */
    private void getCityCarCheck(final String cityCode, final Intent data) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        params.addBodyParameter("city_code", cityCode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(arg0.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        setCityPriceData(obj.getJSONObject("data").getJSONObject("msg"));
                        sendMapText.setText(data.getStringExtra("address"));
                        sendMapText.setTag(cityCode);
                        startLat = data.getDoubleExtra("latitude", 0.0);
                        startLon = data.getDoubleExtra("longitude", 0.0);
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
            public void onFailure(HttpException arg0, String arg1) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //距离和
    private ArrayList<Float> raddrsDistance;
    // Queries of the current route, by leg index; an answered leg's entry is set to null.
    private ArrayList<RouteSearch.DriveRouteQuery> legQueries;
    /**
     * Meters of the legs answered so far for the current route; calculateSum resets it, so it
     * covers the whole route only once every leg has returned.
     */
    float distancesum = 0;

    /**
     * Starts a fresh route: clears the totals, then requests one drive leg per consecutive pair of
     * points, sender to first receiver and on through each extra stop that has coordinates.
     * Example: two located extra stops make four points, so three legs. If the sender or first
     * receiver latitude is 0.0 no leg is requested, and the empty lists make paiDanParams report
     * the form incomplete.
     */
    public void calculateSum() {
        distancesum = 0;
        // Fresh lists: a pending answer whose query is not found in legQueries is ignored by
        // onDriveRouteSearched.
        raddrsDistance = new ArrayList<Float>();
        legQueries = new ArrayList<RouteSearch.DriveRouteQuery>();
        if (startLat == 0.0 || endLat == 0.0) {
            return;
        }
        ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>();
        LatLonPoint startPoint = new LatLonPoint(startLat, startLon);
        LatLonPoint endPoint = new LatLonPoint(endLat, endLon);
        points.add(startPoint);
        points.add(endPoint);
        for (int i = 0; i < maps.size(); i++) {
            // Entries made by addItem gain "latitude" and "longitude" only when a map pick returns
            // through the default branch of onActivityResult; the route stops before the first
            // entry without them.
            if (maps.get(i).get("latitude") == null) {
                break;
            }
            LatLonPoint endPointN = new LatLonPoint(Double.parseDouble(maps.get(i).get("latitude")), Double.parseDouble(maps.get(i).get("longitude")));
            points.add(endPointN);
        }

        // Each call appends a query and a null slot, so slot i is the leg from point i to point
        // i+1.
        for (int i = 0; i < points.size() - 1; i++) {
            //计算距离
            calculate(points.get(i), points.get(i + 1));
        }
    }


    /**
     * Reads the picked contact's row, takes its id from the column named by Phone._ID, then
     * queries the phone table for that contact and keeps the last number returned. Non-digits are
     * stripped, so "+1 555-0100" gives "15550100". Any exception, such as a null data intent,
     * gives "", and the phone cursor is closed in finally once opened.
     */
    private String getUserNumber(Intent data) {
        String s = "";
        Cursor phone = null;
        try {
            // 得到ContentResolver对象  
            ContentResolver reContentResolverol = getContentResolver();
            // 取得所选联系人的Uri  
            Uri contactData = data.getData();
            // 查询所选联系人  
            Cursor managedCursor = managedQuery(contactData, null, null, null,
                    null);
            // managedQuery leaves this cursor to the activity to manage; only the phone cursor is
            // closed here.
            managedCursor.moveToFirst();
            // 取得电话号码  
            String id = managedCursor.getString(managedCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            phone = reContentResolverol.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + id, null, null);
            // Reset first, so a contact with no phone rows yields an empty string.
            usernumber = "";
            while (phone.moveToNext()) {
                usernumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            s = p.matcher(usernumber).replaceAll("").trim();
        } catch (Exception e) {
        } finally {
            if (phone != null) {
                phone.close();
            }
        }
        return s;
    }

    /**
     * Last phone number read by getUserNumber, before non-digits are stripped.
     */
    private String usernumber;

    /**
     * dp转成的px
     * px = dp2px(90dp).
     */
    private int dp2px(int dp) {
        // Converts with the screen density: 90 dp at density 2.0 gives 180 px, the float result
        // truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 开始搜索路径规划方案
     */
    public void calculate(LatLonPoint startPoint, LatLonPoint endPoint) {
        // Queues one asynchronous drive search and reserves its slot; the null placeholder marks
        // the leg pending until onDriveRouteSearched stores its meters.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        legQueries.add(query);
        raddrsDistance.add(null);
        routeSearch.calculateDriveRouteAsyn(query);

    }

    /**
     * Only drive routes are requested here, so the bus and walk callbacks do nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // One callback arrives per leg requested in calculateSum. Each successful leg adds its
        // meters to distancesum and stores them at its leg's index in raddrsDistance, then refreshes the distance, date
        // list, fare and total. The shown values therefore grow until every leg has returned; legs
        // of 3200 m and 1800 m show "3.2km" and then "5.0km".
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // Only the first path's distance is used.
                DrivePath drivePath = result.getPaths().get(0);
                // The answer's query locates its leg; a query not in the current list is dropped,
                // and nulling the entry keeps a repeated answer for the same query from counting
                // twice.
                int leg = legQueries.indexOf(result.getDriveQuery());
                if (leg < 0) {
                    return;
                }
                legQueries.set(leg, null);
                //总里程
                Log.d("msgdata", drivePath.getDistance() + "米");
                distancesum += drivePath.getDistance();
                Log.d("msgdata", distancesum + "米");
                raddrsDistance.set(leg, drivePath.getDistance());
                et_jl.setText((distancesum / 1000) + "km");
                //计算送达时间
                lastTimeHuoYunData(time, calculateSJ(distancesum));
                calculateYF(distancesum);
                calculateHj();
            } else {
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key验证无效喔！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 格式化为2位小数
     *
     * @param num
     * @return
     */
    private String getShiHua(float num) {
        // Two decimals and at least one integer digit: 5 gives "5.00", 0.456 gives "0.46".
        DecimalFormat df = new DecimalFormat("##0.00");
        String p = df.format(num);
        return p;
    }

    //合计
    private void calculateHj() {
        // Uses the bid when one is entered, else the fare. With img_xianshang tagged "1" the total
        // is that amount plus the premium; otherwise the amount is scaled by subscription first.
        // Example: fare 40.00, premium 3.00, subscription 0.3, tag "2": 40 * 0.3 + 3 = 15.00.
        float hj;
        if (img_xianshang.getTag().toString().equals("1")) {
            if (et_cj.getText().length() == 0) {
                hj = Float.parseFloat(et_yf.getText().toString()) + Float.parseFloat(et_bf.getText().toString());
            } else {
                hj = Float.parseFloat(et_cj.getText().toString()) + Float.parseFloat(et_bf.getText().toString());
            }
        } else {
            if (et_cj.getText().length() == 0) {
                hj = Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("subscription") + Float.parseFloat(et_bf.getText().toString());
            } else {
                hj = Float.parseFloat(et_cj.getText().toString()) * citypricedata.getFloatValue("subscription") + Float.parseFloat(et_bf.getText().toString());
            }
        }

        et_fyhj.setText(getShiHua(hj));
        // The tag keeps the total minus the premium, 12.00 in that example; paiDanParams splits it
        // across receivers and sendPaidan sends it as expenses.
        et_fyhj.setTag(getShiHua(hj - Float.parseFloat(et_bf.getText().toString())));
    }

    //总运费
    private void calculateYF(float distance) {
        // The distance arrives in meters and is priced per kilometer.
        float d = distance / 1000;
        float yf = 0;
        int n = maps.size();
        // With rb_cc1, et_cc's tag holds five dash-separated numbers: base price, base distance,
        // rate above it, second threshold, rate above that. Example tag "10-3-2-10-1.5": 2 km
        // gives 10; 5 km gives 10 + 2*2 = 14; 12 km gives 10 + 7*2 + 2*1.5 = 27.
        if (rb_cc1.isChecked()) {
            String[] carp = et_cc.getTag().toString().split("-");
            float base_price = Float.parseFloat(carp[0]);//基础价格
            float base = Float.parseFloat(carp[1]); //基础公里数
            float unit = Float.parseFloat(carp[2]); //基础公里数以上每公里价格
            float base2 = Float.parseFloat(carp[3]);//又一个基础公里数
            float unit2 = Float.parseFloat(carp[4]); //又一个基础公里数以上每公里价格
            float add_one_price = citypricedata.getFloatValue("add_one_price");//每增加一个收货点的金额
            if (n == 0) {
                if (d < base) {
                    yf = base_price;
                } else if (d >= base && d <= base2) {
                    float distanceEnd = d - base;
                    yf = distanceEnd * unit + base_price;
                } else if (d > base2) {
                    float distanceEnd2 = d - base2;
                    yf = (base2 - base) * unit + base_price + distanceEnd2 * unit2;
                }
            } else {
                // With extra stops the second threshold is not used: each stop adds add_one_price
                // and all distance past base uses the first rate. Example with add_one_price 5 and
                // two stops: 12 km gives 10 + 9*2 + 10 = 38.
                if (d < base) {
                    yf = base_price + n * add_one_price;
                } else {
                    float distanceEnd = d - base;
                    yf = distanceEnd * unit + base_price + n * add_one_price;
                }
            }
        } else {
            // In unlimited mode the fare is the larger of a weight price and a volume price, each
            // adding per-km cost to the same base. Example "20-0.5-1", weight 10, volume 2, 4 km:
            // 20 + 10*0.5*4 = 40 against 20 + 2*1*4 = 28, so 40. An empty weight or volume throws
            // before yf is set, leaving the fare at 0.00.
            try {//基础运费、单位重量费、单位体积费
                String[] carp = citypricedata.getString("car_width_price_pin").split("-");
                float base = Float.parseFloat(carp[0]);//基础运费
                float unitT = Float.parseFloat(carp[1]); //单位重量费
                float unitV = Float.parseFloat(carp[2]); //单位体积费
                float zz = base + Float.parseFloat(et_zz.getText().toString()) * unitT * d;
                float tj = base + Float.parseFloat(et_tj.getText().toString()) * unitV * d;
                if(zz > tj){
                    yf = zz;
                }else{
                    yf = tj;
                }

            } catch (Exception e) {

            }
        }
        et_yf.setText(getShiHua(yf));
        // The hint shows the minimum bid for all, fare times price_lowest; paiDanParams applies
        // the same limit for to_all "1".
        et_cj.setHint("派给所有途鸟不低于" + getShiHua(citypricedata.getFloatValue("price_lowest") * yf) + "元");
    }

    //自计算送达时间
    private long calculateSJ(float distance) {
        // Thresholds are scaled to meters and times to seconds, and the result is returned in
        // milliseconds because lastTimeHuoYunData adds it to a millisecond time. Example base1 5,
        // base1_time 30, unit1 2: 3000 m gives 1800 s; 8000 m gives 1800 + 3*120 = 2160 s,
        // returned as 2160000.
        float base1 = citypricedata.getFloatValue("base1")*1000;//基础路线范围
        float base1_time = citypricedata.getFloatValue("base1_time")*60;//基础时间
        float unit1 = citypricedata.getFloatValue("unit1")*60;//每公里增加时间
        float sj;
        if (distance < base1) {
            sj = base1_time;
        } else {
            float distanceEnd = distance - base1;
            sj = base1_time + (distanceEnd / 1000) * unit1;
        }
        return (long) (sj * 1000);
    }

    //送达时间
    private List<JSONObject> lastTime;

    /**
     * Builds the delivery-date choices, starting the day after the arrival moment (startdate plus
     * travel time) and running for up to lastday-1 consecutive days. Days past the month end wrap into
     * the next month, stopping at its last day, and December wraps to January of the next year. "value" is the label; "val"
     * is epoch seconds with hour and minute set to 0. Arrival on the 30th of a 31-day month gives
     * the 31st, then the 1st to the 29th of the next month.
     */
    public void lastTimeHuoYunData(long startdate, long calculatedata) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startdate + calculatedata); //设置你的时间 time为long型
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        //获得当月天数
        int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        lastTime = new ArrayList<JSONObject>();
        // i runs from day+1 to day+lastday-1, so at most lastday-1 entries; an i past lastday is a
        // day of the following month, numbered i - lastday.
        for (int i = day + 1; i < lastday + day; i++) {
            int j;
            if (i <= lastday) {
                JSONObject objecta = new JSONObject();
                j = i;
                objecta.put("value", year + "年 " + (month + 1) + "月 " + j + "日");
                Calendar cala = Calendar.getInstance();
                // Calendar.set leaves the seconds and milliseconds of the current clock, so "val"
                // carries them too.
                cala.set(year, month, j, 0, 0);
                objecta.put("val", cala.getTimeInMillis() / 1000);
                lastTime.add(objecta);
            } else {
                j = i - lastday;
                if (month == Calendar.DECEMBER) {
                    JSONObject objectb = new JSONObject();
                    objectb.put("value", (year + 1) + "年 1月 " + j + "日");
                    Calendar calb = Calendar.getInstance();
                    calb.set(year + 1, Calendar.JANUARY, j, 0, 0);
                    objectb.put("val", calb.getTimeInMillis() / 1000);
                    lastTime.add(objectb);
                } else {
                    Calendar calm = Calendar.getInstance();
                    calm.set(year, month + 1, 1);
                    // A following month shorter than the days left ends the list early: arrival on
                    // 30 January in a non-leap year gives 31 January, then 1 to 28 February, and
                    // stops at 29.
                    if (j > calm.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        break;
                    }
                    JSONObject objectb = new JSONObject();
                    objectb.put("value", year + "年 " + (month + 1 + 1) + "月 " + j + "日");
                    Calendar calb = Calendar.getInstance();
                    calb.set(year, month + 1, j, 0, 0);
                    objectb.put("val", calb.getTimeInMillis() / 1000);
                    lastTime.add(objectb);
                }

            }
        }
        // The first choice is pre-filled. The list always has entries, because the day after
        // arrival is always added first.
        et_sj.setText(lastTime.get(0).getString("value"));
        et_sj.setTag(lastTime.get(0).getString("val"));
    }

    /**
     * Runs every check and shows a toast for each failure, setting ck false but going on, except
     * the route check, which returns at once. It also prepares what sendPaidan sends: et_yf's tag
     * as the offered amount, et_cj's tag as 1 without a bid or 2 with one, and raddrdata with one
     * entry per valid receiver.
     */
    private boolean paiDanParams(String allCheck) {
        boolean ck = true;

        if (et_zz.length() == 0) {
            Toast.makeText(this, "请输入货物重量", Toast.LENGTH_SHORT).show();
            ck = false;
        }else if(et_tj.length() == 0){
            Toast.makeText(this, "请输入货物体积", Toast.LENGTH_SHORT).show();
            ck = false;
        }

        if (allCheck.equals("2")) {
            try {
                // For to_all "2" any parsable bid is accepted as it is; with no bid the parse
                // throws and the fare text is used.
                float cj = Float.parseFloat(et_cj.getText().toString());
                et_yf.setTag(cj);
                et_cj.setTag(2);
            } catch (Exception e) {
                et_yf.setTag(et_yf.getText().toString());
                et_cj.setTag(1);
            }
        } else if (allCheck.equals("1")) {
            try {
                // For to_all "1" the bid must reach fare times price_lowest. Example fare 40.00,
                // price_lowest 0.8: a bid of 30 is under 32.00 and fails; with no bid the parse
                // throws and the fare itself is used.
                float cjcheck = Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest");
                float cj = Float.parseFloat(et_cj.getText().toString());
                if (cj >= cjcheck) {
                    et_yf.setTag(et_cj.getText().toString());
                    et_cj.setTag(2);
                } else {
                    Toast.makeText(this, "出价低于" + getShiHua(cjcheck) + "元", Toast.LENGTH_SHORT).show();
                    et_yf.setTag(et_cj.getText().toString());
                    et_cj.setTag(2);
                    ck = false;
                }
            } catch (Exception e) {
                et_yf.setTag(et_yf.getText().toString());
                et_cj.setTag(1);
            }
        }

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

        // Complete means one leg for the first receiver plus one per extra stop, so every stop has
        // coordinates, and no leg still null. Example: two extra stops need three distances.
        if (raddrsDistance == null || raddrsDistance.size() <= maps.size() || raddrsDistance.contains(null)) {
            Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
            return false;
        }
        raddrdata = new JSONArray();
        // 收货地址 第一个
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
            // Each receiver's price is its leg's share of the whole distance times et_fyhj's tag.
            // Example legs of 3200 and 1800 m with tag 50.00: 32 and 18.
            object0.put("price", raddrsDistance.get(0) / distancesum * Float.parseFloat(et_fyhj.getTag().toString()));
            object0.put("distance", raddrsDistance.get(0));
            raddrdata.add(object0);
        }

        for (int i = 0; i < maps.size(); i++) {
            JSONObject object = new JSONObject();
            String map = maps.get(i).get("map");
            String phone = maps.get(i).get("phone");

            // An empty address stops the loop, while a bad phone only skips that stop, so later
            // stops are still checked and added.
            if (TextUtils.isEmpty(map)) {
                Toast.makeText(this, "第" + (i + 2) + "收货地址为空", Toast.LENGTH_SHORT).show();
                ck = false;
                break;
            }
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "第" + (i + 2) + "收货电话为空", Toast.LENGTH_SHORT).show();
                ck = false;
                continue;
            } else if (phone.length() != 11) {
                Toast.makeText(this, "第" + (i + 2) + "收货电话不合法", Toast.LENGTH_SHORT).show();
                ck = false;
                continue;
            } else {
                object.put("addr1", map);
                object.put("addr2", maps.get(i).get("beizhu"));
                object.put("phone", phone);
                object.put("type", "recv");
                object.put("city_code", LocalParameter.getInstance().getAdCode());
                object.put("lng", maps.get(i).get("longitude"));
                object.put("lat", maps.get(i).get("latitude"));
                object.put("city_code", maps.get(i).get("city_code"));
                object.put("price", raddrsDistance.get(i + 1) / distancesum * Float.parseFloat(et_fyhj.getTag().toString()));
                object.put("distance", raddrsDistance.get(i + 1));
                raddrdata.add(object);
            }
        }
        return ck;
    }

    private JSONObject objectParams;
    private JSONArray raddrdata;

    /**
     * Builds objectParams, the JSON copy of the order the next screen receives. Most keys equal
     * sendPaidan's form fields, but "expenses" here is et_yf's tag, the offered amount, where the
     * request sends et_fyhj's tag, and the voice note goes in as its file path rather than the
     * file.
     */
    private void paiDanIngparams(String allCheck) {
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
        objectParams.put("lastest_time_m", time / 1000 + "");
        // Travel time in seconds for the whole route, from the same formula used for the date
        // choices.
        objectParams.put("return_goods_time", "" + calculateSJ(distancesum) / 1000);
        objectParams.put("push", citypricedata.getString("push"));
        objectParams.put("raddr", raddrdata.toJSONString());
        objectParams.put("tips", "");
        objectParams.put("to_all", allCheck);
        objectParams.put("distance", distancesum + "");
        objectParams.put("user_cityid", LocalParameter.getInstance().getUserCityCode());
        objectParams.put("pai_template", citypricedata.getString("pai_template"));
        objectParams.put("pai_ui", "4");
        objectParams.put("isbidding", et_cj.getTag().toString());
        objectParams.put("buy_type", "");
        objectParams.put("service_fee", "");
        objectParams.put("subscription", img_xianshang.getTag().toString());
        objectParams.put("baoxian", et_bf.getText().toString());
        objectParams.put("car_width", et_cc.getText().toString());
        objectParams.put("weight", et_zz.getText().toString());
        objectParams.put("bulk", et_tj.getText().toString());
        objectParams.put("is_pin", rg_cc.getTag().toString());
        objectParams.put("baoe", et_bxje.getText().toString());
        objectParams.put("pushcar", citypricedata.getString("pushcar"));
        objectParams.put("pai_way","2");
        objectParams.put("waiting_time",citypricedata.getString("waiting_time"));
        if (et_bz.getTag().toString().equals("1")) {
            objectParams.put("sound_content", mediaRecordAmr.getAMRFilePath());
        } else {
            objectParams.put("text_content", et_bz.getText().toString());
        }
    }

    private void sendPaidan(final String allCheck) {
        // objectParams is built first because both the success branch and the code-97 payment
        // return add to it. The voice note is attached as a file when et_bz is tagged "1". On
        // 10008 the order screen opens and this one finishes; on 10002 with paytype "0" the
        // payment dialog appears; 10001 exits to login; other codes show the server message.
        paiDanIngparams(allCheck);
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        params.addBodyParameter("expenses", et_fyhj.getTag().toString());
        params.addBodyParameter("expenses_sys", et_yf.getText().toString());
        params.addBodyParameter("goods", et_pl.getText().toString());
        params.addBodyParameter("is_book", is_book);
        params.addBodyParameter("laddr[addr1]", sendMapText.getText().toString());
        params.addBodyParameter("laddr[addr2]", sendMapTextbz.getText().toString());
        params.addBodyParameter("laddr[city_code]", sendMapText.getTag().toString());
        params.addBodyParameter("laddr[lat]", "" + startLat);
        params.addBodyParameter("laddr[lng]", "" + startLon);
        params.addBodyParameter("laddr[phone]", sendPhoneText.getText().toString());
        params.addBodyParameter("laddr[type]", "send");
        params.addBodyParameter("lastest_time", et_sj.getTag().toString());
        params.addBodyParameter("lastest_time_m", time / 1000 + "");
        params.addBodyParameter("return_goods_time", "" + calculateSJ(distancesum) / 1000);
        params.addBodyParameter("push", citypricedata.getString("push"));
        params.addBodyParameter("raddr", raddrdata.toJSONString());
        params.addBodyParameter("tips", "");
        params.addBodyParameter("to_all", allCheck);
        params.addBodyParameter("distance", distancesum + "");
        params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
        params.addBodyParameter("pai_template", citypricedata.getString("pai_template"));
        params.addBodyParameter("pai_ui", "4");
        params.addBodyParameter("isbidding", et_cj.getTag().toString());
        params.addBodyParameter("buy_type", "");
        params.addBodyParameter("service_fee", "");
        params.addBodyParameter("subscription", img_xianshang.getTag().toString());
        params.addBodyParameter("baoxian", et_bf.getText().toString());
        params.addBodyParameter("car_width", et_cc.getText().toString());
        params.addBodyParameter("weight", et_zz.getText().toString());
        params.addBodyParameter("bulk", et_tj.getText().toString());
        params.addBodyParameter("is_pin", rg_cc.getTag().toString());
        params.addBodyParameter("baoe", et_bxje.getText().toString());
        params.addBodyParameter("pushcar", citypricedata.getString("pushcar"));
        params.addBodyParameter("pai_way", "2");
        params.addBodyParameter("waiting_time",citypricedata.getString("waiting_time"));

        if (et_bz.getTag().toString().equals("1")) {
            params.addBodyParameter("sound_content", new File(mediaRecordAmr.getAMRFilePath()));
        } else {
            params.addBodyParameter("text_content", et_bz.getText().toString());
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(arg0.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                        objectParams.put("push_count", object.getString("push_count"));
                        objectParams.put("id", object.getString("id"));
                        objectParams.put("allmoney", object.getString("allmoney"));
                        objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest")));
                        objectParams.put("xianxia_bizhi", citypricedata.getFloatValue("subscription"));
                        Intent i = new Intent(NewPaidanTemplate4Activity.this, NewPaidan1IngActivity.class);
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
                        // For this code the payment details sit under status.data.msg rather than
                        // data.msg.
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
            public void onFailure(HttpException arg0, String arg1) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //在线支付dialog
    private void showOnlineDailog(final JSONObject object) {
        // btn_ok opens the recharge screen without awaiting a result; btn_cancle opens online
        // payment with request code 97, whose result completes the order in onActivityResult.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        btn_ok.setVisibility(View.VISIBLE);
        Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
        btn_cancle.setVisibility(View.VISIBLE);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = object.getString("msg");
        btn_ok.setText("去充值");
        btn_cancle.setText("去支付");
        mTvInfo.setText(info);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downDialog.dismiss();
                Intent intent1 = new Intent(NewPaidanTemplate4Activity.this, AccountChargeActivity.class);
                startActivity(intent1);
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downDialog.dismiss();
                Intent i = new Intent(NewPaidanTemplate4Activity.this, OnlinePayActivity.class);
                i.putExtra("object", object.toJSONString());
                startActivityForResult(i, 97);
            }
        });
        downDialog.show();
    }

    /**
     * Saved sender addresses loaded by listAddress, each with "value" set to addr1 for the list
     * rows.
     */
    private List<JSONObject> dahuoJson;

    public void showFahuoDailog() {
        // A picked saved sender is not applied directly; getCityCarCheckDf applies it once the
        // server accepts its city.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
        SelectedLastTimeAdapter mAdapter = new SelectedLastTimeAdapter(this, dahuoJson);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = JSON.parseObject(view.getTag().toString());
                String getcode = obj.getString("city_code");
                getCityCarCheckDf(getcode, obj);
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    //address
    private void listAddress(String check) {
        // Loads saved addresses of the given type and fills the sender. With none saved, the
        // location from LocalParameter is used without a city check; with some, the first goes
        // through getCityCarCheckDf. Any status other than 10008 or 10001 also falls back to the
        // location and adds the stored phone.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("type", check);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(arg0.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
                        dahuoJson = new ArrayList<JSONObject>();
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
                            String getcode = array.getJSONObject(0).getString("city_code");
                            getCityCarCheckDf(getcode, dahuoJson.get(0));
                        }
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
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
            public void onFailure(HttpException arg0, String arg1) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saved receiver addresses, each with "value" set to addr1; filled by listAddressSh and listed
     * by showShouHuoDailog.
     */
    public List<JSONObject> shouhuoJson;

    public void showShouHuoDailog() {
        // A saved receiver is applied at once, without a city check, and the route is recomputed
        // for its coordinates.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog.findViewById(R.id.lv_list_view);
        SelectedLastTimeAdapter mAdapter = new SelectedLastTimeAdapter(this, shouhuoJson);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

    //address
    private void listAddressSh(String check) {
        // Only loads the choices; unlike listAddress it changes no receiver field, and an error
        // reply other than 10001 leaves shouhuoJson as it was.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("type", check);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(arg0.result);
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
            public void onFailure(HttpException arg0, String arg1) {
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Recorder of the voice note, made anew by each LuYinDailog; its AMR file path is what gets
     * played and sent.
     */
    private MediaRecordUtil mediaRecordAmr;
    private AnimationDrawable mImageAnim;
    private MediaPlayUtil mMediaPlayUtil;
    /**
     * Label beside the total, switched by onZhiFuFanShi.
     */
    private TextView fyhj_text;

    public void onPlay(View v) {
        // Toggles playback; the animation starts before play so the completion listener set in
        // startAnim can stop and hide it.
        if (mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        } else {
            startAnim();
            mMediaPlayUtil.play(mediaRecordAmr.getAMRFilePath());
        }
    }

    public void startAnim() {
        // img_luyin's background is cast to AnimationDrawable; the icon shows while playing and
        // hides when playback completes.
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

    public void onChacha(View v) {
        // Tag "0" makes submission send the typed text instead of the recording, and any playback
        // is stopped.
        et_bz.setTag("0");
        lay_luyin.setVisibility(View.GONE);
        et_bz.setVisibility(View.VISIBLE);
        img_luyin.setVisibility(View.GONE);
        if (mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        }
    }

    public void onLuyin(View v) {
        // The tag is set before recording, so the note counts as voice even if the dialog is
        // closed at once.
        et_bz.setTag("1");
        LuYinDailog();
    }

    public void LuYinDailog() {
        // Recording starts as soon as the dialog opens; any touch on its image dismisses it, and
        // the dismiss listener closes the recording, shows its length in seconds and swaps the
        // text note for the play row.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_luyin);
        ImageView img_luyin = (ImageView) downDialog.findViewById(R.id.img_luyin);
        mediaRecordAmr = new MediaRecordUtil(context, img_luyin);
        mediaRecordAmr.startRecord();
        // The player is fetched here, so mMediaPlayUtil is null until the first recording.
        mMediaPlayUtil = MediaPlayUtil.getInstance();
        img_luyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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

    //保险开关
    public void onImgbx(View v) {
        // Tag "0" means insurance on; switching off disables and clears the amount and zeroes the
        // premium before re-totalling. Tags are stored as Integers and compared through toString.
        // Switching on only re-enables the field; the premium follows the next amount edit.
        if (v.getTag().toString().equals("0")) {
            ((ImageView) v).setImageResource(R.drawable.icon_off);
            v.setTag(1);
            et_bxje.setEnabled(false);
            et_bf.setText("0");
            et_bxje.setText("");
            calculateYF(distancesum);
            calculateHj();
        } else {
            ((ImageView) v).setImageResource(R.drawable.icon_on);
            v.setTag(0);
            et_bxje.setEnabled(true);
        }
    }

    //线上支付方式
    public void onZhiFuFanShi(View v) {
        // Switches img_xianshang's tag between "1" and "2"; with "2" calculateHj scales the fare
        // by subscription, and the tag is sent as subscription.
        if (v.getTag().toString().equals("1")) {
            ((ImageView) v).setImageResource(R.drawable.dingjin);
            img_xianshang.setTag("2");
            fyhj_text.setText("定金(保费)：");
            calculateHj();
        } else {
            ((ImageView) v).setImageResource(R.drawable.quankuan);
            img_xianshang.setTag("1");
            fyhj_text.setText("费用合计：");
            calculateHj();
        }
    }
}
