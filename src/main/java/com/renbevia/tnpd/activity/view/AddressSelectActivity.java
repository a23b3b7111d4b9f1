/*
 * Lets the user pick an address and returns it to the caller as an AddressBean extra "address"
 * with result code 10. When moduleId is 0 or -1 only keyword search is offered; otherwise tabs
 * show history, collected and nearby addresses, and picking a row fills the contact fields and
 * shows the spot on an AMap map. Typing in etSearch is debounced by 800 ms into an AMap POI search
 * that fills searchList, and tab changes copy a cached list into selectList or fetch it first. The
 * int field permission records which action a granted permission should resume, and showMapView
 * switches between the list, search and map pages.
 */
package com.renbevia.tnpd.activity.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.RxPermissionActivity;
import com.renbevia.tnpd.adapter.AddressSelectAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.AddressListBean.AddressBean;
import com.renbevia.tnpd.bean.DistrictBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.iflytek.Iat;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class AddressSelectActivity extends RxPermissionActivity implements TabLayout.OnTabSelectedListener, TextWatcher, AdapterView.OnItemClickListener {
    /**
     * The search box; each edit restarts the debounce timer that runs delayRun.
     */
    EditText etSearch;
    ImageView ivIat;
    RelativeLayout layMapAddress;
    ImageView ivIatAddress;

    TabLayout tabAddress;
    ListView lvAddress;

    ListView lvSearch;
    EditText etAddressSend;
    EditText etAddressDetail;
    EditText etName;
    EditText etPhone;
    ImageView ivPhone;

    TextView btnCommit;
    AddressSelectAdapter searchAdapter;
    AddressSelectAdapter addressSelectAdapter;
    /**
     * Rows shown in lvSearch; searchAddress replaces its contents and delayRun empties it when the
     * keyword is blank.
     */
    List<AddressBean> searchList = new ArrayList<>();
    /**
     * Rows shown in lvAddress, always filled by copying one of the three cached lists below after
     * the caller has cleared it.
     */
    List<AddressBean> selectList = new ArrayList<>();
    /**
     * Cache of results from the 3000 m search around the city center; an empty list makes
     * onTabSelected fetch again.
     */
    List<AddressBean> fuJinList = new ArrayList<>();
    /**
     * Cache of the server's history addresses, fetched once and then reused on later tab
     * selections.
     */
    List<AddressBean> liShiList = new ArrayList<>();
    /**
     * Cache of the server's collected addresses, reused the same way as liShiList.
     */
    List<AddressBean> shouChangList = new ArrayList<>();
    /**
     * Current city: its adcode limits every POI search and its center holds "longitude,latitude"
     * for the nearby search.
     */
    DistrictBean cityBean;
    /**
     * Read from the launching intent; 0 or -1 means search-only mode, 10007 makes the phone
     * optional and 10003 requires a name.
     */
    int moduleId;
    LoadingDialog dialog;
    TextView tvCity;
    AMap aMap;
    ImageView loading;
    private Handler handler = new Handler();

    TextureMapView mapView;

    UiSettings mUiSettings;
    /**
     * Debounced search body: afterTextChanged posts it 800 ms after the last edit, so a burst of
     * typing triggers one search.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            String keyword = etSearch.getText().toString();
            if (keyword.length() > 0) {
                searchAddress(keyword);
            } else {
                searchList.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The map view needs its own onCreate with the saved state before it is used, so it is looked
     * up and created before initAMap runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (TextureMapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initAMap();
    }

    @Override
    protected void initFindView() {
        super.initFindView();
        tvCity = (TextView) findViewById(R.id.tv_city);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivIat = (ImageView) findViewById(R.id.iv_iat);
        ivIatAddress = (ImageView) findViewById(R.id.iv_iat_address);
        tabAddress = (TabLayout) findViewById(R.id.tab_address);
        lvAddress = (ListView) findViewById(R.id.lv_address);

        lvSearch = (ListView) findViewById(R.id.lv_search);
        layMapAddress = (RelativeLayout) findViewById(R.id.lay_map_address);

        etAddressSend = (EditText) findViewById(R.id.et_address_send);
        etAddressDetail = (EditText) findViewById(R.id.et_address_detail);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);
        btnCommit = (TextView) findViewById(R.id.btn_commit);
        loading = (ImageView) findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        super.initListener();
        tvCity.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivIat.setOnClickListener(this);
        ivIatAddress.setOnClickListener(this);
        tabAddress.addOnTabSelectedListener(this);
        etSearch.addTextChangedListener(this);
        lvAddress.setOnItemClickListener(this);
        lvSearch.setOnItemClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    /**
     * moduleId and position are read here because initGetData, onItemClick and addressMarker all
     * branch on them.
     */
    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("位置选取");
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        // -1 when the extra is missing, which initGetData treats like any non-zero value and so
        // preselects the history tab.
        position = intent.getIntExtra("position", -1);
        switch (moduleId) {
            case 10007:
                etPhone.setHint("联系人电话（选填）");
                break;
            case 10003:
                etName.setHint("姓名");
                break;
        }
    }

    /**
     * Builds cityBean from the stored location, then either opens the search page or adds the
     * address tabs. Without a token only a single nearby tab exists; with one, history is
     * preselected unless position is 0, in which case nearby (index 2) is.
     */
    @Override
    protected void initGetData() {
        super.initGetData();
        cityBean = new DistrictBean();
        String city = LocalParameter.getInstance().getCity();
        String adcode = LocalParameter.getInstance().getAdCode();
        cityBean.setName(city);
        cityBean.setAdcode(TextUtil.cityFormat(adcode));
        // Longitude comes first in the center string; fuJinAddress relies on this order when it
        // splits the string.
        cityBean.setCenter(LocalParameter.getInstance().getLongitude() + "," + LocalParameter.getInstance().getLatitude());
        tvCity.setText(cityBean.getName());
        if (moduleId == 0 || moduleId == -1) {
            showMapView(2);
            searchAdapter = new AddressSelectAdapter(this, searchList);
            lvSearch.setAdapter(searchAdapter);
        } else {
            if (TextUtil.isEmpty(LocalParameter.getInstance().getToken())) {
                tabAddress.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabAddress.addTab(tabAddress.newTab().setText("附近地址"), 0, true);
            } else {
                tabAddress.setTabMode(TabLayout.MODE_FIXED);
                tabAddress.addTab(tabAddress.newTab().setText("历史地址"), 0, position != 0);
                tabAddress.addTab(tabAddress.newTab().setText("收藏地址"), 1, false);
                tabAddress.addTab(tabAddress.newTab().setText("附近地址"), 2, position == 0);
            }
            addressSelectAdapter = new AddressSelectAdapter(this, selectList);
            lvAddress.setAdapter(addressSelectAdapter);
            searchAdapter = new AddressSelectAdapter(this, searchList);
            lvSearch.setAdapter(searchAdapter);
        }
    }

    /**
     * Each selection clears selectList and refills it from a cache, or starts a fetch whose
     * callback appends the result. Without a token the single tab always maps to nearby addresses
     * regardless of its index.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectList.clear();
        if (TextUtil.isEmpty(LocalParameter.getInstance().getToken())) {
            if (fuJinList.size() == 0) {
                fuJinAddress();
            } else {
                selectList.addAll(fuJinList);
                addressSelectAdapter.notifyDataSetChanged();
            }
        } else {
            switch (tab.getPosition()) {
                case 0:
                    if (liShiList.size() == 0) {
                        getHistoryAddress();
                    } else {
                        selectList.addAll(liShiList);
                        addressSelectAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    if (shouChangList.size() == 0) {
                        getCollectAddressList();
                    } else {
                        selectList.addAll(shouChangList);
                        addressSelectAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (fuJinList.size() == 0) {
                        fuJinAddress();
                    } else {
                        selectList.addAll(fuJinList);
                        addressSelectAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
        // Switching tabs always returns to the list page, hiding the map.
        showMapView(1);
    }


    /**
     * Page 1 shows the tabs and the address list, page 2 shows only search results, and page 3
     * fades out both lists and then shows the map.
     */
    private void showMapView(int page) {
        switch (page) {
            case 1:
                lvSearch.setVisibility(View.GONE);
                tabAddress.setVisibility(View.VISIBLE);
                layMapAddress.setVisibility(View.GONE);
                animationVisibility(lvAddress);
                break;
            case 2:
                tabAddress.setVisibility(View.GONE);
                lvAddress.setVisibility(View.GONE);
                layMapAddress.setVisibility(View.GONE);
                animationVisibility(lvSearch);
                break;
            case 3:
                animationGone(lvAddress);
                animationGone(lvSearch);
                // The tabs stay hidden in mode -1.
                if (moduleId != -1) {
                    tabAddress.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The address picked last; onItemClick sets it, and isInputOk and addressMarker read it, so
     * commit needs a prior pick.
     */
    AddressBean addressBean;
    /**
     * Set from the intent extra; besides the initial tab it also chooses the marker icon.
     */
    int position;

    /**
     * Fades the view to full opacity over 200 ms and marks it VISIBLE only once the fade ends.
     */
    private void animationVisibility(final View view) {
        view.animate().alpha(1.0f).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Fades the view out over 300 ms and only then hides it, shows the map layout and places the
     * marker. Page 3 calls this for both lists, so addressMarker runs twice, but its aMap.clear()
     * leaves a single marker.
     */
    private void animationGone(final View view) {
        view.animate().alpha(0f).setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                        layMapAddress.setVisibility(View.VISIBLE);
                        addressMarker();
                    }
                });
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The position parameter here is the row index and shadows the field of the same name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In mode 0 a tap returns the search row at once, with no contact fields or map step.
        if (moduleId == 0) {
            addressBean = searchList.get(position);
            Intent intent = new Intent();
            intent.putExtra("address", addressBean);
            setResult(10, intent);
            finish();
        } else {
            // Which list was tapped decides the source, since both ListViews share this listener.
            switch (parent.getId()) {
                case R.id.lv_address:
                    addressBean = selectList.get(position);
                    break;
                case R.id.lv_search:
                    addressBean = searchList.get(position);
                    break;
            }
            // addressBean is the list's own object, so the field edits that isInputOk writes back
            // also change that cached row.
            etAddressSend.setText(addressBean.getAddr1());
            etPhone.setText(TextUtil.returnEmpty(addressBean.getPhone()));
            etAddressDetail.setText(TextUtil.returnEmpty(addressBean.getAddr2()));
            if (moduleId == 10003) {
                etName.setText(TextUtil.returnEmpty(addressBean.getName()));
            }
            showMapView(3);
        }
    }

    /**
     * Speech input first creates an Iat bound to the target field and records the action in
     * permission, so succeedPermission knows what to resume once RECORD_AUDIO is granted.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_city:
                // The CityActivity result arrives in onActivityResult, where result code 10
                // carries the chosen city.
                startActivityForResult(new Intent(context, CityActivity.class), 0);
                break;
            case R.id.iv_phone:
                onPhone();
                break;
            case R.id.btn_commit:
                if (isInputOk()) {
                    Intent intent = new Intent();
                    intent.putExtra("address", addressBean);
                    setResult(10, intent);
                    finish();
                }
                break;
            case R.id.iv_iat:
                permission = 1;
                iat = new Iat(context, etSearch);
                permission(Manifest.permission.RECORD_AUDIO);
                break;
            case R.id.iv_iat_address:
                permission = 2;
                iat = new Iat(context, etAddressDetail);
                permission(Manifest.permission.RECORD_AUDIO);
                break;
        }
    }

    /**
     * The phone must be present and valid unless moduleId is 10007, and a name is required only
     * for 10003. Once the checks pass, the typed values are copied into addressBean, with empty
     * strings normalised by TextUtil.returnEmpty.
     */
    private boolean isInputOk() {
        String phone = etPhone.getText().toString();
        if (moduleId != 10007) {
            if (TextUtil.isEmpty(phone)) {
                showToast("请输入手机号码");
                return false;
            } else {
                if (!TextUtil.isPhoneLegal(phone)) {
                    showToast("请输入正确的手机号码");
                    return false;
                }
            }
        }
        if (moduleId == 10003) {
            String name = etName.getText().toString();
            if (TextUtil.isEmpty(name)) {
                showToast("请输入姓名");
                return false;
            }
        }
        addressBean.setPhone(phone);
        addressBean.setAddr2(TextUtil.returnEmpty(etAddressDetail.getText().toString()));
        addressBean.setName(TextUtil.returnEmpty(etName.getText().toString()));
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child returning 10 is handled as a city pick.
        if (resultCode == 10) {
            cityBean = data.getParcelableExtra("city");
            tvCity.setText(cityBean.getName());
            switch (moduleId) {
                case 0:
                case -1:
                    break;
                default:
                    // The nearby list depends on the city, so a new city forces a new nearby
                    // search: directly when that tab is shown or is the only tab.
                    if (tabAddress.getSelectedTabPosition() == 2) {
                        selectList.clear();
                        fuJinAddress();
                    } else {
                        if (TextUtil.isEmpty(LocalParameter.getInstance().getToken())) {
                            selectList.clear();
                            fuJinAddress();
                        } else {
                            // Emptying the cache and selecting the last tab makes onTabSelected
                            // see no cached nearby rows and call fuJinAddress itself.
                            fuJinList.clear();
                            tabAddress.getTabAt(tabAddress.getTabCount() - 1).select();
                        }
                    }
                    break;
            }
        }
        // Contact pick: the chosen contact's id is read first, then its phone rows are queried by
        // that id.
        if (requestCode == 100) {//联系人选择返回
            if (data == null) {
                return;
            }
            // 得到联系人
            Uri uri = data.getData();
            // 获取ContentResolver
            ContentResolver contentResolver = getContentResolver();
            // 查询所选联系人
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            // An empty cursor means no contact row came back, so the user is told and nothing is
            // filled.
            if (!cursor.moveToPosition(0)) {
                cursor.close();
                showToast("无法获取到手机号码");
                return;
            }
            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
            cursor.close();
            //获取联系人手机号
            Cursor phones = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    "contact_id = ?",
                    new String[]{contactId},
                    null);
            //遍历手机号
            String phoneNumber = null;
            String contactPeople = null;
            // Each row overwrites the previous one, so the last phone number and display name
            // returned are the ones used.
            while (phones.moveToNext()) {
                phoneNumber = phones
                        .getString(phones
                                .getColumnIndex("data1"));
                contactPeople = phones
                        .getString(phones
                                .getColumnIndex("display_name"));
            }
            phones.close();
            if (!TextUtil.isEmpty(phoneNumber)) {
                // Spaces and hyphens are stripped, so "123 4567-890" becomes "1234567890" before
                // the phone check.
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
            }
            etPhone.setText(phoneNumber);
            etName.setText(contactPeople);
        }
    }


    /**
     * permission 0 tells succeedPermission to open the contact picker with request code 100.
     */
    private void onPhone() {
        permission = 0;
        permission(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void inputMode() {

    }

    int permission;
    Iat iat;

    /**
     * Resumes the action recorded in permission once the requested permission is granted: 0 opens
     * the contact picker and 1 or 2 start speech recognition into the field bound to iat.
     */
    @Override
    protected void succeedPermission() {
        super.succeedPermission();
        switch (permission) {
            case 0:
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                break;
            case 1:
            case 2:
                iat.onIatRecognize();
                break;
        }
    }


    /**
     * Centers the camera on the stored location and turns off the logo offset, scale, zoom,
     * compass and location controls.
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
    }

    /**
     * Clears earlier markers, animates to the picked spot at zoom 14 in 200 ms and adds a
     * non-clickable marker that grows from zero to full size over one second. The icon depends on
     * whether position is 0.
     */
    private void addressMarker() {
        aMap.clear();
        LatLng latLng = new LatLng(addressBean.getLat(), addressBean.getLng());
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 14f, 0, 0)), 200, null);
        //添加地图标记
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(position == 0 ? R.drawable.dingweif : R.drawable.dingweis)));
        marker.setClickable(false);
        Animation animation = new ScaleAnimation(0, 1, 0, 1);//0到1，0到1
        animation.setDuration(1000);//设置动画的耗费的时间为1秒
        marker.setAnimation(animation); //设置标记动画
        marker.startAnimation(); //动画开始播放
    }

    /**
     * The map view must get the lifecycle callbacks below to manage its rendering and saved state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Drops a pending debounced search so it cannot run after the activity is gone.
        handler.removeCallbacks(delayRun);
        mapView.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Removing before posting keeps at most one pending search, so "abc" typed quickly searches
     * only for "abc" 800 ms after the last key.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
        handler.postDelayed(delayRun, 800);// 延迟800ms执行delayRun,实现延迟搜索
    }

    /**
     * 显示搜索动画
     */
    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏搜索动画
     */
    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Searches the keyword inside the current city (city limit on), taking up to 100 results from
     * page 0. The loading icon shows until the callback runs, which hides it on success or
     * failure.
     */
    public void searchAddress(String indicator) {
        showLoading();
        PoiSearch.Query query = new PoiSearch.Query(indicator, "", cityBean.getAdcode() + "");
        query.setPageSize(100);
        query.setPageNum(0);
        query.setCityLimit(true);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // Only result code 1000 replaces the list; otherwise the previous results stay on
                // screen.
                if (rCode == 1000) {
                    searchList.clear();
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem poiItem = poiItems.get(i);
                            // POIs whose type code is one of the six listed are skipped; all
                            // others become rows.
                            switch (poiItem.getTypeCode()) {
                                case "190101":
                                case "190102":
                                case "190103":
                                case "190104":
                                case "190105":
                                case "190106":
                                    break;
                                default:
                                    AddressBean address = new AddressBean();
                                    address.setAreaCode(poiItem.getAdCode());
                                    address.setLat(poiItem.getLatLonPoint().getLatitude());
                                    address.setLng(poiItem.getLatLonPoint().getLongitude());
                                    address.setProvince(poiItem.getProvinceName());
                                    address.setCity(poiItem.getCityName());
                                    address.setArea(poiItem.getAdName());
                                    address.setAddr1(poiItem.getTitle());
                                    address.setSnippet(poiItem.getSnippet());
                                    searchList.add(address);
                                    break;
                            }
                        }
                    }
                    searchAdapter.notifyDataSetChanged();
                    // Results switch to the search page even if the tabs were showing.
                    showMapView(2);
                }
                hideLoading();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Lists POIs within 3000 m of the city center with an empty keyword and the city limit on, up
     * to 100 results. The rows are cached in fuJinList and appended to selectList, which callers
     * clear beforehand.
     */
    private void fuJinAddress() {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.showDialog();
        PoiSearch.Query query = new PoiSearch.Query("", "", cityBean.getAdcode() + "");
        query.setPageSize(100);
        query.setPageNum(0);
        query.setCityLimit(true);
        // The center is "longitude,latitude", so "116.4,39.9" gives latitude 39.9 from index 1 and
        // longitude 116.4 from index 0.
        Double onLatitude = Double.parseDouble(cityBean.getCenter().split(",")[1]);
        Double onLongitude = Double.parseDouble(cityBean.getCenter().split(",")[0]);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(onLatitude, onLongitude), 3000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (rCode == 1000) {
                    fuJinList.clear();
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem poiItem = poiItems.get(i);
                            switch (poiItem.getTypeCode()) {
                                case "190101":
                                case "190102":
                                case "190103":
                                case "190104":
                                case "190105":
                                case "190106":
                                    break;
                                default:
                                    AddressBean address = new AddressBean();
                                    address.setAreaCode(poiItem.getAdCode());
                                    address.setLat(poiItem.getLatLonPoint().getLatitude());
                                    address.setLng(poiItem.getLatLonPoint().getLongitude());
                                    address.setProvince(poiItem.getProvinceName());
                                    address.setCity(poiItem.getCityName());
                                    address.setArea(poiItem.getAdName());
                                    address.setAddr1(poiItem.getTitle());
                                    address.setSnippet(poiItem.getSnippet());
                                    fuJinList.add(address);
                                    break;
                            }
                        }
                    }
                    selectList.addAll(fuJinList);
                    addressSelectAdapter.notifyDataSetChanged();
                }
                // The dialog is hidden whatever the result code, so a failed search leaves an
                // empty list rather than a stuck dialog.
                dialog.hideDialog();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Fetches collected addresses with an empty JSON body, adds them to the cache and shows them
     * in the current list.
     */
    public void getCollectAddressList() {
        JsonObject jsonObject = new JsonObject();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).getCollectAddressList(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<AddressListBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<AddressListBean> addressBeanBaseCallModel) {
                        AddressListBean bean = addressBeanBaseCallModel.data;
                        if (bean != null) {
                            shouChangList.addAll(bean.getAddress());
                            selectList.addAll(shouChangList);
                            addressSelectAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Fetches history addresses for this moduleId, so each module sees its own history, and
     * appends them to the cache and the shown list.
     */
    public void getHistoryAddress() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("moduleId", moduleId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).getHistoryAddress(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<AddressListBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<AddressListBean> addressBeanBaseCallModel) {
                        AddressListBean bean = addressBeanBaseCallModel.data;
                        if (bean != null) {
                            liShiList.addAll(bean.getAddress());
                            selectList.addAll(liShiList);
                            addressSelectAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Supplies the layout that holds every view this activity looks up.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_address_select;
    }


}
