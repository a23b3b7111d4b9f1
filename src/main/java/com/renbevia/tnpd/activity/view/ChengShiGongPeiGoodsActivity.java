/*
 * Collects the details of a goods shipment: category tags with a note, packaging tags, piece
 * count, weight, a volume chosen from a server-supplied list, and up to two photos. All of these
 * go back to the caller with result code 11. Startup makes two requests: getTags fetches both tag
 * groups for code serviceId + "01", and getVolume fills volumeList for the dropdown. Tapping a
 * photo slot records it in ivCurrentTake, so takeSuccess knows where to show the image and whether
 * to upload it under the key goods1 or goods2. onUpdate later delivers the map of uploaded keys,
 * and confirm reads it to set the image fields on the goods selection.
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
import com.renbevia.tnpd.view.popup.VolumePopupWindow;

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
 * 城市共配货物详情
 */
public class ChengShiGongPeiGoodsActivity extends TakePhotoActivity implements TakePhotoDialog.IOnPhotoClickListener {

	GridView gvGoods, gvPack;
	EditText etHint, etTotal, etVolume, etWeight;
	TextView tvGoodsEdit, tvPackEdit;
    TextView btnQueRen;
	/**
	 * ivCurrentTake holds the slot most recently tapped, and takeSuccess uses it to pick the
	 * preview target and the upload key.
	 */
	ImageView ivTake1, ivTake2,ivCurrentTake;

    List<TagsBaseBean> goodsList;
    TagsAdapter goodsAdapter;
	List<TagsBaseBean> packList;
	TagsAdapter packAdapter;

