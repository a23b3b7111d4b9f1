/*
 * Shows a wrap-content dropdown with four text actions; the constructor inflates the layout and
 * makes this window the click handler of each label. A tap is matched by identity against the four
 * labels and forwarded to the matching OnTitleTextListener method, then the popup dismisses
 * itself. The listener must be set with setOnTitleTextListener before any label is tapped, because
 * onClick calls it directly.
 */
package com.renbevia.tnpd.view.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renbevia.tnpd.R;

/**
 * 标题右上角俩更多PopupWindow
 */
public class TitleMorePopupWindow extends PopupWindow implements View.OnClickListener {
    View layShouchang;
    TextView tvShare;//分享
    TextView tvLahei;//拉黑
    TextView tvShouChang;//收藏
    TextView tvTouSu;// 投诉


    public interface OnTitleTextListener {
        public void onShare();

        public void onLaHei();

        public void onShouChang();

        public void onTouSu();
    }

    OnTitleTextListener onTitleTextListener;


    public TitleMorePopupWindow(Context context) {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is what lets PopupWindow dismiss on outside taps and the back key;
        // a transparent color keeps it invisible.
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        setFocusable(true);
        setOutsideTouchable(true);
        View v = LayoutInflater.from(context).inflate(R.layout.popupwindow_title_more, null);
        setContentView(v);
        findView(v);
    }


    private void findView(View v) {
        tvShare = (TextView) v.findViewById(R.id.tv_share);
        tvLahei = (TextView) v.findViewById(R.id.tv_lahei);
        tvShouChang = (TextView) v.findViewById(R.id.tv_shouchang);
        tvTouSu = (TextView) v.findViewById(R.id.tv_toushu);
        layShouchang = v.findViewById(R.id.lay_shouchang);
        tvShare.setOnClickListener(this);
        tvLahei.setOnClickListener(this);
        tvShouChang.setOnClickListener(this);
        tvTouSu.setOnClickListener(this);
    }

    /**
     * Hides the whole lay_shouchang container rather than only its label, and works any time after
     * construction because findView has already run.
     */
    public void setGoneLayShouchang() {
        layShouchang.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == tvShare) {
            onTitleTextListener.onShare();
        } else if (v == tvLahei) {
            onTitleTextListener.onLaHei();
        } else if (v == tvShouChang) {
            onTitleTextListener.onShouChang();
        } else if (v == tvTouSu) {
            onTitleTextListener.onTouSu();
        }
        // Runs for every click, matched or not, so the popup closes once the listener returns.
        dismiss();
    }

    public void setOnTitleTextListener(OnTitleTextListener onTitleTextListener) {
        this.onTitleTextListener = onTitleTextListener;
    }
}
