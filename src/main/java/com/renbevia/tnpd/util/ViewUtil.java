package com.renbevia.tnpd.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Layout helpers for lists placed inside scrolling screens.
 */
public class ViewUtil {

    /**
     * Makes the list as tall as all its rows (each measured at its own size) and the dividers
     * between them, so it shows every row without scrolling.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        setHeight(listView, adapter, totalHeight);
    }

    /**
     * Like {@link #setListViewHeightBasedOnChildren(ListView)}, but the rows are measured at the
     * list's width, so rows whose text wraps count with all their lines.
     */
    public static void setListViewWrapHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        if (width == 0) {
            width = listView.getResources().getDisplayMetrics().widthPixels;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                width - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        setHeight(listView, adapter, totalHeight);
    }

    private static void setHeight(ListView listView, ListAdapter adapter, int rowsHeight) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = rowsHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * Sets the view's margins in px (the view's layout params must take margins).
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
