/*
 * Shows the task centre: an advert image above a list of tasks. The list is loaded from the
 * central endpoint, which is posted an empty JSON object. The list field and the adapter share one
 * ArrayList, so the success callback can append the returned items and call notifyDataSetChanged
 * to redraw the ListView. The right toolbar text opens the gold exchange page.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.TaskAdapter;
import com.renbevia.tnpd.bean.TaskBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 任务中心
 */
public class TaskActivity extends BaseActivity {
    /**
     * 广告图
     */
    ImageView ivTask;
    /**
     * 任务列表
     */
    ListView lvTask;

    TaskAdapter adapter;
    /**
     * 数据存储
     */
    List<TaskBean.DataListBean> list;

    @Override
    public void initFindView() {
        super.initFindView();
        ivTask = (ImageView) findViewById(R.id.iv_task);
        lvTask = (ListView) findViewById(R.id.lv_task);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("任务中心");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("我的福利");

        // The adapter keeps this same list instance. Later changes must mutate it in place rather
        // than replace it, or the ListView will not see them.
        list = new ArrayList<>();
        adapter = new TaskAdapter(context, list);
        lvTask.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        // Data is requested once per call, and each success appends to the shared list.
        central();
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        startActivity(new Intent(context, GoldExchangeActivity.class));
    }

    /**
     * 任务中心
     */
    public void central() {
        // The request body is an empty JSON object, which serialises to "{}".
        JsonObject jsonObject = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());
        ActionHelp.getCallService(context)
                .central(body)
                .enqueue(new ObjectCallBack<BaseCallModel<TaskBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TaskBean> oBaseCallUtils) {
                        TaskBean data = oBaseCallUtils.data;

                        // A response with no data leaves the image and the list untouched.
                        if (data != null) {
                            Glide.with(TaskActivity.this.context)
                                    .load(data.getImgUrl())
                                    .into(ivTask);

                            // Items are appended after any already present, and
                            // notifyDataSetChanged is then needed because the adapter is not told
                            // about the list change otherwise.
                            list.addAll(data.getDataList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_task;
    }
}
