/*
 * Feeds a ViewPager one OrderLingDanListFragment per entry of titleMaps, with each tab title from
 * the entry's "title" key and the fragment's argument from its "type" key.
 */
package com.renbevia.tnpd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renbevia.tnpd.fragment.OrderLingDanListFragment;

import java.util.HashMap;
import java.util.List;

public class OrdersViewLingDanPagerAdapter extends FragmentPagerAdapter {

	private List<HashMap<String, String>> titleMaps;

	public OrdersViewLingDanPagerAdapter(FragmentManager fm, List<HashMap<String, String>> titleMaps) {
		super(fm);
		this.titleMaps = titleMaps;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titleMaps.get(position).get("title");
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when the FragmentManager lacks a fragment for this position, so each page's
		// fragment is built once and then reused.
		return OrderLingDanListFragment.newInstance(titleMaps.get(position).get("type"));
	}

	@Override
	public int getCount() {
		return titleMaps.size();
	}

}
