/*
 * Binds a list of order JSON objects to rows of order_list_item for a NewOrdersActivity, and runs
 * the cancel and return requests that start from those rows. The type string, fixed when the
 * adapter is built, picks the time label, the fee text source, and the wording, visibility and
 * action of the two row buttons. getView fills a recycled ViewHolder from each JSONObject. It sets
 * a row click that opens the detail screen, a route button that opens the trace screen, and an
 * action button that calls cancleOrder1 directly, goes through checkDailog to cancleOrder2, or
 * opens the comment screen. Both requests post uid and ucode from LocalParameter and wrap the call
 * in the activity's showDialog and stopDialog. Both finish the activity on success, or exit the
 * app to LoginActivity when a new login is needed.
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
import com.renbevia.tnpd.ui.NewOrderDetailActivity;
import com.renbevia.tnpd.ui.NewOrderTraceActivity;
import com.renbevia.tnpd.ui.NewOrdersActivity;
import com.renbevia.tnpd.ui.PingLueActivity;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

public class OrderListFragmentAdapter extends BaseAdapter {
    /**
     * Owning activity; used to inflate rows, start screens, show and stop its progress dialog, and
     * finish it after a successful cancel.
     */
    private NewOrdersActivity context;
    /**
     * Order rows; may be null, which getCount, getItem and getItemId treat as an empty list.
     */
    private JSONArray array;
    /**
     * Tab selector compared against "1" to "7"; it decides both how rows are drawn and what the
     * action button does.
     */
    private String type;

    public OrderListFragmentAdapter(NewOrdersActivity context, String type, JSONArray array) {
        this.context = context;
        this.array = array;
        this.type = type;
    }

    /**
     * Returns the live array, not a copy, so changes made through it show on the next redraw.
     */
    public JSONArray getArray() {
        return array;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setArray(JSONArray array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so getView is never asked for a position while array is
        // null.
        return array == null ? 0 : array.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the order JSONObject at the position, or null when no array is set.
        return array == null ? null : array.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position, not the server order id; the server id is read from "id" in
        // the click handlers.
        return array == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches the child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.order_list_item, null);
            holder = new ViewHolder();
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_lastest_time_m = (TextView) convertView.findViewById(R.id.tv_lastest_time_m);
            holder.tv_laddr = (TextView) convertView.findViewById(R.id.tv_laddr);
            holder.tv_raddr = (TextView) convertView.findViewById(R.id.tv_raddr);
            holder.tv_fy = (TextView) convertView.findViewById(R.id.tv_fy);
            holder.btn_quxiao = (Button) convertView.findViewById(R.id.btn_quxiao);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.btn_lujing = (Button) convertView.findViewById(R.id.btn_lujing);
            holder.layout_shijian = convertView.findViewById(R.id.layout_shijian);
            holder.tv_quhuoma = (TextView) convertView.findViewById(R.id.tv_quhuoma);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Safe to index here because the list only calls getView for positions below getCount.
        final JSONObject jo = array.getJSONObject(position);
        // When num is empty the text is left as is, so a recycled row can keep the previous
        // order's number.
        if (!TextUtils.isEmpty(jo.getString("num")))
            holder.tv_num.setText(jo.getString("num"));
        if (!TextUtils.isEmpty(jo.getString("laddr"))) {
            holder.tv_laddr.setText(jo.getString("laddr") + "  " + jo.getString("laddr_more"));
        }
        // raddr must be present. With exactly one entry its addr and addr_more are shown. Any
        // other size shows a count, e.g. 3 gives "3个送达地址" (3 delivery addresses), and an empty
        // array gives "0个送达地址".
        if (jo.getJSONArray("raddr").size() == 1) {
            holder.tv_raddr.setText(jo.getJSONArray("raddr").getJSONObject(0).getString("addr") + "  " + jo.getJSONArray("raddr").getJSONObject(0).getString("addr_more"));
        } else {
            holder.tv_raddr.setText(jo.getJSONArray("raddr").size() + "个送达地址");
        }
        // pai_ui "1" and "2" both show expenses as the fare. "3" and "4" depend on subscription.
        // Any other value leaves tv_fy unchanged.
        if ("1".equals(jo.getString("pai_ui"))) {
            holder.tv_fy.setText("运费:" + jo.getString("expenses") + "元");
        } else if ("2".equals(jo.getString("pai_ui"))) {
            holder.tv_fy.setText("运费:" + jo.getString("expenses") + "元");
        } else if ("3".equals(jo.getString("pai_ui"))) {
            // subscription "2" shows offline_money as the fare and expenses as the deposit.
            // expenses is read with getFloat, so "12" prints as "12.0". "1" shows only expenses as
            // the fare.
            if ("2".equals(jo.getString("subscription"))) {
                holder.tv_fy.setText("运费:" + jo.getString("offline_money") + "元 " + " 定金:" + jo.getFloat("expenses") + "元 ");
            } else if ("1".equals(jo.getString("subscription"))) {
                holder.tv_fy.setText("运费:" + jo.getFloat("expenses") + "元 ");
            }
        } else if ("4".equals(jo.getString("pai_ui"))) {
            if ("2".equals(jo.getString("subscription"))) {
                holder.tv_fy.setText("运费:" + jo.getString("offline_money") + "元 " + " 定金:" + jo.getFloat("expenses") + "元 ");
            } else if ("1".equals(jo.getString("subscription"))) {
                holder.tv_fy.setText("运费:" + jo.getFloat("expenses") + "元 ");
            }
        }

        // The listener captures the final position and looks the order up again on click. It
        // passes the server "id" under the extra key "num", along with this adapter's type.
        convertView.setOnClickListener(new OnClickListener() {//点击跳转

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, NewOrderDetailActivity.class);
                i.putExtra("num", array.getJSONObject(position).getString("id"));
                i.putExtra("type", type);
                context.startActivity(i);
            }
        });


        // Any exception while reading fields stops the rest of this per-type block without notice.
        // The button listeners below are still attached.
        try {
            // Hidden first on every bind so that recycled rows of other tabs do not keep a pickup
            // code; only type "2" shows it again.
            holder.tv_quhuoma.setVisibility(View.GONE);
            if ((type).equals("1")) {

                if (!TextUtils.isEmpty(jo.getString("time")))//下单时间
                {
                    holder.tv_time.setText("下单时间:");
                // Server times are in seconds and are multiplied by 1000 for Date's milliseconds,
                // e.g. 90 becomes 90000.
                holder.tv_lastest_time_m.setText(ToolUtils.formatDate("dd日 HH:mm", new Date(jo.getLong("time") * 1000)));
            }
            holder.btn_lujing.setVisibility(View.GONE);
            holder.btn_quxiao.setVisibility(View.VISIBLE);
            holder.btn_quxiao.setText("取消等待");
            } else if ((type).equals("2")) {
                holder.tv_quhuoma.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(jo.getString("lastest_time_m")))//最晚取货时间
                {
                    holder.tv_time.setText("最晚取货:");
                    holder.tv_quhuoma.setText("取货码:"+jo.getJSONObject("order_send").getString("collect_sms"));
                    holder.tv_lastest_time_m.setText(ToolUtils.formatDate("dd日 HH:mm", new Date(jo.getLong("lastest_time_m") * 1000)));
                }
                holder.btn_lujing.setVisibility(View.VISIBLE);
                holder.btn_quxiao.setVisibility(View.VISIBLE);
                holder.btn_quxiao.setText("取消订单");
            } else if ((type).equals("3")) {
                if (!TextUtils.isEmpty(jo.getString("lastest_time")))//最晚时间
                {
                    holder.tv_time.setText("最晚送达:");
                    holder.tv_lastest_time_m.setText(ToolUtils.formatDate("dd日 HH:mm", new Date(jo.getLong("lastest_time") * 1000)));
                }
                holder.btn_lujing.setVisibility(View.VISIBLE);
                holder.btn_quxiao.setVisibility(View.VISIBLE);
                holder.btn_quxiao.setText("返回货物");
            } else if (type.equals("4")) {
                holder.layout_shijian.setVisibility(View.GONE);
                if ("1".equals(jo.getString("comment"))) {
                    holder.btn_quxiao.setText("评论");
                    holder.btn_quxiao.setEnabled(true);
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.VISIBLE);
                } else if ("2".equals(jo.getString("comment"))) {
                    holder.btn_quxiao.setText("已评论");
                    holder.btn_quxiao.setEnabled(false);
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.GONE);
                }

            } else if (type.equals("5")) {
                holder.layout_shijian.setVisibility(View.GONE);
                if ("1".equals(jo.getString("comment"))) {
                    holder.btn_quxiao.setText("评论");
                    holder.btn_quxiao.setEnabled(true);
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.VISIBLE);
                } else if ("2".equals(jo.getString("comment"))) {
                    holder.btn_quxiao.setText("已评论");
                    holder.btn_quxiao.setEnabled(false);
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.GONE);
                }
            } else if (type.equals("6")) {
                // Shows the latest return time read from lastest_return_time. The branch runs only
                // when cancel_time is non-empty.
                if (!TextUtils.isEmpty(jo.getString("cancel_time")))//最晚时间
                {
                    holder.tv_time.setText("最晚退货:");
                    holder.tv_lastest_time_m.setText(ToolUtils.formatDate("dd日 HH:mm", new Date(jo.getLong("lastest_return_time") * 1000)));
                }
                holder.btn_lujing.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the action button's space in the layout, unlike GONE, so the
                // route button does not shift.
                holder.btn_quxiao.setVisibility(View.INVISIBLE);
            }
            else if (type.equals("7")){
                holder.layout_shijian.setVisibility(View.GONE);
                if ("1".equals(jo.getString("comment"))) {
                    holder.btn_quxiao.setText("评论");
                    holder.btn_quxiao.setEnabled(true);
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.VISIBLE);
                } else if ("2".equals(jo.getString("comment"))) {
                    holder.btn_quxiao.setText("已评论");
                    holder.btn_quxiao.setEnabled(false);
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_lujing.setVisibility(View.GONE);
                    holder.btn_quxiao.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

        }
        // Dispatches on type. Tab "1" cancels with no confirmation, tabs "2" and "3" ask first
        // through checkDailog, and the comment tabs open PingLueActivity. Tab "6" does nothing.
        holder.btn_quxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type.equals("1")) {
                    cancleOrder1(array.getJSONObject(position).getString("id"));
                } else if (type.equals("2")) {
                    checkDailog(context, "当天取消订单3次，将导致当天无法派单并可能导致扣费", "确认取消", array.getJSONObject(position).getString("id"));
                } else if (type.equals("3")) {
                    checkDailog(context, "返回货物，将支出额外的运费", "确认返还", array.getJSONObject(position).getString("id"));
                } else if (type.equals("4") || type.equals("5") || type.equals("7")) {
                    // The comment screen gets the order id and the order's qid.
                    Intent comment_info = new Intent(context, PingLueActivity.class);
                    comment_info.putExtra("order_id", array.getJSONObject(position).getString("id"));
                    comment_info.putExtra("qid", array.getJSONObject(position).getString("qid"));
                    context.startActivity(comment_info);
                }
            }
        });
        // Route button opens the trace screen for this order's server id, passed under "num".
        holder.btn_lujing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, NewOrderTraceActivity.class);
                i.putExtra("num", array.getJSONObject(position).getString("id"));
                context.startActivity(i);
            }
        });

        return convertView;
    }


    /**
     * Shows a confirmation dialog with the given message and confirm text plus a "放弃" (give up)
     * button. Touching outside the dialog does not close it. Only confirm calls cancleOrder2 with
     * the order id.
     */
    public void checkDailog(Context c, String info, String btntext, final String id) {
        final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        downDialog.setCanceledOnTouchOutside(false);
        final Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        final Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        final TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        btn_cancel.setVisibility(View.VISIBLE);
        mTvInfo.setText(info);
        btn_ok.setText(btntext);
        btn_cancel.setText("放弃");

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously, so the dialog closes right away while the
                // progress dialog shown by cancleOrder2 stays up.
                cancleOrder2(id);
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
     * Posts to EDIT_ORDER with a fixed body type of "1", whatever this adapter's type is. The id
     * is the order's server id.
     */
    private void cancleOrder1(String id) {
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("id", id);
        params.addBodyParameter("type", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                PathConfig.EDIT_ORDER, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress dialog is stopped before parsing, so it closes even if the
                        // response cannot be parsed.
                        context.stopDialog();
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            // On the success code, a toast is shown and the whole activity
                            // finishes rather than the list being refreshed.
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {//成功
                                Toast.makeText(context, "成功取消", Toast.LENGTH_SHORT).show();
                                context.finish();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {//请重新登录
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                // Code 10001 exits the app and opens LoginActivity from the
                                // application context. That context is not an activity, so
                                // FLAG_ACTIVITY_NEW_TASK is needed to start it.
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);//自定义跳转界面
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                // Any other code shows the server's status.msg.
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network or HTTP failure: stops the progress dialog and shows a
                        // network-error toast.
                        context.stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }




    /**
     * Posts the order's server id as num to CANCLE_ORDER, with no type parameter. The server's
     * reply is handled like cancleOrder1's, except the success toast depends on the tab.
     */
    public void cancleOrder2(String num) {
        context.showDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("num", num);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                PathConfig.CANCLE_ORDER, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Inside the try, stopDialog runs before parsing, so a parse failure
                            // is only logged and the activity stays open.
                            context.stopDialog();
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj.getJSONObject("status").getIntValue("code") == 10008) {//成功
                                // Tab "2" reports a cancelled order to look for among unfinished
                                // orders, and tab "3" reports goods being returned. Any other tab
                                // gets no toast but still finishes.
                                if (type.equals("2"))
                                    Toast.makeText(context, "取消订单成功,请到未完成订单查看", Toast.LENGTH_SHORT).show();
                                else if (type.equals("3")) {
                                    Toast.makeText(context, "返回货物成功,请到退货中订单查看", Toast.LENGTH_SHORT).show();
                                }
                                context.finish();
                            } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {//请重新登录
                                Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                                App.getInstance().AppExit(true);
                                Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);//自定义跳转界面
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                App.getInstance().getApplicationContext().startActivity(i);
                            } else {
                                Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        context.stopDialog();
                        Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_num;
        TextView tv_lastest_time_m;
        TextView tv_quhuoma;
        TextView tv_laddr;
        TextView tv_raddr;
        TextView tv_fy;
        Button btn_quxiao;
        Button btn_lujing;
        TextView tv_time;
        View layout_shijian;
    }
}
