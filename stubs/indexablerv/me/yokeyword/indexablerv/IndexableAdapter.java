package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for IndexableRecyclerView's IndexableAdapter (the library isn't served): supplies the rows of an
 * {@link IndexableLayout}. The layout sorts the items by the pinyin of their index field (items should be
 * {@link IndexableEntity}; anything else is indexed by its toString()), puts a title row before each letter
 * group and asks this adapter for the title and content views.
 */
public abstract class IndexableAdapter<T> {

    private List<T> datas;
    private OnItemContentClickListener<T> onItemContentClickListener;
    private IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    /** @param indexTitle the group's letter, or "#" for items that don't start with a letter */
    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** Sets the items (the list is kept, not copied) and re-sorts the layout. */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /** Re-sorts and redraws the layout from the current items. */
    public void notifyDataSetChanged() {
        if (layout != null) {
            layout.onDataChanged();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.onItemContentClickListener = listener;
    }

    List<T> getItems() {
        return datas;
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return onItemContentClickListener;
    }

    void setLayout(IndexableLayout layout) {
        this.layout = layout;
    }

    /** A content row was tapped. */
    public interface OnItemContentClickListener<T> {

        /**
         * @param originalPosition the item's index in the list given to {@link #setDatas}
         * @param currentPosition  the row's position in the sorted list, title rows included
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
