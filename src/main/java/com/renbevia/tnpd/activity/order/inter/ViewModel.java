/*
 * Order-detail view model contract: fill a title, fetch the order detail, register a listener for
 * its success.
 */
package com.renbevia.tnpd.activity.order.inter;

import android.widget.TextView;

import com.renbevia.tnpd.activity.order.factory.BaseViewModel;

public interface ViewModel {
    public void initTitle(TextView tvTitle);
    public void getOrderDetail();
    public void setOnSucceedOrderDetail(BaseViewModel.OnSucceedOrderDetailListener listener);
}
