/*
 * Wrap-content popup listing integers as plain text rows. A tap reports the row's view, position
 * and integer to the registered OnItemClickListener, and the popup stays open, since the click
 * handler does not dismiss it.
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

import java.util.List;

public class BillPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    ListView lv;
    OnItemClickListener onItemClickListener;
    List<Integer> list;
    Context context;

    /**
     * Row text and click values both come from the list reference stored here.
     */
    public BillPopupWindow(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_rili, null);
        findView(view);
        setView(context);
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Transparent background, so only the inflated layout shows around the list.
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        setContentView(view);
    }

    /**
     * 查找View
     */
    private void findView(View v) {
        lv = (ListView) v.findViewById(R.id.lv);
    }

    /**
     * 设置View
     */
    private void setView(Context context) {
        lv.setAdapter(new ListAdapter(context, list));
        lv.setOnItemClickListener(this);
    }

    class ListAdapter extends ModuleBaseAdapter<Integer> {
        public ListAdapter(Context context, List<Integer> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(BillPopupWindow.this.context).inflate(R.layout.popupwindow_item_text, parent, false);
                holder = new ViewHolder();
                holder.itemText = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Concatenating with an empty string turns the Integer into its decimal text;
            // setText(int) would instead look up a string resource.
            holder.itemText.setText(""+BillPopupWindow.this.list.get(position));
            return convertView;
        }
    }

    static class ViewHolder {
        TextView itemText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is called without a null check, so it must be set before the popup is
        // shown; the value is unboxed from the list at position.
        onItemClickListener.onItemClick(view, position, list.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int value);
    }
}
