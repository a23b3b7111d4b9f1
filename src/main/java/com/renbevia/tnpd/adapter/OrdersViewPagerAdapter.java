/*
 * Feeds a ViewPager one OrderListFragment per entry of titleMaps, where each entry's "title" key
 * names the tab and its "type" key becomes the fragment's argument.
 */
package com.renbevia.tnpd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renbevia.tnpd.fragment.OrderListFragment;

import java.util.HashMap;
import java.util.List;

public class OrdersViewPagerAdapter extends FragmentPagerAdapter {

	private List<HashMap<String, String>> titleMaps;

	public OrdersViewPagerAdapter(FragmentManager fm, List<HashMap<String, String>> titleMaps) {
		super(fm);
		this.titleMaps = titleMaps;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titleMaps.get(position).get("title");
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when no fragment for this position exists in the FragmentManager yet, so
		// each page's fragment is created once and then reused.
		return OrderListFragment.newInstance(titleMaps.get(position).get("type"));
	}

	@Override
	public int getCount() {
		return titleMaps.size();
	}

}
