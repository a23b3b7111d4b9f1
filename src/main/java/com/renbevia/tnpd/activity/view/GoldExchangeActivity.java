/*
 * Shows the user's gold balance, its cash value and the exchange rate, and lets the user convert
 * that balance with one tap. The base-class setup hooks bind the views and the commit listener,
 * then initGetData asks the server for the current figures. The success callback fills the screen
 * and stores the balance in gold. Tapping commit posts that stored balance to the exchange
 * endpoint, and on success the server message is toasted and the screen closes.
 */
package com.renbevia.tnpd.activity.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.GoldExchangeBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

/**
 *金币兑换
 */

public class GoldExchangeActivity extends BaseActivity {
    ImageView ivHead;
    ImageView ivVip;
    TextView tvName;
    TextView tvMoney;
    TextView tvExchangeMoney;
    TextView tvRate;
    TextView btnCommit;
    /**
     * Balance copied from the last index response. It is the amount goldExchange submits, so until
     * that response arrives it stays 0 and 0 is what a tap would send.
     */
    int gold;

    @Override
    public void initFindView() {
        super.initFindView();
        ivHead= (ImageView) findViewById(R.id.iv_head);
        ivVip= (ImageView) findViewById(R.id.iv_vip);
        tvName= (TextView) findViewById(R.id.tv_name);
        tvMoney= (TextView) findViewById(R.id.tv_money);
        tvExchangeMoney= (TextView) findViewById(R.id.tv_exchange_money);
        tvRate= (TextView) findViewById(R.id.tv_rate);
        btnCommit= (TextView) findViewById(R.id.btn_commit);
    }

    @Override
    public void initListener() {
        super.initListener();
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("我的福利");
    }

    @Override
    public void initGetData() {
        super.initGetData();
        goldExchangeIndex();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_gold_exchange;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == btnCommit){
            goldExchange();
        }
    }

    /**
     * Posts an empty JSON object, so the body is {}, and renders the reply. A null data field
     * leaves every view as laid out. The level switch only covers 0 to 4, and any other level
     * leaves the VIP badge unchanged.
     */
    public void goldExchangeIndex(){
        JsonObject jo = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jo.toString());
        ActionHelp.getCallService(context).goldExchangeIndex(body).enqueue(new
                ObjectCallBack<BaseCallModel<GoldExchangeBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<GoldExchangeBean> obj) {
                        GoldExchangeBean bean = obj.data;
                        if(bean != null){
                            // Avatar, name and level all come from the nested shipper model, so
                            // that model has to be present whenever data is.
                            Glide.with(context).load(bean.getShipperMsgModel().getFace()).bitmapTransform(
                                    new CropCircleTransformation(context)).into(ivHead);
                            tvName.setText(bean.getShipperMsgModel().getNickname());
                            // Kept so the exchange request sends the whole balance shown here
                            // rather than an amount the user types.
                            gold = bean.getGold();
                            tvMoney.setText(bean.getGold()+"金币");
                            tvExchangeMoney.setText(bean.getMoney()+"元");
                            // Rate is gold per one unit of gift money, e.g. a rate of 100 reads as
                            // 100 gold for 1 yuan.
                            tvRate.setText(bean.getRate()+"金币可以兑换1元赠送金额");
                            switch (bean.getShipperMsgModel().getLevel()){
                                case 0:
                                    ivVip.setImageResource(R.drawable.vip0);
                                    break;
                                case 1:
                                    ivVip.setImageResource(R.drawable.vip1);
                                    break;
                                case 2:
                                    ivVip.setImageResource(R.drawable.vip2);
                                    break;
                                case 3:
                                    ivVip.setImageResource(R.drawable.vip3);
                                    break;
                                case 4:
                                    ivVip.setImageResource(R.drawable.vip4);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Sends a fixed device value of 1 together with the stored gold balance. The screen is
     * finished only inside onSucceed, so a call that never reaches it leaves the user on this
     * screen.
     */
    public void goldExchange(){
        JsonObject jo = new JsonObject();
        jo.addProperty("device",1);
        jo.addProperty("gold",gold);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jo.toString());
        ActionHelp.getCallService(context).goldExchange(body).enqueue(new
                ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel baseCallModel) {
                        showToast(baseCallModel.msg);
                        finish();
                    }
                });
    }
}
