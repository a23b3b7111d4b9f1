/*
 * Order form for a full-truck delivery. It starts with two address rows, the device's current
 * location and a placeholder destination. The user picks a loading time through CjTimeDialog, and
 * goods, vehicle, deposit and demand options through four sub-activities. onActivityResult stores
 * each returned selection in fields and summarizes it in the matching TextView. deliver checks
 * those fields in a fixed order and reopens the first missing screen. Once all are set, it builds
 * a JSON body from the fields and the address list, posts it, and opens OrderActivity on success.
 */
package com.renbevia.tnpd.fragment.childview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.inter.MainRefreshView;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengCheCarActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengCheDemandActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengCheGoodsActivity;
import com.renbevia.tnpd.activity.view.ChengJiZhengChePriceActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.adapter.AddressAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.CarBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.fragment.base.BaseFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.dialog.CjTimeDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class ChengJiZhengCheViewFragment extends BaseFragment implements CjTimeDialog.OnTimeSelectListener, AddressAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * The bundle is the only source of moduleId, serviceId and drivers, which initSetView reads
     * back. drivers may be null, and is then left out of the order.
     */
    public static ChengJiZhengCheViewFragment newInstance(int moduleId, int serviceId, ArrayList<String> drivers) {
        ChengJiZhengCheViewFragment fragment = new ChengJiZhengCheViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("serviceId", serviceId);
        bundle.putStringArrayList("drivers", drivers);
        fragment.setArguments(bundle);
        return fragment;
    }

    TextView tvTimeText;//装车时间
    TextView tvQuTime;
    ListView lvAddress;

    TextView tvGoods;
    TextView tvCar;
    TextView tvDingJin;
    TextView tvDemand;
    TextView btnCall;
    View layTime;
    AddressAdapter adapter;
    /**
     * The adapter is given this same list, so changes show only after
     * adapter.notifyDataSetChanged. deliver sends index 0 as the pickup address and every later
     * entry as a destination.
     */
    List<AddressListBean.AddressBean> list;
    int moduleId, serviceId;
    /**
     * Both stay 0 until onTimeSelect runs; deliver treats secondDay of 0 as no time chosen. They
     * are sent as reservationTime and loadTime.
     */
    long secondDay, secondHour;
    ArrayList<String> drivers;

    @Override
    public void initFindView() {
        super.initFindView();
        layTime = rootView.findViewById(R.id.lay_time);
        tvTimeText = (TextView) rootView.findViewById(R.id.tv_time_text);
        tvQuTime = (TextView) rootView.findViewById(R.id.tv_qu_time);
        lvAddress = (ListView) rootView.findViewById(R.id.lv_address);
        tvGoods = (TextView) rootView.findViewById(R.id.tv_goods);
        tvCar = (TextView) rootView.findViewById(R.id.tv_car);
        tvDingJin = (TextView) rootView.findViewById(R.id.tv_dingJin);
        tvDemand = (TextView) rootView.findViewById(R.id.tv_demand);
        btnCall = (TextView) rootView.findViewById(R.id.btn_call);
    }

    @Override
    public void initListener() {
        super.initListener();
        layTime.setOnClickListener(this);
        tvGoods.setOnClickListener(this);
        tvCar.setOnClickListener(this);
        tvDingJin.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        // Expects the fragment to have been built by newInstance; otherwise getArguments returns
        // null here.
        moduleId = getArguments().getInt("moduleId");
        serviceId = getArguments().getInt("serviceId");
        drivers = getArguments().getStringArrayList("drivers");

        list = new ArrayList<>();
        adapter = new AddressAdapter(activity, list);
        adapter.setModuleId(moduleId);
        adapter.setOnItemClickListener(this);
        lvAddress.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        initData();
    }

    /**
     * Builds the two starting rows. Row 0 is the current location from LocalParameter, including
     * the area code that deliver later sends. Row 1 holds only prompt text in place of a real
     * address.
     */
    private void initData() {
        AddressListBean.AddressBean addr1 = new AddressListBean.AddressBean();
        addr1.setAddr1(LocalParameter.getInstance().getAddress());
        addr1.setProvince(LocalParameter.getInstance().getProvince());
        addr1.setCity(LocalParameter.getInstance().getCity());
        addr1.setPhone(LocalParameter.getInstance().getPhone());
        addr1.setLng(LocalParameter.getInstance().getLongitude());
        addr1.setLat(LocalParameter.getInstance().getLatitude());
        addr1.setAreaCode(LocalParameter.getInstance().getAdCode());

        AddressListBean.AddressBean addr2 = new AddressListBean.AddressBean();
        addr2.setAddr1("您要送到哪儿");
        addr2.setPhone("手机号码");

        list.add(addr1);
        list.add(addr2);

        // Both rows are added to the shared list before notifying, so the adapter draws them
        // together.
        adapter.notifyDataSetChanged();

        ViewUtil.setListViewHeightBasedOnChildren(lvAddress);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("position", position);
        // The row position is used as the request code, so onActivityResult knows which list entry
        // to replace.
        startActivityForResult(intent, position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_time:
                CjTimeDialog dialog = new CjTimeDialog(activity, 0);
                dialog.setOnTimeSelectListener(this);
                dialog.show();
                break;
            case R.id.btn_call:
                deliver();
                break;
            case R.id.tv_goods:
                Intent goods = new Intent(activity, ChengJiZhengCheGoodsActivity.class);
                goods.putExtra("moduleId", moduleId);
                goods.putExtra("serviceId", serviceId);
                // The current selections are passed in, so the goods screen opens with the choices
                // already made; they are null on the first visit.
                goods.putExtra("goods", this.goods);
                goods.putExtra("packs", this.packs);
                goods.putExtra("volume", volume);
                goods.putExtra("weight", weight);
                goods.putExtra("volumeEnd", volumeEnd);
                goods.putExtra("weightEnd", weightEnd);
                // Request codes 11 to 14 are sent, but onActivityResult branches on the result
                // code. Each screen must therefore return the matching code from 11 to 14 for its
                // data to be stored.
                startActivityForResult(goods, 11);
                break;
            case R.id.tv_car:
                Intent car = new Intent(activity, ChengJiZhengCheCarActivity.class);
                car.putExtra("moduleId", moduleId);
                car.putExtra("serviceId", serviceId);
                car.putExtra("car", this.car);
                car.putExtra("carLength", this.carLength);
                startActivityForResult(car, 12);
                break;
            case R.id.tv_dingJin:
                Intent dingJin = new Intent(activity, ChengJiZhengChePriceActivity.class);
                dingJin.putExtra("moduleId", moduleId);
                dingJin.putExtra("serviceId", serviceId);
                dingJin.putExtra("dingjin", dingjin);
                dingJin.putExtra("yunjia", yunjia);
                dingJin.putExtra("settlement", settlement);
                dingJin.putExtra("yunjiaText", yunjiaText);
                dingJin.putExtra("dingjinText", dingjinText);
                startActivityForResult(dingJin, 13);
                break;
            case R.id.tv_demand:
                Intent demand = new Intent(activity, ChengJiZhengCheDemandActivity.class);
                demand.putExtra("moduleId", moduleId);
                demand.putExtra("serviceId", serviceId);
                demand.putExtra("demand", this.demand);
                startActivityForResult(demand, 14);
                break;
        }
    }

    TagsSelectBean goods, packs;
    String volume, weight;
    String volumeEnd, weightEnd;
    //车选择信息
    CarBean car, carLength;
    //订金
    TagsSelectBean dingjin, yunjia, settlement;
    String yunjiaText, dingjinText;
    //要求
    TagsSelectBean demand;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AddressListBean.AddressBean address;
        // Only case 10 uses the request code, as a row index; cases 11 to 14 are selected purely
        // by the result code.
        switch (resultCode) {
            case 10:
                if (data != null) {
                    address = data.getParcelableExtra("address");
                    if (address != null) {
                        // requestCode is the row position from onItemClick, so a pick made for row
                        // 1 replaces the destination placeholder.
                        list.set(requestCode, address);
                        adapter.notifyDataSetChanged();
                    }
                    // Only a new pickup address in row 0 is pushed to the host, and only when the
                    // host implements MainRefreshView.
                    if (requestCode == 0 && activity instanceof MainRefreshView) {
                        ((MainRefreshView) activity).refreshView(address);
                    }
                }
                break;
            case 11:
                goods = data.getParcelableExtra("goods");
                packs = data.getParcelableExtra("packs");
                volume = data.getStringExtra("volume");
                weight = data.getStringExtra("weight");
                volumeEnd = data.getStringExtra("volumeEnd");
                weightEnd = data.getStringExtra("weightEnd");
                String w, v;
                // Example: weight "5" and weightEnd "10" give "5-10吨". When only one bound is
                // filled, the third branch shows that value alone, e.g. "5吨".
                if (!TextUtil.isEmpty(weight) && !TextUtil.isEmpty(weightEnd)) {
                    w = weight + "-" + weightEnd + "吨";
                } else if (TextUtil.isEmpty(weight + weightEnd)) {
                    w = "";
                } else {
                    w = weight + weightEnd + "吨";
                }
                // Same rule for volume: "20" and "30" give "20-30方".
                if (!TextUtil.isEmpty(volume) && !TextUtil.isEmpty(volumeEnd)) {
                    v = volume + "-" + volumeEnd + "方";
                } else if (TextUtil.isEmpty(volume + volumeEnd)) {
                    v = "";
                } else {
                    v = volume + volumeEnd + "方";
                }
                // The goods tag and pack tag run together, then a space, then weight and volume
                // with no separator, e.g. " 5-10吨20-30方" after the tags.
                tvGoods.setText(goods.getTag() + packs.getTag() + " " + w + v);
                break;
            case 12:
                car = data.getParcelableExtra("car");
                carLength = data.getParcelableExtra("carLength");
                // Vehicle type tag and length tag, separated by one space.
                tvCar.setText(car.getTag() + " " + carLength.getTag());
                break;
            case 13:
                dingjin = data.getParcelableExtra("dingjin");
                yunjia = data.getParcelableExtra("yunjia");
                settlement = data.getParcelableExtra("settlement");
                yunjiaText = data.getStringExtra("yunjiaText");
                dingjinText = data.getStringExtra("dingjinText");
                // Shows the deposit and settlement tags only. The freight texts are stored and
                // sent with the order but are not displayed here.
                tvDingJin.setText(dingjin.getTag() + settlement.getTag());
                break;
            case 14:
                demand = data.getParcelableExtra("demand");
                tvDemand.setText(demand.getTag());
                break;
        }
    }

    @Override
    public void onTimeSelect(String time, long secondDay, long secondHour) {
        tvQuTime.setText(time);
        this.secondDay = secondDay;
        this.secondHour = secondHour;
    }

    /**
     * false if any row has a zero latitude or longitude, so deliver stops while a row has no
     * located coordinates.
     */
    public boolean checkAddress() {
        for (AddressListBean.AddressBean address : list) {
            if (address.getLat() == 0 || address.getLng() == 0) {
                return false;
            }
        }
        return true;
    }

    private void deliver() {
        if (!checkAddress()) {
            showToast("请输入收货地址");
            return;
        }
        // A secondDay of 0 is the unset state, because only onTimeSelect changes it.
        if (secondDay == 0) {
            showToast("请选择装车时间");
            return;
        }

        // Each missing choice reopens its own screen by calling onClick with that view, so the
        // switch on getId routes it. Checks run goods, car, deposit, demand in that order and stop
        // at the first gap.
        if (goods == null) {
            onClick(tvGoods);
            return;
        }
        if (car == null) {
            onClick(tvCar);
            return;
        }
        if (dingjin == null) {
            onClick(tvDingJin);
            return;
        }
        if (demand == null) {
            onClick(tvDemand);
            return;
        }

        JsonObject json = new JsonObject();
        // The area code comes from whatever address currently sits in row 0, so it follows a
        // changed pickup.
        json.addProperty("areaCode", list.get(0).getAreaCode());//城市编码
        json.addProperty("device", 1);//设备，1安卓
        //货物
        json.add("goods", new Gson().toJsonTree(goods.getTags()));
        json.addProperty("goodsDetails", goods.getDetail());
        // weight and volume are sent as the minimums and weightEnd and volumeEnd as the maximums,
        // as the raw strings returned by the goods screen.
        json.addProperty("maxTons", weightEnd);
        json.addProperty("maxSquare", volumeEnd);
        json.addProperty("minTons", weight);
        json.addProperty("minSquare", volume);
        json.add("packing", new Gson().toJsonTree(packs.getTags()));
        //车
        json.add("carName", new Gson().toJsonTree(car.getList()));//车型
        json.add("params", new Gson().toJsonTree(carLength.getList()));//参数

        //订金
        json.add("freightUnit", new Gson().toJsonTree(yunjia.getTags()));//运费单位
        json.addProperty("expectFreight", yunjiaText );//运费
        json.add("deposit", new Gson().toJsonTree(dingjin.getTags()));//订金
        json.addProperty("depositMoney", dingjinText);//订金数额
        json.add("settlement", new Gson().toJsonTree(settlement.getTags()));//结算方式

        //要求
        json.add("demand", new Gson().toJsonTree(demand.getTags()));//要求

        json.addProperty("reservationTime", secondDay);//用车时间
        json.addProperty("loadTime", secondHour);//装车时间

        //司机
        if (drivers != null) {
            // Only added when the fragment was created with a driver list.
            json.add("drivers", new Gson().toJsonTree(drivers));
        }
        json.addProperty("serviceCode", serviceId);

        List<AddressListBean.AddressBean> addresses = new ArrayList<>();
        // Copied so that removing the pickup below leaves the adapter's list and the rows on
        // screen unchanged. With the two starting rows, raddrFrom gets row 0 and raddr gets a
        // one-element array holding row 1.
        addresses.addAll(list);
        //起点
        json.add("raddrFrom", new Gson().toJsonTree(addresses.get(0)));
        addresses.remove(0);
        //终点
        json.add("raddr", new Gson().toJsonTree(addresses));
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Sent as a UTF-8 JSON request body, following the charset named in the media type.
        RequestBody body = RequestBody.create(JSON, json.toString());
        ActionHelp.getCallService(activity).deliver(body).enqueue(new ObjectCallBack<BaseCallModel>(activity) {
            @Override
            public void onSucceed(BaseCallModel callModel) {
                // Only onSucceed is overridden here. After a successful post, the order screen
                // opens with the same moduleId.
                startActivity(new Intent(activity, OrderActivity.class).putExtra("moduleId", moduleId));
            }
        });
    }


    @Override
    public int getLayoutResId() {
        // Layout whose ids initFindView looks up.
        return R.layout.fragment_chengji_zhengche_view;
    }
}
