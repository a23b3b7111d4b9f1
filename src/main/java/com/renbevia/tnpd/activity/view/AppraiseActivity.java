/*
 * Lets a user rate a driver after an order, pick descriptive tags for the chosen star count, and
 * submit the rating. On load it fetches, by account, the driver profile and a list of rating
 * levels, each with a name and tag strings. The driver card is filled and the tags of the third
 * level are shown, matching the default score of 3. Changing the star bar swaps in the tags of the
 * matching level and clears the selection, while tapping tags toggles them and rebuilds a
 * comma-joined string in chat. Submit requires at least one selected tag, sends score, tags,
 * remarks and order data, then closes with result code 10.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.AppraiseAdapter;
import com.renbevia.tnpd.bean.AppraiseBean;
import com.renbevia.tnpd.bean.AppraiseListBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.TextUtil;
import xw.library.view.RatingBar;

/**
 * 评价
 */
public class AppraiseActivity extends BaseActivity implements RatingBar.OnRatingChangeListener,
        AdapterView.OnItemClickListener {
    RatingBar ratingBar;
    GridView gridView;
    AppraiseAdapter appraiseAdapter;
    TextView btnCommit;
    ImageView ivTouSu;

    ImageView ivHead;//头像
    TextView tvName;//名字
    RatingBar ratingBarUser;//星星
    TextView tvAppraiseNumber;//星星分数
    TextView tvDanshu;//单数
    TextView tvCar;//车信息
    TextView etChat;//聊天信息
    ImageView ivGr;//个人认证图片
    ImageView ivCl;//车辆认证图片
    ImageView ivQy;//企业认证图片
    TextView tvAppraise;//评论说明
    ImageView ivVip;//VIP标志

    List<AppraiseBean> list;
    int moduleId;
    String account;
    String oid;
    String chat;
    /**
     * Sent as the score; onRatingChange maps it to level index count - 1, so the default 3 pairs
     * with index 2 used in setDriver.
     */
    int count = 3;//单击评分的时候 - 分数默认为3
    /**
     * Rating levels indexed by score minus one; null until getAppraiseList succeeds.
     */
    List<AppraiseListBean.BaseAppraisesBean> baseAppraisesBeanList;
    AppraiseListBean.DriverBean driverBean;

    @Override
    public void initFindView() {
        super.initFindView();
        ratingBar = findViewById(R.id.ratingbar);
        gridView = findViewById(R.id.gridview);
        btnCommit = findViewById(R.id.btn_commit);
        ivTouSu = findViewById(R.id.iv_tousu);
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        ratingBarUser = findViewById(R.id.rb_user);
        tvAppraise = findViewById(R.id.tv_appraise);
        tvAppraiseNumber = findViewById(R.id.tv_appraise_number);
        tvDanshu = findViewById(R.id.tv_danshu);
        tvCar = findViewById(R.id.tv_car);
        etChat = findViewById(R.id.et_chat);
        ivVip = findViewById(R.id.iv_vip);
        ivGr = findViewById(R.id.iv_gr);
        ivCl = findViewById(R.id.iv_cl);
        ivQy = findViewById(R.id.iv_qy);
    }

    @Override
    public void initListener() {
        super.initListener();
        ratingBar.setOnRatingChangeListener(this);
        btnCommit.setOnClickListener(this);
        ivTouSu.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("评价");
        Intent intent = getIntent();
        // All three come from the launching intent: account keys both the fetch and the
        // submission, while oid and moduleId are also forwarded to the complaint screen.
        moduleId = intent.getIntExtra("moduleId", 0);
        account = intent.getStringExtra("account");
        oid = intent.getStringExtra("oid");

        list = new ArrayList<>();
        appraiseAdapter = new AppraiseAdapter(context, list);
        gridView.setAdapter(appraiseAdapter);
    }

    @Override
    public void inputMode() {

    }

    @Override
    public void initGetData() {
        super.initGetData();
        getAppraiseList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnCommit) {

            // chat is non-empty only when a tag is checked, and tags exist only after the levels
            // have arrived, so this check also keeps submission from running before loading
            // finishes.
            if (TextUtil.isEmpty(chat)) {
                showToast("请选择评论选项");
            } else {
                orderAppraise();
            }

        } else if (v == ivTouSu) {
            startActivity(new Intent(context, ComplaintActivity.class).putExtra("oid", oid).putExtra("moduleId", moduleId));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_appraise;
    }


    @Override
    public void onRatingChange(float RatingCount) {
        // Rating changes before the levels arrive are ignored, since there is nothing to index
        // yet.
        if (baseAppraisesBeanList == null) {
            return;
        }
        // The float is truncated, e.g. 4.0 gives count 4 and level index 3. The old selection is
        // cleared because every tag is rebuilt unchecked.
        count = (int) RatingCount;
        list.clear();
        chat = "";

        tvAppraise.setText(baseAppraisesBeanList.get(count - 1).getName());
        for (String chat : baseAppraisesBeanList.get(count - 1).getContent()) {
            AppraiseBean bean = new AppraiseBean();
            bean.setCheck(false);
            bean.setName(chat);
            list.add(bean);
        }
        appraiseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppraiseBean bean = list.get(position);
        bean.setCheck(!bean.isCheck());
        // Rebuilds the string from scratch in list order, so tap order does not matter; e.g.
        // checking the first and third of tags A, B, C gives "A,C", and unchecking all gives "".
        chat = "";//拼接评论项
        for (AppraiseBean b : list) {
            if (b.isCheck()) {
                if (chat.length() == 0) chat = b.getName();
                else chat += "," + b.getName();
            }
        }
        appraiseAdapter.notifyDataSetChanged();
    }

    private void setDriver() {
        // isDestroyed exists from API 17. On older versions the avatar is not loaded at all; on
        // newer ones the load is skipped if the activity was destroyed before the response
        // arrived.
        if (Build.VERSION.SDK_INT >= 17 && !isDestroyed()) {
            Glide.with(context).load(driverBean.getFace()).bitmapTransform(new CropCircleTransformation(context)).into(ivHead);
        }
        tvName.setText(driverBean.getNickname());
        ratingBarUser.setStar((float)driverBean.getScore());
        tvAppraiseNumber.setText(driverBean.getScore() + "分");
        tvDanshu.setText(driverBean.getOrderNum() + "单");
        tvCar.setText("");
        // Index 2 is the third level, matching the default count of 3, so the initial tags agree
        // with the score sent if the stars are never touched.
        tvAppraise.setText(baseAppraisesBeanList.get(2).getName());
        for (String chat : baseAppraisesBeanList.get(2).getContent()) {
            AppraiseBean bean = new AppraiseBean();
            bean.setCheck(false);
            bean.setName(chat);
            list.add(bean);
        }
        appraiseAdapter.notifyDataSetChanged();
    }

    public void getAppraiseList() {
        JsonObject params = new JsonObject();
        params.addProperty("account", account);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

        ActionHelp.getCallService(context).getAppraiseList(requestBody).enqueue(new ObjectCallBack<BaseCallModel<AppraiseListBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<AppraiseListBean> data) {
                AppraiseListBean bean = data.data;
                if (bean != null) {

                    // The level list must be assigned before setDriver, which reads it.
                    baseAppraisesBeanList = bean.getBaseAppraises();

                    driverBean = bean.getDriver();
                    setDriver();

                }
            }
        });
    }

    public void orderAppraise() {
        JsonObject params = new JsonObject();
        params.addProperty("account", account);
        params.addProperty("driver", driverBean.getAccount());
        params.addProperty("oid", oid);
        params.addProperty("remarks", etChat.getText().toString());
        // score is count, i.e. the last star value or the default 3; the nested label object pairs
        // the displayed level name with the comma-joined tags.
        params.addProperty("score", count);
        params.addProperty("mid", moduleId);
        JsonObject label = new JsonObject();
        label.addProperty("name", tvAppraise.getText().toString());
        label.addProperty("tags", chat);
        params.add("lable", label);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

        ActionHelp.getCallService(context).orderAppraise(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel data) {
                // Result code 10 is what the caller receives after a successful submission.
                setResult(10);
                finish();
            }
        });


    }

}
