/*
 * Binds a JSON array of orders to list rows and starts the network calls that cancel or return an
 * order. getView fills each recycled row from one JSON object. The adapter's type string picks the
 * time label, which buttons show, and what the main button does. That button either POSTs to
 * EDIT_ORDER directly, or opens a confirmation dialog (checkDailog) whose OK button POSTs to
 * CANCLE_ORDER. Both requests bracket the call with the activity's showDialog/stopDialog and react
 * to the numeric status code in the JSON reply.
 */
package com.renbevia.tnpd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.NewMyOrderListActivity;
import com.renbevia.tnpd.ui.NewOrderDetailActivity;
import com.renbevia.tnpd.ui.NewOrderTraceActivity;
import com.renbevia.tnpd.ui.PingLueActivity;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Date;

/**
 * The same instance serves every list category; the behaviour of getView and of the button
 * handlers branches on the type string given at construction.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Held as the concrete activity, not a plain Context, because the request callbacks call its
     * showDialog, stopDialog and finish methods.
     */
    private NewMyOrderListActivity context;
    /**
     * May be null: getCount, getItem and getItemId all guard against it so an empty list renders
     * no rows.
     */
    private JSONArray array;
    /**
     * Compared as a string against "1" to "7"; a value outside that set leaves the row's time area
     * and buttons as the layout or an earlier row left them.
     */
    private String type;

    public OrderListAdapter(NewMyOrderListActivity context, String type,
                            JSONArray jsonArray) {
        this.context = context;
        this.array = jsonArray;
        this.type = type;
    }

    /**
     * Returns the live array, so changes the caller makes through it show up in this adapter.
     */
    public JSONArray getArray() {
        return array;
    }

    /**
     * Only swaps the reference; the list view redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void setArray(JSONArray array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSONObject at that index rather than a copy-free wrapper or model; callers
        // cast it themselves.
        return array == null ? null : array.getJSONObject(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so ids are not stable once rows are inserted or removed.
        return array == null ? 0 : position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: views are looked up once per inflated row and then reused
        // through the view's tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the item root are not applied
            // against the list.
            convertView = View.inflate(context, R.layout.order_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_num = (TextView) convertView
                    .findViewById(R.id.tv_num);
            viewHolder.tv_lastest_time_m = (TextView) convertView
                    .findViewById(R.id.tv_lastest_time_m);
            viewHolder.tv_laddr = (TextView) convertView
                    .findViewById(R.id.tv_laddr);
            viewHolder.tv_raddr = (TextView) convertView
                    .findViewById(R.id.tv_raddr);
            viewHolder.tv_fy = (TextView) convertView.findViewById(R.id.tv_fy);
            viewHolder.btn_quxiao = (Button) convertView
                    .findViewById(R.id.btn_quxiao);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.btn_lujing = (Button) convertView.findViewById(R.id.btn_lujing);
            viewHolder.layout_shijian = convertView.findViewById(R.id.layout_shijian);
            viewHolder.tv_quhuoma = (TextView) convertView.findViewById(R.id.tv_quhuoma);
            // Stored on the row so the else branch can recover the same holder when the list
            // recycles this view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, this does not check array for null; getView is only reached when
        // getCount reported rows.
        JSONObject object = array.getJSONObject(position);
        // When num is empty the text view is not cleared, so a recycled row keeps the number it
        // showed before.
        if (!TextUtils.isEmpty(object.getString("num"))) {
            viewHolder.tv_num.setText(object.getString("num"));
        }
        if (!TextUtils.isEmpty(object.getString("laddr"))) {
            // Joins laddr and laddr_more with two spaces; an empty laddr clears the view so a
            // recycled row does not show a stale address.
            viewHolder.tv_laddr.setText(object.getString("laddr")+"  "+object.getString("laddr_more"));
        } else {
            viewHolder.tv_laddr.setText("");
        }
        // With exactly one destination its addr and addr_more are shown. Any other size, including
        // 0, shows the count followed by a fixed suffix, so 3 destinations render as "3" plus that
        // suffix.
        if (object.getJSONArray("raddr").size() == 1) {
            viewHolder.tv_raddr.setText(object.getJSONArray("raddr").getJSONObject(0).getString("addr")+"  "+object.getJSONArray("raddr").getJSONObject(0).getString("addr_more"));
        } else {
            viewHolder.tv_raddr.setText(object.getJSONArray("raddr").size() + "个送达地址");

        }
        // pai_ui values 1 and 2 both print expenses as a string. Values 3 and 4 depend on
        // subscription, and any other value leaves tv_fy untouched.
        if ("1".equals(object.getString("pai_ui"))) {
            viewHolder.tv_fy.setText("运费:" + object.getString("expenses") + "元");
        } else if ("2".equals(object.getString("pai_ui"))) {
            viewHolder.tv_fy.setText("运费:" + object.getString("expenses") + "元");
        } else if ("3".equals(object.getString("pai_ui"))) {
            if ("2".equals(object.getString("subscription"))) {
                // With subscription "2" the fee shown is offline_money, and expenses is read as a
                // float and printed as the second amount, so 12 prints as 12.0.
                viewHolder.tv_fy.setText("运费:" + object.getString("offline_money") + "元  定金:" + object.getFloat("expenses") + "元 ");
            } else if ("1".equals(object.getString("subscription"))) {
                viewHolder.tv_fy.setText("运费:" + object.getFloat("expenses") + "元 ");
            }
        } else if ("4".equals(object.getString("pai_ui"))) {
            if ("2".equals(object.getString("subscription"))) {
                viewHolder.tv_fy.setText("运费:" + object.getString("offline_money") + "元  定金:" + object.getFloat("expenses") + "元 ");
            } else if ("1".equals(object.getString("subscription"))) {
                viewHolder.tv_fy.setText("运费:" + object.getFloat("expenses") + "元 ");
            }
        }
        // The listener is rebuilt on every bind so it captures the current position rather than
        // the one the recycled view first had.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        NewOrderDetailActivity.class);
                // The id is read from the array when the click happens, so if setArray replaced
                // the data the click uses the new array.
                intent.putExtra("num", array.getJSONObject(position)
                        .getString("id"));
                intent.putExtra("type", type);
                context.startActivity(intent);
            }
        });
        // Any exception thrown while reading fields stops the configuring of this row's time and
        // buttons. It is swallowed, and the button listeners below are still attached.
        try {
            // Hidden first so that only the type 2 branch shows it on a recycled row.
            viewHolder.tv_quhuoma.setVisibility(View.GONE);
            if (type.equals("1")) {
                if (!TextUtils.isEmpty(object.getString("time"))) {
                    viewHolder.tv_time.setText("下单时间");
                    // time is in seconds and Date expects milliseconds, so a value of
                    // 1,700,000,000 becomes 1,700,000,000,000 ms before formatting with the "dd日
                    // HH:mm" pattern.
                    viewHolder.tv_lastest_time_m.setText(ToolUtils
                            .formatDate("dd日 HH:mm",
                                    new Date(object.getLong("time") * 1000)));
                }
                viewHolder.btn_lujing.setVisibility(View.GONE);
                viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setText("取消等待");
            } else if (type.equals("2")) {
                viewHolder.tv_quhuoma.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(object.getString("lastest_time_m"))) {
                    viewHolder.tv_time.setText("最晚取货:");
                    // Assumes order_send is present whenever lastest_time_m is non-empty; if
                    // order_send is missing, the resulting exception is caught by the surrounding
                    // try.
                    viewHolder.tv_quhuoma.setText("取货码:" + object.getJSONObject("order_send").getString("collect_sms"));
                    viewHolder.tv_lastest_time_m.setText(ToolUtils
                            .formatDate("dd日 HH:mm",
                                    new Date(object
                                            .getLong("lastest_time_m") * 1000)));
                }
                // Type 2 and type 3 rows show both buttons; only the label of btn_quxiao differs.
                viewHolder.btn_lujing.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setText("取消订单");
            } else if (type.equals("3")) {
                if (!TextUtils.isEmpty(object.getString("lastest_time"))) {
                    viewHolder.tv_time.setText("最晚送达:");
                    viewHolder.tv_lastest_time_m.setText(ToolUtils
                            .formatDate("dd日 HH:mm",
                                    new Date(object
                                            .getLong("lastest_time") * 1000)));
                }
                viewHolder.btn_lujing.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setText("返回货物");
            } else if (type.equals("4")) {
                // Types 4, 5 and 7 hide the whole time block and drive btn_quxiao from the comment
                // field.
                viewHolder.layout_shijian.setVisibility(View.GONE);
                // comment "1" enables the button and "2" disables it with a different label. Any
                // other value hides both buttons.
                if ("1".equals(object.getString("comment"))) {
                    viewHolder.btn_quxiao.setText("评论");
                    viewHolder.btn_quxiao.setEnabled(true);
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                } else if ("2".equals(object.getString("comment"))) {
                    viewHolder.btn_quxiao.setText("已评论");
                    viewHolder.btn_quxiao.setEnabled(false);
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.GONE);
                }
            } else if (type.equals("5")) {
                viewHolder.layout_shijian.setVisibility(View.GONE);
                if ("1".equals(object.getString("comment"))) {
                    viewHolder.btn_quxiao.setText("评论");
                    viewHolder.btn_quxiao.setEnabled(true);
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                } else if ("2".equals(object.getString("comment"))) {
                    viewHolder.btn_quxiao.setText("已评论");
                    viewHolder.btn_quxiao.setEnabled(false);
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.GONE);
                }
            } else if (type.equals("6")) {
                // The emptiness test is on cancel_time, but the time shown is built from
                // lastest_return_time in seconds.
                if (!TextUtils.isEmpty(object.getString("cancel_time"))) {
                    viewHolder.tv_time.setText("最晚退货:");
                    viewHolder.tv_lastest_time_m.setText(ToolUtils
                            .formatDate("dd日 HH:mm",
                                    new Date(object
                                            .getLong("lastest_return_time") * 1000)));
                }
                viewHolder.btn_lujing.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used
                // elsewhere.
                viewHolder.btn_quxiao.setVisibility(View.INVISIBLE);
            } else if (type.equals("7")) {
                viewHolder.layout_shijian.setVisibility(View.GONE);
                if ("1".equals(object.getString("comment"))) {
                    viewHolder.btn_quxiao.setText("评论");
                    viewHolder.btn_quxiao.setEnabled(true);
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                } else if ("2".equals(object.getString("comment"))) {
                    viewHolder.btn_quxiao.setText("已评论");
                    viewHolder.btn_quxiao.setEnabled(false);
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btn_lujing.setVisibility(View.GONE);
                    viewHolder.btn_quxiao.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
        // Dispatches on the same type string as the binding above. Type 6 falls through every
        // branch, so a click there does nothing.
        viewHolder.btn_quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("1")) {
                    // Type 1 sends its request immediately, with no confirmation dialog.
                    cancleOrder1(array.getJSONObject(position).getString("id"));
                } else if (type.equals("2")) {
                    // Types 2 and 3 go through checkDailog first; only its OK button reaches
                    // cancleOrder2 with the order id.
                    checkDailog(context,
                            "当天取消订单3次，将导致当天无法派单并可能导致扣费",
                            "确认取消",
                            array.getJSONObject(position)
                                    .getString("id"));
                } else if (type.equals("3")) {
                    checkDailog(context,
                            "返回货物，将支出额外的运费", "确认返还",
                            array.getJSONObject(position)
                                    .getString("id"));
                } else if (type.equals("4") || type.equals("5") || type.equals("7")) {
                    // Passes both the order id and qid to the comment screen. A row whose button
                    // was disabled for comment "2" cannot reach this.
                    Intent intent = new Intent(context,
                            PingLueActivity.class);
                    intent.putExtra("order_id",
                            array.getJSONObject(position).getString("id"));
                    intent.putExtra("qid",
                            array.getJSONObject(position).getString("qid"));
                    context.startActivity(intent);
                }
            }
        });
        // Opens the trace screen with the order id under the extra name num, matching the extra
        // name the row click uses for the detail screen.
        viewHolder.btn_lujing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i1 = new Intent(context,
                        NewOrderTraceActivity.class);
                i1.putExtra("num",
                        array.getJSONObject(position).getString("id"));
                context.startActivity(i1);
            }
        });
        return convertView;
    }

    /**
     * Static, so holders stored in view tags keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView tv_num, tv_lastest_time_m, tv_laddr, tv_raddr, tv_fy, tv_time;
        TextView tv_quhuoma;
        Button btn_quxiao, btn_lujing;
        View layout_shijian;
    }

    /**
     * 弹出取消框
     */
    public void checkDailog(Context c, String info, String btntext, final String id) {
        // Builds a fresh dialog on each call from the dialog_info layout, so no state is shared
        // between confirmations.
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        // Outside touches cannot dismiss it, so the user must press one of the two buttons.
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        // Made visible here because the shared layout may hide the cancel button for single-button
        // uses.
        btn_cancel.setVisibility(View.VISIBLE);
        mTvInfo.setText(info);
        btn_ok.setText(btntext);
        btn_cancel.setText("放弃");
        // The id captured by this listener is the one passed in, sent to the server as num by
        // cancleOrder2.
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleOrder2(id);
                // Dismissed right after starting the request; the result arrives later through the
                // request callback and the activity's own progress dialog.
                downDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }

        });
        downDialog.show();

    }

    /**
     * POSTs uid, ucode, the order id and the fixed type "1" to EDIT_ORDER. showDialog runs before
     * sending, and stopDialog runs in both the success and failure callbacks.
     */
    private void cancleOrder1(String id) {
        context.showDialog();
        RequestParams params = new RequestParams();
        // Credentials come from the LocalParameter singleton at call time, so they reflect the
        // currently stored login.
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("id", id);
        params.addBodyParameter("type", "1");
        final HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, PathConfig.EDIT_ORDER,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Called before parsing so the progress dialog closes even if the reply is
                        // malformed.
                        context.stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // Code 10008 toasts and finishes the hosting activity, so the list is
                            // not refreshed in place.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                Toast.makeText(context, "成功取消", Toast.LENGTH_SHORT).show();
                                context.finish();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(context, "请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(
                                        App.getInstance()
                                                .getApplicationContext(),
                                        LoginActivity.class);
                                // Required because the activity is started from the application
                                // context, which has no task of its own.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance()
                                        .getApplicationContext()
                                        .startActivity(i);
                            } else {
                                // Any other code shows the server's status msg text.
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // A non-JSON reply or a missing status object lands here and is only
                            // logged; the user sees no message.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Network failure closes the progress dialog and shows a generic toast;
                        // the order state is left unchanged.
                        context.stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Public because the dialog listener calls it. It mirrors cancleOrder1 but posts to
     * CANCLE_ORDER, sends the id as num, and sends no type field.
     */
    public void cancleOrder2(String num) {
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("num", num);
        final HttpUtils http = new HttpUtils();
        http.send(HttpMethod.POST, PathConfig.CANCLE_ORDER,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // First statement in the try, so the progress dialog closes before any
                            // parsing can throw.
                            context.stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                                // The toast depends on the adapter's type: 2 and 3 get different
                                // texts, and other types finish silently.
                                if (type.equals("2")) {
                                    Toast.makeText(context, "取消订单成功,请到未完成订单查看",
                                            Toast.LENGTH_SHORT).show();
                                } else if (type.equals("3")) {
                                    Toast.makeText(context, "返回货物成功,请到退货中订单查看",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Finishes the activity for every type once code 10008 arrives,
                                // whether or not a toast was shown.
                                context.finish();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                                Toast.makeText(context, "请重新登陆",
                                        Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(
                                        App.getInstance()
                                                .getApplicationContext(),
                                        LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance()
                                        .getApplicationContext()
                                        .startActivity(i);
                            } else {
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Same failure handling as cancleOrder1: the dialog is closed and a
                        // generic network toast is shown.
                        context.stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
