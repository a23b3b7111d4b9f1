/*
 * Drives a booking form for a special vehicle: it starts a two-entry address list, lets the user
 * pick a pickup time, goods, vehicle and demand, and then posts an order. Each picker is a child
 * activity started with startActivityForResult. onActivityResult routes the answer by result code
 * and stores it in the fields that sentOrderSpecial later reads. The destination entry can come
 * from the address list, from a photo uploaded through ossHttp, or from a chosen district, and
 * addrType records which one was used. Time dialogs report back through the two onTimeSelect
 * callbacks, which set mode, timeDifferent, weeks and endTime for the request body.
 */
package com.renbevia.tnpd.fragment.childview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.inter.MainRefreshView;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheCarActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheDemandActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheDistrictActivity;
import com.renbevia.tnpd.activity.view.ChengPeiZhuanCheGoodsActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.adapter.AddressAdapter;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.DistrictSelectBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.fragment.base.TakePhotoFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.ViewUtil;
import com.renbevia.tnpd.view.dialog.ModuleTimeDialog;
import com.renbevia.tnpd.view.dialog.TakePhotoDialog;
import com.renbevia.tnpd.view.dialog.ZcTimeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.model.TResult;

/**
 * Acts as the listener for its own dialogs, radio group, adapter rows and buttons, so every
 * callback reads and writes the same fields.
 */
