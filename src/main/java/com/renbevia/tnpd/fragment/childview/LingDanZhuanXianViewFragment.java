/*
 * Collects an order from one screen and submits it. A ModuleBaseView supplies the address list and
 * visit time, and two helper screens, opened for a result, return the goods and demand choices,
 * which are cached in fields. newInstance packs moduleId, serviceId and drivers into the arguments
 * that initSetView reads back, so the fragment is meant to be created through it. onActivityResult
 * picks its branch by result code (10 address, 11 goods, 12 demand) and refreshes both fields and
 * labels. The call button runs sentOrderLine, which validates, builds a JSON body from the cached
 * fields and the address list, and opens OrderActivity once the request succeeds.
 */
package com.renbevia.tnpd.fragment.childview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.inter.MainRefreshView;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.LingDanZhuanXianDemandActivity;
import com.renbevia.tnpd.activity.view.LingDanZhuanXianGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.ModuleBaseView;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LingDanZhuanXianViewFragment extends BaseFragment implements
        View.OnClickListener, ModuleBaseView.IAddressClickListener, ModuleBaseView.ITimeSelectListener {

    ModuleBaseView moduleBaseView;
    TextView tvGoods;
    TextView tvDemand;
    TextView btnCall;
    /**
     * Comes from the arguments and is added to the body as enterprise only when non-null.
     */
    ArrayList<String> drivers;

    /**
     * Filled together by result code 12; sentOrderLine checks only service, then reads all three
     * when building the body.
     */
    TagsSelectBean service;
    TagsSelectBean settlement;
    TagsSelectBean aging;

    /**
     * Filled together by result code 11 and passed back to the goods screen, so a second visit
     * opens with the earlier choices.
     */
    TagsSelectBean goods;
    TagsSelectBean pack;
    String volume;
    String weight;
    String total;
    /**
     * Stays 0 until a goods result arrives, then falls back to 1 when that result lacks the extra.
     */
    int goodsUnit;

    int moduleId;
    int serviceId;

    /**
     * Bundles the values that initSetView later reads with getArguments().
     */
    public static LingDanZhuanXianViewFragment newInstance(int moduleId, int serviceId, ArrayList<String> drivers) {
        LingDanZhuanXianViewFragment fragment = new LingDanZhuanXianViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("serviceId", serviceId);
        bundle.putStringArrayList("drivers", drivers);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void initFindView() {
        super.initFindView();
        moduleBaseView = rootView.findViewById(R.id.module_baseView);
        tvGoods = rootView.findViewById(R.id.tv_goods);
        tvDemand = rootView.findViewById(R.id.tv_demand);
        btnCall = rootView.findViewById(R.id.btn_call);
    }

    @Override
    public void initListener() {
        super.initListener();
        moduleBaseView.setItemClickListener(this);
        moduleBaseView.setTimeSelectListener(this);
        tvGoods.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        moduleId = getArguments().getInt("moduleId");
        serviceId = getArguments().getInt("serviceId");
        drivers = getArguments().getStringArrayList("drivers");
        moduleBaseView.initModuleIdData(moduleId);
        // Selects the radio button at child index 1, so the group needs at least two children.
        moduleBaseView.radioGroup.check(moduleBaseView.radioGroup.getChildAt(1).getId());
        moduleBaseView.hiddenUpImgView();
    }

    @Override
    public void initGetData() {
        super.initGetData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods:
                // Sends the current goods values so the screen can show them; the goods screen
                // reports back with result code 11.
                this.startActivityForResult(new Intent(activity, LingDanZhuanXianGoodsActivity.class)
                        .putExtra("moduleId", moduleId)
                        .putExtra("serviceId", serviceId)
                        .putExtra("goods", goods)
                        .putExtra("pack", pack)
                        .putExtra("volume", volume)
                        .putExtra("weight", weight)
                        .putExtra("total", total)
                        .putExtra("goodsUnit", goodsUnit), 11);
                break;
            case R.id.tv_demand:
                // Sends the current demand choices; the demand screen reports back with result
                // code 12.
                this.startActivityForResult(
                        new Intent(activity, LingDanZhuanXianDemandActivity.class)
                                .putExtra("moduleId", moduleId)
                                .putExtra("serviceId", serviceId)
                                .putExtra("service", service)
                                .putExtra("settlement", settlement)
                                .putExtra("aging", aging), 12);

                break;
            case R.id.btn_call:
                sentOrderLine();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, because the request code here carries the
        // address position from onItemClickAddress.
        switch (resultCode) {
            case 10:
                if (data != null) {
                    AddressListBean.AddressBean bean = data.getParcelableExtra("address");
                    if (bean != null)
                        moduleBaseView.notifyDataSetChanged(bean);
                    // Request code 0 is the first address slot, so only a change to that slot
                    // refreshes the host activity, and only when it implements MainRefreshView.
                    if (requestCode == 0 && activity instanceof MainRefreshView)
                        ((MainRefreshView) activity).refreshView(bean);
                }
                break;
            case 11:
                goods = data.getParcelableExtra("goods");
                pack = data.getParcelableExtra("pack");
                volume = data.getStringExtra("volume");
                weight = data.getStringExtra("weight");
                total = data.getStringExtra("total");
                goodsUnit = data.getIntExtra("goodsUnit", 1);
                // The label joins the tags with no separator, so the tags "A" and "B" show as
                // "AB".
                tvGoods.setText(goods.getTag() + pack.getTag());
                break;
            case 12:
                service = data.getParcelableExtra("service");
                settlement = data.getParcelableExtra("settlement");
                aging = data.getParcelableExtra("aging");
                tvDemand.setText(service.getTag() + settlement.getTag() + aging.getTag());
                break;
            default:
                break;
        }
    }


    /**
     * A latitude or longitude of exactly 0 counts as unset and fails the check; an empty list
     * passes because the loop never runs.
     */
    public boolean checkAddress() {
        for (AddressListBean.AddressBean bean : moduleBaseView.getList()) {
            if (bean.getLat() == 0 || bean.getLng() == 0)
                return false;
        }
        return true;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_lingdan_zhuanxian_view;
    }

    @Override
    public void onItemClickAddress(int position) {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("position", position);
        // The slot position doubles as the request code, which onActivityResult uses to spot slot
        // 0.
        startActivityForResult(intent, position);
    }


    @Override
    public void timeSelect(int type, long visitDateTime) {
        this.type = type;
        this.millisecond = visitDateTime;
    }

    public int type = 0;
    /**
     * Stays 0 until timeSelect is called, so an order sent before any pick carries 0.
     */
    public long millisecond = 0L;


    private void sentOrderLine() {
        // The checks run in order: addresses, then goods, then demand, so a user missing both
        // goods and demand is sent to the goods screen first.
        if (!checkAddress()) {
            showToast("请输入收货地址");
            return;
        }
        if (goods == null) {
            // Opens the goods screen instead of failing; the user presses the call button again
            // after returning.
            onClick(tvGoods);
            return;
        }
        if (service == null) {
            onClick(tvDemand);
            return;
        }
        JsonObject jsonParams = new JsonObject();
        // The area code is taken from the first address, the sender.
        jsonParams.addProperty("areaCode", moduleBaseView.getList().get(0).getAreaCode());
        jsonParams.addProperty("device", 1);
        jsonParams.add("goods", new Gson().toJsonTree(goods.getTags()));
        jsonParams.addProperty("goodsDetails", goods.getDetail());
        jsonParams.addProperty("goodsWeight", weight);
        jsonParams.addProperty("goodsUnit", goodsUnit);
        jsonParams.addProperty("goodsVolume", volume);
        jsonParams.addProperty("goodsCount", total);
        jsonParams.addProperty("goodsImgFrist", goods.getImg1());
        jsonParams.addProperty("goodsImgSecond", goods.getImg2());
        jsonParams.add("goodsPacking", new Gson().toJsonTree(pack.getTags()));
        jsonParams.add("demand", new Gson().toJsonTree(service.getTags()));
        jsonParams.addProperty("demandRemarks", service.getDetail());
        jsonParams.add("demandStatement", new Gson().toJsonTree(settlement.getTags()));
        jsonParams.add("demands", new Gson().toJsonTree(aging.getTags()));
        if (drivers != null)
            jsonParams.add("enterprise", new Gson().toJsonTree(drivers));
        jsonParams.addProperty("lastestTimeM", millisecond);
        jsonParams.addProperty("serviceCode", serviceId);
        // first address is the sender, the rest are receivers
        ArrayList<AddressListBean.AddressBean> list = new ArrayList<>();
        // Copying into a new list lets remove(0) drop the sender without shrinking the view's own
        // list; with three addresses, raddrFrom gets the first and raddr the other two.
        list.addAll(moduleBaseView.getList());
        jsonParams.add("raddrFrom", new Gson().toJsonTree(list.get(0)));
        list.remove(0);
        jsonParams.add("raddr", new Gson().toJsonTree(list));

        // The JsonObject is sent as a UTF-8 JSON string.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());

        // The request runs asynchronously; only onSucceed is overridden here, and it opens the
        // order list for the same moduleId.
        ActionHelp.getCallService(activity).sentOrderLine(body).enqueue(new ObjectCallBack<BaseCallModel>(activity) {
            @Override
            public void onSucceed(BaseCallModel obj) {
                startActivity(new Intent(activity, OrderActivity.class).putExtra("moduleId", moduleId));
            }
        });
    }


}
