/*
 * Shows a letter-indexed contact list through the IndexableAdapter library, with title rows for
 * index letters and content rows for each contact. A content row shows the name, the account and
 * an action button. The button's label and its click behavior both follow the bean's isRegister
 * and isCollect flags. A registered contact that is not yet collected is added by a JSON request
 * whose endpoint depends on moduleId. An unregistered contact gets a confirm dialog that opens the
 * SMS composer with an invitation. A successful add sets isCollect to 1 and refreshes the list, so
 * the row redraws as added and its button then does nothing.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.PhoneBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CommonDialog;

import me.yokeyword.indexablerv.IndexableAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PhoneAdapter extends IndexableAdapter<PhoneBean> {
    /**
     * Besides choosing the wording and endpoint, this value is also sent as the moduleId field of
     * the add request body.
     */
    private int moduleId;
        private Context context;
        private LayoutInflater mInflater;
    /**
     * A moduleId of 10006 picks the enterprise invite wording and the addEnterprise request. Any
     * other value, including the default 0 when this is never called, picks the driver wording and
     * addDriver.
     */
    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }
        public PhoneAdapter(Context context) {
            this.context=context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {

            // Title rows hold only the index letter that IndexableAdapter passes to
            // onBindTitleViewHolder.
            View view = mInflater.inflate(R.layout.item_index_city, parent, false);

            return new IndexVH(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_phone, parent, false);
            return new ContentVH(view);
        }

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            ((IndexVH) holder).tv.setText(indexTitle);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final PhoneBean bean) {
            // The label logic below mirrors the click logic in the listener. If one changes, the
            // other must change with it.
            ContentVH vH= (ContentVH) holder;
            vH.tvName.setText(bean.getName());
            vH.tvPhone.setText(bean.getAccount());
            //是否注册   1：注册，2：未注册
            switch (bean.getIsRegister()){
                case 1:
                    //是否收藏  1：收藏，2：未收藏
                    switch (bean.getIsCollect()){
                        case 1:
                            // A collected contact shows the label meaning "added" on a non-ripple
                            // background, and a tap on it does nothing.
                            vH.tab.setText("已添加");
                            vH.tab.setBackgroundResource(R.drawable.order_textview3);
                            vH.tab.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            vH.tab.setText("添加");
                            vH.tab.setBackgroundResource(R.drawable.ripple_order_textview1);
                            vH.tab.setVisibility(View.VISIBLE);

                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Unregistered contacts get the same "add" label as uncollected ones, but a
                    // tap on them opens the invite dialog instead.
                    vH.tab.setText("添加");
                    vH.tab.setBackgroundResource(R.drawable.ripple_order_textview1);
                    vH.tab.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }
            // A fresh listener is set on every bind and captures this bind's bean, so a recycled
            // holder always acts on the row it now shows.
            vH.tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //是否注册   1：注册，2：未注册
                    switch (bean.getIsRegister()){
                        case 1:
                            //是否收藏  1：收藏，2：未收藏
                            switch (bean.getIsCollect()){
                                case 1:
                                    break;
                                case 2:
                                    // Despite its name, addDriver also handles the enterprise
                                    // case, choosing the endpoint by moduleId.
                                    addDriver(bean);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            String msg="";
                            // A moduleId of 10006 picks the enterprise wording; any other value
                            // picks the driver wording.
                            if (moduleId!= 10006){
                                msg="该用户还不是我们的注册司机，是否邀请该用户加入!";
                            }else {
                                msg="该用户还不是我们的注册企业，是否邀请该用户加入!";
                            }
                            new CommonDialog.Builder(context)
                                    .setOKTitle("确认")
                                    .setCancelTitle("取消")
                                    .setMsg(msg)
                                    .setDialogListener(new CommonDialog.CommonDialogListener() {
                                        @Override
                                        public void clickOK() {
                                            // Opens the SMS composer addressed to the contact's
                                            // account with fixed invite text. The user still has
                                            // to send the message.
                                            doSendSMSTo(bean.getAccount(),"我正在使用云帆配送发货，这里货源多、质量好，优质企业和商户都在用云帆配送发货了马上注册https://www.app-download.example/apps.html（下载链接）。");
                                        }
                                        @Override
                                        public void clickCancel() {

                                        }
                                    }).build().show();



                            break;
                        default:
                            break;
                    }
                }
            });
        }


    //添加
    private void addDriver(final PhoneBean bean){
        // For example, moduleId 10006 and account "abc" give the body
        // {"moduleId":10006,"account":"abc"}, posted to addEnterprise.
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("moduleId",moduleId);
        jsonObject.addProperty("account",bean.getAccount());

        RequestBody   body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        if (moduleId!= 10006){
            ActionHelp.getCallService(context).addDriver(body).enqueue(new AddObjectCallBack(context,bean));

        }else {
            ActionHelp.getCallService(context).addEnterprise(body).enqueue(new AddObjectCallBack(context,bean));

        }


    }
       /**
        * Holds the tapped bean so that a successful response can mark that same bean as collected.
        */
       public class AddObjectCallBack extends ObjectCallBack<BaseCallModel> {
           PhoneBean bean;
           public AddObjectCallBack(Context context,PhoneBean bean) {
               super(context);
               this.bean=bean;
           }

           @Override
           public void onSucceed(BaseCallModel response) {
               showToast(response.msg);
               // Setting isCollect to 1 and refreshing redraws the row as added, which also makes
               // further taps do nothing.
               bean.setIsCollect(1);
               notifyDataSetChanged();

           }
       }

    public void doSendSMSTo(String phoneNumber,String message){

        // The smsto: scheme with ACTION_SENDTO targets SMS apps; the sms_body extra prefills the
        // message.
        Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }

    /**
     * Content-row holder for item_phone; tab is the add or invite button.
     */
    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tvName,tvPhone;
        TextView tab;

            public ContentVH(View itemView) {
                super(itemView);
                tvName= (TextView) itemView.findViewById(R.id.tv_name);
                tvPhone= (TextView) itemView.findViewById(R.id.tv_phone);
                tab= (TextView) itemView.findViewById(R.id.tab);
            }
        }

    private class IndexVH extends RecyclerView.ViewHolder {
            TextView tv;

            public IndexVH(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv_index);
            }
        }
    }
