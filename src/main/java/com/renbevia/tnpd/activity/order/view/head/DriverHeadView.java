/*
 * Shows the driver of an order in the detail header. findView binds the views and makes this
 * object the click listener for the chat icon, phone icon and profile area. setView then fills
 * name, avatar, score, order count, car, level badge and an optional company name. onClick reads
 * driverDetailBean, which setView assigns, so setView has to run before any tap. The moduleId from
 * the constructor decides whether chat and phone are hidden, and it is passed on to the profile
 * page.
 */
package com.renbevia.tnpd.activity.order.view.head;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.view.BaseView;
import com.renbevia.tnpd.activity.view.UserPageActivity;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;

import io.rong.imkit.RongIM;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.TextUtil;
import xw.library.view.RatingBar;

public class DriverHeadView extends BaseView implements View.OnClickListener {
    /**
     * Checked in setView against 10001 and 10002, and sent as an extra to UserPageActivity.
     */
    int moduleId;

    public DriverHeadView(Context context, int moduleId) {
        super(context);
        this.moduleId = moduleId;
    }

    ImageView ivPeople;
    ImageView ivVip;
    TextView tvName;
    TextView tvPingfen;
    TextView tvDanshu;
    TextView tvCar;
    ImageView ivIm;
    ImageView ivPhone;
    RatingBar rb;
    TextView tvCompanyName;
    View ray;

    public void findView() {
        ivPeople = view.findViewById(R.id.iv_people);
        ivVip = view.findViewById(R.id.iv_vip);
        tvName = view.findViewById(R.id.tv_name);
        tvPingfen = view.findViewById(R.id.tv_pingfen);
        tvDanshu = view.findViewById(R.id.tv_danshu);
        tvCar = view.findViewById(R.id.tv_car);
        rb = view.findViewById(R.id.rb);
        ivIm = view.findViewById(R.id.iv_im);
        ivPhone = view.findViewById(R.id.iv_phone);
        ray = view.findViewById(R.id.ray);
        tvCompanyName = view.findViewById(R.id.tv_company_name);
        ivIm.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ray.setOnClickListener(this);
    }

    /**
     * Assigned in setView and read by each branch of onClick.
     */
    OrderDetailBean.DriverDetailBean driverDetailBean;

    public void setView(OrderDetailBean orderDetailBean) {
        // in modules 10001 and 10002, hide chat and phone for order status 4 and 5
        switch (moduleId) {
            case 10001:
            case 10002:
                switch (orderDetailBean.getStatus()) {
                    case 4:
                    case 5:
                        ivIm.setVisibility(View.GONE);
                        ivPhone.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        driverDetailBean = orderDetailBean.getDriverDetail();
        tvName.setText(orderDetailBean.getDriverDetail().getNickname());
        // The avatar is loaded with Glide and cropped to a circle. The score drives both the text
        // with 分 and the float rating bar.
        Glide.with(context).load(driverDetailBean.getFace()).bitmapTransform(new CropCircleTransformation(context)).into(ivPeople);
        tvPingfen.setText(driverDetailBean.getScore() + "分");
        tvDanshu.setText(driverDetailBean.getOrderNum() + "单");
        rb.setStar((float) driverDetailBean.getScore());
        tvCar.setText(driverDetailBean.getCarName());
        // Levels 0 to 4 pick vip0 through vip4, and other levels keep the previous badge.
        switch (driverDetailBean.getLevel()) {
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
        // An empty or missing enterprise name leaves the label with its layout visibility and
        // text.
        if (!TextUtil.isEmpty(driverDetailBean.getEnterpriseName())) {//是挂靠车队的，要显示
            tvCompanyName.setText(driverDetailBean.getEnterpriseName());
            tvCompanyName.setVisibility(View.VISIBLE);
        }
    }

    public int getLayoutId() {
        return R.layout.view_driver_head;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_im:
                sendRongIM(driverDetailBean.getRongcloudId(), driverDetailBean.getNickname());
                break;
            case R.id.iv_phone:
                call(driverDetailBean.getAccount());
                break;
            case R.id.ray:
                // Unlike the company header, the driver profile always opens UserPageActivity,
                // passing the account and moduleId.
                context.startActivity(new Intent(context, UserPageActivity.class).putExtra("account", driverDetailBean.getAccount()).putExtra("moduleId", moduleId));
                break;
        }
    }

    /**
     * Starts a private chat with the driver's Rongcloud id, titled with the nickname. It is
     * skipped when RongIM.getInstance() is null.
     */
    private void sendRongIM(String targerId, String title) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(context, targerId, title);
        }
    }

    /**
     * Shows a CallPhoneDialog built with the driver's account string.
     */
    private void call(final String account) {
        CallPhoneDialog callPhoneDialog = new CallPhoneDialog(context, account);
        callPhoneDialog.show();
    }

}
