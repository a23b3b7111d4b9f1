/*
 * Shows the 顺风车 order list as a ViewPager of order pages, with a scrollable TabLayout of status
 * filters above it. onCreate fills titleMaps first, then initView gives that list to
 * OrdersViewShunFengPagerAdapter and binds the tabs to the pager. That order matters because the
 * adapter is built from titleMaps.
 */
package com.renbevia.tnpd.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrdersViewShunFengPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 顺风车订单列表
 */
public class OrdersShunFengActivity extends TnBaseActivity {
    private ViewPager viewPagerOrders; // 订单item 的viewPager
    private TabLayout tab_FindFragment_title; // 订单筛选类型的tab导航
    /**
     * One map per tab, each with a "title" label and a "type" filter code; list order is tab
     * order.
     */
    private List<HashMap<String,String>> titleMaps;
    private OrdersViewShunFengPagerAdapter ordersViewPagerAdapter; //订单item 的viewPager 的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shunfeng_orders);
        setTitle("顺风车订单");
        initBackBtn();
        // Must run before initView, which passes titleMaps to the adapter; in the other order the
        // adapter would receive null.
        initDataTite();
        initView();
    }

    /**
     * Same six titles as the 零担 list, but the type codes here skip values: 全部 0, 待接单 1, 待取货 2, 送货中
     * 4, 已完成 6, 未完成 7.
     */
    private void initDataTite() {
        titleMaps = new ArrayList<>();
        HashMap<String, String> hashMap7 = new HashMap<>();
        hashMap7.put("title","全部");
        hashMap7.put("type","0");
        titleMaps.add(hashMap7);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("title","待接单");
        hashMap.put("type","1");
        titleMaps.add(hashMap);
        HashMap<String, String> hashMap2 = new HashMap<>();
        hashMap2.put("title","待取货");
        hashMap2.put("type","2");
        titleMaps.add(hashMap2);
        HashMap<String, String> hashMap3 = new HashMap<>();
        hashMap3.put("title","送货中");
        hashMap3.put("type","4");
        titleMaps.add(hashMap3);
        HashMap<String, String> hashMap4 = new HashMap<>();
        hashMap4.put("title","已完成");
        hashMap4.put("type","6");
        titleMaps.add(hashMap4);

        HashMap<String, String> hashMap6 = new HashMap<>();
        hashMap6.put("title","未完成");
        hashMap6.put("type","7");
        titleMaps.add(hashMap6);
    }

    private void initView() {
        tab_FindFragment_title = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        viewPagerOrders = (ViewPager)findViewById(R.id.viewPager_orders);
        ordersViewPagerAdapter = new OrdersViewShunFengPagerAdapter(getSupportFragmentManager(),titleMaps);
        viewPagerOrders.setAdapter(ordersViewPagerAdapter);
        // Scrollable mode keeps all six tabs at their natural width instead of squeezing them to
        // fit the screen.
        tab_FindFragment_title.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Creates one tab per adapter page, takes its text from the adapter's page title, and
        // keeps the selected tab and the visible page in step in both directions.
        tab_FindFragment_title.setupWithViewPager(viewPagerOrders);
    }
}
