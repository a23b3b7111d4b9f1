/*
 * Renders a bottom panel of an order detail. findView binds eight text views, and setView fills
 * the pickup time, freight, a one-line goods summary and three demand lists. setView then calls
 * showImage, which sets up an image viewer when the order carries goods images. setView relies on
 * findView having run first, and the click handler opens an ImageDialog with the inherited
 * context.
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

public class LingDanZhuanXianBottomView extends BaseView {
    public LingDanZhuanXianBottomView(Context context) {
        super(context);
    }

    TextView tvJieTime;
    TextView tvGoods;
    TextView tvShowImg;
    TextView tvDemandStatement;
    TextView tvDemand;
    TextView tvDemands;
    TextView tvMoney;
    TextView tvPayMoney;

    public void findView() {
        tvJieTime = view.findViewById(R.id.tv_jie_time);
        tvGoods = view.findViewById(R.id.tv_goods);
        tvShowImg = view.findViewById(R.id.tv_showImg);
        tvDemandStatement = view.findViewById(R.id.tv_demand_statement);
        tvDemand = view.findViewById(R.id.tv_demand);
        tvDemands = view.findViewById(R.id.tv_demands);
        tvMoney = view.findViewById(R.id.tv_money);
        tvPayMoney = view.findViewById(R.id.tv_pay_money);
    }

    public void setView(OrderDetailBean orderDetailBean) {
        tvJieTime.setText(DateUtil.dateFormat(orderDetailBean.getLatePickTime()));
        tvMoney.setText("运费" + orderDetailBean.getMoney() + "元");
        // The paid amount is written only when it is nonzero. Otherwise the text view keeps
        // whatever it held before.
        if (orderDetailBean.getShipperMoney() != 0)
            tvPayMoney.setText("已付运费" + orderDetailBean.getShipperMoney() + "元");

        // The goods summary is built in order: goods names, a space, packing names, a space, the
        // details text, a space, then volume with 方, weight with its unit and an optional piece
        // count. For example, goods "A", packing "B", details "C", volume V, weight W, unit 1 and
        // count "4" give "A B C V方W公斤4件".
        String text = "";
        if (orderDetailBean.getGoods() != null) {
            for (OrderDetailBean.GoodsBean goodsBean : orderDetailBean.getGoods()) {
                text += goodsBean.getName();
            }
        }
        text += " ";
        if (orderDetailBean.getGoodsPacking() != null) {
            for (OrderDetailBean.GoodsPackingBean goodsPackingBean : orderDetailBean.getGoodsPacking()) {
                text += goodsPackingBean.getName();
            }
        }
        text += " " + TextUtil.returnEmpty(orderDetailBean.getGoodsDetails()) + " ";
        // A goods unit of 1 selects 公斤, and every other value, including 0, selects 吨.
        text += orderDetailBean.getGoodsVolume() + "方" + orderDetailBean.getGoodsWeight() + (orderDetailBean.getGoodsUnit() == 1 ? "公斤" : "吨");
        text += (TextUtil.isEmpty(orderDetailBean.getGoodsCount()) ? "" : orderDetailBean.getGoodsCount() + "件");
        tvGoods.setText(text);

        // Each demand list is joined without separators and written only when it is non-null, and
        // a null list leaves its text view unchanged. text is reset first so the goods summary
        // does not carry over.
        if (orderDetailBean.getDemand() != null) {
            text = "";
            for (OrderDetailBean.DemandBean demandBean : orderDetailBean.getDemand()) {
                text += demandBean.getName();
            }
            tvDemand.setText(text);
        }

        if (orderDetailBean.getDemandStatement() != null) {
            text = "";
            for (OrderDetailBean.DemandStatementBean demandStatementBean : orderDetailBean.getDemandStatement()) {
                text += demandStatementBean.getName();
            }
            tvDemandStatement.setText(text);
        }

        if (orderDetailBean.getDemands() != null) {
            text = "";
            for (OrderDetailBean.DemandsBean demandsBean : orderDetailBean.getDemands()) {
                text += demandsBean.getName();
            }
            tvDemands.setText(text);
        }

        showImage(orderDetailBean);

    }

    /**
     * Collects up to two non-empty image paths, first then second. With none, the link keeps its
     * layout visibility and no listener is set. The list is captured by the listener, so the
     * dialog shows the images gathered when setView ran.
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
                public void onClick(View view) {
                    ImageDialog imageDialog=new ImageDialog(context,imgs);
                    imageDialog.show();
                }
            });
        }
    }

    public int getLayoutId() {
        return R.layout.view_lingdan_zhuanxian_bottom;
    }
}
