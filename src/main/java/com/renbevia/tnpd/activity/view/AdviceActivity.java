/*
 * Collects a feedback text and up to three photos and posts them as one JSON request. Tapping any
 * of the three image slots records that slot in currentIv and opens a shared photo dialog. The
 * dialog's camera or gallery choice goes through the TakePhoto helper. takeSuccess then shows the
 * compressed image in the recorded slot and starts an upload under that slot's key. The map later
 * handed to onUpdate is read by feedback using the same three keys, and submitting requires
 * non-empty text.
 */
package com.renbevia.tnpd.activity.view;

import android.text.Editable;
import android.text.TextWatcher;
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
import com.renbevia.tnpd.view.dialog.TakePhotoDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;

import xw.library.util.TextUtil;

/**
 * 建议反馈
 */
public class AdviceActivity extends TakePhotoActivity implements TakePhotoDialog.IOnPhotoClickListener,
        TextWatcher {
    EditText etAdvice;
    TextView tvNumber;
    ImageView iv1, iv2, iv3;
    TextView btnCommit;
    TakePhotoDialog photoDialog;
    ImageView currentIv;//当前点击添加图片的iv
    /**
     * Latest map received in onUpdate; feedback reads it by the keys imgOne, imgTwo and imgThree,
     * and while it is still null no image fields are sent at all.
     */
    Map<String, String> map;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_advice;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        etAdvice = findViewById(R.id.et_advice);
        tvNumber = findViewById(R.id.tv_number);
        iv1 = findViewById(R.id.iv_take1);
        iv2 = findViewById(R.id.iv_take2);
        iv3 = findViewById(R.id.iv_take3);
        btnCommit = findViewById(R.id.btn_commit);
    }

    @Override
    public void initListener() {
        super.initListener();

        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);

        etAdvice.addTextChangedListener(this);

        btnCommit.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("建议反馈");
    }

    private void startTakePhoto() {
        // The dialog is created on first use and then reused, so its listener is registered only
        // once.
        if (photoDialog == null) {
            photoDialog = new TakePhotoDialog(this);
            photoDialog.setOnPhotoClickListener(this);
        }
        photoDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // currentIv must be set before the dialog opens, because takeSuccess uses it to pick both
        // the slot the image fills and the key it is uploaded under.
        if (v == iv1) {//拍照
            currentIv = iv1;
            startTakePhoto();
        } else if (v == iv2) {
            currentIv = iv2;
            startTakePhoto();
        } else if (v == iv3) {
            currentIv = iv3;
            startTakePhoto();
        } else if (v == btnCommit) {
            if (TextUtil.isEmpty(etAdvice.getText().toString())) {
                showToast("请输入宝贵意见");
            } else {
                feedback();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length against 300, e.g. 12 typed characters display "12/300"; this
        // line only displays the count and does not itself limit input.
        tvNumber.setText(s.length() + "/300");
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
    public void takeSuccess(TResult result) {
        // The compressed path is used for both the preview and the upload, so the image shown is
        // the one sent.
        Glide.with(this)
                .load(new File(result.getImage().getCompressPath()))
                .into(currentIv);
        if (currentIv == iv1) {
            // Each slot uploads under its own key, which feedback later looks up in the map from
            // onUpdate.
            ossHttp.asyncPutObjectFromLocalFile("imgOne", getImageName("advice"), result.getImage().getCompressPath());
        } else if (currentIv == iv2) {
            ossHttp.asyncPutObjectFromLocalFile("imgTwo", getImageName("advice"), result.getImage().getCompressPath());
        } else if (currentIv == iv3) {
            ossHttp.asyncPutObjectFromLocalFile("imgThree", getImageName("advice"), result.getImage().getCompressPath());
        }
    }

    @Override
    public void onUpdate(HashMap<String, String> map) {
        this.map = map;
    }

    public void feedback() {
        JsonObject params = new JsonObject();
        params.addProperty("content", etAdvice.getText().toString());
        // Image fields are added only after onUpdate has supplied a map; a slot with no entry in
        // the map passes null for its key.
        if (map != null) {
            params.addProperty("imgOne", map.get("imgOne"));
            params.addProperty("imgTwo", map.get("imgTwo"));
            params.addProperty("imgThree", map.get("imgThree"));
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

        // On success the server message is shown and the screen closes; what happens on failure is
        // left to ObjectCallBack.
        ActionHelp.getCallService(context).feedback(requestBody).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel data) {
                showToast(data.msg);
                finish();
            }
        });


    }

}
