/*
 * Collects service-type and goods tags, a goods remark, volume, weight, total and up to two goods
 * photos, and returns them with result code 11. Like the demand screen, it prefills from extras
 * and fetches two tag groups, here with code suffix 01. Group 0 goes to the service grid and group
 * 1 to the goods grid, and the prior selections are reapplied. Tapping a photo slot records it in
 * ivCurrentTake and opens TakePhotoDialog. takeSuccess then shows the compressed image in that
 * slot and uploads it under key goods1 or goods2 through ossHttp. onUpdate stores a map whose
 * goods1 and goods2 entries are attached to the goods selection on confirm.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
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

public class ChengPeiZhuanCheGoodsActivity extends TakePhotoActivity implements TakePhotoDialog.IOnPhotoClickListener {

    /**
     * Hold the caller's values until confirm, when they are overwritten from the grids and fields.
     */
    TagsSelectBean goods;
    TagsSelectBean services;
    String volume;
    String weight;
    String total;

    List<TagsBaseBean> goodsList;
    TagsAdapter goodsAdapter;

    List<TagsBaseBean> serviceList;
    TagsAdapter serviceAdapter;

    TakePhotoDialog dialog;

    ImageView ivTake1;
    ImageView ivTake2;
    /**
     * The slot tapped most recently. takeSuccess compares it by reference to pick the image view
     * and the upload key. It is null until a slot is tapped.
     */
    ImageView ivCurrentTake;

    EditText etHint;
    TextView etVolume;
    TextView etWeight;
    TextView etTotal;

    GridView gvGoods;
    GridView gvService;

    TextView btnQueRen;

    int moduleId;
    int serviceId;
    TextView tvGoodsEdit;
    TextView tvServiceEdit;

    /**
     * Null until onUpdate supplies it. On confirm it is read under the keys goods1 and goods2.
     */
    Map<String, String> map;

    @Override
    protected void initFindView() {
        super.initFindView();

        tvServiceEdit = findViewById(R.id.tv_service_edit);
        tvGoodsEdit = findViewById(R.id.tv_goods_edit);
        gvService = findViewById(R.id.gv_service);
        gvGoods = findViewById(R.id.gv_goods);
        etHint = findViewById(R.id.et_hint);
        etVolume = findViewById(R.id.et_volume);
        etWeight = findViewById(R.id.et_weight);
        etTotal = findViewById(R.id.et_total);

        ivTake1 = findViewById(R.id.iv_take1);
        ivTake2 = findViewById(R.id.iv_take2);

        btnQueRen = findViewById(R.id.btn_queRen);
    }

    @Override
    protected void initListener() {
        super.initListener();

        ivTake1.setOnClickListener(this);
        ivTake2.setOnClickListener(this);
        tvGoodsEdit.setOnClickListener(this);
        tvServiceEdit.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();

        tvTitle.setText("服务与货物详情");

        Intent intent = getIntent();

        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);

        goods = intent.getParcelableExtra("goods");
        services = intent.getParcelableExtra("services");

        volume = intent.getStringExtra("volume");
        weight = intent.getStringExtra("weight");
        total = intent.getStringExtra("total");

        goodsList = new ArrayList<>();
        goodsAdapter = new TagsAdapter(context, goodsList);
        gvGoods.setAdapter(goodsAdapter);

        serviceList = new ArrayList<>();
        serviceAdapter = new TagsAdapter(context, serviceList);
        gvService.setAdapter(serviceAdapter);

        etVolume.setText(volume);
        etWeight.setText(weight);
        etTotal.setText(total);
    }

    @Override
    protected void initGetData() {
        super.initGetData();

        getTags();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_service_edit:
                serviceAdapter.isEdit(tvServiceEdit);
                break;
            case R.id.tv_goods_edit:
                goodsAdapter.isEdit(tvGoodsEdit);
                break;
            case R.id.iv_take1:
                // The slot is recorded before the dialog opens, so the photo callbacks know which
                // view to fill.
                ivCurrentTake = ivTake1;
                startTakePhoto();
                break;
            case R.id.iv_take2:
                ivCurrentTake = ivTake2;
                startTakePhoto();
                break;
            case R.id.btn_queRen:

                //获取已选择标签
                goods = goodsAdapter.getTagsSelectBean(etHint.getText().toString());
                // Image values are copied only once onUpdate has supplied a map.
                if (map != null) {
                    goods.setImg1(TextUtil.returnEmpty(map.get("goods1")));
                    goods.setImg2(TextUtil.returnEmpty(map.get("goods2")));
                }

                services = serviceAdapter.getTagsSelectBean(null);

                // These are captured before check(), so even a rejected confirm overwrites the
                // stored values.
                volume = TextUtil.returnEmpty(etVolume.getText().toString());
                weight = TextUtil.returnEmpty(etWeight.getText().toString());
                total = TextUtil.returnEmpty(etTotal.getText().toString());

                if (check()) {
                    Intent intent = new Intent();

                    intent.putExtra("goods", goods);
                    intent.putExtra("services", services);

                    intent.putExtra("volume", volume);
                    intent.putExtra("weight", weight);
                    intent.putExtra("total", total);

                    // The caller must match result code 11. When check() fails, the screen stays
                    // open and nothing is returned.
                    setResult(11, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * The dialog is created once and reused. This activity is its listener and receives takePhoto
     * or fromSdPhoto.
     */
    private void startTakePhoto() {
        if (dialog == null) {
            dialog = new TakePhotoDialog(this);
            dialog.setOnPhotoClickListener(this);
        }

        dialog.show();
    }

    /**
     * 拍照
     */
    @Override
    public void takePhoto() {
        // The image is captured to the URI supplied by getImageUri.
        getTakePhoto().onPickFromCapture(getImageUri());
    }

    /**
     * 从相册获取
     */
    @Override
    public void fromSdPhoto() {
        getTakePhoto().onPickFromGallery();
    }

    /**
     * 拍照成功后的回调
     */
    @Override
    public void takeSuccess(TResult result) {

        //加载图片
        Glide.with(this).load(new File(result.getImage().getCompressPath())).into(ivCurrentTake);

        // Reference comparison picks the key. goods1 and goods2 are the same keys read from map on
        // confirm, while both uploads get a name from getImageName("goods").
        if (ivCurrentTake == ivTake1) {
            //上传
            ossHttp.asyncPutObjectFromLocalFile("goods1", getImageName("goods"),
                    result.getImage().getCompressPath());
        } else if (ivCurrentTake == ivTake2) {
            //上传
            ossHttp.asyncPutObjectFromLocalFile("goods2", getImageName("goods"),
                    result.getImage().getCompressPath());

        }

    }

    @Override
    public void onUpdate(HashMap<String, String> map) {
        this.map = map;
    }

    /**
     * Checks service type, goods, volume and weight in that order, and shows only the first
     * failing message. Total and the photos are optional.
     */
    private boolean check() {
        //服务类型
        if (services == null || services.getTags().size() == 0) {
            showToast("请选择服务类型");
            return false;
        }

        //货物详情
        if (goods == null || goods.getTags().size() == 0) {
            showToast("请选择货物详情");
            return false;
        }

        //货物体积
        if (TextUtil.isEmpty(etVolume.getText().toString())) {
            showToast("请填写货物体积");
            return false;
        }

        //货物重量
        if (TextUtil.isEmpty(etWeight.getText().toString())) {
            showToast("请选择货物重量");
            return false;
        }

        return true;
    }

    public void getTags() {

        JsonObject jsonObject = new JsonObject();

        // This is string concatenation: serviceId 5 gives "501".
        jsonObject.addProperty("code", serviceId + "01");
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);

        // 构建请求体 RequestBody
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        ActionHelp.getCallService(context).getDemandShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TagBean> data) {

                        // Element 0 goes to the service grid and element 1 to the goods grid. Each
                        // adapter gets its group before the previous selection is applied. The
                        // goods adapter is also given the remark field, and each grid is refreshed
                        // only afterwards.
                        TagBean.DemandBean demandBean = data.data.getDemand().get(0);
                        if (demandBean != null) {
                            serviceAdapter.setDemandBean(demandBean);
                            serviceAdapter.setTagsSelectBean(services, null);
                            serviceAdapter.notifyDataSetChanged();
                        }

                        demandBean = data.data.getDemand().get(1);
                        if (demandBean != null) {
                            goodsAdapter.setDemandBean(demandBean);
                            goodsAdapter.setTagsSelectBean(goods, etHint);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chengpei_zhuanche_goods;
    }
}
