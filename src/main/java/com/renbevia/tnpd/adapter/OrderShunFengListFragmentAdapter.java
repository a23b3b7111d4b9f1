/*
 * Binds a JSON array of orders to list rows, each showing the booking time, vehicle type, a status
 * label, both addresses, the fare and buttons chosen by the order's status code. The status string
 * read when a row is bound picks its label, its visible buttons and what a button tap does.
 * Cancelling goes through cancleOrder2, sometimes after a confirmation dialog from checkDailog.
 * cancleOrder2 posts to the server and then finishes the host activity or sends the user to log
 * in, depending on the reply code. The host activity's showDialog and stopDialog bracket each
 * request.
 */
package com.renbevia.tnpd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
import com.renbevia.tnpd.ui.NewOrderShunTraceActivity;
import com.renbevia.tnpd.ui.OrderShunFragmentDetailActivity;
import com.renbevia.tnpd.ui.OrdersShunFengActivity;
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

public class OrderShunFengListFragmentAdapter extends BaseAdapter {

    /**
     * Typed as the concrete host activity because cancleOrder2 calls its showDialog, stopDialog
     * and finish.
     */
    private OrdersShunFengActivity context;
    /**
     * Row data, one JSONObject per order. getCount, getItem and getItemId treat null as an empty
     * list, so getView is never asked for a row while it is null.
     */
    private JSONArray array;

    /**
     * Read only after a cancel succeeds. "1" and "2" each pick a toast, and any other value shows
     * no toast but still finishes the host.
     */
    private String type;

    public OrderShunFengListFragmentAdapter(OrdersShunFengActivity context, String type, JSONArray array) {
        super();
        this.context = context;
        this.array = array;
        this.type = type;
    }

    public JSONArray getArray() {
        return array;
    }

