/*
 * Feeds a ViewPager one OrderKaiPiaoListFragment per entry of titleMaps, taking each tab title
 * from the entry's "title" key and the fragment's argument from its "type" key.
 */
package com.renbevia.tnpd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renbevia.tnpd.fragment.OrderKaiPiaoListFragment;

import java.util.HashMap;
import java.util.List;

public class OrdersKaiPiaoViewPagerAdapter extends FragmentPagerAdapter {

	private List<HashMap<String, String>> titleMaps;

	public OrdersKaiPiaoViewPagerAdapter(FragmentManager fm, List<HashMap<String, String>> titleMaps) {
		super(fm);
		this.titleMaps = titleMaps;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titleMaps.get(position).get("title");
	}

	@Override
	public Fragment getItem(int position) {
		// getItem runs only when the FragmentManager has no fragment for this position yet, so
		// each page's fragment is created once and then reused.
		return OrderKaiPiaoListFragment.newInstance(titleMaps.get(position).get("type"));
	}

	@Override
	public int getCount() {
		return titleMaps.size();
	}

}
