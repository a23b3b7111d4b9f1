/*
 * Runs the main order-placing screen: it loads a two-level tab tree of order entries for the
 * current city, and the chosen child entry decides whether the screen shows an order list with a
 * picture (types 11 and 12) or an address list, map and type-specific footer form (all other
 * types). The chain runs onCreate, findView, getCarInfo, tab, tabChild, change,
 * initPaiUiVisibility, then either setChe or getCityCarCheck, and finally addPaiFooter. The
 * address rows in maps feed calculateSum, which starts one asynchronous driving-route search per
 * pair of adjacent rows; onDriveRouteSearched adds up the leg distances and hands the total to the
 * footer's fare calculation. Location fixes from the AMap location manager are stored in
 * LocalParameter, uploaded, and used to place nearby courier markers on the map. Fields such as
 * paiUi, citypricedata, maps and the selected appointment time are shared by these callbacks and
 * by the footer views.
 */
package com.renbevia.tnpd.ui;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddAddresAdapter;
import com.renbevia.tnpd.adapter.NewChildTabAdapter;
import com.renbevia.tnpd.adapter.NewTabAdapter;
import com.renbevia.tnpd.adapter.NewTabMenuAdapter;
import com.renbevia.tnpd.adapter.ShunFengCheOrderAdapter;
import com.renbevia.tnpd.adapter.WheelTextAdapter;
import com.renbevia.tnpd.adapter.ZhuanXianOrderAdapter;
import com.renbevia.tnpd.fragment.NewUserCenterFragment;
import com.renbevia.tnpd.model.TextAndValue;
import com.renbevia.tnpd.service.UpdateService;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.renbevia.tnpd.view.HorizontalListView;
import com.renbevia.tnpd.view.wheel.views.OnWheelChangedListener;
import com.renbevia.tnpd.view.wheel.views.WheelView;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, as the map's location source, as the location manager's
 * listener, as the marker and info-window click handler, and as the route-search callback, so all
 * these callbacks share the fields below.
 */
public class PaidanMainActivity extends TnBaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, RouteSearch.OnRouteSearchListener {

    /**
     * Kept so anonymous listeners and callbacks can pass the activity as a Context without writing
     * PaidanMainActivity.this.
     */
    private PaidanMainActivity activity = this;

    /**
     * Every lifecycle step is forwarded to this view: onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy each call the matching MapView method.
     */
    public MapView mapView;
    /**
     * Loads the entry pictures through initPhoto; mBitmapUtilstn below loads courier marker images
     * and shows tab_n while loading or when loading fails.
     */
    private BitmapUtils mBitmapUtils;
    private BitmapUtils mBitmapUtilstn;
    /**
     * Set in activate and cleared in deactivate; onLocationChanged and grabList only pass fixes to
     * the map while it is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Time of the last back press that showed the exit toast; onKeyDown exits only when the next
     * back press comes within 2000 ms of it.
     */
    private long exitTime = 0;

    /**
     * Icon path of the selected child entry ("and_icon"), set in change; addTuniaoToMap appends it
     * to the fixed image base address for every courier marker.
     */
    private String imgurl;

    Handler handler = new Handler();

    // 获取UI设置类
    private UiSettings mUiSettings;

    private SlidingMenu menu;
    private ImageView mBtnUserCenter;

    //弹出框
    private PopupWindow popupWindow;

    /**
     * Given a LayoutTransition in findView whose appear and disappear animators keep alpha at 1,
     * so header children show and hide without fading.
     */
    public View layHeader;

    private ImageView btnRight;

    /**
     * Order type of the current entry. change sets it from the child entry's "pai_ui",
     * getCityCarCheck may replace it with the server's rules, and it then picks the footer class,
     * the order list, the fare calls and whether couriers are fetched.
     */
    public int paiUi;
    /**
     * The selected top tab's "menu" array shown in the popup grid; tab() sets it to an empty array
     * when reading the tab's menu throws.
     */
    private JSONArray jsonArrayMenu;
    /**
     * Container for the footer form. Its R.id.tag_paiui tag holds the type of the footer it
     * currently shows (0 means none) and its R.id.tag_view tag holds the footer view that
     * addPaiFooter removes before building another.
     */
    RelativeLayout layout_paiui;
    private ImageView iv_order;
    private ListView listviewAddres;
    private HorizontalListView gallery;
    private HorizontalListView galleryTabChild;
    /**
     * Top-level tabs from the CARINFO response; tabChildJsonArray below is the "child" array of
     * whichever top tab tab() selected.
     */
    private JSONArray tabJsonArray;
    private JSONArray tabChildJsonArray;
    private NewTabAdapter newTabAdapter;
    private NewChildTabAdapter newTabChildAdapter;
    private AddAddresAdapter addAddresAdapter;
    /**
     * Ordered address rows: index 0 is the start, index 1 the first destination, and addItem
     * appends stops up to five rows. Each row maps address, phone, latitude, longitude and adcode
     * to strings, and an empty latitude marks a row the user has not chosen yet.
     */
    public List<HashMap<String, String>> maps;
    /**
     * Id of the selected child entry; sent as car_id when price rules are fetched and passed to
     * the order screens.
     */
    private String id;
    /**
     * The "msg" object of the last successful CARCHECK response. It supplies take_intevl (minutes
     * added to the current time to get the earliest allowed appointment) plus push, car_id and
     * money_freeze for grabList, and stays null until the first success.
     */
    public JSONObject citypricedata;
    /**
     * Id of the selected top tab, sent as fid when the user edits that tab's child menu.
     */
    private String fid = "";
    /**
     * Footer form for the current type, built by addPaiFooter; null until the first footer is
     * built. CheckSJ casts it to XiaoJianFooterView or DaiGouFooterView, depending on the tag of
     * layout_paiui.
     */
    private PaiDanFooterView paiDanFooterView = null;
    private View include1;
    public View layMokuai_1;
    public View layMokuai_2;
    /**
     * Shown only while the appointment option is checked; paidansjCheck, CheckSJ and gettime use
     * its visibility to decide whether a chosen time applies.
     */
    public View layTime;
    public TextView tvQuTime;
    private RadioGroup rgChange;
    public ImageView imgHuoyun;

    private TextView tvName;

    /**
     * Created anew each time onTime inflates the time dialog; the three adapters below hold their
     * labels.
     */
    private WheelView dataWheel, hourWheel, minuteWheel;
    private WheelTextAdapter datawheelTextAdapter, hourwheelTextAdapter, minutewheelTextAdapter;


    private ArrayList<TextAndValue> dataList, hourList, minuteList;

    /**
     * The chosen appointment time, filled by setWheel and changed by the wheel listeners. month is
     * zero-based as in Calendar, and day may run past the month's end because a lenient Calendar
     * carries it into the next month.
     */
    private int year, month, day, hour, minute;

    private ImageView img_che;
    private Button btn_fahuo;
    private TextView tv_title;
    private ListView lv_che;
    /**
     * Rows of the order list for type 11 (shunJsonObjects) and type 12 (zhuanJsonObjects); each
     * list is created once in setChe together with its adapter and refilled in place.
     */
    private List<JSONObject> shunJsonObjects;
    private List<JSONObject> zhuanJsonObjects;
    private ShunFengCheOrderAdapter shunFengCheOrderAdapter;
    private ZhuanXianOrderAdapter zhuanXianOrderAdapter;
    public Button btnMyPaidan;
    public Button btnAllPaidan;
    /**
     * Holds btnMyPaidan and btnAllPaidan; addressCheck hides it until both the start and the first
     * destination have coordinates.
     */
    public View layPaidanBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView.onCreate must run before findView, because initAMap inside findView calls
        // mapView.getMap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paidan_main);
        mapView = (MapView) findViewById(R.id.amap);
        mapView.onCreate(savedInstanceState);
        setLeftImg(R.drawable.btn_title_user_selector);

        mBitmapUtils = new BitmapUtils(activity);
        mBitmapUtilstn = new BitmapUtils(activity);
        mBitmapUtilstn.configDefaultLoadingImage(R.drawable.tab_n);
        mBitmapUtilstn.configDefaultLoadFailedImage(R.drawable.tab_n);

