/*
 * Shows one line saying how many delivery staff have been notified and that the order is waiting
 * to be accepted, with the count highlighted in color.
 */
package com.renbevia.tnpd.activity.order.view.head;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.view.BaseView;
import com.renbevia.tnpd.bean.OrderDetailBean;

public class GongPeiHeadView extends BaseView {

    TextView tv;
    int moduleId;

    public GongPeiHeadView(Context context, int moduleId) {
        super(context);
        this.moduleId = moduleId;
    }

    public void findView() {
        tv = view.findViewById(R.id.tv);
    }

    public void setView(OrderDetailBean orderDetailBean) {
        // The push count is concatenated into HTML markup and rendered through Html.fromHtml, so
        // only the number takes the orange font color.
        tv.setText(Html.fromHtml("已经通知了<font color='#FF5722'>" + orderDetailBean.getPushCount() + "</font>位配送员，等待接单中"));
    }

    public int getLayoutId() {
        return R.layout.view_gongpei_head;
    }
}
