/*
 * Small popup with two text options that map a tap to a fixed type code, 3 for tv_fu and 4 for
 * tv_tui, and report it with the tapped option's text before closing.
 */
package com.renbevia.tnpd.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class PayTypePopupWindow extends PopupWindow implements View.OnClickListener{
    TextView tvFu, tvTui;
    OnItemClickListener onItemClickListener;
    public PayTypePopupWindow(Context context) {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_pay_type, null);
        setContentView(contentView);
        findView(contentView);
    }

    private void findView(View v) {
        tvFu = (TextView) v.findViewById(R.id.tv_fu);
        tvTui = (TextView) v.findViewById(R.id.tv_tui);
        tvFu.setOnClickListener(this);
        tvTui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_fu:
                // The listener is called without a null check, so it must be set before the popup
                // is shown.
                onItemClickListener.onItemClick(3, tvFu.getText().toString());
                break;
            case R.id.tv_tui:
                onItemClickListener.onItemClick(4, tvTui.getText().toString());
                break;
        }
        // Runs for any click, after the listener call.
        dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int type, String name);
    }
}
