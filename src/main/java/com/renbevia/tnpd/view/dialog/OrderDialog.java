/*
 * A drop-down list of strings sits at the top of the screen, 50dp down and without dimming. It
 * reports the tapped row and closes. The dialog and OrderAdapter share the list and
 * selectPosition: onItemClick records the tapped index, and getView colours that row yellow and
 * all others black.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.ModuleBaseAdapter;

import java.util.List;

import xw.library.util.ScreenUtil;

public class OrderDialog extends Dialog implements AdapterView.OnItemClickListener {

    Context context;
    ListView lvTitle;
    OnItemClickListener onItemClickListener;
    List<String> list;
    OrderAdapter adapter;
    /**
     * -1 matches no row, so nothing is highlighted until the first tap.
     */
    int selectPosition = -1;

    public OrderDialog(Context context, List<String> list) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.list = list;
        findView(context);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        // The 50 is in dp; dip2px turns it into pixels for the window's vertical offset from the
        // top.
        params.y = ScreenUtil.dip2px(context, 50);
        // A dim amount of 0 leaves the content behind the list fully visible.
        params.dimAmount = 0f;
        getWindow().setAttributes(params);
    }

    private void findView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_order, null);
        setContentView(v);
        lvTitle = (ListView) v.findViewById(R.id.lv_title);
        lvTitle.setOnItemClickListener(this);
        // This relies on the constructor assigning list before it calls findView; otherwise the
        // adapter would receive null.
        adapter = new OrderAdapter(context, list);
        lvTitle.setAdapter(adapter);
    }

    public class OrderAdapter extends ModuleBaseAdapter<String> {


        public OrderAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated once and reused through the ViewHolder tag, so later calls
                // only rebind text and colour.
                convertView = LayoutInflater.from(OrderDialog.this.context)
                        .inflate(R.layout.item_order_title, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(OrderDialog.this.list.get(position));
            // Both branches set a colour because a reused row may still carry the yellow of
            // another position.
            if (OrderDialog.this.selectPosition == position) {
                holder.tv.setTextColor(ContextCompat.getColor(OrderDialog.this.context, R.color.yellow));
            } else {
                holder.tv.setTextColor(ContextCompat.getColor(OrderDialog.this.context, R.color.black));
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (onItemClickListener != null) {
            onItemClickListener.itemClick(i, list.get(i));
        }
        selectPosition = i;
        dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void itemClick(int position, String item);
    }
}
