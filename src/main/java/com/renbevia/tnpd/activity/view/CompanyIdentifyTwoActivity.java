/*
 * Second step of company verification: it uploads company photos and then submits the whole
 * request. Tapping one of two image views records it in currentIv and opens a picker dialog. The
 * captured or chosen image is shown in that view and uploaded under "license_img" or "image", and
 * upload results arrive through onUpdate as the map that check and enterprise read. Submitting
 * requires the licence image and a confirmation, then posts the step-one fields plus the uploaded
 * values and opens InfoIdentifyActivity. Result code 100 from there closes this screen and passes
 * 100 back.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.TakePhotoActivity;
import com.renbevia.tnpd.bean.CompanySendIdentifyBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CommonDialog;
import com.renbevia.tnpd.view.dialog.TakeIdentifyPicDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;

import xw.library.util.TextUtil;

public class CompanyIdentifyTwoActivity extends TakePhotoActivity implements TakeIdentifyPicDialog.IOnPhotoClickListener{
    ImageView iv1;
    ImageView iv2;
    TextView btnCommit;
    TakeIdentifyPicDialog photoDialog;
    CompanySendIdentifyBean companySendIdentifyBean;
    /**
     * The image view the next photo result belongs to. It is set just before the dialog opens and
     * read in takeSuccess.
     */
    ImageView currentIv;
    CommonDialog tintDialog;
    /**
     * The latest map from the upload callback, replaced whole on each onUpdate. It stays null
     * until the first one arrives.
     */
    Map<String,String> map;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_company_two;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        iv1=(ImageView)findViewById(R.id.iv_sfz1);
        iv2=(ImageView)findViewById(R.id.iv_sfz2);
        btnCommit=(TextView)findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        super.initListener();
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("资质认证");
        companySendIdentifyBean=(CompanySendIdentifyBean)getIntent().getParcelableExtra("model");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==iv1){
            currentIv=iv1;
            startTakePhoto(3);
        }else if(v==iv2){
            currentIv=iv2;
            startTakePhoto(4);
        }else if(v==btnCommit){
            if(check()){
                // The confirmation dialog is built lazily on the first valid submit and reused
                // afterwards.
                if(tintDialog==null){
                    tintDialog=new CommonDialog.Builder(this)
                            .setIcon(R.drawable.tishi)
                            .setMsg("请确保您填写的资料真实有效，资料不完善或证件照片模糊将导致审核失败!")
                            .setCancelTitle("确认提交")
                            .setOKTitle("继续完善")
                            .setDialogListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void clickCancel() {
                                    enterprise();
                                }

                                @Override
                                public void clickOK() {

                                }
                            })
                            .build();
                }
                tintDialog.show();

            }
        }
    }

    private boolean check(){
        // Only the licence image is required. If the second image was never uploaded, enterprise
        // reads "image" from a missing key.
        if(map==null||TextUtil.isEmpty(map.get("license_img"))){
            showToast("请上传营业执照");
            return false;
        }
        return true;
    }

    private void startTakePhoto(int tint){
        if(photoDialog==null){
            // The dialog is created once, with this activity registered to receive takePhoto and
            // fromSdPhoto.
            photoDialog=new TakeIdentifyPicDialog(CompanyIdentifyTwoActivity.this);
            photoDialog.setOnPhotoClickListener(this);
        }
        photoDialog.setTintImageResource(tint);
        photoDialog.show();
    }
    @Override
    public void takePhoto() {
        // The camera result, like the gallery pick, comes back through takeSuccess.
        getTakePhoto().onPickFromCapture(getImageUri());
    }

    @Override
    public void fromSdPhoto() {
        getTakePhoto().onPickFromGallery();
    }

    @Override
    public void takeSuccess(TResult result) {
        // The compressed file path is used both for the preview and for the upload, and currentIv
        // decides the upload key. These keys are the same strings that check and enterprise look
        // up in the map.
        Glide.with(CompanyIdentifyTwoActivity.this).load(new File(result.getImage().getCompressPath())).into(currentIv);
        if(currentIv==iv1){
            ossHttp.asyncPutObjectFromLocalFile("license_img", getImageName("verify"),result.getImage().getCompressPath());
        }else if(currentIv==iv2){
            ossHttp.asyncPutObjectFromLocalFile("image", getImageName("verify"),result.getImage().getCompressPath());
        }
    }

    @Override
    public void onUpdate(HashMap<String, String> map) {
        this.map=map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base handling runs for every result, and only result code 100 additionally propagates
        // and closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==100){
            setResult(100);
            finish();
        }
    }

    public void enterprise(){
        JsonObject jsonObject=new JsonObject();
        // Bean fields and uploaded values are mapped to the request's JSON names. For example,
        // getLicense() goes to "code", while the uploaded licence image goes to "license".
        jsonObject.addProperty("address",companySendIdentifyBean.getAddress());
        jsonObject.addProperty("code",companySendIdentifyBean.getLicense());
        jsonObject.addProperty("img",map.get("image"));
        jsonObject.addProperty("license",map.get("license_img"));
        jsonObject.addProperty("phone",companySendIdentifyBean.getTel());
        jsonObject.addProperty("shortName",companySendIdentifyBean.getShort_name());
        jsonObject.addProperty("fullName",companySendIdentifyBean.getName());
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        ActionHelp.getCallService(context).enterprise(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel result) {
                // Success opens the next step with request code 0, and its result returns through
                // onActivityResult.
                startInfoIdentifyActivity();
            }
        });
    }

    private void startInfoIdentifyActivity(){
        startActivityForResult(new Intent(context,InfoIdentifyActivity.class),0);
    }
}
