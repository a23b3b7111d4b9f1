/*
 * Contract for a view that is refreshed with one address entry.
 */
package com.renbevia.tnpd.activity.main.inter;

import com.renbevia.tnpd.bean.AddressListBean;

public interface MainRefreshView {
    void refreshView(AddressListBean.AddressBean item);
}
