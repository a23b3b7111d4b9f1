package com.renbevia.tnpd.ui;

import com.renbevia.tnpd.util.PathConfig;

/**
 * Withdraws commission: the withdrawal screen of NewAccountOutActivity, with the commission
 * balance (and its fee) from PathConfig.GETYONGJIN and the request sent to PathConfig.BROKERAGE.
 */
public class NewYongJinAccountOutActivity extends NewAccountOutActivity {

    @Override
    protected String getCashTitle() {
        return "佣金提现";
    }

    @Override
    protected String getBalancePath() {
        return PathConfig.GETYONGJIN;
    }

    @Override
    protected String getBalanceKey() {
        return "money_brokerage";
    }

    @Override
    protected String getCashPath() {
        return PathConfig.BROKERAGE;
    }
}
