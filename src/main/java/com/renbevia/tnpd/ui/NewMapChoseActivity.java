package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.NewAroundPoiListAdapter;
import com.renbevia.tnpd.util.LocalParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks a place on the map: the map opens on the current location, and whenever it comes to rest
 * the places around the pin in its centre are listed. A tapped place is returned like
 * NewMapChoseListActivity returns one: result code 99 with latitude, longitude, address, address1
 * and adcode.
 */
public class NewMapChoseActivity extends TnBaseActivity implements PoiSearch.OnPoiSearchListener {

    /** How far around the pin places are searched, in metres. */
    private static final int SEARCH_RADIUS = 1000;

    private MapView mapView;
    private AMap aMap;
    private ListView lvPoi;
    private NewAroundPoiListAdapter poiListAdapter;
    private List<HashMap<String, String>> hashMaps = new ArrayList<HashMap<String, String>>();
    /** The query of the latest search; answers to older ones are dropped. */
    private PoiSearch.Query query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_map_chose);
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        setTitle("地图选点");
        mapView = (MapView) findViewById(R.id.amap);
        mapView.onCreate(savedInstanceState);
        lvPoi = (ListView) findViewById(R.id.lv_poi);
        poiListAdapter = new NewAroundPoiListAdapter(this, hashMaps);
        lvPoi.setAdapter(poiListAdapter);
        initMap();
        setListener();
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                searchAround(position.target);
            }
        });
        LatLng here = new LatLng(LocalParameter.getInstance().getLatitude(),
                LocalParameter.getInstance().getLongititude());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 16));
        // The first list does not wait for the map to report its position.
        searchAround(here);
    }

    private void setListener() {
        lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = hashMaps.get(position);
                Intent data = new Intent();
                data.putExtra("latitude", Double.parseDouble(map.get("latitude")));
                data.putExtra("longitude", Double.parseDouble(map.get("longitude")));
                data.putExtra("address", map.get("address"));
                data.putExtra("address1", map.get("address1"));
                data.putExtra("adcode", map.get("adcode"));
                setResult(99, data);
                finish();
            }
        });
    }

    /**
     * Searches the places within SEARCH_RADIUS of the given point, nearest first.
     */
    private void searchAround(LatLng centre) {
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(30);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(centre.latitude, centre.longitude), SEARCH_RADIUS));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode != 0) {
            Toast.makeText(this, "搜索失败,请检查网络连接喔！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every search asks the same query of a different centre, so only the latest query
        // object counts.
        if (result == null || result.getQuery() != query) {
            return;
        }
        // Rows are kept in the same shape as NewMapChoseListActivity's search results.
        hashMaps = new ArrayList<HashMap<String, String>>();
        List<PoiItem> poiItems = result.getPois();
        for (int i = 0; poiItems != null && i < poiItems.size(); i++) {
            PoiItem poiItem = poiItems.get(i);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("latitude", poiItem.getLatLonPoint().getLatitude() + "");
            hashMap.put("longitude", poiItem.getLatLonPoint().getLongitude() + "");
            hashMap.put("addressshow", poiItem.getTitle());
            hashMap.put("address1show", poiItem.getSnippet());
            hashMap.put("address", poiItem.getTitle() + " " + poiItem.getSnippet());
            hashMap.put("address1", " ");
            hashMap.put("adcode", poiItem.getAdCode());
            hashMaps.add(hashMap);
        }
        poiListAdapter.setNewList(hashMaps);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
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
        mapView.onDestroy();
    }
}
