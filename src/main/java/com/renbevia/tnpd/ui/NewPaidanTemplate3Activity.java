/*
 * Collects a sender, a first receiver and extra receiver rows, prices the trip by driving distance
 * and posts it to PathConfig.PAIDAN. Addresses come from saved-address lists, from map and contact
 * pickers returned to onActivityResult, or from LocalParameter defaults; a sender chosen by map or
 * list first re-fetches citypricedata, the shared object every price and time figure reads. Each
 * change of points runs calculateSum, which queues one drive query per leg, and
 * onDriveRouteSearched turns each answer into distance, price, time slots and total. A send button
 * runs paiDanParams, which validates and fills raddrdata and view tags, before sendPaidan; its
 * success, or payment result 97, passes objectParams to NewPaidan1IngActivity.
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
import com.renbevia.tnpd.adapter.AddDaItemTemplate3Adapter;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Of the three route callbacks only onDriveRouteSearched does any work; the bus and walk ones are
 * empty.
 */
public class NewPaidanTemplate3Activity extends TnBaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * Same object as this; LuYinDailog passes it to MediaRecordUtil.
     */
    private Context context = this;

    private ImageView sendMapImg;
    private ImageView sendPhoneImg;
    private EditText sendMapText;

    private EditText sendMapTextbz;
    private EditText sendPhoneText;
    private ImageView daMapImg;
    private ImageView daPhoneImg;
    private EditText daMapText;

    private EditText daMapTextbz;
    private EditText daPhoneText;
    private EditText et_pl;
    private EditText et_sj;

    private EditText et_yf;
    private EditText et_jl;
    private EditText et_bz;
    private EditText et_cj;
    private EditText et_bxje;
    private EditText et_bf;
    private EditText et_fyhj;
    private TextView fyhj_text;
    private View lay_luyin;

    /**
     * Replaced whole by getCityCarCheck and getCityCarCheckDf on code 10008, so every calculation
     * after a sender change reads the new city's keys (goods, car_id, base, unit, subscription,
     * price_lowest and others).
     */
    private JSONObject citypricedata;//初始城市地价
    /**
     * Null until listAddressSh gets code 10008; from then on a list, possibly empty, whose rows
     * also carry "value" copied from addr1, the same key the goods and slot lists carry.
     */
    public List<JSONObject> shouhuoJson;//收货列表
    /**
     * Same rule as shouhuoJson, filled by listAddress; when it has rows, the first one is applied
     * as the sender.
     */
    private List<JSONObject> dahuoJson;//发货列表

    /**
     * Passed from the launching intent into both the request body and objectParams unchanged.
     */
    private String is_book;
    /**
     * One object per receiver that passed paiDanParams' checks, rebuilt on each call; sendPaidan
     * sends it as raddr, so paiDanParams must run first.
     */
    private JSONArray raddrdata;
    /**
     * Side result of getUserNumber: the last raw number found, before non-digits are removed.
     */
    private String usernumber;

    /**
     * Both run the same validate-then-send path; btn_my_paidan sends to_all "2" and btn_all_paidan
     * sends "1".
     */
    private Button btn_my_paidan, btn_all_paidan;

    /**
     * Driving distance per leg in metres, in leg order; null until that leg has answered.
     */
    private ArrayList<Float> raddrsDistance;

    /**
     * Queries of the current route in leg order; an answered leg's entry is set to null.
     */
    private List<RouteSearch.DriveRouteQuery> legQueries = new ArrayList<RouteSearch.DriveRouteQuery>();

    /**
     * Its string tag picks the mode for calculateHj and is sent as subscription: "1" charges the
     * whole amount, any other value multiplies it by citypricedata's subscription.
     */
    private ImageView img_xianshang;

    /**
     * Shared by every leg; answers come back through onDriveRouteSearched and are matched to their
     * legs through legQueries.
     */
    private RouteSearch routeSearch;
    /**
     * A latitude of 0.0 means no sender point yet, and calculateSum queues nothing until it
     * changes.
     */
    private Double startLat = 0.0;
    private Double startLon = 0.0;
    /**
     * First receiver point; its latitude follows the same 0.0 rule in calculateSum.
     */
    private Double endLat = 0.0;
    private Double endLon = 0.0;

    /**
     * Metres over the legs answered so far for the current route; calculateSum resets it to 0, and
     * paiDanParams divides each leg by it to split the price.
     */
    float distancesum = 0.00f;
    int cjbilv = 0;

    /**
     * Null until the first sendPaidan; the 10008 branch and request 97 add result keys to it
     * before passing it on.
     */
    private JSONObject objectParams;
    /**
     * 追加的收货地址列表
     **/
    private List<HashMap<String, String>> maps;
    private SwipeMenuListView addListview;
    private ImageView btnRight;
    /**
     * Slots from lastTimeData, or days from lastTimeHuoYunData; null until the first leg answers,
     * which showSJDailog checks before opening.
     */
    private List<JSONObject> lastTime;

    /**
     * Milliseconds from the "time" extra, 0 when absent; lastTimeData adds the travel time to it
     * and both send paths send it divided by 1000.
     */
    private long time;
    private ImageView img_luyin;
    private AnimationDrawable mImageAnim;
    private TextView tv_miao;

    /**
     * Assigned only in LuYinDailog, so onPlay, onChacha and a send with et_bz tagged "1" need a
     * recording made first; onDestroy checks mMediaPlayUtil for null.
     */
    private MediaRecordUtil mediaRecordAmr;
    private MediaPlayUtil mMediaPlayUtil;

    /**
     * Gets the maps list through setMaps in addItem and in the default result case.
     */
    private AddDaItemTemplate3Adapter addDaItemAdapter;

    /**
     * Only swaps this activity's reference; the adapter is not handed the new list and the route
     * is not recalculated.
     */
    public void setMaps(List<HashMap<String, String>> maps) {
        this.maps = maps;
    }

    /**
     * initView finds the views that setListener then wires, so that order must hold.
     */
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
        // The extra must be a JSON object carrying goods, car_id and the pricing keys; goods is
        // split a few lines below.
        citypricedata = JSONObject.parseObject(getIntent().getStringExtra("citypricedata"));

        // 0 when the extra is missing.
        time = getIntent().getLongExtra("time", 0);

        is_book = getIntent().getStringExtra("is_book");

        // The listener is set before calculateSum can queue any leg.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        addListview = (SwipeMenuListView) findViewById(R.id.add_listview);
        maps = new ArrayList<HashMap<String, String>>();
        addDaItemAdapter = new AddDaItemTemplate3Adapter(this);


		View headerView = View.inflate(this, R.layout.paidan_header, null);

        View footerView = View.inflate(this, R.layout.paidan_template3_footer, null);

        // Header and footer are added before setAdapter, which older platform versions require;
        // the fields below are looked up in them, not in the activity layout.
        addListview.addHeaderView(headerView);
        addListview.addFooterView(footerView);

        addListview.setAdapter(addDaItemAdapter);
        btnRight = (ImageView) findViewById(R.id.btn_right);
        sendMapImg = (ImageView) headerView.findViewById(R.id.send_map_img);
        sendPhoneImg = (ImageView) headerView.findViewById(R.id.send_phone_img);
        sendMapText = (EditText) headerView.findViewById(R.id.send_map_text);
        sendMapTextbz = (EditText) headerView.findViewById(R.id.send_map_textbz);
        sendPhoneText = (EditText) headerView.findViewById(R.id.send_phone_text);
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
        et_bxje = (EditText) footerView.findViewById(R.id.et_bxje);
        et_bf = (EditText) footerView.findViewById(R.id.et_bf);
        et_fyhj = (EditText) footerView.findViewById(R.id.et_fyhj);
        fyhj_text = (TextView) footerView.findViewById(R.id.fyhj_text);
        img_xianshang = (ImageView) footerView.findViewById(R.id.img_xianshang);

        tv_miao = (TextView) footerView.findViewById(R.id.tv_miao);
        img_luyin = (ImageView) footerView.findViewById(R.id.img_luyin);
        lay_luyin = footerView.findViewById(R.id.lay_luyin);

        btn_my_paidan = (Button) footerView.findViewById(R.id.btn_my_paidan);
        btn_all_paidan = (Button) footerView.findViewById(R.id.btn_all_paidan);


        et_sj.setHint("立即送达");
        // Preselects a goods name from the comma-separated list, restoring the last pick when
        // setbaoCunStr finds the same selection context.
        setbaoCunStr(et_pl, citypricedata.getString("goods").split(","));

        /**
         * 这里需要注意下创建侧滑菜单需要将LIstView换成SwipeMenuListView
         * */
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row gets a single delete item 90dp wide; its tap is handled by the
            // OnMenuItemClickListener in setListener.
            @Override
            public void create(SwipeMenu swipeMenu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(R.drawable.corners_pdbtn_bg);
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.newdelete);
                // add to menu
                swipeMenu.addMenuItem(deleteItem);
            }
        };
        // set creator
        addListview.setMenuCreator(creator);

        // The bid field set up here is parsed as a float by calculateHj and paiDanParams.
        ToolUtils.setPricePoint(et_cj);

        // Two independent POSTs whose answers may arrive in either order: type "1" fills dahuoJson
        // and may apply the first saved sender, type "2" only fills shouhuoJson.
        listAddress("1");
        listAddressSh("2");
    }

    /**
     * Remembers the goods index together with the "position" and "positionChild" values current at
     * that moment, saved as "position_z" and "positionChild_z"; setbaoCunStr compares against them
     * later.
     */
    public void  baoCunPos(int position){
        LocalParameter.getInstance().setPosition("position_z", LocalParameter.getInstance().getPosition("position"));
        LocalParameter.getInstance().setPosition("positionChild_z", LocalParameter.getInstance().getPosition("positionChild"));
        LocalParameter.getInstance().setPosition("position_p", position);
    }

    /**
     * Restores split[position_p] only while "position" and "positionChild" still equal the saved
     * copies, else uses the first entry. With goods "A,B,C" and position_p 2 a match gives "C"; if
     * goods shrinks to "A,B", index 2 throws and the catch falls back to "A".
     */
    private void setbaoCunStr(EditText editText, String[] split) {
        try {
            if(LocalParameter.getInstance().getPosition("position") == LocalParameter.getInstance().getPosition("position_z") && LocalParameter.getInstance().getPosition("positionChild") == LocalParameter.getInstance().getPosition("positionChild_z")){
                editText.setText(split[LocalParameter.getInstance().getPosition("position_p")]);
            }else{
                editText.setText(split[0]);
            }
        } catch (Exception e) {
            editText.setText(split[0]);
        }
    }

    /**
     * Closes the keyboard for the list's window, only when the input method is active.
     */
    private void hideSoftinput(Context mContext) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(addListview.getWindowToken(), 0);
        }
    }

    private void setListener() {
        // Returning false keeps the list handling the touch, so scrolling and swiping still work
        // while the keyboard closes.
        addListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftinput(NewPaidanTemplate3Activity.this);
                return false;
            }
        });
        addListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Removing a row shifts every later row's leg, so all legs are re-queued rather
                // than one being dropped.
                maps.remove(position);
                addDaItemAdapter.notifyDataSetChanged();
                calculateSum();
            }
        });
        et_bxje.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The fee is amount times baoxian_fee, raised to baoxian_lowest when below it:
                // amount 1000 with fee 0.003 gives 3, lifted to 5.00 if the lowest is 5. Empty
                // text gives "0".
                float baoxian_lowest = citypricedata.getFloatValue("baoxian_lowest");
                if (s.length() != 0) {
                    float bf = Float.parseFloat(s.toString()) * citypricedata.getFloatValue("baoxian_fee");
                    if (bf < baoxian_lowest) {
                        bf = baoxian_lowest;
                    }
                    et_bf.setText("" + getShiHua(bf));
                } else {
                    et_bf.setText("0");
                }
                // Runs on every edit, including the clearing done by onImgbx.
                calculateHj();
            }
        });
        /**竞价输入**/
        et_cj.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any bid edit recomputes the total, since a non-empty bid replaces et_yf as the
                // base in calculateHj.
                calculateHj();
            }
        });
        /**发货事件**/
        sendMapImg.setOnClickListener(this);
        /**发货通讯录**/
        sendPhoneImg.setOnClickListener(this);
        /**发货的地址**/
        sendMapText.setOnClickListener(this);
        /**收货人列表**/
        daMapImg.setOnClickListener(this);
        /**收货人的通讯录**/
        daPhoneImg.setOnClickListener(this);
        daMapText.setOnClickListener(this);

        // These two open pick dialogs on click.
        et_pl.setOnClickListener(this);
        et_sj.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        /**我的司机注册派单**/
        btn_my_paidan.setOnClickListener(this);
        /**全部司机注册派单**/
        btn_all_paidan.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // mMediaPlayUtil exists only after a recording, hence the null check.
        if (mMediaPlayUtil != null && mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        }
        super.onDestroy();
    }

    /**
     * 没有地址dialog
     **/
    public void ListAddressDailog(final Context c, final String checkCode) {
        // Offers AddressActivity when a list is not loaded: checkCode "1" opens it with request
        // 108 and "2" with 109, and onActivityResult reloads the matching list; any other code
        // only closes the dialog.
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        // Taps outside the dialog do not close it.
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        btn_ok.setText("添加");
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setText("下次再说");
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = "无收藏地址!";
        mTvInfo.setText(info);
        /** 添加 **/
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                if ("1".equals(checkCode)) {
                    Intent intent2 = new Intent(c,
                            AddressActivity.class);
                    startActivityForResult(intent2, 108);
                } else if ("2".equals(checkCode)) {
                    Intent intent2 = new Intent(c,
                            AddressActivity.class);
                    startActivityForResult(intent2, 109);
                }
            }
        });
        /** 取消 **/
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    /**
     * Request codes sent from here are 100 and 101 for the sender contact and map, 102 and 103 for
     * the first receiver; onActivityResult reads any code it does not list as an index into maps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.da_phone_img:
                /**通讯录 **/
                Intent intent1 = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent1, 102);
                break;
            case R.id.da_map_img:
			/* 收货联系人list **/
                if (shouhuoJson != null) {
                    // shouhuoJson turns non-null on any 10008 answer, even one with no rows, so
                    // the add prompt appears only before that answer or after another status.
                    showShouHuoDailog();
                } else {
                    ListAddressDailog(NewPaidanTemplate3Activity.this, "2");
                }
                break;
            case R.id.da_map_text:
                /**地图**/
                Intent daMapPick = new Intent(this, NewMapChoseListActivity.class);
                startActivityForResult(daMapPick, 103);
                break;
            case R.id.btn_right:
                Intent intent = new Intent(NewPaidanTemplate3Activity.this, GuizeActivity.class);
                // The appended "3" is the same value this screen sends as pai_ui.
                intent.putExtra("ad_url", PathConfig.GUIZE + "3");
                startActivity(intent);
                break;
            case R.id.send_phone_img:
			/** 发货手机的contact **/
                Intent sendPhonePick = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(sendPhonePick, 100);
                break;
            case R.id.send_map_img:
			/** 发货手机list **/
                if (dahuoJson != null) {

                    // dahuoJson follows the same non-null rule as shouhuoJson.
                    showFahuoDailog();
                } else {
                    ListAddressDailog(NewPaidanTemplate3Activity.this, "1");
                }
                break;
            case R.id.send_map_text:
                /**地图**/
                Intent sendPick = new Intent(this, NewMapChoseListActivity.class);
                startActivityForResult(sendPick, 101);
                break;
            case R.id.et_sj:
                showSJDailog();
                break;
            case R.id.et_pl:
                showPLDailog();
                break;
            case R.id.btn_my_paidan:
                // paiDanParams must pass first; it also writes the et_yf and et_cj tags and
                // raddrdata that sendPaidan reads.
                if (paiDanParams("2")) {
                    sendPaidan("2");
                }
                break;
            case R.id.btn_all_paidan:
                // Same path with to_all "1", where paiDanParams also refuses a bid below et_yf
                // times price_lowest.
                if (paiDanParams("1")) {
                    sendPaidan("1");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns the live row view when the position is on screen, otherwise a fresh view from the
     * adapter. With first visible 3 and 5 children, positions 3 to 7 are live and position 5 maps
     * to child 2. Positions count header views, as getFirstVisiblePosition does.
     */
    public View getViewByPosition(int position, SwipeMenuListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public void showPLDailog() {
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog
                .findViewById(R.id.lv_list_view);
        List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
        // Each goods name becomes a {"value": name} object, the same shape used for time slots and
        // saved addresses.
        String[] strings = citypricedata.getString("goods").split(",");
        for (int i = 0; i < strings.length; i++) {
            JSONObject object = new JSONObject();
            object.put("value", strings[i]);
            jsonObjects.add(object);
        }
        mListView.setAdapter(new SelectedLastTimeAdapter(
                this, jsonObjects));
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The row's tag is read back as JSON text; its "value" is the goods name.
                        JSONObject obj = JSON.parseObject(view.getTag()
                                .toString());
                        et_pl.setText(obj.getString("value"));

                        // position indexes the split list above, which setbaoCunStr reads back on
                        // the next visit.
                        baoCunPos(position);

                        downDialog.dismiss();
                    }
                });
        downDialog.show();
    }

    public void showSJDailog() {
        // lastTime stays null until a route leg has answered.
        if (lastTime == null) {
            Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
        } else {
            final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
            downDialog.setContentView(R.layout.dialog_selected_list);
            ListView mListView = (ListView) downDialog
                    .findViewById(R.id.lv_list_view);
            mListView.setAdapter(new SelectedLastTimeAdapter(this,
                    lastTime));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    JSONObject obj = JSON.parseObject(view.getTag()
                            .toString());
                    et_sj.setText(obj.getString("value"));
                    // The tag holds the slot's end as epoch seconds, sent as lastest_time.
                    et_sj.setTag(obj.getString("val"));
                    downDialog.dismiss();
                }
            });
            downDialog.show();
        }
    }

    /**
     * Appends a row with empty map, phone and beizhu and no coordinates; calculateSum skips it
     * until a map pick gives it latitude and longitude, so no legs change here. The adapter gets
     * this same list object.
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

    public void delItem(View view) {
        // Removes only the last row and does nothing when there is none; legs are re-queued
        // because that row's point may have been part of the route.
        if (maps.size() != 0) {
            maps.remove(maps.size() - 1);
            addDaItemAdapter.notifyDataSetChanged();
            calculateSum();
        }
    }

    /**
     * Dispatches on the request code; the whole switch sits in a try whose empty catch swallows
     * any failure, such as a null data intent or a row index past the end of maps.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("msgdata", "requestCode" + requestCode);
        // resultCode is read only by the contact picks. A cancelled screen leaves data null, the
        // exception lands in the empty catch and nothing changes, though 108 and 109 still reload
        // their lists.
        try {

            switch (requestCode) {
                // With saved rows, listAddress applies the first one again through
                // getCityCarCheckDf, replacing the current sender.
                case 108:
                    /**发货列表**/
                    listAddress("1");
                    break;
                case 100:
                    /**发货通信录**/
                    if (resultCode == RESULT_OK) {
                        // Contact picks fill only the phone, as digits.
                        sendPhoneText.setText(getUserNumber(data));
                    }
                    break;

                case 101:
                    /**发货地图**/
                    String adcode = data.getStringExtra("adcode");
                    // The sender fields are filled in getCityCarCheck only once the new city's
                    // prices come back with code 10008.
                    getCityCarCheck(adcode, data);

                    break;
                case 102:
                    /**收货通信录**/
                    if (resultCode == RESULT_OK) {
                        daPhoneText.setText(getUserNumber(data));
                    }
                    break;
                case 109:
                    /**收货列表所有的地址添加进去**/
                    listAddressSh("2");
                    // 不中断，继续按收货地址信息处理
                case 103:
                    /**收货地址信息**/
                    daMapText.setText(data.getStringExtra("address"));
                    // The tag is the city code later copied into raddrdata as city_code.
                    daMapText.setTag(data.getStringExtra("adcode"));
                    endLat = data.getDoubleExtra("latitude", 0);
                    endLon = data.getDoubleExtra("longitude", 0);
                    daMapTextbz.setText(data.getStringExtra("address1"));
                    // The earlier phone is cleared; paiDanParams rejects an empty one.
                    daPhoneText.setText("");
                    calculateSum();
                    break;
                // Result of OnlinePayActivity, started from showOnlineDailog, which only follows a
                // sendPaidan, so objectParams is already built. It gains the same keys as the
                // 10008 branch and is passed on.
                case 97:
                    String jsons = data.getStringExtra("object");
                    JSONObject object = JSONObject.parseObject(jsons);
                    objectParams.put("push_count", object.getString("push_count"));
                    objectParams.put("id", object.getString("id"));
                    objectParams.put("allmoney", object.getString("allmoney"));
                    // price_cj is et_yf times price_lowest to two places: 44.00 and 0.8 give
                    // "35.20".
                    objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest")));
                    objectParams.put("xianxia_bizhi", citypricedata.getFloatValue("subscription"));

                    Intent intent2 = new Intent(this, NewPaidan1IngActivity.class);
                    intent2.putExtra("paidandata", objectParams.toJSONString());
                    startActivity(intent2);
                    finish();
                    break;
                // Any other code is used as an index into maps; one past its end throws into the
                // empty catch.
                default:
                    /** 地址表 **/
                    HashMap<String, String> hashMap = maps.get(requestCode);
                    // getUserNumber returns "" for a result it cannot read as a contact, so such a
                    // result falls to the address branch. A new address clears the row's phone and
                    // beizhu and stores coordinates as strings for calculateSum.
                    if (!TextUtils.isEmpty(getUserNumber(data))) {
                        hashMap.put("phone", getUserNumber(data));
                    } else {
                        if (!TextUtils.isEmpty(data.getStringExtra("address"))) {
                            hashMap.put("map", data.getStringExtra("address"));
                            hashMap.put("phone", "");
                            hashMap.put("beizhu", "");
                            hashMap.put("latitude", "" + data.getDoubleExtra("latitude", 0));
                            hashMap.put("longitude", "" + data.getDoubleExtra("longitude", 0));
                            hashMap.put("city_code", "" + data.getStringExtra("adcode"));
                        }
                    }
                    // Legs are re-queued after either kind of change, and the adapter is handed
                    // the list again.
                    calculateSum();
                    addDaItemAdapter.setMaps(maps);
                    addDaItemAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Looks up prices for the sender's city and, only on code 10008, swaps in the new
     * citypricedata, fills the sender from a saved-address row (addr1, addr2, phone, lat, lng) and
     * reruns calculateSum. Used by showFahuoDailog and by listAddress for its first row.
     */
    private void getCityCarCheckDf(String adcode, final JSONObject jsonObjects) {
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        // car_id comes from the current citypricedata, which the answer then replaces.
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        params.addBodyParameter("city_code", adcode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(arg0.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                citypricedata = obj.getJSONObject("data").getJSONObject("msg");
                                sendMapText.setText(jsonObjects.getString("addr1"));
                                // The tag is the adcode argument; both callers pass the row's own
                                // city_code.
                                sendMapText.setTag(adcode);
                                sendMapTextbz.setText(jsonObjects.getString("addr2"));
                                sendPhoneText.setText(jsonObjects.getString("phone"));
                                startLat = jsonObjects.getDoubleValue("lat");
                                startLon = jsonObjects.getDoubleValue("lng");
                                calculateSum();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();

                                // Code 10001 calls App.AppExit(true) and opens LoginActivity from
                                // the application context, which needs FLAG_ACTIVITY_NEW_TASK
                                // because it is not an activity.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Malformed JSON or missing keys end here, keeping whatever fields
                            // were already set.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A network failure leaves the sender unchanged.
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * 获取城区码
     **/
    private void getCityCarCheck(String adcode, final Intent data) {
        // Same city price lookup as getCityCarCheckDf, but on 10008 the sender is filled from a
        // map-pick result: address, address1, latitude and longitude, with an empty phone.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        params.addBodyParameter("city_code", adcode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(arg0.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                citypricedata = obj.getJSONObject("data").getJSONObject("msg");

                                sendMapText.setText(data.getStringExtra("address"));
                                sendMapText.setTag(adcode);
                                startLat = data.getDoubleExtra("latitude", 0);
                                startLon = data.getDoubleExtra("longitude", 0);
                                sendMapTextbz.setText(data.getStringExtra("address1"));
                                // The phone is cleared, so a new one must be entered before
                                // paiDanParams accepts the form.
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
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 价格初始化（按路线计算距离）
     **/
    public void calculateSum() {

        // Starts a fresh route: sum, per-leg distances and queries are replaced, so answers for
        // legs queued earlier are ignored and every leg must answer again.
        distancesum = 0;
        raddrsDistance = new ArrayList<Float>();
        legQueries = new ArrayList<RouteSearch.DriveRouteQuery>();
        // Only latitudes are tested. While either is 0, no leg is queued, raddrsDistance stays
        // empty and paiDanParams reports the form incomplete.
        if (!(startLat == 0 || endLat == 0)) {
            ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>();

            LatLonPoint startPoint = new LatLonPoint(startLat, startLon);

            LatLonPoint endPoint1 = new LatLonPoint(endLat, endLon);
            points.add(startPoint);// 发货地址：0
            points.add(endPoint1);// 第一次收货:1
            /**收货地址开始**/
            for (int i = 0; i < maps.size(); i++) {
                // Rows made by addItem only get "latitude" and "longitude" strings after a map
                // pick, and are skipped until then.
                if (TextUtils.isEmpty(maps.get(i).get("latitude"))) {
                    continue;
                }
                // Row coordinates are stored as strings by onActivityResult and parsed back here.
                LatLonPoint endPointN = new LatLonPoint(Double.parseDouble(maps.get(i).get("latitude")), Double.parseDouble(maps.get(i).get("longitude")));
                points.add(endPointN);// 第N次收货
            }
            /**收货地址结束**/
            for (int j = 0; j < points.size() - 1; j++) {
                // Points chain in order, so N points give N - 1 legs: sender, first receiver and
                // two mapped rows give sender to receiver, receiver to row 0 and row 0 to row 1.
                calculate(points.get(j), points.get(j + 1));
            }
        }
    }

    /**
     * Reads the contact picked in data, finds its phone rows by contact id and returns the last
     * number with every non-digit removed. Any failure, including a result with no contact URI,
     * returns an empty string, which callers use to tell contact results from map results.
     */
    private String getUserNumber(Intent data) {
        String s = "";
        try {
            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = reContentResolverol.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + contactId, null, null);

            usernumber = "";
            // With several numbers on one contact the last row wins.
            while (phone.moveToNext()) {
                usernumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phone.close();
            // A number stored as 123-4567-8901 becomes 12345678901, eleven digits, which passes
            // paiDanParams' length check.
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(usernumber);
            s = m.replaceAll("").trim();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Truncates after scaling: 90dp at density 2.0 gives 180px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Queues one drive leg between two points with the default driving mode and no waypoints,
     * avoided areas or avoided roads.
     */
    public void calculate(LatLonPoint startPoint, LatLonPoint endPoint) {

        // fromAndTo包含路径规划的起点和终点，drivingMode表示驾车模式
        // 第三个参数表示途经点（最多支持16个），第四个参数表示避让区域（最多支持32个），第五个参数表示避让道路
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, RouteSearch.DrivingDefault, null, null, "");
        // The query and a null distance are appended at the same index before the search starts,
        // so onDriveRouteSearched can find the leg by looking the answered query up in legQueries.
        legQueries.add(query);
        raddrsDistance.add(null);
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

        // Only rCode 0 with at least one path counts a leg; every other outcome shows a toast and
        // leaves that leg's distance null, so paiDanParams keeps rejecting the form until the
        // points change and calculateSum runs again.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {

                // Only the first returned path is used.
                DrivePath drivePath = result.getPaths().get(0);
                int leg = legQueries.indexOf(result.getDriveQuery());
                if (leg < 0) {
                    return;
                }
                // Clearing the entry marks the leg as answered.
                legQueries.set(leg, null);
                Log.d("msgdata", drivePath.getDistance() + "米");

                distancesum += drivePath.getDistance();

                Log.d("msgdata", distancesum + "米");
                // Legs are requested in order but answered asynchronously. Each answer is stored
                // at its own leg's index, answers for an earlier route are ignored, and
                // distancesum only covers the whole route once every leg has answered. Until then
                // the fields below show a partial result.
                raddrsDistance.set(leg, drivePath.getDistance());
                // Shown as raw float kilometres: 12345 m reads "12.345km".
                et_jl.setText((distancesum / 1000) + "km");

                // Every answer rebuilds the slots from the distance so far and resets et_sj to the
                // first one, replacing any slot chosen earlier.
                lastTimeData(time, calculateSJ(distancesum));
                float yf = calculateYF(distancesum);
                et_yf.setText(getShiHua(yf));
                // The hint shows the floor paiDanParams applies for to_all "1": price_lowest 0.8
                // and yf 44 show 35.20.
                et_cj.setHint("派给所有途鸟不低于" + getShiHua(citypricedata.getFloatValue("price_lowest") * yf) + "元");
                calculateHj();
            } else {
                Toast.makeText(this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            // rCode 27 and 32 get their own messages; any other code is shown in the toast.
            Toast.makeText(this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(this, "key验证无效喔！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
    }

    /**
     * 保留两位小数
     **/
    private String getShiHua(float s) {
        // DecimalFormat "##0.00" gives exactly two decimals with no grouping, rounding half-even:
        // 0.125 gives "0.12" and 1234.5 gives "1234.50". The default locale sets the decimal
        // separator.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        String p = decimalFormat.format(s);
        return p;
    }

    /**
     * 合计
     **/
    private void calculateHj() {
        // Builds the total from et_yf, or the bid in et_cj when non-empty, plus et_bf, and in any
        // mode other than "1" scales the base by subscription. With yf 44, bf 5, subscription 0.3
        // and no bid, mode "1" gives 49.00 with tag 44.00, the other mode 18.20 with tag 13.20.
        float hj = 0;

        // Reads img_xianshang's tag, so that tag must be set before the first call.
        if (img_xianshang.getTag().toString().equals("1")) {// 全款

            if (et_cj.getText().length() == 0) {
                hj = Float.parseFloat(et_yf.getText().toString()) + Float.parseFloat(et_bf.getText().toString());
            } else {
                hj = Float.parseFloat(et_cj.getText().toString()) + Float.parseFloat(et_bf.getText().toString());
            }
        } else {// 定金
            if (et_cj.getText().length() == 0) {
                hj = Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("subscription") + Float.parseFloat(et_bf.getText().toString());
            } else {
                hj = Float.parseFloat(et_cj.getText().toString()) * citypricedata.getFloatValue("subscription") + Float.parseFloat(et_bf.getText().toString());
            }
        }
        et_fyhj.setText(getShiHua(hj));
        // The tag keeps the total without et_bf; paiDanParams splits it over receivers and
        // sendPaidan sends it as expenses.
        et_fyhj.setTag(getShiHua(hj - Float.parseFloat(et_bf.getText().toString())));
    }

    /**
     * 运费
     **/
    private float calculateYF(float distance) {
        // Prices a distance in metres from citypricedata; base and base2 are multiplied by 1000 to
        // compare with metres. With base 5, base2 20, base_price 30, unit 2 and unit2 3: 3000 m
        // gives 30, 12000 m gives 44, 25000 m gives 30 + 30 + 15 = 75.
        float yf = 0;
        // n counts every extra row, including rows with no coordinates yet.
        int n = maps.size();
        float base = citypricedata.getFloatValue("base") * 1000;
        float base_price = citypricedata.getFloatValue("base_price");
        float unit = citypricedata.getFloatValue("unit");
        float add_one_price = citypricedata.getFloatValue("add_one_price");
        float base2 = citypricedata.getFloatValue("base2") * 1000;
        float unit2 = citypricedata.getFloatValue("unit2");

        if (n == 0) {
            /** 基础表 **/
            if (distance < base) {
                yf = base_price;
            } else if (distance >= base && distance <= base2) {
                yf = (distance - base) / 1000 * unit + base_price;
            } else if (distance > base2) {
                yf = (base2 - base) / 1000 * unit + base_price + (distance - base2) / 1000 * unit2;
            }
        } else {
            // With extra rows each adds add_one_price and the base2/unit2 tier is not used: 12000
            // m, two rows and add_one_price 10 give 44 + 20 = 64.
            if (distance < base) {
                yf = base_price + n * add_one_price;
            } else {
                yf = (distance - base) / 1000 * unit + base_price + n * add_one_price;
            }
        }
        return yf;
    }

    /**
     * 刚出装货时间-给货时间
     **/
    private long calculateSJ(float distance) {
        // base1 is multiplied by 1000 like the distance, base1_time and unit1 by 60, and the sum
        // by 1000 into the milliseconds lastTimeData adds to time. With base1 10, base1_time 30
        // and unit1 2, 25000 m gives 15 × 120 + 1800 = 3600, returned as 3600000.
        float sj = 0;
        float base1 = citypricedata.getFloatValue("base1") * 1000;
        float base1_time = citypricedata.getFloatValue("base1_time") * 60;
        // 非基础时速分速单位
        float unit1 = citypricedata.getFloatValue("unit1") * 60;
        // Below base1 the time is the flat base1_time.
        if (distance < base1) {
            sj = base1_time;
        } else {
            sj = (distance - base1) / 1000 * unit1 + base1_time;
        }
        return (long) (sj * 1000);
    }

    /**
     * 最晚给货时间(立即送达)
     **/
    public void lastTimeData(long startdate, long calculatedata) {
        // Builds half-hour slots from the arrival time (time plus travel) over 24 hours, each
        // labelled with month, day and range, with "val" the slot's end in epoch seconds. Arrival
        // 14:10 gives 14:30~15:00 first, then two slots per later hour up to 13:30~14:00 next day:
        // 47 slots. From minute 30 the current half is dropped and the list starts at 15:00~15:30,
        // 46 slots.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startdate + calculatedata);
        int Year = cal.get(Calendar.YEAR);// 获取年月日
        int Month = cal.get(Calendar.MONTH);// 获取月份：0表示1月份
        int Day = cal.get(Calendar.DAY_OF_MONTH);// 获取当前天数
        int hour = cal.get(Calendar.HOUR_OF_DAY);// 获取当前小时
        int minute = cal.get(Calendar.MINUTE);// 获取当前分钟
        lastTime = new ArrayList<JSONObject>();

        // i runs over 24 hour values from the arrival hour; values from 24 up stand for the next
        // day as j = i - 24.
        for (int i = hour; i < hour + 24; i++) {
            if (i == hour) {
                if (minute < 30) {
                    int j = 0;
                    if (i < 24) {
                        j = i;
                    } else {
                        j = i - 24;
                    }
                    Calendar cala = Calendar.getInstance();
                    // Calendar is lenient, so hour 24 rolls to 0:00 next day, and set leaves the
                    // current time's seconds in place, which val keeps.
                    cala.set(Year, Month, Day, j + 1, 0);

                    int montha = cala.get(Calendar.MONTH);// 获取月份：0表示1月份
                    int daya = cala.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                    JSONObject objecta = new JSONObject();
                    // The first slot is labelled from j:30 but its val is its end, (j + 1):00.
                    objecta.put("value", (montha + 1) + "月" + daya + "日 " + j + ":30~" + (j + 1) + ":00");
                    objecta.put("val", cala.getTimeInMillis() / 1000);

                    lastTime.add(objecta);
                }
            } else {
                int j = 0;
                if (i < 24) {
                    j = i;
                    Calendar calb = Calendar.getInstance();
                    // For hours still on the arrival day, each hour adds two slots, ending at j:30
                    // and at (j + 1):00.
                    calb.set(Year, Month, Day, j, 30);

                    int monthb = calb.get(Calendar.MONTH);// 获取月份：0表示1月份
                    int dayb = calb.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                    JSONObject objectb = new JSONObject();
                    objectb.put("value", (monthb + 1) + "月" + dayb + "日 " + j + ":00~" + j + ":30");
                    objectb.put("val", calb.getTimeInMillis() / 1000);

                    lastTime.add(objectb);

                    Calendar calc = Calendar.getInstance();
                    calc.set(Year, Month, Day, j + 1, 0);

                    int monthc = calc.get(Calendar.MONTH);// 获取月份：0表示1月份
                    int dayc = calc.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                    JSONObject objectc = new JSONObject();
                    objectc.put("value", (monthc + 1) + "月" + dayc + "日 " + j + ":30~" + (j + 1) + ":00");
                    objectc.put("val", calc.getTimeInMillis() / 1000);

                    lastTime.add(objectc);
                } else {
                    j = i - 24;
                    Calendar calb = Calendar.getInstance();
                    // Day + 1 past the month's end rolls into the next month through the same
                    // lenience.
                    calb.set(Year, Month, Day + 1, j, 30);

                    int monthb = calb.get(Calendar.MONTH);// 获取月份：0表示1月份
                    int dayb = calb.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                    JSONObject objectb = new JSONObject();
                    objectb.put("value", (monthb + 1) + "月" + dayb + "日 " + j + ":00~" + j + ":30");
                    objectb.put("val", calb.getTimeInMillis() / 1000);

                    lastTime.add(objectb);

                    Calendar calc = Calendar.getInstance();
                    calc.set(Year, Month, Day + 1, j + 1, 0);

                    int monthc = calc.get(Calendar.MONTH);// 获取月份：0表示1月份
                    int dayc = calc.get(Calendar.DAY_OF_MONTH);// 获取当前天数
                    JSONObject objectc = new JSONObject();
                    objectc.put("value", (monthc + 1) + "月" + dayc + "日 " + j + ":30~" + (j + 1) + ":00");
                    objectc.put("val", calc.getTimeInMillis() / 1000);

                    lastTime.add(objectc);
                }
            }
        }

        // Selects the first slot; lastTime is never empty here since the loop adds at least 46
        // entries.
        et_sj.setText(lastTime.get(0).getString("value"));
        et_sj.setTag(lastTime.get(0).getString("val"));
    }

    /**
     * 立即给货货运
     **/
    public void lastTimeHuoYunData() {
        // Builds day entries from tomorrow, one per day for the month's length minus one, wrapping
        // into next month, or January of next year in December; "val" is that day's 0:00 in epoch
        // seconds. On 28 January this gives 29, 30, 31 January then 1 to 27 February, 30 entries,
        // and the first is selected.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);// 获取年月日
        int month = cal.get(Calendar.MONTH);// 获取月份：0表示1月份
        int day = cal.get(Calendar.DAY_OF_MONTH);// 获取当前天数
        int lastday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        Log.d("msgdata", "dayend:" + lastday);
        lastTime = new ArrayList<JSONObject>();
        for (int i = day + 1; i < lastday + day; i++) {
            int j = 0;
            if (i <= lastday) {
                j = i;
                JSONObject objecta = new JSONObject();
                objecta.put("value", year + "年 " + (month + 1) + "月 " + j + "日");
                Calendar cala = Calendar.getInstance();
                cala.set(year, month, j, 0, 0);

                objecta.put("val", cala.getTimeInMillis() / 1000);

                lastTime.add(objecta);
            } else {
                j = i - lastday;
                // month is zero-based, so 11 is December and the year rolls over.
                if (month == 11) {
                    JSONObject objectb = new JSONObject();
                    objectb.put("value", (year + 1) + "年 " + (1) + "月 " + j + "日");
                    Calendar calb = Calendar.getInstance();
                    calb.set(year + 1, Calendar.JANUARY, j, 0, 0);

                    objectb.put("val", calb.getTimeInMillis() / 1000);

                    lastTime.add(objectb);
                } else {
                    JSONObject objectb = new JSONObject();

                    objectb.put(
                            "value",
                            year + "年 " + (month + 1 + 1) + "月 " + j
                                    + "日");
                    Calendar calb = Calendar.getInstance();
                    // month + 1 never passes December here, since December takes the branch above.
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
     * 判断参数
     **/
    private boolean paiDanParams(String allCheck) {
        // Validates the form, sets the tags the send reads and rebuilds raddrdata; every failure
        // shows a toast and makes the result false, and checking mostly continues, so several
        // toasts may queue.
        boolean ck = true;


        // For to_all "2" any numeric bid is accepted: et_yf's tag becomes the bid and et_cj's tag
        // 2; an empty or non-numeric bid keeps et_yf's text as the tag and sets et_cj's to 1. The
        // et_cj tag is sent as isbidding.
        if (allCheck.equals("2")) {
            try {
                float cj = Float.parseFloat(et_cj.getText().toString());
                et_yf.setTag(Float.valueOf(cj));
                et_cj.setTag(2);
            } catch (Exception e) {
                et_yf.setTag(et_yf.getText().toString());
                et_cj.setTag(1);
            }
        } else if (allCheck.equals("1")) {
            try {
                // The floor is et_yf times price_lowest: 44.00 and 0.8 give 35.20, so a bid of 30
                // is refused with a toast and 40 is taken.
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
                // An empty bid makes the parse throw and falls back to et_yf's text, with no floor
                // check.
                et_yf.setTag(et_yf.getText().toString());
                et_cj.setTag(1);
            }

        }

        /**发货**/
        if (TextUtils.isEmpty(sendMapText.getText())) {
            // Sender checks stop at the first failure; the phone must be non-empty and exactly
            // eleven characters.
            Toast.makeText(this, "发货地址为空", Toast.LENGTH_SHORT).show();
            ck = false;
        } else if (TextUtils.isEmpty(sendPhoneText.getText())) {
            Toast.makeText(this, "发货电话为空", Toast.LENGTH_SHORT).show();
            ck = false;
        } else if (sendPhoneText.getText().length() != 11) {
            Toast.makeText(this, "发货电话不合法", Toast.LENGTH_SHORT).show();
            ck = false;
        }

        /** 收货1 **/
        raddrdata = new JSONArray();
        // The first receiver enters raddrdata only if its address and 11-character phone are set
        // and every leg has answered; a missing leg shows the generic incomplete message.
        if (TextUtils.isEmpty(daMapText.getText())) {
            Toast.makeText(this, "第1收货地址为空", Toast.LENGTH_SHORT).show();
            ck = false;
        } else if (TextUtils.isEmpty(daPhoneText.getText())) {
            Toast.makeText(this, "第1收货电话为空", Toast.LENGTH_SHORT).show();
            ck = false;
        } else if (daPhoneText.getText().length() != 11) {
            Toast.makeText(this, "第1收货电话不合法", Toast.LENGTH_SHORT).show();
            ck = false;
        } else if (raddrsDistance == null || raddrsDistance.isEmpty() || raddrsDistance.contains(null)) {
            Toast.makeText(this, "选项填写不完整", Toast.LENGTH_SHORT).show();
            ck = false;
        } else {
            JSONObject object0 = new JSONObject();
            object0.put("addr1", daMapText.getText().toString());
            object0.put("addr2", daMapTextbz.getText().toString());
            object0.put("phone", daPhoneText.getText().toString());
            object0.put("type", "recv");
            // daMapText's tag must be set; the map pick, case 109 and the receiver list all set
            // it.
            object0.put("city_code", daMapText.getTag().toString());
            object0.put("lng", endLon);
            object0.put("lat", endLat);
            // Each receiver's price is its leg's share of et_fyhj's tag: legs of 3000 and 7000 m
            // with a tag of 50 give 15 and 35. Leg 0 runs from the sender to the first receiver.
            object0.put("price", (raddrsDistance.get(0) / distancesum) * Float.parseFloat(et_fyhj.getTag().toString()));
            object0.put("distance", raddrsDistance.get(0));
            raddrdata.add(object0);
        }
        /** 收货N **/
        for (int i = 0; i < maps.size(); i++) {
            // Extra rows are checked in order; an empty address stops the loop, while a bad phone
            // is reported and the loop goes on. Row i uses leg i + 1, following the order
            // calculateSum queued them.
            JSONObject object = new JSONObject();
            String map = maps.get(i).get("map");
            String phone = maps.get(i).get("phone");

            if (TextUtils.isEmpty(map)) {
                Toast.makeText(this, "第" + (i + 2) + "收货地址为空", Toast.LENGTH_SHORT)
                        .show();
                ck = false;
                break;
            } else if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "第" + (i + 2) + "收货电话为空", Toast.LENGTH_SHORT)
                        .show();
                ck = false;
            } else if (phone.length() != 11) {
                Toast.makeText(this, "第" + (i + 2) + "收货电话不合法", Toast.LENGTH_SHORT)
                        .show();
                ck = false;
            } else {
                /** 收货 **/
                object.put("addr1", map);
                object.put("addr2", maps.get(i).get("beizhu"));
                object.put("phone", phone);
                object.put("type", "recv");
                object.put("city_code", maps.get(i).get("city_code"));
                // Coordinates go out as the strings stored on the row.
                object.put("lng", maps.get(i).get("longitude"));
                object.put("lat", maps.get(i).get("latitude"));

                object.put("price", (raddrsDistance.get(i + 1) / distancesum) * Float.parseFloat(et_fyhj.getTag().toString()));
                object.put("distance", raddrsDistance.get(i + 1));
                raddrdata.add(object);
            }
        }

        return ck;
    }

    /**
     * 从此Activity得出一个对象传递另一个
     **/
    private void paiDanIngparams(String to_all) {
        // Mirrors the request body into objectParams, which later goes to NewPaidan1IngActivity.
        // It differs in places: expenses is et_yf's tag, isbidding is absent and sound_content
        // holds the recording's path as text.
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
        objectParams.put("laddr[lat]", startLat + "");
        objectParams.put("laddr[lng]", startLon + "");
        objectParams.put("laddr[phone]", sendPhoneText.getText().toString());
        objectParams.put("laddr[type]", "send");
        objectParams.put("lastest_time", et_sj.getTag().toString());
        objectParams.put("lastest_time_m", (time / 1000) + "");
        objectParams.put("return_goods_time", calculateSJ(distancesum) / 1000 + "");
        objectParams.put("push", citypricedata.getString("push"));
        // raddr is stored as serialised JSON text inside the object.
        objectParams.put("raddr", raddrdata.toJSONString());
        objectParams.put("tips", "");
        objectParams.put("to_all", to_all);
        objectParams.put("distance", distancesum + "");
        objectParams.put("user_cityid", LocalParameter.getInstance().getUserCityCode());
        objectParams.put("pai_template", citypricedata.getString("pai_template"));
        objectParams.put("pai_ui", "3");
        objectParams.put("buy_type", "");
        objectParams.put("service_fee", "");
        objectParams.put("subscription", img_xianshang.getTag().toString());
        objectParams.put("baoxian", et_bf.getText().toString());
        objectParams.put("car_width", "");
        objectParams.put("weight", "");
        objectParams.put("bulk", "");
        objectParams.put("is_pin", "");
        objectParams.put("pushcar", citypricedata.getString("pushcar"));
        objectParams.put("pai_way", "2");
        objectParams.put("waiting_time", citypricedata.getString("waiting_time"));
        // et_bz's tag picks the recording ("1", set by onLuyin) or the typed note ("0", set by
        // onChacha).
        if (et_bz.getTag().toString().equals("1")) {
            objectParams.put("sound_content", mediaRecordAmr.getAMRFilePath());
        } else {
            objectParams.put("text_content", et_bz.getText().toString());
        }
    }

    /**
     * 发送派单信息
     **/
    private void sendPaidan(final String to_all) {
        // objectParams is built first so the 10008 branch and request 97 can add to it.
        paiDanIngparams(to_all);
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        // Here expenses is the total without et_bf, taken from et_fyhj's tag.
        params.addBodyParameter("expenses", et_fyhj.getTag().toString());
        params.addBodyParameter("expenses_sys", et_yf.getText().toString());
        params.addBodyParameter("goods", et_pl.getText().toString());
        params.addBodyParameter("is_book", is_book);
        params.addBodyParameter("laddr[addr1]", sendMapText.getText().toString());
        params.addBodyParameter("laddr[addr2]", sendMapTextbz.getText().toString());
        params.addBodyParameter("laddr[city_code]", sendMapText.getTag().toString());
        params.addBodyParameter("laddr[lat]", startLat + "");
        params.addBodyParameter("laddr[lng]", startLon + "");
        params.addBodyParameter("laddr[phone]", sendPhoneText.getText().toString());
        params.addBodyParameter("laddr[type]", "send");
        // Slot end in epoch seconds from et_sj's tag.
        params.addBodyParameter("lastest_time", et_sj.getTag().toString());
        params.addBodyParameter("lastest_time_m", (time / 1000) + "");
        // Travel time in seconds for the whole summed distance.
        params.addBodyParameter("return_goods_time", calculateSJ(distancesum) / 1000 + "");
        params.addBodyParameter("push", citypricedata.getString("push"));
        params.addBodyParameter("raddr", raddrdata.toJSONString());
        params.addBodyParameter("tips", "");
        params.addBodyParameter("to_all", to_all);
        params.addBodyParameter("distance", distancesum + "");
        params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
        params.addBodyParameter("pai_template", citypricedata.getString("pai_template"));
        params.addBodyParameter("pai_ui", "3");
        // 2 when paiDanParams took a bid, 1 when et_yf stood in for it.
        params.addBodyParameter("isbidding", et_cj.getTag().toString());
        params.addBodyParameter("buy_type", "");
        params.addBodyParameter("service_fee", "");
        params.addBodyParameter("subscription", img_xianshang.getTag().toString());
        params.addBodyParameter("baoxian", et_bf.getText().toString());
        params.addBodyParameter("car_width", "");
        params.addBodyParameter("weight", "");
        params.addBodyParameter("bulk", "");
        params.addBodyParameter("is_pin", "");
        params.addBodyParameter("pushcar", citypricedata.getString("pushcar"));
        params.addBodyParameter("pai_way", "2");
        params.addBodyParameter("waiting_time", citypricedata.getString("waiting_time"));

        if (et_bz.getTag().toString().equals("1")) {
            // The recording is uploaded as a file part.
            params.addBodyParameter("sound_content", new File(mediaRecordAmr.getAMRFilePath()));
        } else {
            params.addBodyParameter("text_content", et_bz.getText().toString());
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(arg0.result);
                            // On 10008 the result keys are added to objectParams and the next
                            // screen replaces this one.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONObject object = obj.getJSONObject("data").getJSONObject("msg");
                                objectParams.put("push_count", object.getString("push_count"));
                                objectParams.put("id", object.getString("id"));
                                objectParams.put("allmoney", object.getString("allmoney"));
                                objectParams.put("price_cj", getShiHua(Float.parseFloat(et_yf.getText().toString()) * citypricedata.getFloatValue("price_lowest")));
                                objectParams.put("xianxia_bizhi", citypricedata.getFloatValue("subscription"));

                                Intent i = new Intent(
                                        NewPaidanTemplate3Activity.this,
                                        NewPaidan1IngActivity.class);
                                i.putExtra("paidandata", objectParams.toJSONString());
                                startActivity(i);
                                finish();
                            } else if (obj.getJSONObject("status")
                                    .getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance()
                                        .getApplicationContext(),
                                        LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(i);
                            } else if (obj.getJSONObject("status")
                                    .getIntValue("code") == 10002) {
                                // For 10002 the details sit under status.data.msg, not data.msg;
                                // only paytype "0" opens the payment dialog, and any other paytype
                                // does nothing.
                                JSONObject object = obj
                                        .getJSONObject("status")
                                        .getJSONObject("data")
                                        .getJSONObject("msg");
                                String paytype = object.getString("paytype");
                                if ("0".equals(paytype)) {
                                    showOnlineDailog(object);

                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        obj.getJSONObject("status").getString(
                                                "msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        stopDialog();
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the server's message with two actions: "去充值" opens AccountChargeActivity, and "去支付"
     * opens OnlinePayActivity with the server object and request 97, whose result finishes the
     * send in onActivityResult.
     */
    private void showOnlineDailog(final JSONObject object) {
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        btn_ok.setVisibility(View.VISIBLE);
        Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
        btn_cancle.setVisibility(View.VISIBLE);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        String info = object.getString("msg");
        btn_ok.setText("去充值");
        // The cancel-styled button is reused as the second action, not as a plain dismiss.
        btn_cancle.setText("去支付");
        mTvInfo.setText(info);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                Intent intent1 = new Intent(NewPaidanTemplate3Activity.this,
                        AccountChargeActivity.class);
                startActivity(intent1);
            }
        });
        /** 去支付 **/
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                Intent i = new Intent(NewPaidanTemplate3Activity.this,
                        OnlinePayActivity.class);
                i.putExtra("object", object.toJSONString());
                startActivityForResult(i, 97);
            }
        });
        downDialog.show();
    }

    /**
     * 发货地址
     **/
    public void showFahuoDailog() {
        // Lists saved senders; a pick is not applied at once but through getCityCarCheckDf, which
        // fills the fields only after the price lookup for that row's city_code returns 10008.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog
                .findViewById(R.id.lv_list_view);
        mListView.setAdapter(new SelectedLastTimeAdapter(this, dahuoJson));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The parsed row tag holds the whole saved address, city_code included.
                JSONObject obj = JSON.parseObject(view.getTag().toString());
                String getcode = obj.getString("city_code");
                getCityCarCheckDf(getcode, obj);
                downDialog.dismiss();
            }
        });
        downDialog.show();
    }

    /**
     * 获取发货列表
     **/
    private void listAddress(String type) {
        // Loads saved addresses of the given type for the sender. On 10008 with no rows, or on any
        // code but 10008 and 10001, the sender falls back to LocalParameter's address, code and
        // coordinates; only the second fallback also sets the phone. Neither runs calculateSum, so
        // the route waits for a receiver change.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            stopDialog();
                            JSONObject obj = JSON.parseObject(arg0.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
                                dahuoJson = new ArrayList<JSONObject>();
                                // An empty list still leaves dahuoJson non-null, so the list
                                // dialog later opens empty.
                                if (array.size() == 0) {
                                    sendMapText.setText(LocalParameter.getInstance().getAddress());
                                    sendMapText.setTag(LocalParameter.getInstance().getAdCode());
                                    startLat = LocalParameter.getInstance().getLatitude();
                                    startLon = LocalParameter.getInstance().getLongititude();
                                } else {
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        // "value" copies addr1, the key the pick dialog rows
                                        // carry.
                                        object.put("value", array.getJSONObject(i).getString("addr1"));
                                        dahuoJson.add(object);
                                    }
                                    String adcode = array.getJSONObject(0).getString("city_code");
                                    // The first saved row becomes the sender through a second
                                    // request, which shows its own progress dialog.
                                    getCityCarCheckDf(adcode, dahuoJson.get(0));

                                }


                            } else if (obj.getJSONObject("status")
                                    .getIntValue("code") == 10001) {
                                Toast.makeText(getApplicationContext(), "请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance()
                                        .getApplicationContext(),
                                        LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext()
                                        .startActivity(i);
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
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 收货地址
     **/
    public void showShouHuoDailog() {
        // Unlike the sender, a picked receiver is applied at once with no price lookup, and the
        // route is recalculated.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_selected_list);
        ListView mListView = (ListView) downDialog
                .findViewById(R.id.lv_list_view);
        mListView.setAdapter(new SelectedLastTimeAdapter(this,
                shouhuoJson));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The parsed row tag carries addr1, addr2, phone, city_code, lat and lng.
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
     * 获取收货地址列表
     **/
    private void listAddressSh(String type) {
        // Loads saved receivers into shouhuoJson; unlike listAddress it changes no fields, shows
        // no progress dialog of its own and ignores codes other than 10008 and 10001.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("type", type);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETADDR, params,
                new RequestCallBack<String>() {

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
                        Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 播放语音内容
     **/
    public void onPlay(View v) {
        // Toggles playback of the last recording; the animation starts only when playback starts.
        if (mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        } else {
            startAnim();
            mMediaPlayUtil.play(mediaRecordAmr.getAMRFilePath());
        }
    }

    public void startAnim() {
        // img_luyin's background must be an AnimationDrawable; the completion listener stops it
        // and hides the view again.
        mImageAnim = (AnimationDrawable) img_luyin.getBackground();
        img_luyin.setVisibility(View.VISIBLE);
        mImageAnim.start();
        /**播放完成执行停止动画**/
        mMediaPlayUtil.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mImageAnim.stop();
                img_luyin.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 取消录音，恢复文字备注
     **/
    public void onChacha(View v) {
        // Tag "0" makes both send paths send the typed note instead of the recording.
        et_bz.setTag("0");
        lay_luyin.setVisibility(View.GONE);
        et_bz.setVisibility(View.VISIBLE);
        img_luyin.setVisibility(View.GONE);
        if (mMediaPlayUtil.isPlaying()) {
            mMediaPlayUtil.stop();
        }
    }

    public void onLuyin(View v) {
        // Tag "1" is set before the dialog opens, so the send uses the recording path even before
        // it is closed.
        et_bz.setTag("1");
        LuYinDailog();
    }

    /**
     * 自定义录音dialog
     **/
    public void LuYinDailog() {

        // Recording starts as soon as the dialog is built and ends in the dismiss listener, which
        // runs for any dismissal, including a touch on the image or the back key.
        final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_luyin);

        // This local img_luyin is the dialog's own image and shadows the footer field used by
        // startAnim.
        ImageView img_luyin = (ImageView) downDialog
                .findViewById(R.id.img_luyin);
        mediaRecordAmr = new MediaRecordUtil(context, img_luyin);
        mediaRecordAmr.startRecord();

        mMediaPlayUtil = MediaPlayUtil.getInstance();

        img_luyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch event ends recording; returning false leaves the event to the
                // view.
                downDialog.dismiss();
                return false;
            }
        });
        downDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mediaRecordAmr.closeRecord();

                // Shows the seconds recorded and swaps the text note for the recording row.
                tv_miao.setText(mediaRecordAmr.getMiao() + "''");
                lay_luyin.setVisibility(View.VISIBLE);
                et_bz.setVisibility(View.GONE);

            }
        });
        downDialog.show();
    }

    public void onImgbx(View v) {
        // Toggles the fee option by the view's tag, read as text so the Integer tags set here
        // match "0" and "1". Turning it off zeroes et_bf, clears and disables the amount and
        // recomputes the total; turning it on only re-enables the amount.
        if (v.getTag().toString().equals("0")) {
            ((ImageView) v).setImageResource(R.drawable.icon_off);
            v.setTag(1);
            et_bxje.setEnabled(false);
            et_bf.setText("0");
            // Clearing the amount also fires its watcher, which sets et_bf to "0" and recomputes
            // the total.
            et_bxje.setText("");
            calculateHj();
        } else {
            ((ImageView) v).setImageResource(R.drawable.icon_on);
            v.setTag(0);
            et_bxje.setEnabled(true);
        }
    }


    public void onZhiFuFanShi(View v) {
        // Reads the tapped view's tag and writes img_xianshang's: "1" becomes "2", which
        // calculateHj scales by subscription, with the dingjin image and label; anything else
        // becomes "1", the full amount. The total is recomputed either way.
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
