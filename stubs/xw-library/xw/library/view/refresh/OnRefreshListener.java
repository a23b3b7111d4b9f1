/* Stand-in for the private xw.library's OnRefreshListener (no source or artifact known): pull-down refresh of a SwipeToLoadLayout. */
package xw.library.view.refresh;

public interface OnRefreshListener {

    void onRefresh();
}
