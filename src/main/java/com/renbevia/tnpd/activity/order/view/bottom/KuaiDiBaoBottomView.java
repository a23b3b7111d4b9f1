/*
 * Fills a bottom panel of an order detail screen from an OrderDetailBean. findView binds eight
 * child views from the inherited view, and setView then writes times, goods, names, distance and
 * shipper money into them, so findView has to run before setView. getLayoutId names the layout
 * whose ids findView looks up.
 */
package com.renbevia.tnpd.activity.order.view.bottom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.view.BaseView;
import com.renbevia.tnpd.bean.OrderDetailBean;

import xw.library.util.DateUtil;

public class KuaiDiBaoBottomView extends BaseView {
    public KuaiDiBaoBottomView(Context context) {
        super(context);
    }

    TextView tvJieTime;
    TextView tvQuTime;
    TextView tvGoods;
    TextView tvEms;
    TextView tvDistance;
    TextView tvAllMoney;
    View layJieTime;
    View layAllmoney;

    public void findView() {
        tvJieTime = view.findViewById(R.id.tv_jie_time);
        tvQuTime = view.findViewById(R.id.tv_qu_time);
        tvGoods = view.findViewById(R.id.tv_goods);
        tvEms = view.findViewById(R.id.tv_ems);
        tvDistance = view.findViewById(R.id.tv_distance);
        tvAllMoney = view.findViewById(R.id.tv_allmoney);
        layJieTime = view.findViewById(R.id.lay_jie_time);
        layAllmoney = view.findViewById(R.id.lay_allmoney);
    }

    public void setView(OrderDetailBean orderDetailBean) {
        // A zero receive time hides the row, and the formatted text is still set below. This
        // method only ever sets this row to GONE.
        if (orderDetailBean.getReceive() == 0) {
            layJieTime.setVisibility(View.GONE);
        }
        tvJieTime.setText(DateUtil.dateFormat(orderDetailBean.getReceive()));
        tvQuTime.setText(DateUtil.dateFormat(orderDetailBean.getLatePickTime()));
        // Only the first entry of each list is shown, joined by a space. Both lists must be
        // non-null, and because of get(0) they must also be non-empty.
        if (orderDetailBean.getGoods() != null && orderDetailBean.getGoodsWeightEms() != null)
            tvGoods.setText(orderDetailBean.getGoods().get(0).getName() + " " + orderDetailBean.getGoodsWeightEms().get(0).getName());
        String ems = "";
        // Entries are concatenated with no separator, so ["A","B"] gives "AB". A null or empty
        // list leaves the text empty.
        if (orderDetailBean.getName() != null && orderDetailBean.getName().size() > 0) {
            for (String s : orderDetailBean.getName()) {
                ems += s;
            }
        }
        tvEms.setText(ems);
        tvDistance.setText(orderDetailBean.getDistance() + "m");
        // Zero shipper money hides the total row. Any other amount is shown with 元 appended, and
        // the row is made visible again.
        if (orderDetailBean.getShipperMoney() == 0) {
            layAllmoney.setVisibility(View.GONE);
        } else {
            tvAllMoney.setText(orderDetailBean.getShipperMoney() + "元");
            layAllmoney.setVisibility(View.VISIBLE);
        }
    }

    public int getLayoutId() {
        return R.layout.view_kuaidibao_bottom;
    }
}
