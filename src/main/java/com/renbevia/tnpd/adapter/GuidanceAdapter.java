/*
 * Hands a fixed list of prepared views to a ViewPager. Each page adds its view to the container
 * and returns that same view as the page key, which isViewFromObject matches by identity;
 * destroyItem removes the view again.
 */
package com.renbevia.tnpd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the first-start guide, one ready-made view per page.
 */
public class GuidanceAdapter extends PagerAdapter {
    private List<View> views;

    public GuidanceAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are reused, not recreated, so a view must not already have another parent when it
        // is added.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
