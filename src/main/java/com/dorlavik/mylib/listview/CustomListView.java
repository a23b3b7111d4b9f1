package com.dorlavik.mylib.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that loads more when scrolled to its end: once the user brings the last row into view and
 * the list comes to rest, it shows a "loading" footer and calls {@link OnLoadListener#onLoad()}. It
 * does not call again until the load is over: the caller reports it with {@link #onLoadComplete()}, or the
 * adapter's data changes (the page arrived).
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadListener onLoadListener;
    /** The footer's visible part; the footer row itself stays in the list, empty while idle. */
    private View footerContent;
    private boolean isLoading;
    private int lastVisibleItem;
    private int totalItemCount;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progressBar);
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        content.setVisibility(View.GONE);
        footerContent = content;

        // The callers count the rows from 1 (position - 1 in their item clicks): the first row is a header, empty here.
        addHeaderView(new LinearLayout(context), null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setFooterDividersEnabled(false);
        setOnScrollListener(this);
    }

    /** Sets who loads the next page. */
    public void setonLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    onLoadComplete();
                }
            });
        }
    }

    /** The load started by {@link OnLoadListener#onLoad()} is over: hides the footer and allows the next one. */
    public void onLoadComplete() {
        isLoading = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && onLoadListener != null
                && totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
            isLoading = true;
            footerContent.setVisibility(View.VISIBLE);
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        this.totalItemCount = totalItemCount;
    }

    /** Loads the next page when the list was scrolled to its end. */
    public interface OnLoadListener {
        void onLoad();
    }
}
