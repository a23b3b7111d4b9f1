/*
 * Collects a goods description and returns it to the calling screen with result code 11. The
 * description holds category and packing tags from two grids, free text, piece count, volume,
 * weight, a unit choice and up to two photos. Incoming extras fill the text fields and the unit
 * radio group in initSetView, and the getTags callback loads both grids and hands them the earlier
 * tag selections. Tapping either image stores that view in ivCurrentTake and opens a shared photo
 * dialog, so takeSuccess knows where to show the picture and which key, "goods1" or "goods2", to
 * upload it under. onUpdate stores a key-to-string map, and the confirm handler reads those two
 * keys from it as the goods images.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
 * 零担/专线界面---货物详情
 */
public class LingDanZhuanXianGoodsActivity extends TakePhotoActivity implements TakePhotoDialog.IOnPhotoClickListener {
    GridView gvGoods;
    EditText etHint;
    TextView tvGoodsEdit;
    EditText etTotal;
    EditText etVolume;
    EditText etWeight;
    TextView tvPackEdit;
    GridView gvPack;
    ImageView ivTake1;
    ImageView ivTake2;
    TextView btnQueRen;

    List<TagsBaseBean> goodsList;
    TagsAdapter goodsAdapter;
    List<TagsBaseBean> packList;
    TagsAdapter packAdapter;
    /**
     * Created on the first photo tap and reused after that.
     */
    TakePhotoDialog dialog;
    /**
     * Set on each image tap before the dialog opens; takeSuccess compares it by reference with
     * ivTake1 and ivTake2.
     */
    ImageView ivCurrentTake;
    int moduleId;
    int serviceId;
    RadioGroup rg;
    /**
     * Stays null until onUpdate first runs; in that case confirm leaves the goods images unset.
     */
    Map<String,String> map;

    TagsSelectBean goods;
    TagsSelectBean pack;
    String volume;
    String weight;
    String total;
    /**
     * Holds 1 or 2 to match the rb_1 or rb_2 radio button; defaults to 1 when the extra is absent.
     */
    int goodsUnit;

    @Override
    protected void initFindView() {
        super.initFindView();
        gvGoods = (GridView) findViewById(R.id.gv_goods);
        etHint = (EditText) findViewById(R.id.et_hint);
        tvGoodsEdit = (TextView) findViewById(R.id.tv_goods_edit);
        etTotal = (EditText) findViewById(R.id.et_total);
        etVolume = (EditText) findViewById(R.id.et_volume);
        etWeight = (EditText) findViewById(R.id.et_weight);
        tvPackEdit = (TextView) findViewById(R.id.tv_pack_edit);
        gvPack = (GridView) findViewById(R.id.gv_pack);
        ivTake1 = (ImageView) findViewById(R.id.iv_take1);
        ivTake2 = (ImageView) findViewById(R.id.iv_take2);
        btnQueRen = (TextView) findViewById(R.id.btn_queRen);
        rg = (RadioGroup) findViewById(R.id.rg);
    }