	TagsSelectBean goods, pack;
	VolumePopupWindow volumePopupWindow;
	TakePhotoDialog dialog;
	/**
	 * Starts empty, so the volume popup can still be built if it is tapped before the volume
	 * response arrives.
	 */
	List<String> volumeList = new ArrayList<>();
	/**
	 * These values are read from the intent to prefill the fields, and confirm overwrites them
	 * with the fields' current text.
	 */
	String volume, weight, total;
	int moduleId;
	int serviceId;
	/**
	 * Stays null until the first onUpdate, and while it is null confirm leaves the selection's
	 * image fields unset.
	 */
	Map<String, String> map;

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
	}

	@Override
	protected void initListener() {
		super.initListener();
		tvGoodsEdit.setOnClickListener(this);
		tvPackEdit.setOnClickListener(this);
		etVolume.setOnClickListener(this);
		ivTake1.setOnClickListener(this);
		ivTake2.setOnClickListener(this);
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

		goodsList = new ArrayList<>();
		goodsAdapter = new TagsAdapter(context, goodsList);
		gvGoods.setAdapter(goodsAdapter);
		packList = new ArrayList<>();
		packAdapter = new TagsAdapter(context, packList);
		gvPack.setAdapter(packAdapter);
		etVolume.setText(volume);
		etWeight.setText(weight);
		etTotal.setText(total);
	}

	@Override
	protected void initGetData() {
		super.initGetData();
		getTags();
		getVolume();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_chengshi_gongpei_goods;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
            case R.id.btn_queRen://确认
                goods = goodsAdapter.getTagsSelectBean(etHint.getText().toString());
				if (map != null) {
					// Goods1 and goods2 are the same keys passed to the upload in takeSuccess, and
					// a missing key goes through TextUtil.returnEmpty.
					goods.setImg1(TextUtil.returnEmpty(map.get("goods1")));
					goods.setImg2(TextUtil.returnEmpty(map.get("goods2")));
				}
                // The packaging group has no note field, so null is passed where the goods group
                // passes the note text.
                pack = packAdapter.getTagsSelectBean(null);
                volume = TextUtil.returnEmpty(etVolume.getText().toString());
                weight = TextUtil.returnEmpty(etWeight.getText().toString());
                total = TextUtil.returnEmpty(etTotal.getText().toString());
				// The goods and pack selections are rebuilt just above, before check tests them.
				if (check()) {
					Intent intent = new Intent();
					intent.putExtra("goods", goods);
					intent.putExtra("pack", pack);
					intent.putExtra("volume", volume);
					intent.putExtra("weight", weight);
					intent.putExtra("total", total);
					setResult(11, intent);
					finish();
				}
                break;
            case R.id.tv_goods_edit:
                goodsAdapter.isEdit(tvGoodsEdit);
                break;
            case R.id.tv_pack_edit:
                packAdapter.isEdit(tvPackEdit);
                break;
            case R.id.et_volume:
                // The popup is built on the first tap after each volume response, using
                // volumeList and the field's width as they are at that moment.
                if (volumePopupWindow == null) {
                    volumePopupWindow = new VolumePopupWindow(context, volumeList, etVolume.getWidth());
                    volumePopupWindow.setOnItemClickListener(new VolumePopupWindow.OnItemClickListener() {
                        @Override
                        public void onItemClick(String volume) {
                            etVolume.setText(volume);
                        }
                    });
                }
                // The popup drops below the volume field, offset 10 pixels down.
                volumePopupWindow.showAsDropDown(etVolume, 0, 10);
                break;
            case R.id.iv_take1:
				// The slot is recorded before the dialog opens, because the photo result arrives
				// later with no record of which slot was tapped.
				ivCurrentTake = ivTake1;
                startTakePhoto();
                break;
            case R.id.iv_take2:
				ivCurrentTake = ivTake2;
                startTakePhoto();
                break;
        }
	}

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
	public void takeSuccess(TResult tResult) {
		// The compressed file is used both for the on-screen preview and for the upload.
		Glide.with(this).load(new File(tResult.getImage().getCompressPath())).into(ivCurrentTake);
		// Both slots upload under a name from getImageName("goods"), and only the key tells them
		// apart.
		if (ivCurrentTake == ivTake1) {
			ossHttp.asyncPutObjectFromLocalFile("goods1", getImageName("goods"), tResult.getImage().getCompressPath());
		} else if (ivCurrentTake == ivTake2) {
			ossHttp.asyncPutObjectFromLocalFile("goods2", getImageName("goods"), tResult.getImage().getCompressPath());
		}
	}

	@Override
	public void inputMode() {

	}

	@Override
	public void onUpdate(HashMap<String, String> map) {
		// Replaces the whole reference, so confirm sees the latest map delivered.
		this.map = map;
	}

	private boolean check() {
		// Checks run in screen order and stop at the first failure, showing its toast, and the
		// text fields are read directly.
		if (goods == null || goods.getTags().size() == 0) {
			showToast("请选择货物品类");
			return false;
		}
		if (TextUtil.isEmpty(etTotal.getText().toString())) {
			showToast("请填写货物总件数");
			return false;
		}
		if (TextUtil.isEmpty(etWeight.getText().toString())) {
			showToast("请填写货物重量");
			return false;
		}
		if (TextUtil.isEmpty(etVolume.getText().toString())) {
			showToast("请选择货物体积");
			return false;
		}
		if (pack == null || pack.getTags().size() == 0) {
			showToast("请选择包装方式");
			return false;
		}
		return true;
	}

	public void getTags() {
		final JsonObject jsonObject = new JsonObject();
		// A serviceId of 3 gives "301", where the extra-requirement screen uses the suffix "02".
		jsonObject.addProperty("code", serviceId + "01");
		jsonObject.addProperty("moduleId", moduleId);
		jsonObject.addProperty("serviceId", serviceId);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		ActionHelp.getCallService(context).getDemandShow(requestBody).enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
			@Override
			public void onSucceed(BaseCallModel<TagBean> stringBaseCallModel) {
				TagBean tagBean = stringBaseCallModel.data;
				// Group 0 of the response feeds the goods grid together with the note field.
				TagBean.DemandBean demandBean = tagBean.getDemand().get(0);
				if (null != demandBean) {
					goodsAdapter.setDemandBean(demandBean);
					goodsAdapter.setTagsSelectBean(goods, etHint);
					goodsAdapter.notifyDataSetChanged();
				}
				// Group 1 feeds the packaging grid, seeded with the earlier packaging choice.
				TagBean.DemandBean demandBean2 = tagBean.getDemand().get(1);
				if (null != demandBean2) {
					packAdapter.setDemandBean(demandBean2);
					packAdapter.setTagsSelectBean(pack, null);
					packAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void getVolume() {
		final JsonObject jsonObject = new JsonObject();
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		ActionHelp.getJointCallService(context).getVolume(requestBody).enqueue(new ObjectCallBack<BaseCallModel<List<String>>>(context) {
			@Override
			public void onSucceed(BaseCallModel<List<String>> stringBaseCallModel) {
				List<String> list = stringBaseCallModel.data;
				// A null or empty reply leaves the dropdown list empty.
				volumeList = new ArrayList<>();
				if (null != list && list.size() > 0) {
					volumeList.addAll(list);
				}
				volumePopupWindow = null;
			}

			// Overridden with an empty body, so this request runs nothing in place of
			// ObjectCallBack's showDialog.
			@Override
			public void showDialog() {
			}
		});
	}
}
