/*
 * Feeds a ViewPager one OrderShunFeiListFragment per entry of titleMaps, taking the tab title from
 * the entry's "title" key and the fragment's argument from its "type" key.
 */
package com.renbevia.tnpd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renbevia.tnpd.fragment.OrderShunFeiListFragment;

import java.util.HashMap;
import java.util.List;

public class OrdersViewShunFengPagerAdapter extends FragmentPagerAdapter {

	private List<HashMap<String, String>> titleMaps;

	public OrdersViewShunFengPagerAdapter(FragmentManager fm, List<HashMap<String, String>> titleMaps) {
		super(fm);
		this.titleMaps = titleMaps;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titleMaps.get(position).get("title");
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when the FragmentManager holds no fragment for this position, so each page's
		// fragment is made once and afterwards reused.
		return OrderShunFeiListFragment.newInstance(titleMaps.get(position).get("type"));
	}

	@Override
	public int getCount() {
		return titleMaps.size();
	}

}
