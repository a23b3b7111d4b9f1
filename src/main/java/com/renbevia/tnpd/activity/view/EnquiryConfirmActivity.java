/*
 * Shows a confirmation screen that pairs an order offer with either a driver or a company record,
 * then submits that pairing to the server. initSetView reads moduleId and the parcelable beans
 * from the launching Intent. setModuleIdView then inflates a head layout and a content layout
 * chosen by moduleId, fills them from those beans, and stores the chosen record's id. Tapping the
 * confirm button posts that id with the offer's oid to one of three endpoints, picked by the same
 * moduleId. On success the screen returns result code 10 and closes, so the setup must run before
 * any click.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.bean.CompanyBean;
import com.renbevia.tnpd.bean.DriverBean;
import com.renbevia.tnpd.bean.OrderOfferBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.view.RatingBar;

public class EnquiryConfirmActivity extends BaseActivity {

    FrameLayout layHead;
    FrameLayout layContent;
    TextView tvQuTime;
    TextView tvAddressFrom;
    TextView tvPhoneFrom;
    TextView tvAddressTo;
    TextView tvPhoneTo;
    TextView btnQueRen;

    /**
     * Every handled module dereferences this offer without a null check, so the Intent must carry
     * it whenever moduleId is 10005, 10006 or 10007.
     */
    OrderOfferBean.ListBean bean;
    DriverBean.ListBean driverBean;
    CompanyBean.ListBean companyBean;
    /**
     * Defaults to 0 when the extra is absent; then no branch in setModuleIdView or
     * createOrderAmount matches, the containers stay empty and confirming sends nothing.
     */
    int moduleId;
    /**
     * Set by setModuleIdView from driverBean or companyBean and later sent as the "id" property;
     * it stays 0 if no module branch ran.
     */
    int id;

    @Override
    protected void initFindView() {
        super.initFindView();
        layHead = findViewById(R.id.lay_head);
        layContent = findViewById(R.id.lay_content);
        tvQuTime = findViewById(R.id.tv_qu_time);
        tvAddressFrom = findViewById(R.id.tv_address_from);
        tvPhoneFrom = findViewById(R.id.tv_phone_from);
        tvAddressTo = findViewById(R.id.tv_address_to);
        tvPhoneTo = findViewById(R.id.tv_phone_to);
        btnQueRen = findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The activity itself is the listener; onClick tells the button apart by its view id.
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("运单确认");
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        bean = intent.getParcelableExtra("bean");
        // Any value other than 10006, including 0 or an unknown one, reads driverBean, so only one
        // of driverBean and companyBean is ever filled in a single launch.
        if (moduleId != 10006) {
            driverBean = intent.getParcelableExtra("driverBean");
        } else {
            companyBean = intent.getParcelableExtra("companyBean");
        }
        // Must come after the beans are read, because every branch dereferences them immediately.
        setModuleIdView();
    }

    /**
     * Branches on moduleId: 10005 and 10007 both use the driver head layout but different content
     * layouts, and 10006 uses the company layouts. Any other value adds nothing and leaves id
     * unchanged. Each call appends fresh views to the containers, so it is meant to run once per
     * screen.
     */
    private void setModuleIdView() {
        if (moduleId == 10005) {
            id = driverBean.getId();
            View layHeadView = View.inflate(context, R.layout.view_enquiry_driver, null);
            View layContentView = View.inflate(context, R.layout.view_chengpei_zhuanche_enquiry, null);
            // The views are inflated with no parent and attached here, so the lookups below search
            // only inside layHead and layContent and resolve to these inflated children.
            layHead.addView(layHeadView);
            layContent.addView(layContentView);

            ImageView ivHead = layHead.findViewById(R.id.iv_head);
            TextView tvName = layHead.findViewById(R.id.tv_name);
            RatingBar rb = layHead.findViewById(R.id.rb);
            TextView tvPingfen = layHead.findViewById(R.id.tv_pingfen);
            TextView tvCar = layHead.findViewById(R.id.tv_car);
            TextView tvNum = layHead.findViewById(R.id.tv_num);
            TextView tvAddress = layHead.findViewById(R.id.tv_address);

            TextView tvGoods = layContent.findViewById(R.id.tv_goods);
            TextView tvCars = layContent.findViewById(R.id.tv_cars);
            TextView tvDemand = layContent.findViewById(R.id.tv_demand);

            // Glide loads the driver's face image asynchronously and crops it to a circle before
            // placing it in ivHead.
            Glide.with(context).load(driverBean.getFace())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(ivHead);
            tvName.setText(driverBean.getNickname());
            // The same score feeds the rating bar as a float and the text label with a suffix
            // appended.
            rb.setStar((float) driverBean.getScore());
            tvPingfen.setText(driverBean.getScore() + "分");
            // Joins the car fields into one line, e.g. name "A", params "B" and license "C" give
            // "A|B C".
            tvCar.setText(driverBean.getCarName() + "|" + driverBean.getParams() + " " + driverBean.getCarLicense());
            tvNum.setText(driverBean.getOrderNum() + "单");

            tvAddressFrom.setText(bean.getFromModel().getFromLocation());
            tvPhoneFrom.setText(bean.getFromModel().getFromIphone());
            // With no destination list, both destination views keep their layout text. With
            // exactly one entry, its address and phone are shown. With any other size, zero
            // included, only a count plus a suffix is written (3 entries give "3" plus the suffix)
            // and the phone view is left untouched.
            if (bean.getToModels() != null) {
                if (bean.getToModels().size() == 1) {
                    tvAddressTo.setText(bean.getToModels().get(0).getToLocation());
                    tvPhoneTo.setText(bean.getToModels().get(0).getToIphone());
                } else {
                    tvAddressTo.setText(bean.getToModels().size() + "个送达地址");
                }
            }

            tvQuTime.setText(bean.getLatePickTimeString());
            tvGoods.setText(bean.getGoodsNewDetails());
            tvCars.setText(bean.getCarDetails());
            tvDemand.setText(bean.getActionDetails());
        } else if (moduleId == 10006) {
            // The company branch shows location and price instead of car and order count, and its
            // content layout has no car field, so no car details are written.
            id = companyBean.getId();
            View layHeadView = View.inflate(context, R.layout.view_enquiry_company, null);
            View layContentView = View.inflate(context, R.layout.view_lingdan_zhuanxian_enquiry, null);
            layHead.addView(layHeadView);
            layContent.addView(layContentView);

            ImageView ivHead = layHead.findViewById(R.id.iv_head);
            TextView tvName = layHead.findViewById(R.id.tv_name);
            RatingBar rb = layHead.findViewById(R.id.rb);
            TextView tvPingfen = layHead.findViewById(R.id.tv_pingfen);
            TextView tvAddress = layHead.findViewById(R.id.tv_address);
            TextView tvMoney = layHead.findViewById(R.id.tv_money);

            TextView tvGoods = layContent.findViewById(R.id.tv_goods);
            TextView tvDemand = layContent.findViewById(R.id.tv_demand);

            Glide.with(context).load(companyBean.getFace())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(ivHead);
            tvName.setText(companyBean.getNickname());
            rb.setStar((float) companyBean.getScore());
            tvPingfen.setText(companyBean.getScore() + "分");
            tvAddress.setText(companyBean.getEnterpriseLoaction());
            tvMoney.setText(companyBean.getPrice() + "元");

            tvAddressFrom.setText(bean.getFromModel().getFromLocation());
            tvPhoneFrom.setText(bean.getFromModel().getFromIphone());
            if (bean.getToModels() != null) {
                if (bean.getToModels().size() == 1) {
                    tvAddressTo.setText(bean.getToModels().get(0).getToLocation());
                    tvPhoneTo.setText(bean.getToModels().get(0).getToIphone());
                } else {
                    tvAddressTo.setText(bean.getToModels().size() + "个送达地址");
                }
            }

            tvQuTime.setText(bean.getLatePickTimeString());
            tvGoods.setText(bean.getGoodsNewDetails());
            tvDemand.setText(bean.getActionDetails());
        } else if (moduleId == 10007) {
            // Fills the same views as the 10005 branch; only the inflated content layout differs.
            id = driverBean.getId();
            View layHeadView = View.inflate(context, R.layout.view_enquiry_driver, null);
            View layContentView = View.inflate(context, R.layout.view_chengji_zhengche_enquiry, null);
            layHead.addView(layHeadView);
            layContent.addView(layContentView);

            ImageView ivHead = layHead.findViewById(R.id.iv_head);
            TextView tvName = layHead.findViewById(R.id.tv_name);
            RatingBar rb = layHead.findViewById(R.id.rb);
            TextView tvPingfen = layHead.findViewById(R.id.tv_pingfen);
            TextView tvCar = layHead.findViewById(R.id.tv_car);
            TextView tvNum = layHead.findViewById(R.id.tv_num);
            TextView tvAddress = layHead.findViewById(R.id.tv_address);

            TextView tvGoods = layContent.findViewById(R.id.tv_goods);
            TextView tvCars = layContent.findViewById(R.id.tv_cars);
            TextView tvDeposit = layContent.findViewById(R.id.tv_deposit);
            TextView tvDemand = layContent.findViewById(R.id.tv_demand);

            Glide.with(context).load(driverBean.getFace())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(ivHead);
            tvName.setText(driverBean.getNickname());
            rb.setStar((float) driverBean.getScore());
            tvPingfen.setText(driverBean.getScore() + "分");
            tvCar.setText(driverBean.getCarName() + "|" + driverBean.getParams() + " " + driverBean.getCarLicense());
            tvNum.setText(driverBean.getOrderNum() + "单");

            tvAddressFrom.setText(bean.getFromModel().getFromLocation());
            tvPhoneFrom.setText(bean.getFromModel().getFromIphone());
            if (bean.getToModels() != null) {
                if (bean.getToModels().size() == 1) {
                    tvAddressTo.setText(bean.getToModels().get(0).getToLocation());
                    tvPhoneTo.setText(bean.getToModels().get(0).getToIphone());
                } else {
                    tvAddressTo.setText(bean.getToModels().size() + "个送达地址");
                }
            }

            tvQuTime.setText(bean.getLatePickTimeString());
            tvGoods.setText(bean.getGoodsNewDetails());
            tvCars.setText(bean.getCarDetails());
            tvDemand.setText(bean.getActionDetails());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the confirm button starts a request; other ids just get the base class handling.
        if (v.getId() == R.id.btn_queRen) {
            createOrderAmount();
        }
    }

    /**
     * Builds a JSON body with the selected record's id and the offer's oid, then posts it to the
     * endpoint matching moduleId. An unmatched moduleId sends nothing and gives no feedback. The
     * call is asynchronous, so repeated taps before it finishes can enqueue more than one request.
     */
    private void createOrderAmount() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("oid", bean.getOid());
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, jsonObject.toString());
        switch (moduleId) {
            case 10005:
                ActionHelp.getCallService(context).specialCreateOrderAmount(requestBody).enqueue(new CreateOrderAmountObjectCallBack(context));
                break;
            case 10006:
                ActionHelp.getCallService(context).lineCreateOrderAmount(requestBody).enqueue(new CreateOrderAmountObjectCallBack(context));
                break;
            case 10007:
                ActionHelp.getCallService(context).completeCreateOrderAmount(requestBody).enqueue(new CreateOrderAmountObjectCallBack(context));
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_enquiry_confirm;
    }

    /**
     * Shared by all three endpoints; only the success path is overridden here, so any other
     * outcome follows ObjectCallBack's own handling.
     */
    class CreateOrderAmountObjectCallBack extends ObjectCallBack {
        public CreateOrderAmountObjectCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSucceed(BaseCallModel model) {
            // Result code 10 tells the launching screen that the confirmation went through before
            // this one closes.
            setResult(10);
            finish();
        }
    }

}
