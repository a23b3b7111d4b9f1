/*
 * Fills the bottom panel of an order detail with the pickup time, freight, paid freight, a goods
 * summary with volume, weight and count, car details, expected freight, demand texts and an
 * optional image viewer. List names are concatenated with no separator between them. Its views are
 * looked up once during BaseView construction, and setView only reads the bean.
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

import xw.library.util.TextUtil;

public class ChengPeiZhuanCheBottomView extends BaseView {

    TextView tvJieTime;
    TextView tvGoods;
    TextView tvShowImg;
    TextView tvCar;
    TextView tvExpectFreight;
    TextView tvDemandStatement;
    TextView tvDemand;
    TextView tvMoney;
    TextView tvPayMoney;
    View layMoney;

    public ChengPeiZhuanCheBottomView(Context context) {
        super(context);
    }

    @Override
    public void findView() {
        tvJieTime = (TextView) view.findViewById(R.id.tv_jie_time);
        tvGoods = (TextView) view.findViewById(R.id.tv_goods);
        tvShowImg = (TextView) view.findViewById(R.id.tv_showImg);
        tvCar = (TextView) view.findViewById(R.id.tv_car);
        tvExpectFreight = (TextView) view.findViewById(R.id.tv_expect_freight);
        tvDemandStatement = (TextView) view.findViewById(R.id.tv_demand_statement);
        tvDemand = (TextView) view.findViewById(R.id.tv_demand);
        tvMoney = (TextView) view.findViewById(R.id.tv_money);
        tvPayMoney = (TextView) view.findViewById(R.id.tv_pay_money);
        layMoney = view.findViewById(R.id.lay_money);
    }

    @Override
    public void setView(OrderDetailBean orderDetailBean) {

        // The pickup time comes preformatted from the bean.
        tvJieTime.setText(orderDetailBean.getLatePickTimeString());
        tvMoney.setText("运费" + orderDetailBean.getMoney() + "元");
        // Zero freight hides the whole money row, though the tvMoney text is still set.
        layMoney.setVisibility(orderDetailBean.getMoney() == 0 ? View.GONE : View.VISIBLE);
        // Paid freight is written only when non-zero; otherwise the layout's own text stays.
        if (orderDetailBean.getShipperMoney() != 0) {
            tvPayMoney.setText("已付运费" + orderDetailBean.getShipperMoney() + "元");
        }
        // Goods summary: service names, a space, goods names, a space, details, a space, then
        // volume with 方 and weight with 吨, plus the count with 件 when the count is not empty;
        // service Loading, goods Sofa, details red, 3, 1.5 and count 2 give "Loading Sofa red
        // 3方1.5吨2件".
        String string = "";
        if (orderDetailBean.getGoodsService() != null) {
            for (OrderDetailBean.GoodsServiceBean goodsServiceBean : orderDetailBean.getGoodsService()) {
                string += goodsServiceBean.getName();
            }
        }
        string += " ";
        if (orderDetailBean.getGoods() != null) {
            for (OrderDetailBean.GoodsBean goodsBean : orderDetailBean.getGoods()) {
                string += goodsBean.getName();
            }
        }
        string += " ";
        string += TextUtil.returnEmpty(orderDetailBean.getGoodsDetails()) + " " + orderDetailBean.getGoodsVolume() + "方" + orderDetailBean.getGoodsWeight() + "吨";
        string += TextUtil.isEmpty(orderDetailBean.getGoodsCount()) ? "" : (orderDetailBean.getGoodsCount() + "件");
        tvGoods.setText(string);
        tvCar.setText(orderDetailBean.getCarDetails());
        // The expected freight is shown as the bean returns it, with no unit appended.
        tvExpectFreight.setText(orderDetailBean.getExpectFreight());
        // Each demand list is joined into one string and written only when the list is non-null.
        if (orderDetailBean.getDemandStatement() != null) {
            String s2 = "";
            for (OrderDetailBean.DemandStatementBean demandStatementBean : orderDetailBean.getDemandStatement()) {
                s2 += demandStatementBean.getName();
            }
            tvDemandStatement.setText(s2);
        }
        if (orderDetailBean.getDemand() != null) {
            String s2 = "";
            for (OrderDetailBean.DemandBean demandBean : orderDetailBean.getDemand()) {
                s2 += demandBean.getName();
            }
            tvDemand.setText(s2);
        }
        showImage(orderDetailBean);
    }

    /**
     * Up to two non-empty goods images are gathered; tvShowImg is revealed and set to open them in
     * an ImageDialog only if at least one exists.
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
        return R.layout.view_chengpei_zhuanche_bottom;
    }
}
