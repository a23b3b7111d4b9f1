/*
 * Fills the bottom panel of an order detail with the pickup time, freight and deposit amounts, a
 * goods summary, car details, a freight-and-deposit line, demand texts and an optional image
 * viewer. Most lines are built by concatenating the names in the bean's lists, with no separator
 * between names. Amounts already paid or refunded are written only when non-zero; otherwise the
 * layout's own text stays.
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

public class ChengJiZhengCheBottomView extends BaseView {

    TextView tvJieTime;
    TextView tvGoods;
    TextView tvShowImg;
    TextView tvCar;
    TextView tvExpectFreight;
    TextView tvDemandStatement;
    TextView tvDemand;
    TextView tvMoney;
    TextView tvPayMoney;
    TextView tvDeposit;
    TextView tvPayDeposit;

    public ChengJiZhengCheBottomView(Context context) {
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
        tvDeposit = (TextView) view.findViewById(R.id.tv_deposit);
        tvPayDeposit = (TextView) view.findViewById(R.id.tv_pay_deposit);
    }

    @Override
    public void setView(OrderDetailBean orderDetailBean) {

        // The pickup time comes preformatted from the bean rather than through DateUtil.
        tvJieTime.setText(orderDetailBean.getLatePickTimeString());
        tvMoney.setText("运费" + orderDetailBean.getMoney() + "元");
        if (orderDetailBean.getShipperMoney() != 0) {
            tvPayMoney.setText("已付运费" + orderDetailBean.getShipperMoney() + "元");
        }
        tvDeposit.setText("定金" + orderDetailBean.getDriverInfoMoney() + "元");
        // The isNumeric check keeps parseDouble from failing on non-numeric text; for example "50"
        // gives 已退定金50元, while "0" leaves the view as laid out.
        if (TextUtil.isNumeric(orderDetailBean.getShipperInfoMoney()) && Double.parseDouble(orderDetailBean.getShipperInfoMoney()) != 0){
            tvPayDeposit.setText("已退定金" + orderDetailBean.getShipperInfoMoney() + "元");
        }
        // Goods summary: goods names, a space, packing names, a space, then details and tonSquare,
        // so goods Steel, packing Pallet, details x and tonSquare 5 give "Steel Pallet x 5"; the
        // spaces are added even when a list is null.
        String string = "";
        if (orderDetailBean.getGoods() != null) {
            for (OrderDetailBean.GoodsBean goodsBean : orderDetailBean.getGoods()) {
                string += goodsBean.getName();
            }
        }
        string += " ";
        if (orderDetailBean.getGoodsPacking() != null) {
            for (OrderDetailBean.GoodsPackingBean goodsPackingBean : orderDetailBean.getGoodsPacking()) {
                string += goodsPackingBean.getName();
            }
        }
        string += " ";
        string += TextUtil.returnEmpty(orderDetailBean.getGoodsDetails()) + " " + orderDetailBean.getTonSquare();
        tvGoods.setText(string);
        tvCar.setText(orderDetailBean.getCarDetails());
        // Freight line: deposit names, then the deposit money with 元 and two spaces (or a single
        // space when it is zero), then the expected freight with 元, then freight-unit and
        // demand-statement names; deposit Cash, 200, freight 1500, unit /trip and no statements
        // give "Cash200元  1500元/trip".
        String s = "";
        if (orderDetailBean.getDeposit() != null) {
            for (OrderDetailBean.DepositBean depositBean : orderDetailBean.getDeposit()) {
                s += depositBean.getName();
            }
        }
        s += orderDetailBean.getDepositMoney() == 0 ? " " : orderDetailBean.getDepositMoney() + "元  ";
        s += orderDetailBean.getExpectFreight() + "元";
        if (orderDetailBean.getFreightUnit() != null) {
            for (OrderDetailBean.FreightUnitBean freightUnitBean : orderDetailBean.getFreightUnit()) {
                s += freightUnitBean.getName();
            }
        }
        if (orderDetailBean.getDemandStatement() != null) {
            for (OrderDetailBean.DemandStatementBean demandStatementBean : orderDetailBean.getDemandStatement()) {
                s += demandStatementBean.getName();
            }
        }
        tvExpectFreight.setText(s);
        // The demand statements also get their own view, so their names appear twice on the panel.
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
     * Collects the first and second goods images that are not empty; only when at least one exists
     * is tvShowImg shown and wired to open them in an ImageDialog, and otherwise its visibility is
     * left alone.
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
        return R.layout.view_chengji_zhengche_bottom;
    }
}
