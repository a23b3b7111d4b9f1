/*
 * Lists orders in a swipeable tab strip, one page per order-status filter. initDataTite builds
 * seven title/type pairs, and initView hands that list to OrdersViewPagerAdapter and binds the
 * TabLayout to the ViewPager. initDataTite must run before initView, because the adapter is built
 * from titleMaps.
 */
package com.renbevia.tnpd.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrdersViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新的订单类型
 */
public class NewOrdersActivity extends TnBaseActivity {


    private TabLayout tab_FindFragment_title;
    private ViewPager viewPagerOrders;

    private OrdersViewPagerAdapter ordersViewPagerAdapter;

    /**
     * Each map holds a "title" for display and a "type" code; the list order is the order the
     * pairs are handed to the adapter.
     */
    private List<HashMap<String, String>> titleMaps;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_orders);

        setTitle("普通订单");


        initBackBtn();

        // This has to come before initView, or the adapter would be constructed with a null list.
        initDataTite();

        initView();
    }


    private void initDataTite() {

        titleMaps = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> hashMap7 = new HashMap<>();
        hashMap7.put("title", "全部");
        // The "all" filter goes first in the list even though its type code is 7; the remaining
        // entries follow with codes 1 to 6.
        hashMap7.put("type", "7");
        titleMaps.add(hashMap7);

        HashMap<String, String> hashMap1 = new HashMap<>();
        hashMap1.put("title", "待接单");
        hashMap1.put("type", "1");
        titleMaps.add(hashMap1);


        HashMap<String, String> hashMap2 = new HashMap<>();
        hashMap2.put("title", "待取货");
        hashMap2.put("type", "2");
        titleMaps.add(hashMap2);


        HashMap<String, String> hashMap3 = new HashMap<>();
        hashMap3.put("title", "送货中");
        hashMap3.put("type", "3");
        titleMaps.add(hashMap3);


        HashMap<String, String> hashMap4 = new HashMap<>();
        hashMap4.put("title", "已完成");
        hashMap4.put("type", "4");
        titleMaps.add(hashMap4);


        HashMap<String, String> hashMap5 = new HashMap<>();
        hashMap5.put("title", "退货中");
        hashMap5.put("type", "5");
        titleMaps.add(hashMap5);

        HashMap<String, String> hashMap6 = new HashMap<>();
        hashMap6.put("title", "未完成");
        hashMap6.put("type", "6");
        titleMaps.add(hashMap6);

    }




    private void initView() {

        tab_FindFragment_title = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        viewPagerOrders = (ViewPager) findViewById(R.id.viewPager_orders);

        // The adapter is built from the activity's support fragment manager and the same titleMaps
        // list filled above.
        ordersViewPagerAdapter = new OrdersViewPagerAdapter(getSupportFragmentManager(), titleMaps);
        viewPagerOrders.setAdapter(ordersViewPagerAdapter);
        //类的静态属性
        tab_FindFragment_title.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager creates the tabs from the adapter's pages and keeps the tab selection
        // and swipe position in step. The scrollable mode set just above lets the seven tabs
        // scroll sideways instead of squeezing into the screen width.
        tab_FindFragment_title.setupWithViewPager(viewPagerOrders);


    }


}
