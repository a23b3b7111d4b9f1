/*
 * Shows a list of strings as a full-width drop-down and passes a tapped row to one registered
 * listener. The constructor inflates the layout, binds the ListView to an inner adapter and
 * registers the popup itself as the row-click handler. onItemClick then forwards the row's view,
 * position and string to the listener given to setOnItemClickListener.
 */
package com.renbevia.tnpd.view.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.ModuleBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the offer list's sort choices. A tap reports the view, position and title; the
 * popup does not dismiss itself.
 */
public class EnquiryPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    ListView lv;
    OnItemClickListener onItemClickListener;
    ArrayList<String> list;

    public EnquiryPopupWindow(Context context, ArrayList<String> list) {
        this.list = list;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_enquiry_sort, null);
        lv = (ListView) view.findViewById(R.id.lv_enquiry_sort);
        lv.setAdapter(new ListAdapter(context, list));
        lv.setOnItemClickListener(this);
        // Focusable, so the popup takes touches and the back key while it is shown.
        setFocusable(true);
        setOutsideTouchable(true);
        // Full width of the anchor's window; the height wraps the rows.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches and the back key dismiss the popup.
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        setContentView(view);
    }

    class ListAdapter extends ModuleBaseAdapter<String> {
        ListAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused by the ListView, so only a new row is inflated and every row
            // gets its text set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.popup_enquiry_sort_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_enquiry_sort)).setText(list.get(position));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Until a listener is set, taps are ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, position, list.get(position));
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String title);
    }
}
