/*
 * Base for delivery module screens: it builds a row of sub-tabs from the module's children and
 * hosts the subclass layout beneath them. newInstance picks the concrete class,
 * SingleModuleFragment for module 10002 and MoreModuleFragment for any other, and stores the
 * module bean as an argument. Subclasses get tab selections through the listener this class
 * registers. The order icon opens the module's order screen.
 */
package com.renbevia.tnpd.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.bean.MainBean;

import java.util.ArrayList;
import java.util.List;

/** 配送模块基类 */
public abstract class PeiSongBaseFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    protected TabLayout tabLayoutChild;
    /**
     * One entry per child, holding its name; subclasses use these as fragment tags, indexed by tab
     * position.
     */
    protected ArrayList<String> fragmentTags;

    // 传递数据（模块）
    protected MainBean.ModellistBean menuBean;
    protected ImageView ivOrder;
    protected View paiDanView;
    protected FrameLayout frameLayoutPaiDanView;
    protected LayoutInflater layoutInflater;

    public static PeiSongBaseFragment newInstance(MainBean.ModellistBean menuBean) {
        Bundle args = new Bundle();
        args.putParcelable("menuBean", menuBean);
        PeiSongBaseFragment fragment = getPaiDanBaseFragment(menuBean);
        fragment.setArguments(args);
        return fragment;
    }

    //根据模块区分实例对象
    private static PeiSongBaseFragment getPaiDanBaseFragment(MainBean.ModellistBean menuBean) {
        int moduleId = menuBean.getModuleId();
        return moduleId == 10002 ? SingleModuleFragment.newInstance(moduleId) : MoreModuleFragment.newInstance();
    }

    @Override
    public void initFindView() {
        super.initFindView();
        fragmentTags = new ArrayList<>();
        layoutInflater = LayoutInflater.from(activity);
        tabLayoutChild = (TabLayout) rootView.findViewById(R.id.tabLayoutChild);
        frameLayoutPaiDanView = (FrameLayout) rootView.findViewById(R.id.fragment_container);
        // The subclass layout is inflated without a parent and placed into fragment_container.
        paiDanView = layoutInflater.inflate(getLayoutModuleViewResId(), null);
        frameLayoutPaiDanView.addView(paiDanView);
        ivOrder = (ImageView) rootView.findViewById(R.id.iv_order);
    }

    @Override
    public void initListener() {
        super.initListener();
        tabLayoutChild.addOnTabSelectedListener(this);
        ivOrder.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        menuBean = getArguments().getParcelable("menuBean");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // menuBean is only assigned in initSetView, so that must have run before this.
        List<MainBean.ModellistBean.ChildrenBean> children = menuBean.getChildren();
        LayoutInflater from = LayoutInflater.from(activity);
        for (int i = 0; i < children.size(); i++) {
            String name = children.get(i).getName();
            // Tags are added in the same order as the tabs, so a tab position maps to its child's
            // name.
            fragmentTags.add(name);
            View view = LayoutInflater.from(activity).inflate(R.layout.view_custom_child_tab, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(name);
            if (i == 0) {
                // Adding the first tab as selected dispatches onTabSelected to registered
                // listeners, which is how the first child gets shown. The other tabs are added
                // unselected.
                tabLayoutChild.addTab(tabLayoutChild.newTab().setCustomView(view), i, true);
            } else {
                tabLayoutChild.addTab(tabLayoutChild.newTab().setCustomView(view), i, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivOrder) {
            // Only the order icon is handled; other clicks are ignored.
            startActivity(new Intent(activity, OrderActivity.class).putExtra("moduleId", menuBean.getModuleId()));
        }
    }

    abstract protected int getLayoutModuleViewResId();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_base_paidan;
    }
}
