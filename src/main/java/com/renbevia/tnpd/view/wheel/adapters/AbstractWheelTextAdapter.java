package com.renbevia.tnpd.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：文字滚轮适配器的基类
 *
 * Shows each item's text (from {@link #getItemText(int)}) in a TextView of the item layout: the
 * view with the item text resource id, or the layout itself when that id is 0. The current item's text is drawn at the max size, the others at the min size. Every
 * TextView created is kept in {@link #getTestViews()} so callers can restyle the shown items.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected LayoutInflater inflater;

    /** Item layout resource id. */
    protected int itemResourceId;
    /** Id of the TextView inside the item layout, 0 when the layout is the TextView. */
    protected int itemTextResourceId;

    private final int currentIndex;
    private final int maxTextSize;
    private final int minTextSize;

    private final ArrayList<View> testViews = new ArrayList<View>();
    private List<DataSetObserver> dataSetObservers;

    /**
     * @param itemResource     the item layout
     * @param itemTextResource the TextView's id in that layout, 0 when the layout is a TextView
     * @param currentItem      the item shown at maxsize at first
     * @param maxsize          text size (sp) of the current item
     * @param minsize          text size (sp) of the other items
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentItem;
        this.maxTextSize = maxsize;
        this.minTextSize = minsize;
    }

    /**
     * The text shown for the item at index.
     */
    public abstract CharSequence getItemText(int index);

    /**
     * Sets the id of the TextView inside the item layout.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The TextViews created so far for the wheel's items.
     */
    public ArrayList<View> getTestViews() {
        return testViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            if (!testViews.contains(textView)) {
                testViews.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers == null) {
            dataSetObservers = new ArrayList<DataSetObserver>();
        }
        dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers != null) {
            dataSetObservers.remove(observer);
        }
    }

    private TextView getTextView(View view, int textResource) {
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        if (textResource != 0) {
            View text = view.findViewById(textResource);
            if (text instanceof TextView) {
                return (TextView) text;
            }
        }
        return null;
    }
}
