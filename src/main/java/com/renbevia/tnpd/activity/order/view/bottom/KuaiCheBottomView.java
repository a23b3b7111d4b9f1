/*
 * Fills the bottom panel of an order detail with receive, pickup and arrival times, the first
 * goods and demand names, fare, tip, distance, a one-key label and an optional image viewer. Views
 * are found once during BaseView construction, and setView only reads the bean, setting text and
 * hiding or showing rows.
 */
package com.renbevia.tnpd.activity.order.view.bottom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.view.BaseView;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.view.dialog.ImageDialog;

import java.util.ArrayList;

import xw.library.util.DateUtil;
import xw.library.util.TextUtil;

public class KuaiCheBottomView extends BaseView {

    TextView tvJieTime;
    TextView tvQuTime;
    TextView tvDaTime;
    TextView tvGoods;
    TextView tvDemand;
    TextView tvDistance;
    TextView tvAllMoney;
    TextView tvTip;
    TextView tvYjBz;
    TextView tvShowImg;
    View layOneKey;
    View layJieTime;

    public KuaiCheBottomView(Context context) {
        super(context);
    }

    @Override
    public void findView() {
        tvJieTime = (TextView) view.findViewById(R.id.tv_jie_time);
        tvQuTime = (TextView) view.findViewById(R.id.tv_qu_time);
        tvDaTime = (TextView) view.findViewById(R.id.tv_da_time);
        tvGoods = (TextView) view.findViewById(R.id.tv_goods);
        tvShowImg = (TextView) view.findViewById(R.id.tv_showImg);
        tvDemand = (TextView) view.findViewById(R.id.tv_demand);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvAllMoney = (TextView) view.findViewById(R.id.tv_allmoney);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        layOneKey = view.findViewById(R.id.lay_one_key);
        tvYjBz = (TextView) view.findViewById(R.id.tv_yj_bz);
        layJieTime = view.findViewById(R.id.lay_jie_time);
    }

    @Override
    public void setView(OrderDetailBean orderDetailBean) {
        // A zero receive time hides its row, yet the text is still formatted, and nothing shows
        // the row again on a later call.
        if (orderDetailBean.getReceive() == 0) {
            layJieTime.setVisibility(View.GONE);
        }
        tvJieTime.setText(DateUtil.dateFormat(orderDetailBean.getReceive()));
        tvQuTime.setText(DateUtil.dateFormat(orderDetailBean.getLatePickTime()));
        tvDaTime.setText(DateUtil.dateFormat(orderDetailBean.getLateInTime()));
        // Only the first goods entry is used, so a non-null list needs at least one item; the
        // braceless if covers just the next line.
        if (orderDetailBean.getGoods() != null)
            tvGoods.setText(orderDetailBean.getGoods().get(0).getName() + TextUtil.returnEmpty(orderDetailBean.getGoodsDetails()));
        // Likewise, only the first demand name is shown.
        if (orderDetailBean.getDemand() != null)
            tvDemand.setText(orderDetailBean.getDemand().get(0).getName());
        tvAllMoney.setText(orderDetailBean.getMoney() + "元");
        tvTip.setText(orderDetailBean.getTip() + "元");
        // The distance is written even when it is zero; no row is hidden for it here.
        tvDistance.setText(TextUtil.formatKm(orderDetailBean.getDistance()) + "km");

        // One-key orders hide layOneKey and show tvYjBz, but the goods, demand and images are
        // still filled.
        if (orderDetailBean.getIsOneKey() == 1) {
            layOneKey.setVisibility(View.GONE);
            tvYjBz.setVisibility(View.VISIBLE);
        }
        showImage(orderDetailBean);
    }

    /**
     * Collects the non-empty first and second goods images; only with at least one is tvShowImg
     * shown and wired to open an ImageDialog.
     */
    private void showImage(final OrderDetailBean orderDetailBean) {
        final ArrayList<String> imgs = new ArrayList<>();
        if (!TextUtil.isEmpty(orderDetailBean.getGoodsImgFrist())) {
            imgs.add(orderDetailBean.getGoodsImgFrist());
        }
        if (!TextUtil.isEmpty(orderDetailBean.getGoodsImgSecond())) {
            imgs.add(orderDetailBean.getGoodsImgSecond());
        }
        if (imgs.size() > 0) {
            tvShowImg.setVisibility(View.VISIBLE);
            tvShowImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageDialog(context, imgs).show();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_kuaiche_bottom;
    }

}
