/*
 * Shows a tab strip over a pager of order lists for one module. The module id from newInstance
 * picks the list of tab titles, and the titles and id are passed to OrderFragmentAdapter, which
 * builds the pages. setupWithViewPager then connects the tab strip to the pager.
 */
package com.renbevia.tnpd.fragment.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrderFragmentAdapter;
import com.renbevia.tnpd.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderFragment extends BaseFragment {
    TabLayout tabOrder;
    ViewPager vpOrder;
    OrderFragmentAdapter orderFragmentAdapter;

    int moduleId;

    /**
     * Each title's index in these lists is its tab position, so changing the order of titles
     * changes which tab each position refers to.
     */
    List<String> titles1 = new ArrayList<>(Arrays.asList("全部", "待接单", "待取货", "送货中", "已完成", "未完成"));
    List<String> titles3 = new ArrayList<>(Arrays.asList("全部", "待接单", "待取货", "配送中", "已完成", "未完成", "异常单"));
    List<String> titles4 = new ArrayList<>(Arrays.asList("全部", "待接单", "待取件", "已完成", "未完成"));
    List<String> titles5 = new ArrayList<>(Arrays.asList("全部", "询价中", "待取货", "配送中", "已完成", "未完成"));
    List<String> titles6 = new ArrayList<>(Arrays.asList("全部", "询价中", "承运中", "已完成", "未完成"));
    List<String> titles7 = new ArrayList<>(Arrays.asList("全部", "询价中", "承运中", "已完成", "已取消"));

    public static OrderFragment newInstance(int moduleId) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("moduleId", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_order;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        tabOrder = rootView.findViewById(R.id.tab_order);
        vpOrder = rootView.findViewById(R.id.vp_order);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        moduleId = getArguments().getInt("moduleId");
        List<String> titles = null;
        // 10001 and 10002 share the same titles. Any moduleId not listed leaves titles null, and
        // null is passed to the adapter.
        switch (moduleId) {
            case 10001:
            case 10002:
                titles = titles1;
                break;
            case 10003:
                titles = titles3;
                break;
            case 10004:
                titles = titles4;
                break;
            case 10005:
                titles = titles5;
                break;
            case 10006:
                titles = titles6;
                break;
            case 10007:
                titles = titles7;
                break;
        }
        orderFragmentAdapter = new OrderFragmentAdapter(
                getChildFragmentManager(), titles, moduleId);
        vpOrder.setAdapter(orderFragmentAdapter);
        // TabLayout creates its tabs from the adapter's pages and takes their labels from the
        // adapter's page titles.
        tabOrder.setupWithViewPager(vpOrder);
    }
}
