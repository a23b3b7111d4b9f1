/*
 * Fills the bottom panel of an order detail with a freight label and amount chosen by status,
 * three optional time rows, goods and extra-demand text, and an optional image viewer. Each time
 * row is hidden when its timestamp is zero, and its text is formatted through DateUtil either way.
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

public class ChengShiGongPeiBottomView extends BaseView {

    View layJieTime, layQuTime, layEndTime;
    TextView tvJieTime;
    TextView tvGoods;
    TextView tvShowImg;
    TextView tvAllmoneyName;
    TextView tvAllMoney;
    TextView tvEndTime;
    TextView tvDemand;
    TextView tvQuTime;

    public ChengShiGongPeiBottomView(Context context) {
        super(context);
    }

    @Override
    public void findView() {
        tvJieTime = (TextView) view.findViewById(R.id.tv_jie_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        tvGoods = (TextView) view.findViewById(R.id.tv_goods);
        tvShowImg = (TextView) view.findViewById(R.id.tv_showImg);
        tvDemand = (TextView) view.findViewById(R.id.tv_demand);
        tvQuTime = (TextView) view.findViewById(R.id.tv_qu_time);
        layQuTime = view.findViewById(R.id.lay_qu_time);
        layJieTime = view.findViewById(R.id.lay_jie_time);
        layEndTime = view.findViewById(R.id.lay_end_time);
        tvAllmoneyName = (TextView) view.findViewById(R.id.tv_allmoney_name);
        tvAllMoney = (TextView) view.findViewById(R.id.tv_allmoney);
    }

    @Override
    public void setView(OrderDetailBean orderDetailBean) {
        // statuses 8, 1 and 2 show the expected freight, all others the actual one
        switch (orderDetailBean.getStatus()) {
            case 8:
            case 1:
            case 2:
                // The label and amount change together; for example, status 1 with expected
                // freight 80 shows 预计运费 and 80元.
                tvAllmoneyName.setText("预计运费");
                tvAllMoney.setText(orderDetailBean.getExpectFreight() + "元");
                break;
            default:
                tvAllmoneyName.setText("运费");
                tvAllMoney.setText(orderDetailBean.getMoney() + "元");
        }
        // Rows are only ever hidden here, so a later call with a non-zero time leaves an already
        // hidden row gone.
        if (orderDetailBean.getLatePickTime() == 0) {
            layQuTime.setVisibility(View.GONE);
        }
        tvQuTime.setText(DateUtil.dateFormat(orderDetailBean.getLatePickTime()));
        // This panel takes its order-taking time from getTakeOrder, unlike BangWoBottomView and
        // KuaiCheBottomView, which use getReceive.
        if (orderDetailBean.getTakeOrder() == 0) {
            layJieTime.setVisibility(View.GONE);
        }
        tvJieTime.setText(DateUtil.dateFormat(orderDetailBean.getTakeOrder()));
        if (orderDetailBean.getReceiveTime() == 0){
            layEndTime.setVisibility(View.GONE);
        }
        tvEndTime.setText(DateUtil.dateFormat(orderDetailBean.getReceiveTime()));
        // The goods and demand texts come preformatted from the bean instead of being built from
        // its lists.
        tvGoods.setText(orderDetailBean.getGoodsDetailsLg());
        tvDemand.setText(orderDetailBean.getExtraDemand());
        showImage(orderDetailBean);
    }

    /**
     * Gathers the first and second goods images that are not empty; only if one exists is
     * tvShowImg shown and set to open them in an ImageDialog, and otherwise it keeps its layout
     * visibility.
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
        return R.layout.view_chengshi_gongpei_bottom;
    }
}