    @Override
    protected void initListener() {
        super.initListener();
        ivTake1.setOnClickListener(this);
        ivTake2.setOnClickListener(this);
        tvGoodsEdit.setOnClickListener(this);
        tvPackEdit.setOnClickListener(this);
        btnQueRen.setOnClickListener(this);
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        tvTitle.setText("货物详情");
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        serviceId = intent.getIntExtra("serviceId", 0);
        goods = intent.getParcelableExtra("goods");
        pack = intent.getParcelableExtra("pack");
        volume = intent.getStringExtra("volume");
        weight = intent.getStringExtra("weight");
        total = intent.getStringExtra("total");
        goodsUnit = intent.getIntExtra("goodsUnit",1);
        goodsList = new ArrayList<TagsBaseBean>();
        goodsAdapter = new TagsAdapter(context, goodsList);
        gvGoods.setAdapter(goodsAdapter);

        packList = new ArrayList<TagsBaseBean>();
        packAdapter = new TagsAdapter(context, packList);
        gvPack.setAdapter(packAdapter);

        etVolume.setText(TextUtil.returnEmpty(volume));
        etWeight.setText(TextUtil.returnEmpty(weight));
        etTotal.setText(TextUtil.returnEmpty(total));
        // The listener is attached before the restoring check call below, so a change made by that
        // call also updates goodsUnit. For example, an incoming goodsUnit of 2 checks rb_2 and the
        // listener writes 2 back. Checked ids other than rb_1 and rb_2 leave goodsUnit as it is.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_1:
                        goodsUnit = 1;
                        break;
                    case R.id.rb_2:
                        goodsUnit = 2;
                        break;
                }
            }
        });
        // restore the unit passed in instead of always resetting it to 1
        rg.check(goodsUnit == 2 ? R.id.rb_2 : R.id.rb_1);
    }

    @Override
    protected void initGetData() {
        super.initGetData();
        getTags();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_lingdan_zhuanxian_goods;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each image tap records its view before the dialog opens; the image picked through
            // takePhoto or fromSdPhoto reaches takeSuccess, which reads this field.
            case R.id.iv_take1:
                ivCurrentTake = ivTake1;
                startTakePhoto();
                break;
            case R.id.iv_take2:
                ivCurrentTake = ivTake2;
                startTakePhoto();
                break;
            case R.id.tv_goods_edit:
                goodsAdapter.isEdit(tvGoodsEdit);
                break;
            case R.id.tv_pack_edit:
                packAdapter.isEdit(tvPackEdit);
                break;
            case R.id.btn_queRen:
                // The goods selection takes the free text from etHint, and the images are copied
                // in only when map is set; a missing key still passes through returnEmpty.
                goods = goodsAdapter.getTagsSelectBean(etHint.getText().toString());
                if (map != null) {
                    goods.setImg1(TextUtil.returnEmpty(map.get("goods1")));
                    goods.setImg2(TextUtil.returnEmpty(map.get("goods2")));
                }
                pack = packAdapter.getTagsSelectBean("");
                // The text fields are stored even when check fails, so these fields always reflect
                // the latest input.
                volume = TextUtil.returnEmpty(etVolume.getText().toString());
                weight = TextUtil.returnEmpty(etWeight.getText().toString());
                total = TextUtil.returnEmpty(etTotal.getText().toString());
                if (check()){
                    Intent intent = new Intent();
                    intent.putExtra("goods",goods);
                    intent.putExtra("pack",pack);
                    intent.putExtra("volume",volume);
                    intent.putExtra("weight",weight);
                    intent.putExtra("total",total);
                    intent.putExtra("goodsUnit",goodsUnit);
                    // Result code 11 sets this screen apart from the demand screen's 12. Volume,
                    // weight and total are returned as strings and not parsed here.
                    setResult(11,intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Only the first call builds the dialog and registers this activity for its photo callbacks;
     * later calls just show it again.
     */
    private void startTakePhoto() {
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
        // The compressed file is shown in the tapped view and then uploaded under the key for that
        // view. If ivCurrentTake matches neither image, the picture is only displayed.
        Glide.with(this).load(new File(result.getImage().getCompressPath())).into(ivCurrentTake);
        if (ivCurrentTake == ivTake1) {
            ossHttp.asyncPutObjectFromLocalFile("goods1", getImageName("goods"),result.getImage().getCompressPath());
        } else if (ivCurrentTake == ivTake2) {
            ossHttp.asyncPutObjectFromLocalFile("goods2", getImageName("goods"),result.getImage().getCompressPath());
        }
    }

    @Override
    public void onUpdate(HashMap<String, String> map) {
        // The whole map is replaced, so confirm uses whichever map arrived last.
        this.map = map;
    }

    /**
     * Only the category and packing selections are checked; volume, weight and piece count may be
     * left empty.
     */
    private boolean check(){
        if (goods==null || goods.getTags().size()==0){
            showToast("请选择货物品类");
            return false;
        }else if (pack==null || pack.getTags().size()==0){
            showToast("请选择包装方式");
            return false;
        }
        return true;
    }

    public void getTags() {
        JsonObject jsonObject = new JsonObject();
        // The suffix is appended as text: a serviceId of 5 sends the code "501".
        jsonObject.addProperty("code", serviceId + "01");
        jsonObject.addProperty("moduleId", moduleId);
        jsonObject.addProperty("serviceId", serviceId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(context)
                .getDemandShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
                    @Override
                    public void onSucceed(BaseCallModel<TagBean> model) {
                        // Read by position: index 0 fills the goods grid and index 1 the packing
                        // grid, and a null element skips only its own grid.
                        TagBean.DemandBean goodsBean = model.data.getDemand().get(0);
                        if (goodsBean != null) {
                            goodsAdapter.setDemandBean(goodsBean);
                            // Only the goods adapter receives etHint, matching the confirm handler
                            // reading free text for goods alone.
                            goodsAdapter.setTagsSelectBean(goods, etHint);
                            goodsAdapter.notifyDataSetChanged();
                        }

                        TagBean.DemandBean packBean = model.data.getDemand().get(1);
                        if (packBean != null) {
                            packAdapter.setDemandBean(packBean);
                            packAdapter.setTagsSelectBean(pack, null);
                            packAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