    /**
     * Only swaps the reference. The list redraws once the caller notifies the adapter that its
     * data changed.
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
        return array == null ? null : array.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay with an order when the array is
        // replaced or reordered.
        return array == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A view is inflated only when there is none to recycle. Its ViewHolder is stored in the
        // tag, so later binds skip findViewById.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.order_fragment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_chexing = (TextView) convertView.findViewById(R.id.tv_chexing);
            viewHolder.tv_zhuangtai = (TextView) convertView.findViewById(R.id.tv_zhuangtai);

            viewHolder.tv_f_address = (TextView) convertView.findViewById(R.id.tv_f_address);
            viewHolder.tv_d_address = (TextView) convertView.findViewById(R.id.tv_d_address);
            viewHolder.tv_yufei = (TextView) convertView.findViewById(R.id.tv_yufei);

            viewHolder.tv_quhuoma = (TextView) convertView.findViewById(R.id.tv_quhuoma);
            viewHolder.btn_quxiao = (Button) convertView.findViewById(R.id.btn_quxiao);
            viewHolder.btn_lujing = (Button) convertView.findViewById(R.id.btn_lujing);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject object = array.getJSONObject(position);

        final String status = object.getString("status");
        // "time" is in seconds and the multiplication gives the milliseconds Date expects. For
        // example, 3600 becomes 3 600 000 ms, one hour after the epoch.
        viewHolder.tv_time.setText(ToolUtils.formatDate("MM月dd日 HH:mm", new Date(object.getLong("time") * 1000)));
        viewHolder.tv_chexing.setText(object.getString("car_type_name"));

        // Only statuses 1, 2, 4, 6 and 7 set a label. Any other status leaves whatever text a
        // recycled row last showed.
        switch (status) {

            case "1":
                viewHolder.tv_zhuangtai.setText("待接单");
                break;

            case "2":
                viewHolder.tv_zhuangtai.setText("待取货");
                break;

            case "4":
                viewHolder.tv_zhuangtai.setText("送货中");
                break;

            case "6":
                viewHolder.tv_zhuangtai.setText("已完成");
                break;

            case "7":
                viewHolder.tv_zhuangtai.setText("已取消");
                break;

            default:
                break;
        }

        // An empty start address clears the recycled view's previous text.
        if (!TextUtils.isEmpty(object.getString("start_address"))) {
            viewHolder.tv_f_address.setText(object.getString("start_address"));
        } else {
            viewHolder.tv_f_address.setText("");
        }
        viewHolder.tv_d_address.setText(object.getString("end_address"));
        viewHolder.tv_yufei.setText("运费:" + object.getString("total_account") + "元");

        // Reset before the switch because rows are recycled. Only status 2 shows the pickup code
        // again, and only chat "2" disables the button.
        viewHolder.tv_quhuoma.setVisibility(View.GONE);
        viewHolder.btn_quxiao.setEnabled(true);

        // Button layout per status. 1 shows only the cancel-wait button, 2 shows the pickup code,
        // route and cancel buttons, and 4 shows only the route button.
        switch (status) {

            case "1":
                viewHolder.btn_lujing.setVisibility(View.GONE);
                viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setText("取消等待");
                break;

            case "2":
                viewHolder.tv_quhuoma.setVisibility(View.VISIBLE);
                viewHolder.tv_quhuoma.setText("取货码：" + object.getString("take_code"));
                viewHolder.btn_lujing.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setText("取消订单");
                break;

            case "4":
                viewHolder.btn_lujing.setVisibility(View.VISIBLE);
                viewHolder.btn_quxiao.setVisibility(View.GONE);
                break;

            case "6":
            case "7":
                // Finished and cancelled orders use "chat": "1" offers a comment, "2" shows an
                // already-commented, disabled button, and anything else hides both buttons. The
                // value must be present, because switching on a null String throws
                // NullPointerException.
                String chat = object.getString("chat");

                switch (chat) {
                    case "1":
                        viewHolder.btn_quxiao.setText("评论");
                        viewHolder.btn_quxiao.setEnabled(true);
                        viewHolder.btn_lujing.setVisibility(View.GONE);
                        viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        viewHolder.btn_quxiao.setText("已评论");
                        viewHolder.btn_quxiao.setEnabled(false);
                        viewHolder.btn_lujing.setVisibility(View.GONE);
                        viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.btn_lujing.setVisibility(View.GONE);
                        viewHolder.btn_quxiao.setVisibility(View.GONE);
                        break;
                }
                break;

            // An unlisted status leaves the button visibility and text from the recycled row.
            default:
                break;
        }

        // The listener is set again on every bind and closes over this row's final status and
        // position, so a tap acts on the order the row currently shows.
        viewHolder.btn_quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (status) {
                    case "1":
                        // An order still waiting to be taken is cancelled at once, with no
                        // confirmation.
                        cancleOrder2(array.getJSONObject(position).getString("id"));
                        break;
                    case "2":
                        // An order already taken needs confirmation first. The dialog passes the
                        // same id on to cancleOrder2.
                        checkDailog(context, "当天取消订单3次，将导致当天无法派单并可能导致扣费", "确认取消", array.getJSONObject(position).getString("id"));
                        break;
                    // Only reachable when chat is "1": for any other chat value the button is
                    // either disabled or hidden.
                    case "6":
                    case "7":
                        Intent intent = new Intent(context, PingLueActivity.class);//评论
                        // The comment screen gets the order's "num" as order_id, plus its "qid",
                        // with car_type fixed at "2".
                        intent.putExtra("order_id", array.getJSONObject(position).getString("num"));
                        intent.putExtra("qid", array.getJSONObject(position).getString("qid"));
                        intent.putExtra("car_type", "2");
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        });

        // The trace screen receives the order's "id" under the extra key "num".
        viewHolder.btn_lujing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent traceIntent = new Intent(context, NewOrderShunTraceActivity.class);
                traceIntent.putExtra("num", array.getJSONObject(position).getString("id"));
                context.startActivity(traceIntent);
            }
        });

        // Tapping anywhere else on the row opens the detail screen with the order id and its
        // status passed as "type".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, OrderShunFragmentDetailActivity.class);
                intent.putExtra("id", array.getJSONObject(position).getString("id"));
                intent.putExtra("type", status);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    static class ViewHolder {

        TextView tv_time;
        TextView tv_chexing;
        TextView tv_zhuangtai;

        TextView tv_f_address;
        TextView tv_d_address;
        TextView tv_yufei;
        TextView tv_quhuoma;

        Button btn_quxiao;
        Button btn_lujing;
    }

    /**
     * Shows a confirmation dialog that tapping outside does not close. The confirm button runs
     * cancleOrder2 with the given id, and the other button only dismisses.
     */
    public void checkDailog(Context context, String info, String btntext, final String id) {

        // 取消订单确认弹窗
        final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_info);
        downDialog.setCanceledOnTouchOutside(false);
        Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
        TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
        btn_cancel.setVisibility(View.VISIBLE);
        mTvInfo.setText(info);

        btn_ok.setText(btntext);
        btn_cancel.setText("放弃");

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The request starts before the dismiss, and cancleOrder2 brings up the host's own
                // loading dialog.
                cancleOrder2(id);
                downDialog.dismiss();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                downDialog.dismiss();

            }
        });
        downDialog.show();
    }

    /***
     * 取消订单请求
     */
    public void cancleOrder2(String num) {

        // Every callback path calls stopDialog, so this loading indicator closes on success, on a
        // failure reply and on a network error alike.
        context.showDialog();

        // The request carries the stored uid and token from LocalParameter, fixed client and
        // device types, and the order id in the "id" field.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
        params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
        params.addBodyParameter("client_type", "2");
        params.addBodyParameter("device_type", "1");
        params.addBodyParameter("id", num);

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_GOODSER_CANCEL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // stopDialog runs before parsing, so the indicator still closes if the reply is
                // malformed. Parse errors and a missing "status" object are printed and otherwise
                // ignored.
                try {
                    context.stopDialog();
                    JSONObject obj = JSON.parseObject(responseInfo.result);
                    // Reply code 10008 is treated as a successful cancel.
                    if (obj.getJSONObject("status").getIntValue("code") == 10008) {
                        if (type.equals("1")) {
                            Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
                        } else if (type.equals("2")) {
                            Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
                        }
                        // After a cancel the host activity is closed rather than the row being
                        // updated in place.
                        context.finish();
                    } else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
                        Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
                        App.getInstance().AppExit(true);
                        Intent intent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().getApplicationContext().startActivity(intent);
                    } else {
                        // Any other code shows the server's own "msg" text.
                        Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Reached when the request itself fails, such as with no network. The server reply
                // is not examined.
                context.stopDialog();
                Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
