/*
 * Lets the user pick a location and returns it to the caller with result code 99, as the extras
 * latitude, longitude, addr1, province, city, area and adcode. While the search box is empty the
 * list shows address history fetched from the server by POST. Typing starts an asynchronous AMap
 * POI keyword search within the city shown on the city button, and its results replace the rows in
 * the same adapter. The field hashMaps holds the rows currently shown, and a tap reads the chosen
 * row from it by position. A location can also come from the stored current location, or from a
 * favorites screen whose pick is passed straight back; a city picker only changes the search city.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.AddresLiShiListAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddresMapListActivity extends TnBaseActivity implements PoiSearch.OnPoiSearchListener {
    /**
     * Its text is the search area for every POI query, so changing it through the city picker
     * narrows later searches.
     */
    private Button btn_city;
    private EditText etMLCityPoi;/*输入区域*/
    private ListView lvAroundPoi;/*列表*/

    /**
     * Created lazily by whichever result arrives first, history or search, and then reused by both
     * through setNewList.
     */
    private AddresLiShiListAdapter newAroundPoiListAdapter;
    /**
     * poi查询条件类
     */
    private PoiSearch.Query query;
    /**
     * POI搜索
     */
    private PoiSearch poiSearch;
    /**
     * 第几页
     */
    private int currentPage = 0;


    private List<PoiItem> poiItems;
    /**
     * Rows shown in the list, each keyed latitude, longitude, addr1, province, city, area, adcode
     * (history rows add phone); replaced wholesale by each search or history response.
     */
    private List<HashMap<String, String>> hashMaps;

    /**
     * poi返回的结果
     */
    private PoiResult poiResult;

    private ImageView ivMLPLoading;
    private static Animation hyperspaceJumpAnimation = null;
    /**
     * Fallback timeout in milliseconds: 30000 ms, or 30 seconds, after the spinner starts, message
     * 0 hides it even if no search result ever arrives.
     */
    private static final int DELAY_DISMISS = 30000;
    /**
     * Sent to the history request as list_type; replaced in init by the launching intent's extra.
     */
    private String type = "1";
    /**
     * Passed on to the favorites screen; also taken from the launching intent in init.
     */
    private String xianzhetype = "1";

    /**
     * Message 1 hides the list, starts the spinner and schedules message 0 for 30 seconds later.
     * Message 0 stops and hides the spinner and shows the list again.
     */
    Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (ivMLPLoading != null) {
                        ivMLPLoading.clearAnimation();
                        ivMLPLoading.setVisibility(View.GONE);
                    }
                    lvAroundPoi.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    hyperspaceJumpAnimation = AnimationUtils.loadAnimation(AddresMapListActivity.this, R.anim.dialog_loading_animation);
                    lvAroundPoi.setVisibility(View.GONE);
                    ivMLPLoading.setVisibility(View.VISIBLE);
                    ivMLPLoading.startAnimation(hyperspaceJumpAnimation);
                    if ((ivMLPLoading != null) && (ivMLPLoading.getVisibility() == View.VISIBLE)) {
                        loadingHandler.sendEmptyMessageDelayed(0, DELAY_DISMISS);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addres_maplist);
        initBackBtn();
        setTitle("位置选取");
        init();
        setListener();
    }

    /**
     * Binds the views and reads the two mode extras; must run before setListener, which uses every
     * bound view.
     */
    private void init() {
        btn_city = (Button) findViewById(R.id.btn_city);
        etMLCityPoi = (EditText) findViewById(R.id.etMLCityPoi);
        lvAroundPoi = (ListView) findViewById(R.id.lvPoiList);
        ivMLPLoading = (ImageView) findViewById(R.id.ivMLPLoading);
        try {
            type = getIntent().getStringExtra("type");
            xianzhetype = getIntent().getStringExtra("xianzhetype");
        } catch (Exception e) {
            type = "1";
            xianzhetype = "1";
        }
    }

    /**
     * Returns the stored current location unchanged; any exception while building the result is
     * swallowed and the screen stays open.
     */
    public void onDingWei(View view) {
        try {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("latitude", LocalParameter.getInstance().getLatitude());///纬度
            resultIntent.putExtra("longitude", LocalParameter.getInstance().getLongititude());//经度
            resultIntent.putExtra("addr1", LocalParameter.getInstance().getAddress());//地址

            resultIntent.putExtra("province", LocalParameter.getInstance().getProvince());//省
            resultIntent.putExtra("city", LocalParameter.getInstance().getCity());//市
            resultIntent.putExtra("area", LocalParameter.getInstance().getArea());//区
            resultIntent.putExtra("adcode", LocalParameter.getInstance().getAdCode());//区号
            setResult(99, resultIntent);
            finish();
        } catch (Exception e) {

        }

    }

    /**
     * Opens the favorites screen with request code 200; its pick comes back through
     * onActivityResult and is forwarded to this screen's caller.
     */
    public void onShouCang(View view) {
        Intent intent = new Intent(AddresMapListActivity.this, AddressXianZheActivity.class);
        intent.putExtra("xianzhetype", xianzhetype);
        startActivityForResult(intent, 200);
    }

    /**
     * Wires the city button, search box and list, then loads history so the list is filled before
     * anything is typed.
     */
    private void setListener() {
        try {
            // Drops the last character of the stored city name, e.g. "杭州市" becomes "杭州"; a missing
            // or empty city throws and leaves the button blank.
            btn_city.setText(LocalParameter.getInstance().getCity().substring(0,LocalParameter.getInstance().getCity().length()-1));
        } catch (Exception e) {
            btn_city.setText("");
        }
        btn_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddresMapListActivity.this, CityActivity.class);
                // Request code 99 marks the city picker in onActivityResult; it is separate from
                // result code 99, which this screen sends back to its own caller.
                startActivityForResult(intent, 99);
            }
        });

        etMLCityPoi.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change triggers a search, so several queries can be in flight at
                // once; only the one matching the current query field is shown.
                String newText = s.toString().trim();
                if (newText.length() > 0) {
                    // Shows the spinner only if it is hidden, so typing quickly does not schedule
                    // a new 30-second timeout for each key.
                    if ((ivMLPLoading != null) && (ivMLPLoading.getVisibility() == View.GONE)) {
                        loadingHandler.sendEmptyMessageDelayed(1, 0);
                    }
                    doSearchQuery(newText);
                } else if (newText.length() == 0) {
                    // Clearing query makes onPoiSearched drop any search still in flight, so it
                    // cannot overwrite the history list about to load.
                    query = null;
                    ivMLPLoading.clearAnimation();
                    ivMLPLoading.setVisibility(View.GONE);
                    lvAroundPoi.setVisibility(View.VISIBLE);
                    listAddress();
                } else {
                    hashMaps.clear();
                    newAroundPoiListAdapter.setNewList(hashMaps);
                    ivMLPLoading.clearAnimation();
                    ivMLPLoading.setVisibility(View.GONE);
                    lvAroundPoi.setVisibility(View.VISIBLE);
                }

            }
        });


        lvAroundPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("latitude", Double.parseDouble(hashMaps.get(position).get("latitude")));
                    resultIntent.putExtra("longitude", Double.parseDouble(hashMaps.get(position).get("longitude")));
                    resultIntent.putExtra("addr1", hashMaps.get(position).get("addr1"));
                    resultIntent.putExtra("province", hashMaps.get(position).get("province"));
                    resultIntent.putExtra("city", hashMaps.get(position).get("city"));
                    resultIntent.putExtra("area", hashMaps.get(position).get("area"));
                    resultIntent.putExtra("adcode", hashMaps.get(position).get("adcode"));
                    setResult(99, resultIntent);
                    finish();
                } catch (Exception e) {

                }
            }
        });
        listAddress();
    }

    /**
     * Builds a new query object for each keyword, which is what lets onPoiSearched tell current
     * results from stale ones by equality.
     */
    protected void doSearchQuery(String keyPoi) {
        currentPage = 0;
        query = new PoiSearch.Query(keyPoi, "", btn_city.getText().toString());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // The search runs asynchronously and reports back on onPoiSearched.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // rCode 0 means the search completed; the other codes only show a toast and hide the
        // spinner.
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Discards results from an older keyword or from after the box was cleared, since
                // query was replaced or nulled since that request.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    hashMaps = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < poiItems.size(); i++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        PoiItem poiItem = poiItems.get(i);
                        hashMap.put("latitude", poiItem.getLatLonPoint().getLatitude() + "");
                        hashMap.put("longitude", poiItem.getLatLonPoint().getLongitude() + "");
                        // The title and snippet are joined with a space into a single display
                        // address, the same key that history rows fill from addr1.
                        hashMap.put("addr1", poiItem.getTitle() + " " + poiItem.getSnippet());
                        hashMap.put("province", poiItem.getProvinceName());
                        hashMap.put("city", poiItem.getCityName());
                        hashMap.put("area", poiItem.getAdName());
                        hashMap.put("adcode", poiItem.getAdCode());
                        hashMaps.add(hashMap);
                    }
                    // With or without items the new list replaces the shown rows, so a search with
                    // no hits empties the list rather than leaving older rows.
                    if (poiItems != null && poiItems.size() > 0) {

                        if (newAroundPoiListAdapter == null) {
                            newAroundPoiListAdapter = new AddresLiShiListAdapter(AddresMapListActivity.this, hashMaps);
                            lvAroundPoi.setAdapter(newAroundPoiListAdapter);
                        } else {
                            newAroundPoiListAdapter.setNewList(hashMaps);
                        }
                        ivMLPLoading.clearAnimation();
                        ivMLPLoading.setVisibility(View.GONE);
                        lvAroundPoi.setVisibility(View.VISIBLE);
                    } else {
                        if (newAroundPoiListAdapter == null) {
                            newAroundPoiListAdapter = new AddresLiShiListAdapter(AddresMapListActivity.this, hashMaps);
                            lvAroundPoi.setAdapter(newAroundPoiListAdapter);
                        } else {
                            newAroundPoiListAdapter.setNewList(hashMaps);
                        }
                        ivMLPLoading.clearAnimation();
                        ivMLPLoading.setVisibility(View.GONE);
                        lvAroundPoi.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ivMLPLoading.clearAnimation();
                ivMLPLoading.setVisibility(View.GONE);
                lvAroundPoi.setVisibility(View.VISIBLE);
            }
        } else if (rCode == 27) {
            // The toast for code 27 asks the user to check the network connection.
            Toast.makeText(AddresMapListActivity.this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(AddresMapListActivity.this, "key验证无效喔！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AddresMapListActivity.this, "未知错误，请稍后重试!错误码为" + rCode, Toast.LENGTH_SHORT).show();
        }
        // Hides the spinner for every non-zero code, so a failed search never leaves the loading
        // animation running until its 30-second timeout.
        if (rCode != 0) {
            ivMLPLoading.clearAnimation();
            ivMLPLoading.setVisibility(View.GONE);
            lvAroundPoi.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 获取历史地址列表
     */
    private void listAddress() {
        // Fetches history for the logged-in user; the uid and token come from LocalParameter, and
        // list_type from the type field.
        showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("list_type", type);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, PathConfig.GETHISTORY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // Applies history only when the status code is 10008 and the box is still
                    // empty, so a response that arrives after the user starts typing does not
                    // replace search results.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008
                            && etMLCityPoi.getText().toString().trim().length() == 0) {
                        // Server field names differ from the row keys: lat, lng, prov and
                        // city_code become latitude, longitude, province and adcode.
                        JSONArray array = obj.getJSONObject("data").getJSONArray("msg");
                        hashMaps = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < array.size(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            JSONObject object = array.getJSONObject(i);
                            hashMap.put("latitude", object.getString("lat"));//纬度
                            hashMap.put("longitude", object.getString("lng"));//经度
                            hashMap.put("addr1", object.getString("addr1"));//地址
                            hashMap.put("province", object.getString("prov"));//省
                            hashMap.put("city", object.getString("city"));//市
                            hashMap.put("area", object.getString("area"));//区
                            hashMap.put("adcode", object.getString("city_code"));//区号
                            hashMap.put("phone", object.getString("phone"));//电话
                            hashMaps.add(hashMap);
                        }

                        // Both list sources share one adapter; history is shown only while the
                        // search box is empty.
                        if (newAroundPoiListAdapter == null) {
                            newAroundPoiListAdapter = new AddresLiShiListAdapter(AddresMapListActivity.this, hashMaps);
                            lvAroundPoi.setAdapter(newAroundPoiListAdapter);
                        } else {
                            newAroundPoiListAdapter.setNewList(hashMaps);
                            newAroundPoiListAdapter.notifyDataSetChanged();
                        }
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(i);
                    } else {

                        // Any other status pushes the current rows back into the adapter
                        // unchanged; an exception here or during parsing is only printed.
                        newAroundPoiListAdapter.setNewList(hashMaps);
                        newAroundPoiListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The spinner dialog is stopped on failure as well as success, so it is never left
                // showing.
                stopDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // City picker result: a null data intent (picker closed without a choice) throws and
        // leaves the city unchanged.
        if (requestCode == 99) {
            try {
                btn_city.setText(data.getStringExtra("city"));
                // Forces the soft keyboard open so the user can type a search in the newly chosen
                // city.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e) {

            }
        } else if (requestCode == 200) {
            try {
                Intent resultIntent = new Intent();
                // Missing coordinates default to 0.
                resultIntent.putExtra("latitude", data.getDoubleExtra("latitude", 0));//纬度
                resultIntent.putExtra("longitude", data.getDoubleExtra("longitude", 0));//经度
                resultIntent.putExtra("addr1", data.getStringExtra("addr1"));//地址
                resultIntent.putExtra("province", data.getStringExtra("province"));//省
                resultIntent.putExtra("city", data.getStringExtra("city"));//市
                resultIntent.putExtra("area", data.getStringExtra("area"));//区
                resultIntent.putExtra("adcode", data.getStringExtra("adcode"));//区号
                setResult(99, resultIntent);
                finish();
            } catch (Exception e) {

            }
        }
    }
}
