/*
 * Lists reward tasks and lets the user advance each one from its button. getView picks icons from
 * the task type and rewardStatus and stores the row position on the button. onClick reads the
 * status: at 0 it posts the task id to the action endpoint, and at 2 to the receive-awards
 * endpoint. Each request's success callback moves the bean to status 1 or 3 and redraws. The
 * status field on the bean therefore drives both the icon and which request a tap sends.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.TaskBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TaskAdapter extends ModuleBaseAdapter<TaskBean.DataListBean> implements View.OnClickListener {

    public TaskAdapter(Context context, List<TaskBean.DataListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // The listener is attached once per inflated row, and the position is refreshed in the
        // button's tag at every bind, because recycled rows show different tasks.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_task, null);
            holder.ivType = view.findViewById(R.id.iv_type);
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.tvMoney = view.findViewById(R.id.tv_money);
            holder.ivNext = view.findViewById(R.id.iv_next);
            holder.tvContent = view.findViewById(R.id.tv_content);
            holder.ivNext.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        TaskBean.DataListBean item = list.get(position);

        if (item.getType() != 1) {
            holder.ivType.setImageResource(R.drawable.task_type1);
        } else {
            holder.ivType.setImageResource(R.drawable.task_type);
        }


        switch (item.getRewardStatus()) {
            // 未完成
            case 0:
                holder.ivNext.setImageResource(R.drawable.task_0);
                break;
            // 进行中
            case 1:
                holder.ivNext.setImageResource(R.drawable.task_1);
                break;
            // 已完成
            case 2:
                holder.ivNext.setImageResource(R.drawable.task_2);
                break;
            // 已领取
            case 3:
                holder.ivNext.setImageResource(R.drawable.task_3);
                break;
            default:
                holder.ivNext.setVisibility(View.GONE);
                break;
        }

        holder.tvTitle.setText(item.getName());
        holder.tvContent.setText(item.getDescription());
        // Concatenating with "" makes a String, so setText never takes the overload that treats an
        // int as a string resource id.
        holder.tvMoney.setText(item.getValue() + "");
        holder.ivNext.setTag(position);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                int position = (int) v.getTag();
                int num = list.get(position).getRewardStatus();
                // Only statuses 0 and 2 send a request; taps at status 1 or 3 do nothing.
                switch (num) {
                    // 未完成
                    case 0:
                        action(list.get(position));
                        break;
                    // 已完成
                    case 2:
                        receiveAwards(list.get(position));
                        break;
                }
                break;


        }
    }

    static class ViewHolder {
        ImageView ivType;
        TextView tvTitle;
        TextView tvContent;
        TextView tvMoney;
        ImageView ivNext;
    }

    /**
     * 行动
     */
    public void action(TaskBean.DataListBean dataListBean) {
        // Sends a JSON body whose single field is taskID, as UTF-8 JSON. The bean moves to status
        // 1 only inside onSucceed, so until the response arrives, another tap still sees status 0
        // and sends the request again.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskID", dataListBean.getTaskID());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).action(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel data) {
                dataListBean.setRewardStatus(1);
                notifyDataSetChanged();
                showToast(data.msg);
            }
        });
    }


    /**
     * 领取奖励
     */
    public void receiveAwards(TaskBean.DataListBean dataListBean) {
        // Uses the same request shape as action but sends it to receiveAwards. On success the bean
        // moves from 2 to 3, after which taps on its button send nothing.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskID", dataListBean.getTaskID());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context).receiveAwards(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel data) {
                dataListBean.setRewardStatus(3);
                notifyDataSetChanged();
                showToast(data.msg);
            }
        });
    }
}
