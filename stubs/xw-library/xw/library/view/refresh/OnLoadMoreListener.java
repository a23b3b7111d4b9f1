/* Stand-in for the private xw.library's OnLoadMoreListener (no source or artifact known): pull-up load-more of a SwipeToLoadLayout. */
package xw.library.view.refresh;

public interface OnLoadMoreListener {

    void onLoadMore();
}
