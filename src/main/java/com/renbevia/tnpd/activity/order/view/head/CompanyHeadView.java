/*
 * Shows the company party of an order at the top of the detail screen and routes taps to chat,
 * phone or a profile page. findView registers this object as the listener for the chat icon, phone
 * icon and profile area, and it must run before setView. setView stores the company detail in a
 * field that onClick reads, so setView has to run before any tap. The moduleId given to the
 * constructor only affects which profile activity opens and is forwarded with it.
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
import com.renbevia.tnpd.activity.view.UserJointPageActivity;
import com.renbevia.tnpd.activity.view.UserPageActivity;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;

import io.rong.imkit.RongIM;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.view.RatingBar;

public class CompanyHeadView extends BaseView implements View.OnClickListener {
    /**
     * Compared against 10003 in onClick and sent as the "moduleId" intent extra.
     */
    int moduleId;
    /**
     * Assigned by setView and read by every click branch, and it is null until setView runs.
     */
    OrderDetailBean.CompanyDetailBean companyDetailBean;

    public CompanyHeadView(Context context, int moduleId) {
        super(context);
        this.moduleId = moduleId;
    }

    ImageView ivQyPeople;
    ImageView ivQyVip;
    TextView tvQyName;
    TextView tvQyPingfen;
    TextView tvQyDanshu;
    ImageView ivQyIm;
    ImageView ivQyPhone;
    RatingBar rbQy;
    TextView tvQyAddress;
    View ray;

    public void findView() {
        ivQyPeople = view.findViewById(R.id.iv_qy_people);
        ivQyVip = view.findViewById(R.id.iv_qy_vip);
        tvQyName = view.findViewById(R.id.tv_qy_name);
        tvQyPingfen = view.findViewById(R.id.tv_qy_pingfen);
        tvQyDanshu = view.findViewById(R.id.tv_qy_danshu);
        ivQyIm = view.findViewById(R.id.iv_qy_im);
        ivQyPhone = view.findViewById(R.id.iv_qy_phone);
        rbQy = view.findViewById(R.id.rb_qy);
        tvQyAddress = view.findViewById(R.id.tv_qy_address);
        ray = view.findViewById(R.id.ray);
        ivQyIm.setOnClickListener(this);
        ivQyPhone.setOnClickListener(this);
        ray.setOnClickListener(this);
    }

    public void setView(OrderDetailBean orderDetailBean) {
        companyDetailBean = orderDetailBean.getCompanyDetail();
        tvQyName.setText(orderDetailBean.getCompanyDetail().getNickname());
        // Glide loads the face image into the avatar through a circular crop transformation.
        Glide.with(context).load(companyDetailBean.getFace()).bitmapTransform(new CropCircleTransformation(context)).into(ivQyPeople);
        tvQyPingfen.setText(companyDetailBean.getScore() + "分");
        tvQyDanshu.setText(companyDetailBean.getOrderNum() + "单");
        // The score is cast to float for the rating bar, and it is also shown above as text with 分
        // appended.
        rbQy.setStar((float) companyDetailBean.getScore());
        tvQyAddress.setText(companyDetailBean.getEnterpriseLoaction());
        // Levels 0 to 4 map to vip0 through vip4. Any other level leaves the badge image
        // unchanged.
        switch (companyDetailBean.getLevel()) {
            case 0:
                ivQyVip.setImageResource(R.drawable.vip0);
                break;
            case 1:
                ivQyVip.setImageResource(R.drawable.vip1);
                break;
            case 2:
                ivQyVip.setImageResource(R.drawable.vip2);
                break;
            case 3:
                ivQyVip.setImageResource(R.drawable.vip3);
                break;
            case 4:
                ivQyVip.setImageResource(R.drawable.vip4);
                break;
        }
    }


    public int getLayoutId() {
        return R.layout.view_company_head;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qy_im:
                sendRongIM(companyDetailBean.getRongcloudId(), companyDetailBean.getNickname());
                break;
            case R.id.iv_qy_phone:
                call(companyDetailBean.getAccount());
                break;
            case R.id.ray:
                // module 10003 opens the joint user page
                if (moduleId != 10003)
                    context.startActivity(new Intent(context, UserPageActivity.class).putExtra("account", companyDetailBean.getAccount()).putExtra("moduleId", moduleId));
                else
                    context.startActivity(new Intent(context, UserJointPageActivity.class).putExtra("account", companyDetailBean.getAccount()).putExtra("moduleId", moduleId));
                break;
        }
    }

    /**
     * Opens a private chat keyed by the company's Rongcloud id with its nickname as the title. It
     * does nothing when RongIM.getInstance() returns null.
     */
    private void sendRongIM(String targerId, String title) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(context, targerId, title);
        }
    }

    /**
     * Passes the account string straight to CallPhoneDialog and shows the dialog.
     */
    private void call(final String account) {
        CallPhoneDialog callPhoneDialog = new CallPhoneDialog(context, account);
        callPhoneDialog.show();
    }
}
