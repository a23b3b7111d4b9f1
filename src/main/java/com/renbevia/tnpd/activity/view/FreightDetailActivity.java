/*
 * Shows the cost breakdown of a priced order, built from a TotalPriceBean passed in the Intent,
 * and links to a pricing rules page. initSetView fills the total, distance, freight, gift
 * deduction and discount rows, and reveals each optional fee row only when its amount is nonzero.
 * The rules link builds its query from the local area code plus the serviceId and moduleId read in
 * initSetView, so those must be set before the link is tapped.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.TotalPriceBean;
import com.renbevia.tnpd.util.LocalParameter;

import xw.library.util.TextUtil;

public class FreightDetailActivity extends BaseActivity {

    View layFuwu;   //服务费布局
    View layTianqi;   //天气加价布局
    View layEwaifei;   //额外费布局
    View layBangwofei;   //帮我购买额外费布局

    TextView tvAllmoney;        //全部费用
    TextView tvDistance;        //运输距离
    TextView tvYufei;        //运费
    TextView tvBangwofei;        //帮我购买费
    TextView tvServiceFee;        //服务费
    TextView tvPriceTianqi;        //天气加价额外费
    TextView tvTagsAddPrice;        //额外费
    TextView tvMoneyGive;
    TextView tvJijia;

    /**
     * Both default to 0 when absent and are used only in the rules page query.
     */
    int moduleId;
    int serviceId;
    TotalPriceBean bean;
    TextView tvFirstOrder;
    TextView tvDiscountExpense;
    View layFirstOrder;
    TextView tvExpenseName;

    @Override
    public void initFindView() {
        super.initFindView();
        layFuwu = findViewById(R.id.lay_fuwu);
        layTianqi = findViewById(R.id.lay_tianqi);
        layEwaifei = findViewById(R.id.lay_ewaifei);
        layBangwofei = findViewById(R.id.lay_bangwofei);
        tvAllmoney = (TextView) findViewById(R.id.tv_allmoney);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvYufei = (TextView) findViewById(R.id.tv_yufei);
        tvBangwofei = (TextView) findViewById(R.id.tv_bangwofei);
        tvServiceFee = (TextView) findViewById(R.id.tv_service_fee);
        tvPriceTianqi = (TextView) findViewById(R.id.tv_price_tianqi);
        tvTagsAddPrice = (TextView) findViewById(R.id.tv_tagsaddprice);
        tvMoneyGive = (TextView) findViewById(R.id.tv_money_give);
        tvJijia = (TextView) findViewById(R.id.tv_jijia);
        tvFirstOrder = (TextView) findViewById(R.id.tv_first_order);
        tvDiscountExpense = (TextView) findViewById(R.id.tv_discount_expense);
        layFirstOrder = findViewById(R.id.lay_first_order);
        tvExpenseName = (TextView) findViewById(R.id.tv_expense_name);
    }

    @Override
    protected void initListener() {
        super.initListener();
        tvJijia.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the rules page in WebViewActivity. The query carries the area code from
        // LocalParameter, then serviceId and moduleId.
        if (v == tvJijia) {
            startActivity(new Intent(context, WebViewActivity.class)
                    .putExtra("title", "计价规则")
                    .putExtra("url", "https://sapi.freight-app.example/h5/share/getRules?areaCode=" + LocalParameter.getInstance().getAdCode() + "&sid=" + serviceId + "&mid=" + moduleId));
        }
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("费用详情");
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        // Dereferenced on the next line without a check, so the Intent must always carry a bean.
        bean = intent.getParcelableExtra("bean");
        // Appending an empty string makes the total a String, so setText does not treat a number
        // as a resource id.
        tvAllmoney.setText(bean.getMoneyPay() + "");
        // The distance goes through Float.valueOf and TextUtil.formatKm before being wrapped in
        // the freight label.
        tvDistance.setText("运费（" + TextUtil.formatKm(Float.valueOf(bean.getDistance())) + "公里）");
        tvYufei.setText(bean.getFreight() + "元");
        // A minus sign is prefixed only for a nonzero gift amount: 5 shows as "-5" with the
        // currency suffix, and 0 shows as "0" with no sign.
        tvMoneyGive.setText((bean.getMoneyGive() == 0 ? "" : "-") + bean.getMoneyGive() + "元");
        // A negative discount turns both the label and the amount yellow, otherwise both are
        // black. The text is the same either way, and the value keeps its own sign.
        if (bean.getDiscountExpense() < 0) {
            tvExpenseName.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            tvDiscountExpense.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            tvDiscountExpense.setText(bean.getDiscountExpense() + "元");
        } else {
            tvExpenseName.setTextColor(ContextCompat.getColor(context, R.color.black));
            tvDiscountExpense.setTextColor(ContextCompat.getColor(context, R.color.black));
            tvDiscountExpense.setText(bean.getDiscountExpense() + "元");
        }
        // The optional rows here are only ever made visible, never hidden, so a zero amount leaves
        // each row in its layout's initial state.
        if (bean.getFristOrder() != 0.0) {
            layFirstOrder.setVisibility(View.VISIBLE);
            // The first order amount gets a minus prefix, marking it as a deduction.
            tvFirstOrder.setText("-" + bean.getFristOrder() + "元");
        }
        if (bean.getServiceFee() != 0.0) {
            layFuwu.setVisibility(View.VISIBLE);
            tvServiceFee.setText(bean.getServiceFee() + "元");
        }
        if (bean.getBuymeService() != 0.0) {
            layBangwofei.setVisibility(View.VISIBLE);
            tvBangwofei.setText(bean.getBuymeService() + "元");
        }
        if (bean.getPriceTianqi() != 0.0) {
            layTianqi.setVisibility(View.VISIBLE);
            tvPriceTianqi.setText(bean.getPriceTianqi() + "元");
        }
        if (bean.getTagsaddprice() != 0.0) {
            layEwaifei.setVisibility(View.VISIBLE);
            tvTagsAddPrice.setText(bean.getTagsaddprice() + "元");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_freight_detail;
    }

}