public class ChengPeiZhuanCheViewFragment extends TakePhotoFragment implements TakePhotoDialog.IOnPhotoClickListener, ModuleTimeDialog.OnTimeSelectListener, RadioGroup.OnCheckedChangeListener, ZcTimeDialog.OnTimeSelectListener, AddressAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * 1 means the destination comes from the address list, 2 from a photo, 3 from a district;
     * sentOrderSpecial sends it as "addrType" and uses it to decide whether to validate addresses.
     */
    int addrType = 1;//地址类型

    RadioGroup rgChange;
    RadioButton tvLingShi;
    RadioButton tvChangQi;
    View layTime;
    TextView tvTimeText;
    TextView tvQuTime;
    ListView lvAddress;
    ImageView ivAddressPhoto;
    ImageView ivAddress;
    TextView tvGoods;
    TextView tvCar;
    TextView tvDemand;
    TextView btnCall;

    AddressAdapter adapter;

    /**
     * Index 0 is the pickup address and index 1 is the destination; afterTakePhoto, afterDistrict
     * and sentOrderSpecial all assume at least these two entries exist.
     */
    List<AddressListBean.AddressBean> list;

    /**
     * Arguments travel in the Bundle so the fragment can be re-created by the framework;
     * initSetView reads them back into fields under the same keys.
     */
    public static ChengPeiZhuanCheViewFragment newInstance(int moduleId, int serviceId, ArrayList<String> drivers) {
        ChengPeiZhuanCheViewFragment fragment = new ChengPeiZhuanCheViewFragment();
        Bundle args = new Bundle();
        args.putInt("moduleId", moduleId);
        args.putInt("serviceId", serviceId);
        args.putStringArrayList("drivers",drivers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFindView() {
        super.initFindView();

        rgChange = rootView.findViewById(R.id.rg_change);
        tvLingShi = rootView.findViewById(R.id.tv_lingShi);
        tvChangQi = rootView.findViewById(R.id.tv_changQi);
        layTime = rootView.findViewById(R.id.lay_time);
        tvTimeText = rootView.findViewById(R.id.tv_time_text);
        tvQuTime = rootView.findViewById(R.id.tv_qu_time);
        lvAddress = rootView.findViewById(R.id.lv_address);
        ivAddressPhoto = rootView.findViewById(R.id.iv_address_photo);
        ivAddress = rootView.findViewById(R.id.iv_address);
        tvGoods = rootView.findViewById(R.id.tv_goods);
        tvCar = rootView.findViewById(R.id.tv_car);
        tvDemand = rootView.findViewById(R.id.tv_demand);
        btnCall = rootView.findViewById(R.id.btn_call);
    }

    @Override
    public void initListener() {
        super.initListener();

        layTime.setOnClickListener(this);
        tvGoods.setOnClickListener(this);
        tvCar.setOnClickListener(this);
        tvDemand.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        rgChange.setOnCheckedChangeListener(this);

        ivAddress.setOnClickListener(this);
        ivAddressPhoto.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();

        // Read here rather than in the factory because getArguments is only populated on the
        // instance the framework restores; the adapter below needs moduleId.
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
     * 初始化数据
     */
    private void initData() {
        // The pickup entry is filled from the device's current location data held in
        // LocalParameter, so the order starts out from where the user is.
        AddressListBean.AddressBean addressBean = new AddressListBean.AddressBean();
        addressBean.setAddr1(LocalParameter.getInstance().getAddress());
        addressBean.setAddr2("");
        addressBean.setProvince(LocalParameter.getInstance().getProvince());
        addressBean.setCity(LocalParameter.getInstance().getCity());
        addressBean.setPhone(LocalParameter.getInstance().getPhone());
        addressBean.setLng(LocalParameter.getInstance().getLongitude());
        addressBean.setLat(LocalParameter.getInstance().getLatitude());
        addressBean.setAreaCode(LocalParameter.getInstance().getAdCode());

        // The destination starts as a placeholder with prompt text only, so checkAddress rejects
        // it until a real address replaces it.
        AddressListBean.AddressBean addressBean2 = new AddressListBean.AddressBean();
        addressBean2.setAddr1("您要送到哪儿");
        addressBean2.setPhone("手机号码");

        list.add(addressBean);
        list.add(addressBean2);
        adapter.notifyDataSetChanged();
        // Resizes the ListView to fit all its rows, presumably because it sits inside a scrolling
        // layout; this must run after the adapter has been notified.
        ViewUtil.setListViewHeightBasedOnChildren(lvAddress);
    }

    /**
     * 0 means no pickup time is chosen yet; sentOrderSpecial refuses to submit while it is 0.
     */
    int mode;//预约时间类型

    int moduleId;
    int serviceId;

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("position", position);
        // The row position doubles as the request code, so onActivityResult can write the returned
        // address back with list.set(requestCode, ...).
        startActivityForResult(intent, position);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both choices reset mode to 0, so switching between temporary and long-term tasks
        // discards the earlier time and forces a new pick before submitting.
        switch (checkedId) {
            case R.id.tv_lingShi:
                mode = 0;
                tvQuTime.setText("请选择临时任务时间");
                break;
            case R.id.tv_changQi:
                mode = 0;
                tvQuTime.setText("请选择长期任务时间");
                break;
        }
    }

    /**
     * Hold the picker results between screens; they are sent back into the pickers as extras so
     * each screen reopens with the previous choice.
     */
    TagsSelectBean goods, services, car, demand, settlement;
    String volume, weight, total;
    String expectFreight, expectRemarks;
    DistrictSelectBean districtSelectBean;
    ArrayList<String> drivers;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_time:
                // The dialog shown depends on the checked radio button; if neither is checked,
                // nothing opens.
                if (tvLingShi.isChecked()) {
                    ModuleTimeDialog dialog = new ModuleTimeDialog(activity, moduleId);
                    dialog.setOnTimeSelectListener(this);
                    dialog.show();
                    return;
                }
                if (tvChangQi.isChecked()) {
                    ZcTimeDialog dialog1 = new ZcTimeDialog(activity, 0);
                    dialog1.setOnTimeSelectListener(this);
                    dialog1.show();
                    return;
                }
                break;
            case R.id.tv_goods:
                // Request codes 11–14 match the result codes that onActivityResult switches on, so
                // each child screen must finish with its matching result code.
                startActivityForResult(new Intent(activity, ChengPeiZhuanCheGoodsActivity.class).putExtra("moduleId", moduleId).putExtra("serviceId", serviceId).putExtra("goods", goods).putExtra("services", services).putExtra("volume", volume).putExtra("weight", weight).putExtra("total", total), 11);
                break;
            case R.id.tv_car:
                startActivityForResult(new Intent(activity, ChengPeiZhuanCheCarActivity.class).putExtra("moduleId", moduleId).putExtra("serviceId", serviceId).putExtra("car", car), 12);
                break;
            case R.id.tv_demand:
                startActivityForResult(new Intent(activity, ChengPeiZhuanCheDemandActivity.class).putExtra("moduleId", moduleId).putExtra("serviceId", serviceId).putExtra("settlement", settlement).putExtra("demand", demand).putExtra("expectFreight", expectFreight).putExtra("expectRemarks", expectRemarks), 13);
                break;
            case R.id.btn_call:
                sentOrderSpecial();
                break;
            case R.id.iv_address:
                startActivityForResult(new Intent(activity, ChengPeiZhuanCheDistrictActivity.class).putExtra("districtSelectBean", districtSelectBean), 14);
                break;
            case R.id.iv_address_photo:
                startTakePhoto();
                break;
        }
    }

    TakePhotoDialog dialog;

    /**
     * 照相
     */
    private void startTakePhoto() {
        // The dialog is created once and reused, so its listener is registered only once.
        if (dialog == null) {
            dialog = new TakePhotoDialog(activity);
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
        super.takeSuccess(result);
        // Uploads the compressed image under a generated "address" name; the upload result comes
        // back through onUpdate.
        ossHttp.asyncPutObjectFromLocalFile("address", getImageName("address"), result.getImage().getCompressPath());
    }

    Map<String, String> map;

    @Override
    public void onUpdate(HashMap<String, String> map) {
        // The map is kept so sentOrderSpecial can later put map.get("address") into the
        // destination's addr2 when addrType is 2.
        this.map = map;
        // afterTakePhoto changes the list and the adapter, so the work is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                afterTakePhoto();
            }
        });
    }

    /**
     * 拍照后做的操作
     */
    private void afterTakePhoto() {
        // Switches the destination to photo mode: entry 1 gets prompt text and loses its area
        // code, and rows past index 1 are dropped.
        addrType = 2;
        list.get(1).setAddr1("您已拍照");
        list.get(1).setPhone("您已拍照");
        list.get(1).setAddr2("");
        list.get(1).setAreaCode("");
        // The loop walks backwards so removals do not shift the indexes still to be visited; with
        // four entries it removes index 3 and then index 2, leaving two.
        if (list.size() > 2) {
            for (int i = (list.size() - 1); i > 1; i--) {
                list.remove(i);
            }
        }
        adapter.setNotAllowMoreAddress(true);
    }

    /**
     * 恢复收货地址
     */
    private void againAddress() {
        // Called when a real destination is picked again, so the adapter lets the user add more
        // addresses.
        adapter.setNotAllowMoreAddress(false);
    }

    /**
     * 选择了运输区域后
     */
    private void afterDistrict() {
        // Same reshaping as afterTakePhoto, but entry 1 shows the district tag and its detail
        // text.
        addrType = 3;
        list.get(1).setAddr1(districtSelectBean.getTag());
        list.get(1).setPhone(districtSelectBean.getTagDetail());
        list.get(1).setAddr2(districtSelectBean.getTagDetail());
        if (list.size() > 2) {
            for (int i = (list.size() - 1); i > 1; i--) {
                list.remove(i);
            }
        }
        adapter.setNotAllowMoreAddress(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch uses the result code, not the request code; address screens answer with 10,
        // and the other pickers answer with the same number they were started with.
        switch (resultCode) {
            case 10:
                if (data != null) {
                    AddressListBean.AddressBean addressBean = data.getParcelableExtra("address");
                    if (addressBean != null) {
                        // requestCode is the row position from onItemClick, so this replaces the
                        // pickup entry (0) or the destination entry (1).
                        list.set(requestCode, addressBean);
                        adapter.notifyDataSetChanged();
                    }
                    // A newly chosen destination leaves photo or district mode and goes back to
                    // normal address mode.
                    if (requestCode == 1) {
                        addrType = 1;
                        againAddress();
                    }
                    // A new pickup address is also passed to the hosting activity when it
                    // implements MainRefreshView.
                    if (requestCode == 0) {
                        if (activity instanceof MainRefreshView) {
                            ((MainRefreshView) activity).refreshView(addressBean);
                        }
                    }
                }
                break;
            case 11:
                // These cases read extras from data without a null check, so each picker must
                // return an Intent.
                goods = data.getParcelableExtra("goods");
                services = data.getParcelableExtra("services");
                volume = data.getStringExtra("volume");
                weight = data.getStringExtra("weight");
                total = data.getStringExtra("total");
                // Builds the summary label from both tag texts, then weight with the ton unit and
                // volume with the cubic-metre unit; for example, weight "2" and volume "5" end
                // with 2吨5方.
                tvGoods.setText(goods.getTag() + services.getTag() + weight + "吨" + volume + "方");
                break;
            case 12:
                car = data.getParcelableExtra("car");
                tvCar.setText(car.getTag());
                break;
            case 13:
                settlement = data.getParcelableExtra("settlement");
                demand = data.getParcelableExtra("demand");
                expectFreight = data.getStringExtra("expectFreight");
                expectRemarks = data.getStringExtra("expectRemarks");
                tvDemand.setText(settlement.getTag() + demand.getTag());
                break;
            case 14:
                // Storing the bean before afterDistrict is required, because afterDistrict reads
                // districtSelectBean.
                districtSelectBean = data.getParcelableExtra("districtSelectBean");
                afterDistrict();
                break;
            default:
                break;
        }
    }

    long timeDifferent;
    ArrayList<Integer> weeks;
    long endTime;

    @Override
    public void onTimeSelect(int mode, String timeText, long timeDifferent, ArrayList<Integer> weeks, long endTime) {
        // The dialog supplies mode along with the week list and end time used for repeating
        // schedules.
        this.mode = mode;
        tvQuTime.setText(timeText);
        this.timeDifferent = timeDifferent;
        this.weeks = weeks;
        this.endTime = endTime;
    }

    @Override
    public void onTimeSelect(String timeText, long timeDifferent) {
        // The two-argument callback always sets mode 1 and leaves weeks and endTime unchanged.
        this.mode = 1;
        this.timeDifferent = timeDifferent;
        tvQuTime.setText(timeText);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_chengpei_zhuanche_view;
    }

    /**
     * 检测收货地址是否有效
     */
    public boolean checkAddress() {
        // Returns false as soon as any entry has a latitude or longitude equal to zero, so every
        // entry needs coordinates to pass.
        for (AddressListBean.AddressBean bean : list) {
            if (bean.getLat() == 0 || bean.getLng() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 专车预约下单
     */
    private void sentOrderSpecial() {
        // Coordinates are only checked in normal address mode; photo and district destinations
        // carry no coordinates to check.
        if ((addrType == 1) && (!checkAddress())) {
            showToast("请输入收货地址");
            return;
        }

        // Checks run in a fixed order; a missing time only shows a message.
        if (mode == 0) {
            showToast("请选择取货时间");
            return;
        }

        // For missing goods, vehicle or demand, the matching picker is opened through onClick
        // instead of a message, so the user goes straight to the next missing step.
        if (goods == null) {
            onClick(tvGoods);
            return;
        }

        if (car == null) {
            onClick(tvCar);
            return;
        }

        if (demand == null) {
            onClick(tvDemand);
            return;
        }

        // The request body is a JSON object built field by field; tag lists are turned into JSON
        // trees with Gson so they are sent as nested arrays and objects.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("areaCode", list.get(0).getAreaCode());
        jsonObject.addProperty("device", 1);
        jsonObject.add("goodsDetails", new Gson().toJsonTree(goods.getTags()));
        jsonObject.addProperty("goodsAdded", goods.getDetail());
        jsonObject.addProperty("goodsWeight", weight);
        jsonObject.addProperty("goodsVolume", volume);
        jsonObject.addProperty("goodsCount", total);
        jsonObject.addProperty("goodsImgFrist", goods.getImg1());
        jsonObject.addProperty("goodsImgSecond", goods.getImg2());
        jsonObject.add("goodsService", new Gson().toJsonTree(services.getTags()));
        jsonObject.add("specialCarVos", new Gson().toJsonTree(car.getTags()));
        jsonObject.add("demand", new Gson().toJsonTree(demand.getTags()));
        jsonObject.add("demandStatement", new Gson().toJsonTree(settlement.getTags()));
        jsonObject.addProperty("expectFreight", expectFreight);
        jsonObject.addProperty("expectRemarks", expectRemarks);
        jsonObject.addProperty("mode", mode);
        // The same timeDifferent value is sent under three keys.
        jsonObject.addProperty("lastestTimeM", timeDifferent);
        jsonObject.add("longWeek", new Gson().toJsonTree(weeks));
        jsonObject.addProperty("intervalTime", timeDifferent);
        jsonObject.addProperty("startLong", timeDifferent);
        jsonObject.addProperty("endLong", endTime);
        if (drivers != null) {
            jsonObject.add("drivers", new Gson().toJsonTree(drivers));
        }
        jsonObject.addProperty("serviceCode", serviceId);
        jsonObject.addProperty("addrType", addrType);
        // Copying into a new list lets the pickup entry be removed here without shrinking list;
        // the copy holds the same bean objects, so changes to address.get(0) below also apply to
        // the destination row in list.
        ArrayList<AddressListBean.AddressBean> address = new ArrayList<>();
        address.addAll(list);
        jsonObject.add("raddrFrom", new Gson().toJsonTree(address.get(0)));
        // After the pickup entry is removed, index 0 of address is the destination.
        address.remove(0);
        // For photo and district modes the phone is cleared, and in photo mode addr2 gets the
        // uploaded address from map once onUpdate has run.
        if (addrType != 1) {
            address.get(0).setPhone("");
            if (addrType == 2) {
                if (map != null) {
                    address.get(0).setAddr2(map.get("address"));
                }
            }
        }
        jsonObject.add("raddr", new Gson().toJsonTree(address));

        // The JSON is sent as a UTF-8 application/json body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // The call is queued asynchronously; on success the fragment opens the order list for this
        // module.
        ActionHelp.getCallService(activity).sentOrderSpecial(body).enqueue(new ObjectCallBack<BaseCallModel>(activity) {
            @Override
            public void onSucceed(BaseCallModel baseCallModel) {
                ChengPeiZhuanCheViewFragment.this.startActivity(new Intent(activity, OrderActivity.class).putExtra("moduleId", moduleId));
            }
        });
    }
}
