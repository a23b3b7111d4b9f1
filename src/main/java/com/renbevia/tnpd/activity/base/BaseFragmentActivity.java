package com.renbevia.tnpd.activity.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: activity 基类, one fragment per index in {@link #getFragmentContainer()}.
 * <p>
 * The fragment of index i is tagged {@code fragmentTags.get(i)}; it is made by
 * {@link #instantFragment(int)} the first time it is shown, and kept (hidden) afterwards.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
    /**
     * 当前显示的位置
     */
    protected int currIndex = 0;
    /**
     * 每个位置的fragment tag
     */
    protected List<String> fragmentTags = new ArrayList<>();

    /**
     * Shows the fragment of {@code index} and hides the others; {@code currIndex} becomes index.
     */
    public void showFragment(int index) {
        if (index < 0 || index >= fragmentTags.size()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragmentTags.size(); i++) {
            if (i == index) {
                continue;
            }
            Fragment other = manager.findFragmentByTag(fragmentTags.get(i));
            if (other != null && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        String tag = fragmentTags.get(index);
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = instantFragment(index);
            transaction.add(getFragmentContainer(), fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currIndex = index;
    }

    /**
     * 放置fragment的容器id
     */
    public abstract int getFragmentContainer();

    /**
     * 实例化某个位置的fragment
     */
    public abstract Fragment instantFragment(int position);
}
