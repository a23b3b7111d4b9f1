/*
 * Stand-in for RongCloud IMKit's IEmoticonTab (the SDK needs the maker's servers): one tab of the
 * chat input bar's emoticon panel.
 */
package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface IEmoticonTab {

    /** The tab's icon in the panel's tab bar. */
    Drawable obtainTabDrawable(Context context);

    /** The tab's page, shown when the tab is selected. */
    View obtainTabPager(Context context);

    /** Called when the tab at this position is selected. */
    void onTableSelected(int position);
}
