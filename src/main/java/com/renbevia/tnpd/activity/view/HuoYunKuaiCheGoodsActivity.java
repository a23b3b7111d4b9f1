/*
 * Lets the user pick goods-category tags and optionally attach two photos, then returns the result
 * to the caller. moduleId and any earlier "goods" selection come from the Intent, and getTags
 * loads the tag set into the adapter and restores that selection. Each photo view records itself
 * in ivCurrentTake and opens a shared TakePhotoDialog. The chosen image is then shown with Glide
 * and uploaded under the key goods1 or goods2, and onUpdate stores the map that comes back. On
 * confirm, the selection takes its image values from that map and, if any tag is chosen, is
 * returned with result code 11 under "goods".
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.TakePhotoActivity;
import com.renbevia.tnpd.adapter.TagsAdapter;
import com.renbevia.tnpd.bean.TagBean;
import com.renbevia.tnpd.bean.TagsBaseBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.TakePhotoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;

import xw.library.util.TextUtil;

/**
 * 货运快车货物品类
 */
public class HuoYunKuaiCheGoodsActivity extends TakePhotoActivity implements TakePhotoDialog.IOnPhotoClickListener {

    GridView gvGoods;
    EditText etHint;
    ImageView ivTake1;
    ImageView ivTake2;
    TextView btnQueRen;

    TakePhotoDialog dialog;
    TagsAdapter tagsAdapter;

    TagsSelectBean goods;

    List<TagsBaseBean> list;
    int moduleId;
    int serviceId;

    /**
     * Marks which of the two photo views the next picture belongs to. takeSuccess reads it to
     * choose both the view to fill and the upload key.
     */
    ImageView ivCurrentTake;
    /**
     * Holds the last map received in onUpdate. It stays null until that callback runs, and in that
     * case confirm leaves the images as the adapter built them.
     */
    Map<String, String> map;

    @Override
    protected void initFindView() {
        super.initFindView();
        gvGoods = (GridView) findViewById(R.id.gv_goods);
        etHint = (EditText) findViewById(R.id.et_hint);
        ivTake1 = (ImageView) findViewById(R.id.iv_take1);
        ivTake2 = (ImageView) findViewById(R.id.iv_take2);
        btnQueRen = (TextView) findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();
        ivTake1.setOnClickListener(this);
        ivTake2.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        goods = intent.getParcelableExtra("goods");
        tvTitle.setText("货物品类");
        ivRight.setVisibility(View.GONE);
        tvRight.setText("编辑");
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.yellow));

        list = new ArrayList<>();
        tagsAdapter = new TagsAdapter(context, list);
        gvGoods.setAdapter(tagsAdapter);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_take1:
                // Must be set before the dialog opens, because the photo result arrives later in
                // takeSuccess without saying which view asked for it.
                ivCurrentTake = ivTake1;
                startTakePhoto();
                break;
            case R.id.iv_take2:
                ivCurrentTake = ivTake2;
                startTakePhoto();
                break;
            case R.id.btn_queRen:
                goods = tagsAdapter.getTagsSelectBean(etHint.getText().toString());
                // The keys goods1 and goods2 match the first argument given to
                // asyncPutObjectFromLocalFile in takeSuccess, so each image value lines up with
                // the view it was taken for.
                if (map != null) {
                    goods.setImg1(TextUtil.returnEmpty(map.get("goods1")));
                    goods.setImg2(TextUtil.returnEmpty(map.get("goods2")));
                }
                if (check()) {
                    Intent intent = new Intent();
                    intent.putExtra("goods", goods);
                    setResult(11, intent);
                    finish();
                }
                break;
        }
    }

    private void startTakePhoto() {
        // The dialog is built once and reused, with this activity registered as its listener for
        // takePhoto and fromSdPhoto.
        if (dialog == null) {
            dialog = new TakePhotoDialog(this);
            dialog.setOnPhotoClickListener(this);
        }
        dialog.show();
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
        // Displays the compressed file locally right away, whatever happens with the upload that
        // follows.
        Glide.with(this).load(new File(result.getImage().getCompressPath()))
                .into(ivCurrentTake);
        // Chooses the upload key by view identity. Both branches name the file through
        // getImageName("goods") and differ only in the key.
        if (ivCurrentTake == ivTake1) {
            ossHttp.asyncPutObjectFromLocalFile("goods1", getImageName("goods"), result.getImage().getCompressPath());
        } else if (ivCurrentTake == ivTake2) {
            ossHttp.asyncPutObjectFromLocalFile("goods2", getImageName("goods"), result.getImage().getCompressPath());
        }
    }

    @Override
    public void onUpdate(HashMap<String, String> httpMap) {
        // Replaces the whole map instead of merging, so confirm sees whatever map this callback
        // delivered last.
        map = httpMap;
    }

    private boolean check() {
        if (goods == null || goods.getTags().size() == 0) {
            showToast("请选择货物品类");
            return false;
        }
        return true;
    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        tagsAdapter.isEdit(tvRight);
    }

    public void getTags() {
        JsonObject jsonObject = new JsonObject();
        // As on the demand page, this is concatenated text: moduleId 3 gives "30101".
        jsonObject.addProperty("code", moduleId + "0101");
        jsonObject.addProperty("moduleId", moduleId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).getDemandShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<TagBean> returnBean) {
                TagBean demandBeans = returnBean.data;
                TagBean.DemandBean demandBean = demandBeans.getDemand().get(0);
                if (demandBean != null) {
                    tagsAdapter.setDemandBean(demandBean);
                    // Restores the caller's earlier selection only after the tag set is in place,
                    // then refreshes the grid.
                    tagsAdapter.setTagsSelectBean(goods, etHint);
                    tagsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_huoyun_kuaiche_goods;
    }
}
