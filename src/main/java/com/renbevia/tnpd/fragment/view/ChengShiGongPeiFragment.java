/*
 * Hosts one city service tab, reading a menu entry and child index from its arguments, loading a
 * banner for that city, module and service, and letting the user pick goods and demand in two
 * activities started for result. The picked values stay in fields that feed both the price quote
 * and the order request. A quote is requested after goods are picked and after a time is selected.
 * Sending an order may end in a payment dialog, after which the order is sent again with the
 * returned oid, either from the dialog's success listener or from onStart when the isPayWxSuccess
 * flag is set.
 */
package com.renbevia.tnpd.fragment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.ChengShiGongPeiDemandActivity;
import com.renbevia.tnpd.activity.view.ChengShiGongPeiGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderQiangDanActivity;
import com.renbevia.tnpd.activity.view.WebViewActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.BannerBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.SendOrderBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.bean.TotalPriceBean;
import com.renbevia.tnpd.fragment.base.ModuleBaseViewFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.pay.PayOrder;
import com.renbevia.tnpd.util.LocalParameter;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import xw.library.util.TextUtil;

public class ChengShiGongPeiFragment extends ModuleBaseViewFragment implements View.OnClickListener {

	/**
	 * The menu entry and index go into the arguments Bundle, so they survive fragment recreation;
	 * initGetData reads them back under the same keys.
	 */
	public static ChengShiGongPeiFragment newInstance(MainBean.ModellistBean menuBean, int childCurrIndex){
		ChengShiGongPeiFragment fragment = new ChengShiGongPeiFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("menuBean", menuBean);
		bundle.putInt("childCurrIndex", childCurrIndex);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Both are null or zero until initGetData runs; every later use of
	 * menuBean.getChildren().get(childCurrIndex) relies on that having happened first.
	 */
	MainBean.ModellistBean menuBean;
	int childCurrIndex;

	@Override
	protected int getLayoutMapOrBannerViewResId() {
		return R.layout.view_picture;
	}

	@Override
	protected int getLayoutModuleFooterViewResId() {
		return R.layout.view_chengshi_gongpei_footer;
	}

	TextView tvGoods, tvPrice, tvGuiZe, tvDemand;
	@Override
	public void initFindView() {
		super.initFindView();
		tvGoods = rootView.findViewById(R.id.tv_goods);
		tvPrice = rootView.findViewById(R.id.tv_price);
		tvGuiZe = rootView.findViewById(R.id.tv_guiZe);
		tvDemand = rootView.findViewById(R.id.tv_demand);
		banner = rootView.findViewById(R.id.banner);
		btnCall = rootView.findViewById(R.id.btn_call);
	}

	@Override
	public void initListener() {
		super.initListener();
		tvGoods.setOnClickListener(this);
		tvDemand.setOnClickListener(this);
		tvGuiZe.setOnClickListener(this);
		btnCall.setOnClickListener(this);
	}

	@Override
	public void initSetView() {
		super.initSetView();
		moduleBaseView.hiddenUpImgView();
		// Shows a zero estimate until checkTotalPrice gets a quote back.
		tvPrice.setText(Html.fromHtml("预计<font color='#FF5722'>0</font>元"));
	}

	@Override
	public void initGetData() {
		super.initGetData();
		menuBean = getArguments().getParcelable("menuBean");
		childCurrIndex = getArguments().getInt("childCurrIndex");
		// getPictureShow must run after menuBean is set, since it reads the module and service ids
		// from it.
		moduleBaseView.initModuleIdData(menuBean.getModuleId());
		getPictureShow();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_call:
				// An empty oid marks a first submission; the payment paths pass the server's oid
				// instead.
				jointSentOrder("");
				break;
			case R.id.tv_goods:
				// Current selections are passed in so the picker can open with them already
				// filled.
				startActivityForResult(new Intent(activity, ChengShiGongPeiGoodsActivity.class)
						.putExtra("moduleId", menuBean.getModuleId())
						.putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
						.putExtra("goods", goods)
						.putExtra("pack", pack)
						.putExtra("volume", volume)
						.putExtra("weight", weight)
						.putExtra("total", total), 11);
				break;
			case R.id.tv_demand:
				startActivityForResult(new Intent(activity, ChengShiGongPeiDemandActivity.class)
						.putExtra("moduleId", menuBean.getModuleId())
						.putExtra("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId())
						.putExtra("demand", demand), 12);
				break;
			case R.id.tv_guiZe:
				// The first address entry supplies the coordinates for the rules page; a null
				// entry means nothing is opened.
				AddressListBean.AddressBean addressBean = moduleBaseView.getList().get(0);
					if (addressBean == null){
						return;
					}
					startActivity(new Intent(activity, WebViewActivity.class)
							.putExtra("title", "覆盖区域及计价规则")
							.putExtra("url", "https://api.example/joint/priceRule?areaCode="
									+ LocalParameter.getInstance().getAdCode()
									+ "&lat=" + addressBean.getLat() + "&lng=" + addressBean.getLng() + "&device=1&type=" + TextUtil.returnEmpty(getPhoneIMEI())));
				break;
		}
	}

	/**
	 * Filled only by onActivityResult and null until then; a null goods blocks both the quote and
	 * the order.
	 */
	TagsSelectBean goods, pack, demand;
	String volume, weight, total;
	TextView btnCall;
	Banner banner;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 11 replaces all goods fields and requests a new quote; 12 replaces only
		// demand, which does not affect the quote.
		switch (resultCode){
			case 11:
				goods = data.getParcelableExtra("goods");
				pack = data.getParcelableExtra("pack");
				volume = data.getStringExtra("volume");
				weight = data.getStringExtra("weight");
				total = data.getStringExtra("total");
				// goods and pack must both come back non-null here; with tags "A" and "B", weight
				// "5", volume "2" and total "3" the label reads A B 5公斤 2方 3件, run together with
				// no spaces.
				tvGoods.setText(goods.getTag() + pack.getTag() + weight + "公斤" + volume + "方" + total + "件");
				checkTotalPrice(moduleBaseView.getList());
				break;
			case 12:
				demand = data.getParcelableExtra("demand");
				tvDemand.setText(demand.getTag());
				break;
		}
	}

