/*
 * Base for order-detail panels: the constructor inflates the subclass layout, then setView fills
 * it from an order bean.
 */
package com.renbevia.tnpd.activity.order.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renbevia.tnpd.bean.OrderDetailBean;

public abstract class BaseView {

    protected Context context;
    protected View view;

    public BaseView(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // Runs before subclass field initializers, so subclass view fields must not have
        // initializers.
        findView();
    }

    public abstract void findView();

    public abstract void setView(OrderDetailBean orderDetailBean);

    public abstract int getLayoutId();

    public View getView() {
        return view;
    }
}
