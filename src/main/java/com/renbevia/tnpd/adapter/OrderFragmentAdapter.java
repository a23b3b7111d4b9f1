/*
 * Supplies a tabbed pager with one child fragment per title and picks the fragment kind by
 * moduleId. Ids 10001 to 10004 get OrderChildFragment and 10005 to 10007 get
 * OrderOfferChildFragment, each built with its tab position. Tab count and labels come straight
 * from the titles list.
 */
package com.renbevia.tnpd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renbevia.tnpd.fragment.view.OrderChildFragment;
import com.renbevia.tnpd.fragment.view.OrderOfferChildFragment;

import java.util.List;

public class OrderFragmentAdapter extends FragmentPagerAdapter {
    List<String> titles;
    int moduleId;

    public OrderFragmentAdapter(FragmentManager fm,List<String> titles, int moduleId) {
        super(fm);
        this.titles=titles;
        this.moduleId = moduleId;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for a moduleId outside both groups.
        Fragment childFragment = null;
        switch (moduleId){
            case 10001:
            case 10002:
            case 10003:
            case 10004:
                childFragment = OrderChildFragment.newInstance(position, moduleId);
                break;
            case 10005:
            case 10006:
            case 10007:
                childFragment = OrderOfferChildFragment.newInstance(position, moduleId);
                break;
        }
        return childFragment;
    }

    @Override
    public int getCount() {
        // A null or empty titles list yields zero tabs.
        return titles ==  null || titles.size() == 0 ? 0 : titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty label when there are no titles, and otherwise the title at the same
        // index as the tab.
        return titles ==  null || titles.size() == 0 ? "" : titles.get(position);
    }
}
