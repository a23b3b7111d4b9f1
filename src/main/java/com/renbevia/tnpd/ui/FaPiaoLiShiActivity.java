/*
 * Shows the invoice history as three fixed tabs over a ViewPager. initDataTite builds a list of
 * maps, each with a "title" and a "type" of "1", "2" or "3", and the pager adapter receives that
 * list. Because the adapter is built from titleMaps, initDataTite must run before initView.
 */
package com.renbevia.tnpd.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrdersKaiPiaoViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaPiaoLiShiActivity extends TnBaseActivity {
    private TabLayout tab_FindFragment_title;
    private OrdersKaiPiaoViewPagerAdapter ordersViewPagerAdapter;
    /**
     * Each entry has a "title" key for display and a "type" key passed to the adapter, in tab
     * order.
     */
    private List<HashMap<String, String>> titleMaps;
    private ViewPager viewPagerOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fapiao_lishi);
        setTitle("开票历史");
        initBackBtn();
        //设置数据
        initDataTite();
        // Runs after initDataTite, since the adapter constructor takes titleMaps.
        initView();
    }

    /**
     * The order in which maps are added is the order of the pages and tabs.
     */
    private void initDataTite() {
        titleMaps = new ArrayList<>();

        HashMap<String, String> hashMap1 = new HashMap<>();
        hashMap1.put("title", "待开票");
        hashMap1.put("type", "1");
        titleMaps.add(hashMap1);

        HashMap<String, String> hashMap2 = new HashMap<>();
        hashMap2.put("title", "待邮寄");
        hashMap2.put("type", "2");
        titleMaps.add(hashMap2);

        HashMap<String, String> hashMap3 = new HashMap<>();
        hashMap3.put("title", "已寄出");
        hashMap3.put("type", "3");
        titleMaps.add(hashMap3);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        tab_FindFragment_title = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        viewPagerOrders = (ViewPager) findViewById(R.id.viewPager_orders);
        //初始化adapter
        ordersViewPagerAdapter = new OrdersKaiPiaoViewPagerAdapter(getSupportFragmentManager(), titleMaps);
        // The adapter is set before setupWithViewPager, which builds the tabs from the adapter's
        // pages.
        viewPagerOrders.setAdapter(ordersViewPagerAdapter);

        //将TabLayout和ViewPager关联起来
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        // MODE_FIXED shows all three tabs at once across the bar's width instead of scrolling.
        tab_FindFragment_title.setupWithViewPager(viewPagerOrders);
    }
}
