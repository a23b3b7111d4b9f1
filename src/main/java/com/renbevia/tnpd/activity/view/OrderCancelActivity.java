/*
 * Lets the user cancel an order: it reads the "oid", "moduleId" and "deposit" extras, lists fixed
 * cancel reasons and waits for one to be picked before confirming. Confirming builds a JSON body
 * and posts it to the cancel endpoint chosen by moduleId. Module 10007 with a deposit above 0
 * first asks whether the deposit goes back, and the answer is sent as isBackMoney. On success the
 * server message is shown, result code 10 is set and the screen closes, so a caller such as
 * OrderBeiQiangActivity can close as well.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.OrderCancelAdapter;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CommonDialog;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class OrderCancelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    String oid;
    int moduleId;
    /**
     * Defaults to 0 when the caller sends no "deposit" extra, which skips the refund question.
     */
    double deposit;//定金

    TextView tv;
    ListView lvCancel;
    TextView btnQueRen;

    OrderCancelAdapter cancelAdapter;

    List<String> list;

    /**
     * Reason picked from the list; null until a row is tapped, and confirm refuses to send while
     * it is empty.
     */
    String cancel;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_cancel_order;
    }

    @Override
    protected void initFindView() {
        super.initFindView();
        tv = (TextView) findViewById(R.id.tv);
        lvCancel = (ListView) findViewById(R.id.lv_cancel);
        btnQueRen = (TextView) findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();
        lvCancel.setOnItemClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("取消订单");
        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");
        moduleId = intent.getIntExtra("moduleId", 0);
        deposit = intent.getDoubleExtra("deposit", 0);

        // The extra text view shows only for modules 10001 and 10002.
        switch (moduleId) {
            case 10001:
            case 10002:
                tv.setVisibility(View.VISIBLE);
                break;
            default:
                tv.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        // Fixed list whose order matches the row positions used in onItemClick; the last entry is
        // the catch-all reason.
        list = Arrays.asList("司机离我太远", "下错单或重复下单", "不想派单了", "计划有变，暂时不需要用车", "司机让我取消订单", "司机无法安规定时间赶到", "联系不上司机", "其他");
        cancelAdapter = new OrderCancelAdapter(context, list);
        lvCancel.setAdapter(cancelAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last tap wins; the tapped row is marked selected, and other rows are not unmarked
        // here.
        cancel = list.get(position);
        view.setSelected(true);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_queRen) {
            if (TextUtil.isEmpty(cancel)) {
                showToast("请选择取消原因");
                return;
            }
            // Deposit 50 with module 10007 opens the refund dialog, deposit 50 with module 10001
            // cancels directly, and deposit 0 always cancels directly.
            if (deposit > 0) {
                if(moduleId!=10007){
                    orderCancel();
                }else {
                    showCancelDialog();
                }
            } else {
                orderCancel();
            }

        }
    }

    public void orderCancel() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("orderId", oid);
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("reason", cancel);//取消原因
        // isBackMoney is only sent on the 10007-with-deposit path, where the dialog has just set
        // it to 1 or 2.
        if (moduleId == 10007 && deposit > 0) {
            jsonObject.addProperty("isBackMoney", isBackMoney);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // A moduleId with no case, such as the default 0, sends no request and the screen stays
        // open.
        switch (moduleId) {
            case 10001:
                ActionHelp.getCallService(context).orderSmallChangeCancel(body).enqueue(new CancelObjectCallBack(context));
                break;
            case 10002:
                ActionHelp.getCallService(context).orderExpressChangeCancel(body).enqueue(new CancelObjectCallBack(context));
                break;
            case 10003:
                ActionHelp.getJointCallService(context).jointCancelOrder(body).enqueue(new CancelObjectCallBack(context));
                break;
            case 10004:
                ActionHelp.getCallService(context).orderEmsChangeCancel(body).enqueue(new CancelObjectCallBack(context));
                break;
            case 10005:
                ActionHelp.getCallService(context).orderSpecialChangeCancel(body).enqueue(new CancelObjectCallBack(context));
                break;
            case 10006:
                ActionHelp.getCallService(context).orderLineChangeCancel(body).enqueue(new CancelObjectCallBack(context));
                break;
            case 10007:
                ActionHelp.getCallService(context).orderCompleteChangeCancel(body).enqueue(new CancelObjectCallBack(context));
                break;
        }
    }

    /**
     * The cancel button, labelled for returning the deposit, sets isBackMoney to 1; the OK button,
     * labelled for keeping it, sets 2; each then sends the cancel request.
     */
    protected void showCancelDialog() {
        new CommonDialog.Builder(context)
                .setOKTitle("不退还")
                .setCancelTitle("退还")
                .setMsg("是否退还定金给司机？")
                .setDialogListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void clickCancel() {
                        isBackMoney = 1;
                        orderCancel();
                    }

                    @Override
                    public void clickOK() {
                        isBackMoney = 2;
                        orderCancel();
                    }
                }).build().show();
    }

    /**
     * 0 until the refund dialog sets 1 or 2; read by orderCancel only on the 10007-with-deposit
     * path.
     */
    int isBackMoney;

    /**
     * Shared by every module's cancel call, so each success path behaves the same way.
     */
    public class CancelObjectCallBack extends ObjectCallBack<BaseCallModel> {

        public CancelObjectCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel model) {
            showToast(model.msg);
            // Code 10 is what OrderBeiQiangActivity checks to close itself after a cancel.
            setResult(10);
            finish();
        }
    }
}
