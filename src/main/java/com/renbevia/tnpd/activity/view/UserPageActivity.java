/*
 * Shows another user's profile fetched from the server and offers chat, phone, complaint,
 * blacklist and favourite actions on it. initSetView reads the account and moduleId extras and
 * derives userType, then initGetData calls index, which posts both and fills the views from the
 * reply, keeping it in userPageBean. Chat, call, blacklist and favourite all read userPageBean and
 * return early while it is null, so they only act after a successful index. The title-bar popup
 * routes its entries to addBlackList, addDriver or addEnterprise, each of which posts the profile
 * phone as account and only toasts the server message.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.AppraiseAdapter;
import com.renbevia.tnpd.bean.AppraiseBean;
import com.renbevia.tnpd.bean.UserPageBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ContentUrl;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CallDialog;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;
import com.renbevia.tnpd.view.popup.TitleMorePopupWindow;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.TextUtil;
import xw.library.view.RatingBar;

public class UserPageActivity extends BaseActivity {

    ImageView ivHead;
    TextView tvName;
    ImageView ivVip;
    TextView tvPhone;
    View layPersonal;
    TextView tvVip;
    TextView tvNumber;
    View layCredit;
    TextView tvCredit;
    TextView tvCar;
    TextView tvCarNumber;
    TextView tvCarParameter;
    TextView tvTime;
    TextView tvCity;
    TextView tvPersonalStatus;
    RatingBar ratingBar;
    TextView tvPingFen;
    GridView gv;
    View layPhone;
    View layIm;
    View layCar;
    /**
     * Binds the view fields from activity_user_page; initListener and the index callback use these
     * references, so this has to run before them.
     */
    @Override
    public void initFindView() {
        super.initFindView();
        ivHead= (ImageView) findViewById(R.id.iv_head);
        tvName= (TextView) findViewById(R.id.tv_name);
        ivVip= (ImageView) findViewById(R.id.iv_vip);
        tvPhone= (TextView) findViewById(R.id.tv_phone);
        layPersonal=findViewById(R.id.lay_personal);
        tvVip= (TextView) findViewById(R.id.tv_vip);
        tvNumber= (TextView) findViewById(R.id.tv_number);
        layCredit=findViewById(R.id.lay_credit);
        tvCredit= (TextView) findViewById(R.id.tv_credit);
        tvCar= (TextView) findViewById(R.id.tv_car);
        tvCarNumber= (TextView) findViewById(R.id.tv_car_number);
        tvCarParameter= (TextView) findViewById(R.id.tv_car_parameter);
        tvTime= (TextView) findViewById(R.id.tv_time);
        tvCity= (TextView) findViewById(R.id.tv_city);
        tvPersonalStatus= (TextView) findViewById(R.id.tv_personal_status);
        ratingBar= (RatingBar) findViewById(R.id.rb);
        tvPingFen= (TextView) findViewById(R.id.tv_pingfen);
        gv= (GridView) findViewById(R.id.gv);
        layPhone=findViewById(R.id.lay_phone);
        layIm=findViewById(R.id.lay_im);
        layCar=findViewById(R.id.lay_car);

    }

    /**
     * Only lay_im and lay_phone have a case in onClick; taps on the head, name, personal and
     * credit views reach only super.onClick.
     */
    @Override
    public void initListener() {
        super.initListener();
        ivHead.setOnClickListener(this);
        tvName.setOnClickListener(this);
        layPersonal.setOnClickListener(this);
        layCredit.setOnClickListener(this);
        layIm.setOnClickListener(this);
        layPhone.setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_page;
    }

    /**
     * Built on the first title-bar tap and reused afterwards, so its listener is attached once.
     */
    TitleMorePopupWindow popupwindow;
    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("他的主页");
        ivRight.setImageResource(R.drawable.toolbar_more_selector);

        // When the moduleId extra is missing, the field keeps its current value, which is 0 on a
        // new instance.
        Intent intent=getIntent();
        account=intent.getStringExtra("account");
        moduleId=intent.getIntExtra("moduleId",moduleId);
        // Modules 10004 and 10006 ask for the profile as userType 3 and every other module as
        // userType 2; for example moduleId 10001 sends userType 2 to index.
        if(moduleId==10004||moduleId==10006){
            userType=3;
        }else{
            userType=2;
        }
    }

    /**
     * account is the key sent to index; moduleId picks userType, the favourite endpoint and which
     * popup entries are hidden.
     */
    String account;
    int moduleId;
    int userType;

    @Override
    public void initGetData() {
        super.initGetData();
        index();
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        if (popupwindow==null) {
            popupwindow=new TitleMorePopupWindow(this);
            popupwindow.setOnTitleTextListener(new TitleMorePopupWindow.OnTitleTextListener() {
                @Override
                public void onLaHei() {
                    addBlackList();
                }

                @Override
                public void onShouChang() {
                    // Favourite goes to addEnterprise only for module 10006; every other module
                    // that still shows the entry uses addDriver.
                    if(moduleId!=10006){
                        addDriver();
                    }else{
                        addEnterprise();
                    }
                }

                @Override
                public void onTouSu() {
                    // The complaint entry dials the fixed ContentUrl.PHONE number rather than the
                    // profile user's phone.
                    new CallDialog(context,ContentUrl.PHONE).show();
                }

                @Override
                public void onShare() {

                }
            });
        }
        // Runs on every show; for modules 0, 10001, 10002 and 10004 the favourite entry is hidden,
        // and since moduleId is only set in initSetView the result is the same each time.
        switch (moduleId){
            case 0:
            case 10001:
            case 10002:
            case 10004:
                popupwindow.setGoneLayShouchang();
                break;
        }
        // The -250 and 50 offsets shift the popup left and down from the anchor view.
        popupwindow.showAsDropDown(view,-250,50);
    }

    /**
     * Stays null until index receives non-null data; it works as the ready flag for onClick and
     * the three post actions.
     */
    UserPageBean userPageBean;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps before the profile has loaded are ignored here, after super.onClick has already
        // run.
        if (userPageBean==null) {
            return;
        }
        switch (v.getId()){
            case R.id.lay_im:
                sendRongIM(userPageBean.getRongyunId(),userPageBean.getNickname());
                break;
            case R.id.lay_phone:
                call(userPageBean.getPhone());
                break;
        }
    }

    private void sendRongIM(String rongyunId,String name){
        // When RongIM has no instance the chat is skipped without any message.
        if (RongIM.getInstance()!=null) {
            RongIM.getInstance().startPrivateChat(context,rongyunId,name);
        }
    }

    private void call(String phone){
        new CallPhoneDialog(context, phone).show();
    }

    /**
     * Posts account and userType as JSON; only a reply with non-null data updates userPageBean and
     * the views, otherwise the screen keeps its previous contents.
     */
    public void index(){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("account",account);
        jsonObject.addProperty("userType",userType);
        RequestBody bodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        ActionHelp.getCallService(context).other(bodyJson).enqueue(



                new ObjectCallBack<BaseCallModel<UserPageBean>>(context){
                    @Override
                    public void onSucceed(BaseCallModel<UserPageBean> modle) {

                        UserPageBean userPageBean2=modle.data;
                        if (userPageBean2!=null) {
                            userPageBean=userPageBean2;

                            tvName.setText(userPageBean2.getNickname());
                            tvPhone.setText(userPageBean2.getPhone());
                        Glide.with(context)
                                .load(userPageBean2.getFace())
                                .bitmapTransform(new CropCircleTransformation(context))
                                .into(ivHead);

                        tvVip.setText(userPageBean2.getGrade());
                        // Appending an empty string turns the value into text, so setText always
                        // receives text and never a bare int, which TextView treats as a string
                        // resource id.
                        tvCredit.setText(userPageBean2.getCredit()+"");
                        // Grades other than vip0 to vip4 leave ivVip with whatever image it
                        // already had.
                        switch (userPageBean2.getGrade()){
                            case "vip0":
                                ivVip.setImageResource(R.drawable.vip0);
                                break;
                            case "vip1":
                                ivVip.setImageResource(R.drawable.vip1);
                                break;
                            case "vip2":
                                ivVip.setImageResource(R.drawable.vip2);
                                break;
                            case "vip3":
                                ivVip.setImageResource(R.drawable.vip3);
                                break;
                            case "vip4":
                                ivVip.setImageResource(R.drawable.vip4);
                                break;
                        }
                        tvNumber.setText(userPageBean2.getOrderNum()+"");

                            tvTime.setText("注册时间："+userPageBean2.getCreateTime());
                            tvCity.setText("注册城市："+userPageBean2.getCity());

                                    tvCar.setText(userPageBean2.getCarName());
                                    tvCarNumber.setText(userPageBean2.getCarNumber());
                                    tvCarParameter.setText(userPageBean2.getCarParams());
                                    // layCar is hidden when TextUtil.isEmpty reports the car name
                                    // empty, after its texts are set; nothing in this class makes
                                    // it visible again.
                                    if (TextUtil.isEmpty(userPageBean2.getCarName())) {
                                        layCar.setVisibility(View.GONE);
                                    }

                                    // The personal status is set to the verified look
                                    // unconditionally, whatever the reply holds.
                                    tvPersonalStatus.setText("已认证");
                                    tvPersonalStatus.setTextColor(ContextCompat.getColor(context,R.color.blue));
                                    tvPersonalStatus.setBackgroundResource(R.drawable.page_status2_bg);
                            // The same score drives both the stars and the label; a score of 4.5
                            // gives 4.5 stars and the text 4.5分.
                            double score=userPageBean2.getScore();
                            ratingBar.setStar((float)score);
                            tvPingFen.setText(score+"分");

                            // Each label becomes an AppraiseBean holding its tags as name and its
                            // num; with a null label list the grid keeps whatever adapter it had.
                            if(userPageBean2.getLable()!=null){
                                List<AppraiseBean> appraiseBeenList= new ArrayList<>();
                                for(UserPageBean.LableBean lableBean:userPageBean2.getLable()){
                                    AppraiseBean appraiseBean = new AppraiseBean();
                                    appraiseBean.setName(lableBean.getTags());
                                    appraiseBean.setNum(lableBean.getNum());
                                    appraiseBeenList.add(appraiseBean);
                                }

                                gv.setAdapter(new AppraiseAdapter(context,appraiseBeenList));
                            }
                        }
                    }
                }


        );
    }

    /**
     * Favourites the profile for this module, sending moduleId and the profile phone as account;
     * the reply's msg is the only feedback.
     */
    private void addDriver(){
        if (userPageBean==null) {
            return;
        }
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("moduleId",moduleId);
        jsonObject.addProperty("account",userPageBean.getPhone());
        RequestBody bodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        ActionHelp.getCallService(context).addDriver(bodyJson).enqueue(

                new ObjectCallBack<BaseCallModel>(context){
                    @Override
                    public void onSucceed(BaseCallModel modle) {
                        showToast(modle.msg);
                    }

                }

        );
    }

    /**
     * Same request shape as addDriver, sent to the addEnterprise endpoint, which the popup uses
     * only for module 10006.
     */
    private void addEnterprise(){
        if (userPageBean==null) {
            return;
        }
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("moduleId",moduleId);
        jsonObject.addProperty("account",userPageBean.getPhone());
        RequestBody bodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        ActionHelp.getCallService(context).addEnterprise(bodyJson).enqueue(

                new ObjectCallBack<BaseCallModel>(context){
                    @Override
                    public void onSucceed(BaseCallModel modle) {
                        showToast(modle.msg);
                    }

                }

        );
    }

    /**
     * Blacklists the profile by phone alone, without moduleId, and toasts the server message.
     */
    public void addBlackList(){
        if (userPageBean==null) {
            return;
        }
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("account",userPageBean.getPhone());
        RequestBody bodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        ActionHelp.getCallService(context).addBlackList(bodyJson).enqueue(

                new ObjectCallBack<BaseCallModel>(context){
                    @Override
                    public void onSucceed(BaseCallModel modle) {
                        showToast(modle.msg);
                    }
                }

        );
    }


}
