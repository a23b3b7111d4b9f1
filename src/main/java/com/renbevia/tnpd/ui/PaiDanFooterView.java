/*
 * Routes fee calculation and order submission for the 派单 screen footer to a concrete footer
 * subclass chosen by an integer paiUi code, and offers shared helpers for money formatting and a
 * top-up or pay dialog. calculateYF, calculateCjYF and paiDan each cast this to the subclass that
 * matches paiUi, so a caller must pass the code matching the object's real type or the cast throws
 * ClassCastException. The public TextView fields are not assigned in this class, and tvYufei must
 * be set before either calculate method runs. context is the owning PaidanMainActivity, used to
 * build the dialog and start activities.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;

import java.text.DecimalFormat;

/**
 * 派单页底部视图的父类
 */
public class PaiDanFooterView {
    public PaidanMainActivity context;

    public float xianshifei;
    public TextView tvYufei;
    public TextView tvHuoxian;
    public TextView tv_ewxq;
    public TextView tvPinglei;

    public PaiDanFooterView(PaidanMainActivity context) {
        this.context = context;
    }

    // 计算预付
    public void calculateYF(int paiUi, float  distance) {
        // Sets the tag before dispatching; the log line below reads it back with toString, so it
        // must not be null there.
        tvYufei.setTag("1");
        //  根据传递进来的paiUi 对应的各个子类调用其calculateYF方法
        Log.d("msgdata","tag1" + tvYufei.getTag().toString());
        // Codes 1, 2, 3, 4 and 7 have a calculation; any other code, including 5, 6 and 8 which
        // paiDan does handle, leaves the fee untouched.
        switch (paiUi) {
            case 1:
                ( (XiaoJianFooterView) this).calculateYF(distance);
                break;
            case 2:
                ( (DaiGouFooterView) this).calculateYF(distance);
                break;
            case 3:
                ( (HuoDiFooterView) this).calculateYF(distance);
                break;
            case 4:
                ( (HuoYunFooterView) this).calculateYF(distance);
                break;

            case 7:
                ( (TongCheLingDanFooterView) this).calculateYF(distance);
                break;
            default:
                break;
        }

    }

    // 根据cj计算预付
    public void calculateCjYF(int paiUi, float cj) {
        tvYufei.setTag("1");
        //  根据传递进来的paiUi 对应的各个子类调用其calculateCjYF方法
        Log.d("msgdata", "tag1" + tvYufei.getTag().toString());
        // Same code-to-subclass mapping as calculateYF, but passes the cj value to the subclass's
        // calculateCjYF instead of a distance.
        switch (paiUi) {
            case 1:
                ( (XiaoJianFooterView) this).calculateCjYF(cj);
                break;
            case 2:
                ( (DaiGouFooterView) this).calculateCjYF(cj);
                break;
            case 3:
                ( (HuoDiFooterView) this).calculateCjYF(cj);
                break;
            case 4:
                ( (HuoYunFooterView) this).calculateCjYF(cj);
                break;

            case 7:
                ( (TongCheLingDanFooterView) this).calculateCjYF(cj);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the order; each footer view subclass sends its own (see paiDan).
     */
    public void sendPaidan(String to_all) {
    }

    /**
     * Validates, then sends, using the footer that matches paiUi and passing all to both steps;
     * the order is sent only when every check for that type returns true.
     */
    public  void paiDan(int paiUi, String all) {

        Log.d("msgdata","paiui" + paiUi);
        //  根据传递进来的paiUi 对应的各个子类先校验参数再调用其sendPaidan方法
        switch (paiUi) {
            // Codes 1 and 2 also need paidansjCheck to pass after paramsCheck; codes 3, 4, 5, 7, 6
            // and 8 send after paramsCheck alone.
            case 1:
                // 小件的paramsCheck和paidansjCheck方法
                if(((XiaoJianFooterView) this).paramsCheck(all)){
                    if(((XiaoJianFooterView) this).paidansjCheck()){
                        ((XiaoJianFooterView) this).sendPaidan(all);
                    }
                }
                break;
            case 2:
                // 代购的paramsCheck和paidansjCheck方法
                if (((DaiGouFooterView) this).paramsCheck(all)) {
                    if (((DaiGouFooterView) this).paidansjCheck()) {
                        ((DaiGouFooterView) this).sendPaidan(all);
                    }
                }
                break;
            case 3:
                if (((HuoDiFooterView) this).paramsCheck(all)) {
                    ((HuoDiFooterView) this).sendPaidan(all);
                }
                break;
            case 4:
                if (((HuoYunFooterView) this).paramsCheck(all)) {
                    ((HuoYunFooterView) this).sendPaidan(all);
                }
                break;
            case 5:
                if (((JiJianFooterView) this).paramsCheck(all)) {
                    ((JiJianFooterView) this).sendPaidan(all);
                }
                break;
            case 7:
                if (((TongCheLingDanFooterView) this).paramsCheck(all)) {
                    ((TongCheLingDanFooterView) this).sendPaidan(all);
                }
                break;
            // Codes 6 and 8 share the ZhuanCheFooterView path.
            case 6:
            case 8:
            if (((ZhuanCheFooterView) this).paramsCheck(all)) {
                ((ZhuanCheFooterView) this).sendPaidan(all);
            }
            break;
            // Any other code does nothing and shows nothing to the user.
            default:

                break;

        }
    }
    // 格式化预付
    public String geshihua(double s) {
        // Always two decimals, at least one integer digit and no grouping: 3.456 gives "3.46", 0.5
        // gives "0.50", 1234.5 gives "1234.50".
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        String p = decimalFormat.format(s);
        return p;

    }
        // 弹窗提示去充值或去支付
        public void showOnlineDailog(final JSONObject object) {
            final Dialog downDialog = new Dialog(context,R.style.NoTitleDialog);
            downDialog.setContentView(R.layout.dialog_info);
            final Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
            btn_ok.setVisibility(View.VISIBLE);
            final Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
            btn_cancle.setVisibility(View.VISIBLE);
            TextView  mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
            // The message comes from the server object's "msg" field; the same object is later
            // passed whole to the payment screen.
            String info = object.getString("msg");
            btn_ok.setText("去充值");
            btn_cancle.setText("去支付");
            mTvInfo.setText(info);
            //去充值
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before leaving, so it is not still showing when the user
                    // comes back.
                    downDialog.dismiss();
                    Intent intent1 = new Intent(context,AccountChargeActivity.class);
                    context.startActivity(intent1);
                }
            });
            //去支付
            btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downDialog.dismiss();
                    Intent i = new Intent(context, OnlinePayActivity.class);
                    // Sends the whole object as a JSON string under the "object" extra; request
                    // code 97 identifies this launch in the activity's onActivityResult.
                    i.putExtra("object", object.toJSONString());
                    context.startActivityForResult(i, 97);
                }
            });
            downDialog.show();
    }
}