        // Starts the push client with the application context; onStart turns push on again if it
        // is off.
        PushManager.getInstance().initialize(getApplicationContext());

        // findView must come first, since setListener attaches listeners to the views that
        // findView looks up.
        findView();
        setListener();
    }

    /**
     * 初始化 所有控件
     */
    private void findView() {
        // The sliding menu is attached first, wrapping the content view before the views below are
        // looked up.
        initSlidingMenu();
        // The single route search object; calculate sends every leg query through it, and results
        // come back to onDriveRouteSearched on this activity.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        include1 = findViewById(R.id.include1);
        layMokuai_1 = findViewById(R.id.lay_mokuai_1);
        layMokuai_2 = findViewById(R.id.lay_mokuai_2);
        btnRight = (ImageView) findViewById(R.id.btn_right);
        mBtnUserCenter = (ImageView) findViewById(R.id.btn_back);
        layout_paiui = (RelativeLayout) findViewById(R.id.layout_paiui);
        iv_order = (ImageView) findViewById(R.id.iv_order);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_che = (ListView) findViewById(R.id.lv_che);
        img_che = (ImageView) findViewById(R.id.img_che);
        btn_fahuo = (Button) findViewById(R.id.btn_fahuo);
        gallery = (HorizontalListView) findViewById(R.id.gallery_tab);
        galleryTabChild = (HorizontalListView) findViewById(R.id.gallery_tab_child);
        listviewAddres = (ListView) findViewById(R.id.listview_addres);
        // A tag of 0 means no footer is built, so the first addPaiFooter with a non-zero type
        // always builds one.
        layout_paiui.setTag(R.id.tag_paiui, 0);
        layHeader = findViewById(R.id.lay_header);
        rgChange = (RadioGroup) findViewById(R.id.rg_change);
        layTime = findViewById(R.id.lay_time);
        tvQuTime = (TextView) findViewById(R.id.tv_qu_time);
        btnMyPaidan = (Button) findViewById(R.id.btn_my_paidan);
        btnAllPaidan = (Button) findViewById(R.id.btn_all_paidan);
        layPaidanBtn = findViewById(R.id.lay_paidan_btn);
        imgHuoyun = (ImageView) findViewById(R.id.img_huoyun);
        // Both animators go from alpha 1 to 1, so the transition keeps layout changes but adds no
        // visible fade.
        LayoutTransition transition = new LayoutTransition();
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "alpha", 1f, 1f);
        transition.setAnimator(LayoutTransition.APPEARING, animIn);
        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "alpha", 1f, 1f);
        transition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
        ((ViewGroup) layHeader).setLayoutTransition(transition);

        // Seeds two rows: the start from the stored location and a destination placeholder with
        // empty coordinates, which addressCheck treats as not yet chosen.
        maps = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("address", LocalParameter.getInstance().getAddress());
        hashMap.put("phone", LocalParameter.getInstance().getPhone());
        hashMap.put("latitude", LocalParameter.getInstance().getLatitude() + "");
        hashMap.put("longitude", LocalParameter.getInstance().getLongititude() + "");
        hashMap.put("adcode", LocalParameter.getInstance().getAdCode());
        maps.add(hashMap);

        HashMap<String, String> hashMap1 = new HashMap<>();
        hashMap1.put("address", "您要送哪儿");
        hashMap1.put("phone", "您的电话");
        hashMap1.put("latitude", "");
        hashMap1.put("longitude", "");
        hashMap1.put("adcode", "");
        maps.add(hashMap1);

        addAddresAdapter = new AddAddresAdapter(activity);

        addAddresAdapter.setMaps(maps);
        listviewAddres.setAdapter(addAddresAdapter);
        // Sizes the address list to its first two rows; addItem and delItem do not call this
        // again.
        setListViewHeightBasedOnChildren(listviewAddres);
        tabJsonArray = new JSONArray();
        newTabAdapter = new NewTabAdapter(tabJsonArray, activity);
        galleryTabChild.setDividerWidth(10);
        gallery.setAdapter(newTabAdapter);
        tabChildJsonArray = new JSONArray();
        newTabChildAdapter = new NewChildTabAdapter(tabChildJsonArray, activity);
        // The child strip ends up with a divider width of 50, replacing the 10 set above; tab()
        // measures the top strip with a divider of 10.
        galleryTabChild.setDividerWidth(50);
        galleryTabChild.setAdapter(newTabChildAdapter);
        // Needs the map view that onCreate already created; it centres the map on the stored
        // coordinates.
        initAMap();

        // Starts the chain that loads the tab tree; nothing type-specific is shown until this
        // request answers.
        getCarInfo(LocalParameter.getInstance().getAdCode());
    }

    /**
     * 初始化 左侧的menu
     */
    private void initSlidingMenu() {
        menu = new SlidingMenu(this);
        // TOUCHMODE_MARGIN lets only a swipe from the screen edge open the menu, so map gestures
        // keep working.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);  //触摸范围
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单视图的宽度
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // 设置滑动菜单的视图布局为
        menu.setMenu(R.layout.menu_frame);
        // Puts the user-centre fragment into the menu layout's menu_frame container that setMenu
        // just inflated.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new NewUserCenterFragment()).commit();
    }

    /**
     * 初始化地图
     */
    private void initAMap() {
        // The map and its UI settings are fetched once; later calls reuse them.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }

        LatLng cenpt = null;

        // If reading the stored coordinates throws, the camera falls back to latitude 0, longitude
        // 0.
        try {
            cenpt = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongititude());
        } catch (Exception e) {
            cenpt = new LatLng(0, 0);
        }

        aMap.moveCamera(CameraUpdateFactory.changeLatLng(cenpt));
        // Moves the camera to the centre, then to zoom level 15, both without animation.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);

        // Registering this activity as the location source makes the map call activate once
        // my-location is enabled, which starts location updates.
        aMap.setLocationSource(this);// //定位资源
        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置


        setMyLocationStyle();

    }

    /**
     * 定位图标样式
     */
    private void setMyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Custom location icon with a green outline 5 wide and a fill of FILL_COLOR; grabList
        // applies this style again after clearing the map.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.dingwei));
        myLocationStyle.strokeColor(getResources().getColor(R.color.green));
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(myLocationStyle);
    }


    /**
     * 设置各种监听器
     */
    private void setListener() {
        mBtnUserCenter.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("position", position + "");
                // The second argument 1 marks a user tap, so tab() selects the first child instead
                // of restoring the saved child position.
                tab(position, 1);
            }
        });

        galleryTabChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the current top tab has a menu, the last position of the child strip opens
                // the menu popup instead of selecting a child entry.
                if (newTabChildAdapter.isMenuCheck() == true && position == newTabChildAdapter.getCount() - 1) {
                    meunPopupWindow(jsonArrayMenu);
                } else {
                    tabChild(position);
                }
            }
        });

        rgChange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "Now" hides the time row and tags tvQuTime "1"; "appointment" shows the time row
                // and tags it "2". The footer and the time checks read these states.
                switch (checkedId) {
                    case R.id.tv_xianzai:
                        rgChange.setBackgroundResource(R.drawable.xianzaibg);
                        listviewAddres.setBackgroundResource(R.drawable.viewstylepd);
                        layTime.setVisibility(View.GONE);
                        tvQuTime.setTag("1");
                        break;
                    case R.id.tv_yuyue:
                        rgChange.setBackgroundResource(R.drawable.yuyuebg);
                        tvQuTime.setTag("2");
                        listviewAddres.setBackgroundResource(R.drawable.viewstylepd_left_right);
                        layTime.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        layTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rebuilds the whole time dialog, so the wheels start from a time freshly
                // computed from the current clock.
                onTime();
            }
        });

        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_title's tag is the Integer type that setChe stored and btn_fahuo's tag the
                // entry id, so this listener only works once setChe has run; types other than 11
                // and 12 do nothing.
                int paiUi = Integer.parseInt(tv_title.getTag().toString());
                switch (paiUi) {
                    case 11:
                        Intent intent = new Intent(activity, DriveListActivity.class);
                        intent.putExtra("id", btn_fahuo.getTag().toString());
                        startActivity(intent);
                        break;
                    case 12:
                        Intent intent2 = new Intent(activity, LingDriveListActivity.class);
                        intent2.putExtra("id", btn_fahuo.getTag().toString());
                        startActivity(intent2);
                        break;
                }
            }
        });

        btn_fahuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag contract as the title: type 11 opens ShunFeiCheActivity and type 12
                // opens LingDanZhuanXianActivity, each given the entry id.
                int paiUi = Integer.parseInt(tv_title.getTag().toString());
                switch (paiUi) {
                    case 11:
                        Intent intent11 = new Intent(activity, ShunFeiCheActivity.class);
                        intent11.putExtra("id", btn_fahuo.getTag().toString());
                        startActivity(intent11);
                        break;
                    case 12:
                        Intent intent12 = new Intent(activity, LingDanZhuanXianActivity.class);
                        intent12.putExtra("id", btn_fahuo.getTag().toString());
                        startActivity(intent12);
                        break;
                }
            }
        });

        lv_che.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index picks from the list of the current type; a status of "1" opens the
                // success screen for that order id, and any other status opens the full order
                // list.
                int paiUi = Integer.parseInt(tv_title.getTag().toString());
                switch (paiUi) {
                    case 11:
                        String statuss = shunJsonObjects.get(i).getString("status");
                        switch (statuss) {
                            case "1":
                                Intent intent = new Intent(activity, ShunFeiCheSuccessActivity.class);
                                intent.putExtra("id", shunJsonObjects.get(i).getString("id"));
                                startActivity(intent);
                                break;
                            default:
                                Intent intents = new Intent(activity, OrdersShunFengActivity.class);
                                startActivity(intents);
                                break;
                        }
                        break;
                    case 12:
                        String status = zhuanJsonObjects.get(i).getString("status");
                        switch (status) {
                            case "1":
                                Intent intent = new Intent(activity, LingDanZhuanXianSuccessActivity.class);
                                intent.putExtra("id", zhuanJsonObjects.get(i).getString("id"));
                                startActivity(intent);
                                break;
                            default:
                                Intent intentl = new Intent(activity, OrdersLingDanActivity.class);
                                startActivity(intentl);
                                break;
                        }
                        break;
                }

            }
        });

        btnMyPaidan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both submit buttons first check that a chosen appointment is still far enough
                // ahead; they differ only in the second argument to paiDan, "2" here and "1"
                // below.
                if (paidansjCheck()) {
                    paiDanFooterView.paiDan(paiUi, "2");
                }
            }
        });

        btnAllPaidan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paidansjCheck()) {
                    paiDanFooterView.paiDan(paiUi, "1");
                }
            }
        });
    }

    //订单跳转
    public void onOrder(View view) {
        // Picks the order history screen by current type: types 11 and 12 have their own lists,
        // and every other type goes to NewOrdersActivity.
        switch (paiUi) {
            case 11:
                Intent intents = new Intent(activity, OrdersShunFengActivity.class);
                startActivity(intents);
                break;
            case 12:
                Intent intentl = new Intent(activity, OrdersLingDanActivity.class);
                startActivity(intentl);
                break;
            default:
                Intent intentpt = new Intent(activity, NewOrdersActivity.class);
                startActivity(intentpt);
                break;
        }
    }

    /**
     * 获取 acvitity 反馈信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch reads from data and most use paiDanFooterView, so a result with no Intent
        // or no footer ends in the empty catch and changes nothing.
        try {
            switch (requestCode) {
                case 400://详情 data
                    String xq = data.getStringExtra("xq");
                    // Request 400 returns extra detail text for the footer.
                    paiDanFooterView.tv_ewxq.setText(xq);
                    break;
                case 300://保险的那个信息 data
                    String bxjz = data.getStringExtra("bxjz");

                    // Request 300 carries insurance values: with no declared value the tag becomes
                    // "0 0"; otherwise it becomes "<premium> <value>", for example "5 1000", and
                    // the fare is then recalculated with the current distance.
                    if (TextUtils.isEmpty(bxjz)) {
                        paiDanFooterView.tvHuoxian.setTag("0 0");
                        paiDanFooterView.tvHuoxian.setText("货险");
                    } else {
                        String bf = data.getStringExtra("bf");
                        paiDanFooterView.tvHuoxian.setTag(bf + " " + bxjz);
                        paiDanFooterView.tvHuoxian.setText("货值" + bxjz + ",保费" + bf + "元");
                    }
                    paiDanFooterView.calculateYF(paiUi, distancesum);
                    break;
                case 200://运费 data
                    String btnid = data.getStringExtra("btnid");
                    // Request 200 picks the fare mode: "1" recalculates the standard fare from
                    // distancesum, and "2" parses the "cj" extra as a float and uses it as the
                    // price; the mode is then stored as tvYufei's tag.
                    switch (btnid) {
                        case "1":
                            paiDanFooterView.calculateYF(paiUi, distancesum);
                            break;
                        case "2":
                            float cj = Float.parseFloat(data.getStringExtra("cj"));
                            paiDanFooterView.calculateCjYF(paiUi, cj);
                            break;
                    }
                    paiDanFooterView.tvYufei.setTag(btnid);
                    break;
                case 100://品类 data
                    // Request 100 stores the "pinche" extra and recalculates the fare only for
                    // types 4 and 7; every type shows the "good" text.
                    switch (paiUi) {
                        case 4:
                            paiDanFooterView.tvPinglei.setTag(data.getStringExtra("pinche"));
                            paiDanFooterView.calculateYF(paiUi, distancesum);
                            break;
                        case 7:
                            paiDanFooterView.tvPinglei.setTag(data.getStringExtra("pinche"));
                            paiDanFooterView.calculateYF(paiUi, distancesum);
                            break;
                    }
                    paiDanFooterView.tvPinglei.setText(data.getStringExtra("good"));
                    break;

                default:
                    switch (requestCode) {
                        // Any other request code is the index of an address row. Row 0, the start,
                        // goes through getFaCityCarCheck, which reloads price rules for the new
                        // city before writing the row; other rows are written directly, so request
                        // 2 updates the third row.
                        case 0://起点地址 data
                            getFaCityCarCheck(data.getStringExtra("adcode"), id, data, requestCode);
                            break;
                        default://其余地址 data
                            HashMap<String, String> hashMap = maps.get(requestCode);
                            // The two address extras are joined with a space, and coordinates
                            // default to 0, so a returned row always has a non-empty latitude and
                            // passes addressCheck.
                            hashMap.put("address", data.getStringExtra("address") + " " + data.getStringExtra("address1"));
                            hashMap.put("phone", data.getStringExtra("phone"));
                            hashMap.put("latitude", data.getDoubleExtra("latitude", 0) + "");
                            hashMap.put("longitude", data.getDoubleExtra("longitude", 0) + "");
                            hashMap.put("adcode", data.getStringExtra("adcode") + "");
                            addAddresAdapter.setMaps(maps);
                            addAddresAdapter.notifyDataSetChanged();
                            // Builds the footer if the type changed or none exists yet; otherwise
                            // it only recalculates the route distance.
                            addPaiFooter(paiUi);
                            break;
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    //点击 添加新地址
    public void addItem(int pos) {
        // At most five rows; the new placeholder row goes at the adapter's count, which is the end
        // of the list when the adapter shows every row.
        if (maps.size() < 5) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("address", "您要送哪儿");
            hashMap.put("phone", "您的电话");
            hashMap.put("latitude", "");
            hashMap.put("longitude", "");
            hashMap.put("adcode", "");
            maps.add(addAddresAdapter.getCount(), hashMap);
            addAddresAdapter.setMaps(maps);
            addAddresAdapter.notifyDataSetChanged();
            // Scrolls so the new row is visible.
            listviewAddres.setSelection(addAddresAdapter.getCount());
        }
    }

    //点击 删除地址
    public void delItem(int pos) {
        if (maps.size() == 0) {
        } else {
            // Removes the row at pos and recalculates the distance over the rows that remain.
            maps.remove(pos);
            addAddresAdapter.notifyDataSetChanged();
            calculateSum();
        }
    }

    /**
     * 预约时间
     */
    public void onTime() {

        // The dialog sits at the bottom, stretched to the screen width, and only the two buttons
        // close it because outside touches are ignored.
        View view = View.inflate(this, R.layout.dialog_time_menu, null);
        final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setWindowAnimations(android.R.style.Animation_Dialog);

        tvName = (TextView) view.findViewById(R.id.tv_name);

        dataWheel = (WheelView) view.findViewById(R.id.data_wheel);
        hourWheel = (WheelView) view.findViewById(R.id.hour_wheel);
        minuteWheel = (WheelView) view.findViewById(R.id.minute_wheel);

        TextView tvQuxiao = (TextView) view.findViewById(R.id.tv_quxiao);
        TextView tvQueding = (TextView) view.findViewById(R.id.tv_queding);
        tvName.setText("请选择预约时间");
        initWheel();
        tvQueding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is written only when CheckSJ accepts the time, while the dialog closes
                // either way. It joins date, hour and minute labels, for example "今天" + "14点" +
                // "30分" + "之前".
                if (CheckSJ()) {
                    String data = (String) datawheelTextAdapter.getItemText(dataWheel.getCurrentItem());
                    String hour = (String) hourwheelTextAdapter.getItemText(hourWheel.getCurrentItem());
                    String minute = (String) minutewheelTextAdapter.getItemText(minuteWheel.getCurrentItem());
                    tvQuTime.setText(data + hour + minute + "之前");
                }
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

    //派单时间判断
    private boolean paidansjCheck() {
        // Only checks while the time row is visible. The earliest allowed time a is now plus
        // take_intevl minutes and b is the chosen time: with now 10:00 and take_intevl 30, a is
        // 10:30, so 10:20 is rejected and 10:40 accepted. Calendar.set keeps the current seconds
        // in b, so both sides carry the same seconds.
        boolean check = true;
        if (layTime.getVisibility() == View.VISIBLE) {
            Calendar cala = Calendar.getInstance();
            long a = cala.getTimeInMillis() + citypricedata.getLong("take_intevl") * 60 * 1000;
            Calendar calb = Calendar.getInstance();
            calb.set(year, month, day, hour, minute);
            long b = calb.getTimeInMillis();
            if (b - a >= 0) {
                check = true;
            } else {
                tvQuTime.setText("请重新选择预约时间");
                Toast.makeText(activity, "预约时间过期，请重新选择", Toast.LENGTH_SHORT).show();
                check = false;
            }
        }
        return check;
    }

    //预约时间 检测
    private boolean CheckSJ() {

        // First resets the footer's delivery-time label for footer types 1 and 2, then runs the
        // same comparison as paidansjCheck. Here any exception, such as price rules not yet
        // loaded, shows a toast and returns false.
        int paiui = Integer.parseInt(layout_paiui.getTag(R.id.tag_paiui).toString());
        if (paiui == 1) {
            ((XiaoJianFooterView) paiDanFooterView).tvDaTime.setText("请重新选择送达时间");
        } else if (paiui == 2) {
            ((DaiGouFooterView) paiDanFooterView).tvDaTime.setText("请重新选择送达时间");
        }
        boolean check = true;
        try {
            if (layTime.getVisibility() == View.VISIBLE) {
                Calendar cala = Calendar.getInstance();
                long a = cala.getTimeInMillis() + citypricedata.getLong("take_intevl") * 60 * 1000;
                Calendar calb = Calendar.getInstance();
                calb.set(year, month, day, hour, minute);
                long b = calb.getTimeInMillis();
                if (b - a >= 0) {
                    check = true;
                } else {
                    tvQuTime.setText("请重新选择预约时间");
                    Toast.makeText(activity, "预约时间过短", Toast.LENGTH_SHORT).show();
                    check = false;
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, "预约时间失败", Toast.LENGTH_SHORT).show();
            check = false;
        }

        return check;
    }

    //返回预约时间（毫秒）
    public long gettime() {
        // A year of 0 means setWheel never ran, so the default is used: now plus take_intevl
        // minutes. Otherwise the chosen appointment is returned in epoch milliseconds.
        long times = 0;
        if (layTime.getVisibility() == View.VISIBLE && year != 0) {
            Calendar calb = Calendar.getInstance();
            calb.set(year, month, day, hour, minute);
            times = calb.getTimeInMillis();
        } else {
            Calendar cala = Calendar.getInstance();
            times = cala.getTimeInMillis() + citypricedata.getLong("take_intevl") * 60 * 1000;
        }
        return times;
    }


    /**
     * 获取更多菜单
     *
     * @param jsonArrayMenu
     */
    private void meunPopupWindow(final JSONArray jsonArrayMenu) {
        // The popup fills the screen and shows the current tab's menu entries in a grid; its title
        // is the top tab's name that tab() stored as gallery's tag.
        final View pview = View.inflate(this, R.layout.dialog_tab_menu, null);
        popupWindow = new PopupWindow(pview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView menuTextTitle = (TextView) pview.findViewById(R.id.menu_text_title);
        GridView gridviewMenu = (GridView) pview.findViewById(R.id.gridview_menu);
        menuTextTitle.setText(gallery.getTag().toString());
        NewTabMenuAdapter tabMenuAdapter = new NewTabMenuAdapter(jsonArrayMenu, this);
        gridviewMenu.setAdapter(tabMenuAdapter);
        gridviewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new child list is the first three current child ids followed by the tapped
                // one: children 5,6,7,8 and a tap on 9 give "5,6,7,9". If building this throws,
                // only the tapped id is sent.
                String cid = jsonArrayMenu.getJSONObject(position).getString("id");
                String cids = "";
                try {
                    for (int i = 0; i < 3 && i < tabChildJsonArray.size(); i++) {
                        JSONObject jsonObject = tabChildJsonArray.getJSONObject(i);
                        cids = cids + jsonObject.getString("id") + ",";
                    }
                    cids = cids + cid;
                } catch (Exception e) {
                    cids = cid;
                }

                addMenu(popupWindow, fid, cids);
            }
        });
        //设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.showAsDropDown(include1);
    }


    /**
     * 初始化滚轮时间
     */
    private void setWheel() {
        // The start time is now plus take_intevl plus 5 minutes; if the rules are missing, the
        // exception leaves the calendar at the current time.
        Calendar cal = Calendar.getInstance();
        try {
            long a = cal.getTimeInMillis() + (citypricedata.getLong("take_intevl") + 5) * 60 * 1000;
            cal.setTimeInMillis(a);
        } catch (Exception e) {
        }

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        // Rounds minutes up to a multiple of 10: 14:43 becomes 14:50, while 14:55 gives 60, which
        // rolls to 15:00 below; 23:55 rolls to hour 0 and picks the second date entry, "tomorrow",
        // instead of changing day.
        minute = (int) (10 * Math.ceil(cal.get(Calendar.MINUTE) * 1.0 / 10));
        int dayItem = 0;
        if (minute == 60) {
            hour = hour + 1;
            minute = 0;
            dayItem = 0;
            if (hour == 24) {
                hour = 0;
                minute = 0;
                dayItem = 1;
            }
        }

        Log.d("msgdata", (month) + " " + day + " " + hour + " " + minute);

        //日期
        dataList = new ArrayList<>();
        if (dataList.size() != 0) {
            dataList.clear();
        }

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
        for (int i = 3; i < 15; i++) {
            TextAndValue textAndValue = new TextAndValue();
            // Reuses cal only to make the labels; year, month and day were read before the loop,
            // so this does not move the chosen time.
            cal.set(year, month, day + i);
            int m = cal.get(Calendar.MONTH);
            int d = cal.get(Calendar.DAY_OF_MONTH);
            textAndValue.setText((m + 1) + "月 " + d + "日");
            textAndValue.setValue((day + i) + "");
            dataList.add(textAndValue);
        }
        // The sizes 18 and 12 match those setTextviewSize applies to the selected label and the
        // other labels.
        datawheelTextAdapter = new WheelTextAdapter(this, dataList, dayItem, 18, 12);
        dataWheel.setVisibleItems(5);
        dataWheel.setCyclic(false);
        dataWheel.setViewAdapter(datawheelTextAdapter);
        dataWheel.setCurrentItem(dayItem);
        // Makes day follow the preselected entry, so after a midnight roll it becomes day+1.
        day = Integer.parseInt(dataList.get(dayItem).getValue());
        //小时
        hourList = new ArrayList<>();

        if (hourList.size() != 0) {
            hourList.clear();
        }

        // Hour entries 0 to 23 sit at indexes equal to their value, so setCurrentItem(hour)
        // selects the right one.
        for (int i = 0; i < 24; i++) {
            TextAndValue textAndValuehour = new TextAndValue();
            textAndValuehour.setText(i + "点");
            textAndValuehour.setValue(i + "");
            hourList.add(textAndValuehour);
        }
        hourwheelTextAdapter = new WheelTextAdapter(this, hourList, hour, 18, 12);
        hourWheel.setVisibleItems(5);
        hourWheel.setCyclic(false);
        hourWheel.setViewAdapter(hourwheelTextAdapter);
        hourWheel.setCurrentItem(hour);
        //分钟
        minuteList = new ArrayList<>();
        if (minuteList.size() != 0) {
            minuteList.clear();
        }
        // Six minute entries 0, 10, ... 50 at index minute/10, so minute 30 selects index 3.
        for (int i = 0; i < 60; i += 10) {
            TextAndValue textAndValueminute = new TextAndValue();
            textAndValueminute.setText(i + "分");
            textAndValueminute.setValue(i + "");
            minuteList.add(textAndValueminute);
        }
        minutewheelTextAdapter = new WheelTextAdapter(this, minuteList, minute / 10, 18, 12);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setCyclic(false);
        minuteWheel.setViewAdapter(minutewheelTextAdapter);
        minuteWheel.setCurrentItem(minute / 10);
    }


    private void initWheel() {
        //设置时间
        setWheel();
        // The listeners copy each wheel's value back into day, hour and minute. Each onTime call
        // inflates new wheels, so listeners never pile up on one wheel.
        dataWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                day = Integer.parseInt(dataList.get(wheel.getCurrentItem()).getValue());
                String currentText = (String) datawheelTextAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, datawheelTextAdapter);
            }
        });

        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = Integer.parseInt(hourList.get(wheel.getCurrentItem()).getValue());
                String currentText = (String) hourwheelTextAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, hourwheelTextAdapter);
            }
        });

        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = Integer.parseInt(minuteList.get(wheel.getCurrentItem()).getValue());
                String currentText = (String) minutewheelTextAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, minutewheelTextAdapter);
            }
        });
    }


    /**
     * @param curriteItemText
     * @param adapter
     */
    public void setTextviewSize(String curriteItemText, WheelTextAdapter adapter) {
        // Compares by text, so every shown item whose label equals the selected one gets size 18
        // and the rest get 12; labels are unique within each wheel list.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(18);
            } else {
                textvew.setTextSize(12);
            }
        }
    }

    /**
     * 切换一级目录
     */
    private void tab(int position, int check) {
        // Sizes the top strip to its content before updating the selection.
        setListViewWidthBasedOnChildren(gallery, 10);
        newTabAdapter.setPos(position);
        newTabAdapter.notifyDataSetChanged();
        tabChildJsonArray = tabJsonArray.getJSONObject(position).getJSONArray("child");
        // A top tab whose menu cannot be read gets no "more" item and an empty menu array; fid is
        // only updated on this path.
        try {
            jsonArrayMenu = tabJsonArray.getJSONObject(position).getJSONArray("menu");
            fid = tabJsonArray.getJSONObject(position).getString("id");
            newTabChildAdapter.setMenuCheck(true);
        } catch (Exception e) {
            newTabChildAdapter.setMenuCheck(false);
            jsonArrayMenu = new JSONArray();
        }

        // The tab name is kept as gallery's tag for the popup title.
        gallery.setTag(tabJsonArray.getJSONObject(position).getString("name"));
        newTabChildAdapter.setJsonArray(tabChildJsonArray);
        // check 0 comes from a fresh load and restores the saved child position when it is still
        // in range; check 1, a user tap, always selects the first child. The top position is saved
        // either way.
        if (check == 0 && LocalParameter.getInstance().getPosition("positionChild") < tabChildJsonArray.size()) {
            tabChild(LocalParameter.getInstance().getPosition("positionChild"));
        } else {
            tabChild(0);
        }

        LocalParameter.getInstance().setPosition("position", position);
    }

    /**
     * 切换二级目录
     */
    private void tabChild(int position) {
        // Highlights the child, hands the entry to change and saves its position for the next
        // load.
        newTabChildAdapter.setPos(position);
        newTabChildAdapter.notifyDataSetChanged();
        JSONObject object = tabChildJsonArray.getJSONObject(position);
        change(object);
        LocalParameter.getInstance().setPosition("positionChild", position);
    }

    /**
     * 动态设置横向ListView长度
     *
     * @param listView
     */
    public void setListViewWidthBasedOnChildren(HorizontalListView listView, int dividerWidth) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalWidth = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalWidth += listItem.getMeasuredWidth(); // 统计所有子项的总宽度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int w = totalWidth + dividerWidth * (listAdapter.getCount() - 1);
        int wc = getWidth(this);
        if (w < wc) {
            params.width = w;
        } else {
            params.width = wc;
        }
        listView.setLayoutParams(params);
    }

    /**
     * Screen width less 10 dp rounded to pixels: at density 2.0, 10*2+0.5 gives 20, so a
     * 1080-pixel screen yields 1060.
     */
    public int getWidth(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        int widthSj = width - (int) (10 * density + 0.5f);
        return widthSj;
    }

    /**
     * 切换下单类型
     */
    private void change(JSONObject object) {
        // Clears all markers and overlays before the new type is applied, so couriers of the
        // previous type disappear.
        aMap.clear();
        paiUi = object.getIntValue("pai_ui");
        imgurl = object.getString("and_icon");
        initPaiUiVisibility(paiUi, object);
    }

    /**
     * 获取发单地信息
     *
     * @param adcode
     */
    private void getFaCityCarCheck(final String adcode, final String id, final Intent data, final int requestCode) {
        // Called when the start row changes. The row and the new citypricedata are written only on
        // status code 10008, so on any other reply the row keeps its old address.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("car_id", id);
        params.addBodyParameter("city_code", adcode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    // Code 10001 ends the app via AppExit(true) and starts LoginActivity in a new
                    // task; any other code shows the server's status message.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        citypricedata = obj.getJSONObject("data").getJSONObject("msg");
                        HashMap<String, String> hashMap = maps.get(requestCode);
                        hashMap.put("address", data.getStringExtra("address") + " " + data.getStringExtra("address1"));
                        hashMap.put("phone", data.getStringExtra("phone"));
                        hashMap.put("latitude", data.getDoubleExtra("latitude", 0) + "");
                        hashMap.put("longitude", data.getDoubleExtra("longitude", 0) + "");
                        hashMap.put("adcode", data.getStringExtra("adcode") + "");
                        addAddresAdapter.setMaps(maps);
                        addAddresAdapter.notifyDataSetChanged();
                        addPaiFooter(paiUi);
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
     * 获取城市规则 与价格
     *
     * @param adcode
     */
    private void getCityCarCheck(String adcode, String id) {
        // Same request as getFaCityCarCheck but without the progress dialog; it is used when a
        // non-list entry is selected.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("car_id", id);
        params.addBodyParameter("city_code", adcode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARCHECK, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        citypricedata = obj.getJSONObject("data").getJSONObject("msg");

                        // The server's pai_ui replaces the type set by change, and the footer is
                        // built for this value.
                        paiUi = citypricedata.getIntValue("pai_ui");
                        // Restarts location: deactivate drops the manager and listener, and
                        // setting the source again makes the map call activate, so a fresh fix
                        // runs grabList with the new rules.
                        deactivate();
                        aMap.setLocationSource(PaidanMainActivity.this);// //定位资源
                        mUiSettings.setMyLocationButtonEnabled(false);
                        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
                        addPaiFooter(paiUi);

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
                Toast.makeText(getApplicationContext(), "获取计价规则失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取顺风车订单信息
     */
    private void getShunGoodserList() {
        // Requests the first page of up to 10 orders with statuses 1, 2 and 3 for type 11; setChe
        // must already have created shunJsonObjects and its adapter.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("status", "1,2,3");
        params.addBodyParameter("driver_id", "");
        params.addBodyParameter("goodser_id", "");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pagesize", "10");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_GOODSER_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONArray data = obj.getJSONObject("data").getJSONObject("msg").getJSONArray("data");
                        // Refills the list the adapter already holds, then sets the adapter again
                        // so the view rebuilds; an empty result hides the list.
                        shunJsonObjects.clear();
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            shunJsonObjects.add(object);
                        }
                        shunFengCheOrderAdapter.setJsonObjects(shunJsonObjects);
                        lv_che.setAdapter(shunFengCheOrderAdapter);
                        if (data.size() == 0) {
                            lv_che.setVisibility(View.INVISIBLE);
                        } else {
                            lv_che.setVisibility(View.VISIBLE);
                        }

                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        lv_che.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On network failure the list is hidden and not cleared.
                lv_che.setVisibility(View.INVISIBLE);
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取专线订单信息
     */
    private void getZhuanGoodserList() {
        // Same as the type 11 list but for type 12, filling zhuanJsonObjects from
        // LINE_GOODSER_LIST.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("status", "1,2,3");
        params.addBodyParameter("driver_id", "");
        params.addBodyParameter("goodser_id", "");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pagesize", "10");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GOODSER_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONArray data = obj.getJSONObject("data").getJSONObject("msg").getJSONArray("data");
                        zhuanJsonObjects.clear();
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            zhuanJsonObjects.add(object);
                        }
                        zhuanXianOrderAdapter.setJsonObjects(zhuanJsonObjects);
                        lv_che.setAdapter(zhuanXianOrderAdapter);
                        if (data.size() == 0) {
                            lv_che.setVisibility(View.INVISIBLE);
                        } else {
                            lv_che.setVisibility(View.VISIBLE);
                        }
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {
                        lv_che.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                lv_che.setVisibility(View.INVISIBLE);
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置顺风车与专线
     */
    private void setChe(int paiUi, String id) {
        // The tags stored here are what the title, button and row listeners read. The list stays
        // hidden until the fetch below fills it.
        tv_title.setTag(paiUi);
        btn_fahuo.setTag(id);
        lv_che.setVisibility(View.INVISIBLE);
        switch (paiUi) {
            case 12:
                tv_title.setText("查看全部专线");
                Drawable drawable12 = getResources().getDrawable(R.drawable.ling_title);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its intrinsic size first.
                drawable12.setBounds(0, 0, drawable12.getMinimumWidth(), drawable12.getMinimumHeight());
                tv_title.setCompoundDrawables(drawable12, null, null, null);
                // The list and adapter are created once, and later fetches refill the same list.
                if (zhuanXianOrderAdapter == null) {
                    zhuanJsonObjects = new ArrayList<>();
                    zhuanXianOrderAdapter = new ZhuanXianOrderAdapter(this, zhuanJsonObjects);
                }
                getZhuanGoodserList();
                break;
            case 11:
                tv_title.setText("查看全部司机");
                Drawable drawable11 = getResources().getDrawable(R.drawable.shun_title);
                drawable11.setBounds(0, 0, drawable11.getMinimumWidth(), drawable11.getMinimumHeight());
                tv_title.setCompoundDrawables(drawable11, null, null, null);
                if (shunFengCheOrderAdapter == null) {
                    shunJsonObjects = new ArrayList<>();
                    shunFengCheOrderAdapter = new ShunFengCheOrderAdapter(this, shunJsonObjects);
                }
                getShunGoodserList();
                break;
        }
    }

    /**
     * 设置状态显示
     *
     * @param paiUi
     */
    private void initPaiUiVisibility(int paiUi, JSONObject obj) {
        // Types 11 and 12 show the second module with the entry picture and an order list. Every
        // other type shows the address module; type 4 swaps the map for a picture, and all of them
        // fetch price rules, which then build the footer.
        id = obj.getString("id");
        switch (paiUi) {
            case 11:
            case 12:
                layMokuai_1.setVisibility(View.GONE);
                layMokuai_2.setVisibility(View.VISIBLE);
                String pathsl = obj.getString("ad_pic");
                initPhoto("http://v4.app.example/" + pathsl, img_che);
                setChe(paiUi, id);
                break;
            default:
                layMokuai_1.setVisibility(View.VISIBLE);
                layMokuai_2.setVisibility(View.GONE);
                switch (paiUi) {
                    case 4:
                        String pathhy = obj.getString("ad_pic");
                        initPhoto("http://v4.app.example/" + pathhy, imgHuoyun);
                        mapView.setVisibility(View.GONE);
                        imgHuoyun.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mapView.setVisibility(View.VISIBLE);
                        imgHuoyun.setVisibility(View.GONE);
                        break;
                }
                getCityCarCheck(LocalParameter.getInstance().getAdCode(), id);
                break;
        }
    }

    /**
     * 切换下单方式
     *
     * @param paiUi 下单方式类型
     */
    private void addPaiFooter(int paiUi) {
        // When the requested type differs from the footer's tag, the old footer view is removed
        // and a new one is built once both addresses are set; type 4 builds its footer and shows
        // the buttons even without addresses. For the same non-zero type, only the distance is
        // recalculated; type 0 and unknown types do nothing.
        int tag_paiui = Integer.parseInt(layout_paiui.getTag(R.id.tag_paiui).toString());
        if (tag_paiui != paiUi) {
            if (layout_paiui.getChildCount() != 0) {
                layout_paiui.removeView((View) layout_paiui.getTag(R.id.tag_view));
            }
            switch (paiUi) {
                case 2:
                    if (addressCheck()) {
                        paiDanFooterView = new DaiGouFooterView(activity, layout_paiui, paiUi);
                        layPaidanBtn.setVisibility(View.VISIBLE);
                        calculateSum();
                    }
                    break;
                case 1:
                    if (addressCheck()) {
                        paiDanFooterView = new XiaoJianFooterView(activity, layout_paiui, paiUi);
                        layPaidanBtn.setVisibility(View.VISIBLE);
                        calculateSum();
                    }
                    break;
                case 3:
                    if (addressCheck()) {
                        paiDanFooterView = new HuoDiFooterView(activity, layout_paiui, paiUi);
                        layPaidanBtn.setVisibility(View.VISIBLE);
                        calculateSum();
                    }
                    break;
                case 4:
                    paiDanFooterView = new HuoYunFooterView(activity, layout_paiui, paiUi);
                    if (addressCheck()) {
                        calculateSum();
                    }
                    layPaidanBtn.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    if (addressCheck()) {
                        paiDanFooterView = new JiJianFooterView(activity, layout_paiui, paiUi);
                        layPaidanBtn.setVisibility(View.VISIBLE);
                        calculateSum();
                    }
                    break;
                case 6:
                case 8:
                    if (addressCheck()) {
                        paiDanFooterView = new ZhuanCheFooterView(activity, layout_paiui, paiUi);
                        layPaidanBtn.setVisibility(View.VISIBLE);
                        calculateSum();
                    }
                    break;
                case 7:
                    if (addressCheck()) {
                        paiDanFooterView = new TongCheLingDanFooterView(activity, layout_paiui, paiUi);
                        layPaidanBtn.setVisibility(View.VISIBLE);
                        calculateSum();
                    }
                    break;
                default:
                    break;
            }
        } else if (paiUi != 0) {
            calculateSum();
        }
    }

    /**
     * 判断地址
     */

    private boolean addressCheck() {
        // Both the start row and the first destination need a latitude. Otherwise the footer tag
        // resets to 0, the submit buttons hide and row 1 is replaced with a placeholder, even if
        // only the start was missing.
        boolean bln = true;
        if (TextUtils.isEmpty(maps.get(1).get("latitude")) || TextUtils.isEmpty(maps.get(0).get("latitude"))) {
            layout_paiui.setTag(R.id.tag_paiui, 0);
            bln = false;
            layPaidanBtn.setVisibility(View.GONE);
            switch (paiUi) {
                case 2:
                    addresCheck(false);
                    break;
                default:
                    addresCheck(true);
                    break;
            }
        }
        return bln;
    }

    /**
     * true restores the delivery placeholder and false the purchase-location placeholder used by
     * type 2; both leave the coordinates empty, so the next check fails until the user picks an
     * address.
     */
    private void addresCheck(boolean b) {
        if (b) {
            HashMap<String, String> hashMap1 = new HashMap<>();
            hashMap1.put("address", "您要送哪儿");
            hashMap1.put("phone", "您的电话");
            hashMap1.put("latitude", "");
            hashMap1.put("longitude", "");
            hashMap1.put("adcode", "");
            maps.set(1, hashMap1);
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("address", "您在哪儿代购代取");
            hashMap.put("phone", "代购代取电话");
            hashMap.put("latitude", "");
            hashMap.put("longitude", "");
            hashMap.put("adcode", "");
            maps.set(1, hashMap);
        }
        addAddresAdapter.setMaps(maps);
        addAddresAdapter.notifyDataSetChanged();
    }

    /**
     * 获取LIstview中子View相加的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < 2; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        listView.setLayoutParams(params);
    }


    /**
     * 对用户的点击操作进行判断
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://左侧偏移
                //未弹出上下文菜单时显示左侧菜单
                if (menu.showContextMenu() == false) {
                    menu.showMenu();
                }
                break;
            case R.id.btn_right://消息界面跳转
                Intent mintent = new Intent(this, NewMessageListActivity.class);
                startActivity(mintent);
                break;
            default:
                break;
        }
    }


    /**
     * 消息推送，
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start: it turns push back on, refreshes the order list for types 11 and
        // 12, and checks for an app update.
        if (!PushManager.getInstance().isPushTurnedOn(getApplicationContext())) {
            PushManager.getInstance().turnOnPush(getApplicationContext());
        }

        switch (paiUi) {
            case 11:
                getShunGoodserList();
                break;
            case 12:
                getZhuanGoodserList();
                break;
            default:
                break;
        }

        updateApp();
    }

    /**
     * 判断是否有消息通知
     */
    @Override
    public void onResume() {
        super.onResume(); // 获取message
        // A stored "message" flag of "1" switches the title icon to the version that marks unread
        // messages.
        if (LocalParameter.getInstance().getString("message", "0").equals("1")) {
            setRightImg(R.drawable.btn_title_xiaoxi1_selector);
        } else {
            setRightImg(R.drawable.btn_title_xiaoxi_selector);
        }

        mapView.onResume();
    }

    /**
     * 关闭dialog
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Closes any progress dialog still open from a pending request when the screen is no
        // longer visible.
        stopDialog();

    }

    /**
     * 加载图片
     */
    private void initPhoto(String path, ImageView v) {
        // The loaded bitmap is set on the target view; on failure the view keeps whatever it
        // showed before.
        mBitmapUtils.display(v, path, new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                ImageView mIv = (ImageView) arg0;
                mIv.setImageBitmap(arg2);
            }

            @Override
            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

            }
        });

    }

    /**
     * 在地图上添加配送员标记
     */
    private void addTuniaoToMap(String id, double lng, double lat, String username, String phone, String ordercount) {
        // One marker per courier. The period field carries the courier id, so a non-numeric id
        // throws and stops grabList's loop. The icon is drawn from the inflated layout with the
        // default image, then redrawn once the entry's icon loads into it.
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        LatLng latlng = new LatLng(lat, lng);

        final View view = View.inflate(this, R.layout.map_tn_info, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_tn_loc_info);
        final Marker marker = aMap.addMarker(new MarkerOptions().position(latlng)
                .title("配送员名：" + username)
                .snippet("总单数：" + ordercount + "单")
                .period(Integer.parseInt(id))
                .icon(BitmapDescriptorFactory.fromView(view))
                .draggable(true));
        mBitmapUtilstn.display(imageView, "http://v4.app.example/" + imgurl, new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                imageView.setImageBitmap(arg2);
                marker.setIcon(BitmapDescriptorFactory.fromView(view));
            }

            @Override
            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens the courier's profile screen with the id stored in the marker's period.
        Intent i = new Intent(this, TaDeZhuYeActivity.class);
        i.putExtra("id", "" + marker.getPeriod());
        startActivity(i);
    }

    /**
     * 点击标记时播放弹跳动画
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default click handling, such as showing the info
        // window, in place after the bounce starts.
        if (aMap != null) {
            jumpPoint(marker);
        }
        return false;
    }

    /**
     * Moves the marker to a point 100 pixels above it on screen, then each 16 ms frame sets t from
     * a BounceInterpolator over 1500 ms and blends back to the real position. At 750 ms the input
     * is 0.5, and the frames stop once t reaches 1.
     */
    public void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis(); //起始动画时间
        Projection proj = aMap.getProjection();
        final LatLng latLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(latLng);   //找的mark所在位置
        startPoint.offset(0, -100); //整个弹跳视图是从-100开始到0
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new BounceInterpolator(); //动画效果
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;//已经过的动画时间
                float t = interpolator.getInterpolation((float) elapsed / 1500);
                //按插值在起点与标记位置之间取坐标
                double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                aMap.invalidate();
                if (t < 1.0) {
                    handler.postDelayed(this, 16);//继续下一帧
                }
            }
        });
    }


    /**
     * 获取 服务器端车型数据
     */
    private void getCarInfo(final String cityCode) {
        // Loads the city's tab tree. On code 10008 it shows the order icon and restores the saved
        // top tab when that index is still in range, otherwise it selects the first tab as a user
        // tap would.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("city_code", cityCode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARINFO, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        iv_order.setVisibility(View.VISIBLE);
                        tabJsonArray = obj.getJSONObject("data").getJSONObject("msg").getJSONArray("data");
                        newTabAdapter.setJsonArray(tabJsonArray);
                        int position = LocalParameter.getInstance().getPosition("position");
                        if (position < tabJsonArray.size()) {
                            tab(position, 0);
                        } else {
                            tab(0, 1);
                        }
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
                Toast.makeText(getApplicationContext(), "加载菜单失败", Toast.LENGTH_SHORT).show();
                stopDialog();
            }
        });
    }

    /**
     * 修改菜单
     *
     * @param popupWindow
     */
    private void addMenu(final PopupWindow popupWindow, String fid, String cid) {
        // On success it closes the popup and reloads the whole tab tree, so the edited child list
        // shows up.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("fid", fid);
        params.addBodyParameter("cid", cid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.USERMENU, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                stopDialog();
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        popupWindow.dismiss();
                        getCarInfo(LocalParameter.getInstance().getAdCode());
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
                Toast.makeText(getApplicationContext(), "菜单修改失败", Toast.LENGTH_SHORT).show();
                stopDialog();
            }
        });
    }


    /**
     * 获取附近配送员位置信息
     *
     * @param aLocation
     */
    private void grabList(final AMapLocation aLocation, String lng, String lat, String citycode) {
        // Does nothing until price rules exist, since push, car_id and money_freeze come from
        // them.
        if (citypricedata == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("lng", lng);
        params.addBodyParameter("lat", lat);
        params.addBodyParameter("push", citypricedata.getString("push"));
        params.addBodyParameter("city_code", citycode);
        params.addBodyParameter("car_id", citypricedata.getString("car_id"));
        params.addBodyParameter("money_freeze", citypricedata.getString("money_freeze"));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.TUNIAOLIST, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Any successful reply clears the map, then reapplies the location style and
                // delivers the fix again so the user's dot returns before courier markers are
                // added.
                aMap.clear();
                if (mListener != null) {
                    setMyLocationStyle();
                    mListener.onLocationChanged(aLocation);
                }
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject tuniaoObj = array.getJSONObject(i);
                            String id = tuniaoObj.getString("id");
                            double lng = tuniaoObj.getDoubleValue("lng");
                            double lat = tuniaoObj.getDoubleValue("lat");
                            String phone = tuniaoObj.getString("phone");
                            String username = tuniaoObj.getString("realname");
                            String ordercount = tuniaoObj.getString("order_qiang");
                            addTuniaoToMap(id, lng, lat, username, phone, ordercount);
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
                aMap.clear();
                Toast.makeText(getApplicationContext(), "获取配送员位置数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 上传获取经纬度信息
     */
    private void uploadLocationInfo(double lng, double lat, String adcode, String address) {

        // Sends the fix to the server; the reply is only printed, and failures are ignored.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("device_code", LocalParameter.getInstance().getString("channelId", ""));
        params.addBodyParameter("lng", lng + "");
        params.addBodyParameter("lat", lat + "");
        params.addBodyParameter("city_code", adcode);
        params.addBodyParameter("desc", address);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.UPDATE_PHONE_PATH, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;
                System.out.println(res);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }
        });
    }

    /**
     * 在线升级
     *
     * @param c
     * @param path
     */
    public void updateDailog(Context c, final String path, final String versionCode) {
        // The dialog shows the current and the offered version; OK hands the download address and
        // version to UpdateService, while cancel just closes.
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);

        String info = "当前版本（" + ToolUtils.getVersionCode(getApplicationContext()) + "），请点击下载新版本(" + versionCode + ")喔!";
        mTvInfo.setText(info);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downDialog.dismiss();
                UpdateService updateService = new UpdateService(path, versionCode, activity);
                updateService.showDownloadDialog();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downDialog.dismiss();

            }
        });
        downDialog.show();
    }

    /**
     * 网络获取应用更新
     */
    private void updateApp() {
        // Any version string different from the local one, higher or lower, offers the update.
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.UPDATA_AZ_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        String ver = obj.getJSONObject("data").getJSONObject("msg").getString("user_version");
                        if (!ver.equals(ToolUtils.getVersionCode(getApplicationContext()))) {
                            updateDailog(activity, obj.getJSONObject("data").getJSONObject("msg").getString("user_url"), ver);
                        }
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
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * These four no-op methods come from the platform location listener that AMapLocationListener
     * extends; fixes arrive through the AMapLocation overload instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view must be paused and resumed together with the activity.
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops location updates after the map is destroyed, so no fix reaches a dead map.
        deactivate();
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes are handled only while the map has activated the source. The first fix scrolls the
        // camera 300 pixels down over 1000 ms, once.
        if (mListener != null) {
            mListener.onLocationChanged(aLocation);
            // 设置初次定位成功后，地图中心偏移
            if (isFirstLocation) {

                aMap.animateCamera(CameraUpdateFactory.scrollBy(0, 300), 1000, null);
                isFirstLocation = false;
            }
            // 定位成功回调信息，设置相关消息
            if (!TextUtils.isEmpty(aLocation.getAddress())) {
                LocalParameter.getInstance().setAdCode(aLocation.getAdCode());
                LocalParameter.getInstance().setLatitude(aLocation.getLatitude());
                LocalParameter.getInstance().setLongititude(aLocation.getLongitude());
                // The stored address is the place name, a space, then road and street joined.
                LocalParameter.getInstance().setAddress(aLocation.getPoiName() + " " + aLocation.getRoad() + aLocation.getStreet());
                LocalParameter.getInstance().setProvince(aLocation.getProvince());
                LocalParameter.getInstance().setCity(aLocation.getCity());
                LocalParameter.getInstance().setArea(aLocation.getDistrict());
                LocalParameter.getInstance().saveLocation(aLocation.getLatitude() + " " + aLocation.getLongitude());

                // 更新上传经纬度信息
                uploadLocationInfo(aLocation.getLongitude(), aLocation.getLatitude(), aLocation.getAdCode(), aLocation.getAddress());

                // 获取附近配送员位置信息
                switch (paiUi) {
                    case 11:
                        break;
                    case 12:
                        break;
                    case 4:
                        break;
                    default:
                        grabList(aLocation, aLocation.getLongitude() + "", aLocation.getLatitude() + "", aLocation.getAdCode());
                        break;
                }
            }
        }
    }


    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Creates the location manager only once; updates come from the "lbs" provider every 60
        // seconds or 10 metres. A second activate keeps the existing manager and only swaps the
        // listener.
        mListener = listener;
        if (aMapManager == null) {
            aMapManager = LocationManagerProxy.getInstance(this);
            // 网络定位，间隔60秒，距离10米
            aMapManager.requestLocationData("lbs", 60 * 1000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        // Stops updates and drops the manager so the next activate creates a new one;
        // getCityCarCheck and onDestroy both call it.
        mListener = null;
        if (aMapManager != null) {
            aMapManager.removeUpdates(this);
            aMapManager.destroy();
        }
        aMapManager = null;
    }

    //两次 返回键退出系统
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press more than 2000 ms after the last one shows the toast and records the time;
        // one within 2000 ms exits. Presses at 0 and 1500 ms exit, while a second press at 2500 ms
        // only shows the toast again.
        boolean returnvalue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                App.getInstance().AppExit(false);
            }
        } else {
            returnvalue = super.onKeyDown(keyCode, event);
        }
        return returnvalue;
    }

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    /**
     * Alpha 10 of 255 gives a nearly clear fill for the accuracy circle.
     */
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private AMap aMap;
    private LocationManagerProxy aMapManager;
    List<LatLng> latLngs = new ArrayList<>();
    int m = 0;
    /**
     * Cleared after the first fix so the camera offset is applied only once.
     */
    private boolean isFirstLocation = true;

    /**
     * 各段路线距离之和
     */
    public float distancesum = 0;

    /**
     * 已返回结果的路线计算次数
     */
    private int ciShu = 0;

    /**
     * 依次计算相邻地址之间的驾车距离
     */
    public void calculateSum() {
        // Resets the sum, the per-leg list and the counter, then reads every row's coordinates. A
        // row with an empty latitude makes parseDouble throw, so no search starts and the sum
        // stays 0. Three rows start two searches, 0 to 1 and 1 to 2.
        try {
            distancesum = 0;
            raddrsDistance = new ArrayList<>();
            ciShu = 0;
            ArrayList<LatLonPoint> points = new ArrayList<>();
            for (int i = 0; i < maps.size(); i++) {
                LatLonPoint endPointN = new LatLonPoint(Double.parseDouble(maps.get(i).get("latitude")), Double.parseDouble(maps.get(i).get("longitude")));
                points.add(endPointN);
            }

            for (int j = 0; j < points.size() - 1; j++) {
                calculate(points.get(j), points.get(j + 1));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 输入起点和终点 开始执行搜索
     *
     * @param startPoint
     * @param endPoint
     */
    public void calculate(LatLonPoint startPoint, LatLonPoint endPoint) {
        // Drive mode 0 with no waypoints and nothing to avoid; the answer arrives later in
        // onDriveRouteSearched.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * Distance of each leg, appended in the order the route answers arrive.
     */
    public ArrayList<Float> raddrsDistance;

    /**
     * 驾车路线结果回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Each successful answer adds its first path's distance and counts one leg. When the count
        // equals the number of rows minus one, the footer gets the total: legs of 1200 and 800
        // with three rows pass 2000 after the second answer. A leg without a path or with another
        // code is never counted, so that round ends without a fare update.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                DrivePath drivePath = result.getPaths().get(0);
                distancesum += drivePath.getDistance();
                raddrsDistance.add(drivePath.getDistance());
                ciShu++;
                if ((maps.size() - 1) == ciShu) {
                    paiDanFooterView.calculateYF(paiUi, distancesum);
                }
            } else {
                Toast.makeText(activity, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(activity, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(activity, "key验证无效喔！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * Created in findView before any call to calculate.
     */
    private RouteSearch routeSearch;
}
