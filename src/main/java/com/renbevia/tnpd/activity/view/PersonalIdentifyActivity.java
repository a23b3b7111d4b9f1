/*
 * Collects a name, an ID number and three photos for identity verification, then submits them.
 * Each image view tap records currentIv and opens TakeIdentifyPicDialog, and takeSuccess uses
 * currentIv to show the compressed image and upload it through ossHttp under card_img_1,
 * card_img_2 or card_img_3. The card_img_2 photo is also sent to YTServerAPI, whose response fills
 * the name and ID fields. Upload results arrive through onUpdate, which replaces map. Submitting
 * runs check, then a confirm dialog whose cancel button calls verification, and result 100 from
 * InfoIdentifyActivity is passed back up.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.TakePhotoActivity;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CommonDialog;
import com.renbevia.tnpd.view.dialog.TakeIdentifyPicDialog;
import com.renbevia.tnpd.youtu.YTServerAPI;
import com.renbevia.tnpd.youtu.bean.IdcardocrBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;

import xw.library.util.IDCardValidate;
import xw.library.util.TextUtil;

//个人认证
public class PersonalIdentifyActivity extends TakePhotoActivity implements YTServerAPI.IdcardocrListener, TakeIdentifyPicDialog.IOnPhotoClickListener {
    CommonDialog tintDialog;
    TakeIdentifyPicDialog photoDialog;
    /**
     * Set in onClick just before the photo dialog opens; takeSuccess reads it to choose both the
     * target view and the upload key.
     */
    ImageView currentIv;
    /**
     * Replaced as a whole by each onUpdate call, and null until the first one.
     */
    Map<String, String> map;
    YTServerAPI ytServerAPI;

    EditText etName;
    EditText etIdCard;
    ImageView ivSfz1;
    ImageView ivSfz2;
    ImageView ivSfz3;
    TextView btnCommit;

    @Override
    public void initFindView() {
        super.initFindView();
        etName = (EditText) findViewById(R.id.et_name);
        etIdCard = (EditText) findViewById(R.id.et_card);
        ivSfz1 = (ImageView) findViewById(R.id.iv_sfz1);
        ivSfz2 = (ImageView) findViewById(R.id.iv_sfz2);
        ivSfz3 = (ImageView) findViewById(R.id.iv_sfz3);
        btnCommit = (TextView) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        super.initListener();
        ivSfz1.setOnClickListener(this);
        ivSfz2.setOnClickListener(this);
        ivSfz3.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("身份认证");
        ytServerAPI = new YTServerAPI(context);
        ytServerAPI.setIdcardocrListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivSfz1) {
            currentIv = ivSfz1;
            startTakePhoto(0);
        } else if (v == ivSfz2) {
            currentIv = ivSfz2;
            startTakePhoto(1);
        } else if (v == ivSfz3) {
            currentIv = ivSfz3;
            startTakePhoto(2);
        } else if (v == btnCommit) {
            if (check()) {
                // The dialog is built once and reused. Its cancel button is the one that submits
                // through verification, while clickOK does nothing here.
                if (tintDialog == null) {
                    tintDialog = new CommonDialog.Builder(this)
                            .setIcon(R.drawable.tishi)
                            .setMsg("请确保您填写的资料真实有效，资料不完善或证件照片模糊将导致失败!")
                            .setCancelTitle("确认提交")
                            .setOKTitle("继续完善")
                            .setDialogListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void clickCancel() {
                                    verification();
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

    private boolean check() {
        if (TextUtil.isEmpty(etName.getText().toString())) {
            showToast("请填写姓名");
            return false;
        }
        // The number passes only when validate_effective returns the input unchanged; any other
        // returned string counts as invalid.
        if (!IDCardValidate.validate_effective(etIdCard.getText().toString()).equals(etIdCard.getText().toString())) {
            showToast("请填写有效的身份证号码");
            return false;
        }
        // These keys must match the ones passed to asyncPutObjectFromLocalFile in takeSuccess. map
        // stays null until the first upload has finished.
        if (map == null || map.get("card_img_1") == null) {
            showToast("请上传手持身份证照片");
            return false;
        }
        if (map.get("card_img_2") == null) {
            showToast("请上传身份证正面照片");
            return false;
        }
        if (map.get("card_img_3") == null) {
            showToast("请上传身份证反面照片");
            return false;
        }
        return true;
    }

    private void startTakePhoto(int type) {
        if (photoDialog == null) {
            photoDialog = new TakeIdentifyPicDialog(this);
            photoDialog.setOnPhotoClickListener(this);
        }
        // The type 0, 1 or 2 matches the tapped slot and is passed to setTintImageResource; the
        // chosen source then comes back through takePhoto or fromSdPhoto.
        photoDialog.setTintImageResource(type);
        photoDialog.show();
    }

    @Override
    public void takePhoto() {
        getTakePhoto().onPickFromCapture(getImageUri());
    }

    @Override
    public void fromSdPhoto() {
        getTakePhoto().onPickFromGallery();
    }

    @Override
    public void takeSuccess(final TResult result) {
        // The compressed path is used for the preview, the upload and, for the second slot, the
        // recognition request.
        Glide.with(this)
                .load(new File(result.getImage().getCompressPath()))
                .into(currentIv);
        if (currentIv == ivSfz1) {
            ossHttp.asyncPutObjectFromLocalFile("card_img_1", getImageName("verify"), result.getImage().getCompressPath());
        } else if (currentIv == ivSfz2) {
            ossHttp.asyncPutObjectFromLocalFile("card_img_2", getImageName("verify"), result.getImage().getCompressPath());
            //请求鉴别
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ytServerAPI.sendIdcardocrRequest(result.getImage().getCompressPath());
                }
            });
        } else if (currentIv == ivSfz3) {
            ossHttp.asyncPutObjectFromLocalFile("card_img_3", getImageName("verify"), result.getImage().getCompressPath());
        }
    }

    @Override
    public void onUpdate(HashMap<String, String> map) {
        // check and verification read the three card_img keys from this map.
        this.map = map;
    }

    @Override
    public void onIdcardocrResponse(IdcardocrBean data) {
        etName.setText(data.getName());
        etIdCard.setText(data.getId());
        // Focus moves to the name and then to the ID field, leaving the cursor at the end of the
        // ID number.
        etName.requestFocus();
        etName.setSelection(etName.getText().toString().length());
        etIdCard.requestFocus();
        etIdCard.setSelection(etIdCard.getText().toString().length());
    }

    /**
     * Reads map directly, so it relies on check() having passed first.
     */
    public void verification() {
        JsonObject object = new JsonObject();
        object.addProperty("cardId", etIdCard.getText().toString());
        object.addProperty("cardName", etName.getText().toString());
        object.addProperty("cardImg", map.get("card_img_1"));
        object.addProperty("cardImgFront", map.get("card_img_2"));
        object.addProperty("cardImgBack", map.get("card_img_3"));

        RequestBody stringBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .verification(stringBody)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel model) {
                        startInfoIdentifyActivity();
                    }
                });
    }

    private void startInfoIdentifyActivity(){
        Intent intent = new Intent(context, InfoIdentifyActivity.class);
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 is forwarded to the caller and closes this screen; any other result
        // keeps it open.
        if (resultCode == 100){
            setResult(100);
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_personal_indentify;
    }
}