	@Override
	public void timeSelect(int type, long millisecond) {
		super.timeSelect(type, millisecond);
		// A new time changes the inherited millisecond value sent as reservationTime, so the quote
		// is requested again.
		checkTotalPrice(moduleBaseView.getList());
	}

	@SuppressLint("MissingPermission")
	private String getPhoneIMEI(){
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	TotalPriceBean totalPriceBean;
	/**
	 * Uses only the first address entry, so the list must hold at least one element; the reply
	 * replaces the price label and keeps the bean in totalPriceBean.
	 */
	private void checkTotalPrice(List<AddressListBean.AddressBean> list) {
		if (goods == null){
			return;
		}
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("areaCode", list.get(0).getAreaCode());
		jsonObject.addProperty("cityCode", list.get(0).getAreaCode());
		jsonObject.addProperty("totalCount", total);
		jsonObject.addProperty("totalWeight", weight);
		jsonObject.addProperty("reservationTime", millisecond);
		jsonObject.addProperty("lat", list.get(0).getLat());
		jsonObject.addProperty("lng", list.get(0).getLng());
		jsonObject.addProperty("type", TextUtil.returnEmpty(getPhoneIMEI()));
		jsonObject.addProperty("device", 1);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		ActionHelp.getJointCallService(activity).jointCheckTotalPrice(requestBody).enqueue(new ObjectCallBack<BaseCallModel<TotalPriceBean>>(activity) {
			@Override
			public void onSucceed(BaseCallModel<TotalPriceBean> model) {
				totalPriceBean = model.data;
				tvPrice.setText(Html.fromHtml("预计<font color='#FF5722'>" + totalPriceBean.getTotalPrice() + "</font>元"));
			}
		});
	}

	private void jointSentOrder(String oid){
		// The toast shows only when checkAddress() fails and cbAddress is unchecked; either one
		// passing lets the order continue.
		if (!checkAddress() && !moduleBaseView.cbAddress.isChecked()){
			showToast("请输入收货地址");
			return;
		}
		// Missing goods or demand opens the matching picker through onClick instead of sending, so
		// repeated presses of the call button walk the user through each step.
		if (goods == null){
			onClick(tvGoods);
			return;
		}
		if (demand == null){
			onClick(tvDemand);
			return;
		}

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("oid", oid);
		jsonObject.addProperty("device", 1);
		jsonObject.addProperty("type", TextUtil.returnEmpty(getPhoneIMEI()));
		jsonObject.add("goods", new Gson().toJsonTree(goods.getTags()));
		jsonObject.addProperty("goodsDetails", goods.getDetail());
		jsonObject.addProperty("goodsImgFirst", TextUtil.returnEmpty(goods.getImg1()));
		jsonObject.addProperty("goodsImgSecond", TextUtil.returnEmpty(goods.getImg2()));
		jsonObject.add("demand", new Gson().toJsonTree(demand.getTags()));
		jsonObject.addProperty("demandRemarks", demand.getDetail());
		jsonObject.add("packages", new Gson().toJsonTree(pack.getTags()));
		jsonObject.addProperty("insurancehu", 0);
		// A zero millisecond gives mode 1, and any other value gives mode 2 with that value as the
		// reservation time.
		jsonObject.addProperty("mode", millisecond == 0 ? 1 : 2);
		jsonObject.addProperty("reservationTime", millisecond);
		jsonObject.addProperty("totalCount", total);
		jsonObject.addProperty("totalVolume", volume);
		jsonObject.addProperty("totalWeight", weight);
		jsonObject.addProperty("totalWeight", weight);
		// When checked, the amount comes from the second address entry, so the list must then hold
		// at least two elements.
		if (moduleBaseView.cbAddress.isChecked()){
			jsonObject.addProperty("amount", moduleBaseView.getList().get(1).getSnippet());
		}
		// Working on a copy means removing index 0 leaves the view's own list untouched; for
		// entries [A, B, C], A becomes senderVO and [B, C] becomes recipientsVOS.
		ArrayList<AddressListBean.AddressBean> list = new ArrayList<>();
		list.addAll(moduleBaseView.getList());
		jsonObject.add("senderVO", new Gson().toJsonTree(list.get(0)));
		list.remove(0);
		jsonObject.add("recipientsVOS", new Gson().toJsonTree(list));

		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		ActionHelp.getJointCallService(activity).pushOrderToDriver(requestBody).enqueue(new ObjectCallBack<BaseCallModel<SendOrderBean>>(activity) {
			@Override
			public void onSucceed(BaseCallModel<SendOrderBean> model) {
				startActivity(new Intent(activity, OrderQiangDanActivity.class).putExtra("sendOrder", model.data));
			}

			@Override
			public void onError(int code, Response<BaseCallModel<SendOrderBean>> response) {
				// Code 6 with order data stores the oid and opens the payment dialog; without data
				// nothing happens and no default error handling runs.
				if (code == 6){
					SendOrderBean orderBean = response.body().data;
					if (orderBean != null) {
						payOid = orderBean.getOid();
						PayOrder.getInstance(getActivity()).showPayDialog(menuBean.getModuleId(),
								menuBean.getChildren().get(childCurrIndex).getServiceId(),
								payOid, orderBean.getAvailableBalance(), orderBean.getDifferenceBalance(), orderBean.getPaymentBalance())
								.setPaySucceedListener(new PayOrder.PaySucceedListener() {
									@Override
									public void onPaySucceed() {
										// Resubmits with the stored oid, so the server can match
										// the paid order.
										jointSentOrder(payOid);
									}
								});
					}
				}else if (code == 500999){
					// After the default error handling, a fresh quote is requested.
					super.onError(code, response);
					checkTotalPrice(moduleBaseView.getList());
				}else {
					super.onError(code, response);
				}
			}
		});
	}

	String payOid;
	@Override
	public void onStart() {
		super.onStart();
		// Runs only while this fragment and its parent are both visible, so a hidden tab does not
		// resubmit.
		if (!isHidden() && !getParentFragment().isHidden() && LocalParameter.getInstance().isPayWxSuccess()){
			jointSentOrder(payOid);
			// The flag is cleared after resubmitting, so a later onStart does not send the same
			// order again.
			LocalParameter.getInstance().putPayWxSuccess(false).commit();
		}
	}


	private void getPictureShow() {
		JsonObject jsonObject = new JsonObject();
		// The city code comes from LocalParameter rather than from an address entry; a null reply
		// leaves the banner unchanged.
		jsonObject.addProperty("cityCode", LocalParameter.getInstance().getAdCode());
		jsonObject.addProperty("moduleId", menuBean.getModuleId());
		jsonObject.addProperty("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId());
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		ActionHelp.getCallService(activity).getPictureShow(requestBody).enqueue(new ObjectCallBack<BaseCallModel<BannerBean>>(activity) {
			@Override
			public void onSucceed(BaseCallModel<BannerBean> model) {
				if (model.data != null) {
					setBanner(model.data);
				}
			}
		});
	}


	private void setBanner(BannerBean bannerBean) {
		// Images are added in list order, so a click position indexes the same entry in
		// shuffPictures for its action URL.
		final List<BannerBean.ShuffPrictureBean> shuffPictures = bannerBean.getShuffPricture();
		List<Object> images = new ArrayList<>();
		for (BannerBean.ShuffPrictureBean shuffPrictureBean : shuffPictures){
			images.add(shuffPrictureBean.getBannerImage());
		}
		banner.setImages(images);
		banner.setImageLoader(new ImageLoader() {
			@Override
			public void displayImage(Context context, Object o, ImageView imageView) {
				// Glide loads each stored image object into the view the banner supplies.
				Glide.with(context).load(o).into(imageView);
			}
		});
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// Opens the clicked picture's action URL in a web page titled with the menu
				// entry's name.
				startActivity(new Intent(activity, WebViewActivity.class)
						.putExtra("title", menuBean.getName())
						.putExtra("url", shuffPictures.get(position).getBannerAction()));
			}
		});
		banner.start();
	}
}
