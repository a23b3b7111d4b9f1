/*
 * Shows a map centred on the stored device location next to a list of outlets fetched from the
 * server. Once views are bound, initGetData posts a JSON query. A non-empty reply refills the
 * shared netBeans list behind the ListView and places one map marker per outlet, with the marker's
 * snippet holding its list index. getInfoWindow uses that index to label a tapped marker. Tapping
 * the icon slides the bottom panel down or up by the list's height over 400 ms. The TextureMapView
 * is created in onCreateView, and onResume, onPause, onSaveInstanceState and onDestroy are
 * forwarded to it.
 */
package com.renbevia.tnpd.fragment.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.NetAdapter;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.NetBean;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.AnimationRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChengShiGongPeiNetFragment extends BaseFragment implements AMap.InfoWindowAdapter, View.OnClickListener {
    TextureMapView mapView;
    AMap aMap;
    UiSettings mUiSettings;
    LinearLayout linearBottom;
    ImageView iv;
    TextView tv;
    ListView lvNet;
    AnimationRelativeLayout animationFragmentRelativeLayout;

    /**
     * Backs both the adapter and the marker lookup: the adapter is built over this exact list, so
     * it is refilled in place rather than reassigned, and marker snippets index into it.
     */
    List<NetBean> netBeans;
    NetAdapter netAdapter;

    public static ChengShiGongPeiNetFragment newInstance(MainBean.ModellistBean modellistBean, int childCurrIndex) {
        ChengShiGongPeiNetFragment fragment = new ChengShiGongPeiNetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menuBean", modellistBean);
        bundle.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_chengshi_gongpei_net;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        animationFragmentRelativeLayout = rootView.findViewById(R.id.lay_fragment_animation);
        linearBottom = rootView.findViewById(R.id.linear_bottom);
        iv = rootView.findViewById(R.id.iv);
        tv = rootView.findViewById(R.id.tv);
        lvNet = rootView.findViewById(R.id.lv_net);
    }

    @Override
    public void initListener() {
        super.initListener();
        iv.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();

        netBeans = new ArrayList<>();
        netAdapter = new NetAdapter(activity, netBeans);
        lvNet.setAdapter(netAdapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();

        queryAllCityPoint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mapView must get onCreate with the saved state before initAMap calls getMap on it.
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        initAMap();

        // Registering this fragment makes AMap ask getInfoWindow for the view to show when a
        // marker's info window opens.
        aMap.setInfoWindowAdapter(this);

        return view;
    }


    private void initAMap() {
        // The map and its settings are fetched once; if aMap is already set, a later call only
        // recentres the camera and reapplies the UI settings.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }

        // Centres on the position held by LocalParameter, then applies zoom level 13 as a separate
        // camera move.
        LatLng latLng = new LatLng(LocalParameter.getInstance().getLatitude(), LocalParameter.getInstance().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

        //  push the logo out of view
        mUiSettings.setLogoBottomMargin(-50);
        mUiSettings.setScaleControlsEnabled(false);//  scale
        mUiSettings.setZoomControlsEnabled(false);//  zoom
        mUiSettings.setCompassEnabled(false);//  compass
        mUiSettings.setMyLocationButtonEnabled(false);//  location
    }


    public void queryAllCityPoint() {
        // The body carries the area code and coordinates from LocalParameter plus a device field
        // fixed at 1, sent as JSON.
        JsonObject object = new JsonObject();
        object.addProperty("areaCode", LocalParameter.getInstance().getAdCode());
        object.addProperty("lat", LocalParameter.getInstance().getLatitude());
        object.addProperty("lng", LocalParameter.getInstance().getLongitude());
        object.addProperty("device", 1);


        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, object.toString());
        ActionHelp.getJointCallService(activity).queryAllCityPoint(body).enqueue(new ObjectCallBack<BaseCallModel<List<NetBean>>>(activity) {
            @Override
            public void onSucceed(BaseCallModel<List<NetBean>> model) {
                List<NetBean> netBeans = model.data;
                // A null or empty reply leaves the header text, list and markers as they were.
                if (netBeans != null && netBeans.size() > 0) {
                    tv.setText("附近共有" + netBeans.size() + "个网点");

                    // The local variable shadows the field, hence the qualified name. The field is
                    // cleared and refilled because the adapter holds it. lvNet is re-measured
                    // because onViewClick slides the panel by lvNet.getHeight().
                    ChengShiGongPeiNetFragment.this.netBeans.clear();
                    ChengShiGongPeiNetFragment.this.netBeans.addAll(netBeans);
                    netAdapter.notifyDataSetChanged();
                    ViewUtil.setListViewHeightBasedOnChildren(lvNet);

                    setNet(netBeans);
                }
            }
        });
    }


    private void setNet(List<NetBean> netBeans) {
        for (int i = 0; i < netBeans.size(); i++) {
            // Each marker's snippet is its list position as text, so the third outlet gets "2";
            // getInfoWindow parses it back to find the name.
            LatLng latLng = new LatLng(netBeans.get(i).getLat(), netBeans.get(i).getLng());
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.dingwei)).snippet(i + ""));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                onViewClick(v);
                break;
        }
    }

    /**
     * True while the bottom panel sits in its upper position; flipped as soon as a slide starts,
     * so the next click goes the other way.
     */
    boolean translateFlag = true;

    public void onViewClick(final View view) {
        // Clicks stay blocked for the 400 ms slide and are re-enabled in onAnimationEnd, so a
        // second tap cannot start an opposite slide mid-animation.
        view.setClickable(false);
        if (translateFlag) {
            // 向下移动
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, lvNet.getHeight());
            translateAnimation.setDuration(400);
            // 为动画设置监听
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                // 动画开始时
                @Override
                public void onAnimationStart(Animation animation) {
                }

                // 动画重复
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // 动画结束时
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setClickable(true);
                    // A TranslateAnimation only shifts drawing, so after clearing it the panel is
                    // laid out for real at the shifted spot. With lvNet 600 px tall and the panel
                    // top at 1000, the new top is 1600. The same bounds are passed to
                    // animationFragmentRelativeLayout.setLayout.
                    linearBottom.clearAnimation();
                    int left = linearBottom.getLeft();
                    int top = linearBottom.getTop() + lvNet.getHeight();
                    int width = linearBottom.getWidth();
                    int height = linearBottom.getHeight();
                    linearBottom.layout(left, top, left + width, top + height);
                    animationFragmentRelativeLayout.setLayout(linearBottom, left, top, left + width, top + height, true);
                }
            });
            linearBottom.startAnimation(translateAnimation);
            translateFlag = false;
        } else {
            // 向上移动
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -lvNet.getHeight());
            translateAnimation.setDuration(400);
            // 为动画设置监听
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                // 动画开始时
                @Override
                public void onAnimationStart(Animation animation) {
                }

                // 动画重复
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // 动画结束时
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setClickable(true);
                    linearBottom.clearAnimation();
                    int left = linearBottom.getLeft();
                    // Mirror of the downward case: the top moves back up by lvNet's height, so
                    // 1600 returns to 1000 while lvNet is still 600 px.
                    int top = linearBottom.getTop() - lvNet.getHeight();
                    int width = linearBottom.getWidth();
                    int height = linearBottom.getHeight();
                    linearBottom.layout(left, top, left + width, top + height);
                    animationFragmentRelativeLayout.setLayout(linearBottom, left, top, left + width, top + height, true);
                }
            });
            linearBottom.startAnimation(translateAnimation);
            translateFlag = true;
        }
    }


    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here is fine because getInfoWindow supplies the whole window view, which
        // AMap uses instead of its default frame.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a fresh view for each opened window and labels it with the outlet name found
        // through the marker's snippet index in netBeans.
        View view = getLayoutInflater().inflate(R.layout.view_infowindow, null);
        TextView temp = view.findViewById(R.id.tv_text);
        temp.setText(netBeans.get(Integer.parseInt(marker.getSnippet())).getName());
        return view;
    }


    /**
     * TextureMapView depends on the fragment's lifecycle events being forwarded: resume and pause
     * here, then state saving and teardown below.
     */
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
