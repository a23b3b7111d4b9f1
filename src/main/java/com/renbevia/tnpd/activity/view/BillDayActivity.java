/*
 * Shows the bill details of one month, taken from the "yearMonth" intent extra. That value sets
 * the title and is the only field of a JSON request, and the returned details fill the list behind
 * the adapter. initSetView relies on lvBill from initFindView. billDetail, started from
 * initGetData, relies on yearMonth and the adapter from initSetView.
 */
package com.renbevia.tnpd.activity.view;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.BillDayAdapter;
import com.renbevia.tnpd.bean.BillDayBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BillDayActivity extends BaseActivity {

    String yearMonth;

    BillDayAdapter billDayAdapter;
    List<BillDayBean.BillDetailsBean> list;
    ListView       lvBill;

    @Override public void initFindView() {
        super.initFindView();
        lvBill = findViewById(R.id.lv_bill);
    }

    @Override public void initSetView() {
        super.initSetView();
        // If the extra is absent, yearMonth is null, so the title reads "null月" and the request
        // carries a null yearMonth.
        yearMonth = getIntent().getStringExtra("yearMonth");
        tvTitle.setText(yearMonth + "月");
        // This list is the adapter's backing list, so the success handler only has to add to it
        // and notify the adapter.
        list = new ArrayList<>();
        billDayAdapter = new BillDayAdapter(context, list);
        lvBill.setAdapter(billDayAdapter);
    }

    @Override public void initGetData() {
        super.initGetData();
        billDetail();
    }

    /**
     * 月账单详情
     */
    public void billDetail() {
        JsonObject          object = new JsonObject();
        object.addProperty("yearMonth", yearMonth);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context)
                .billDetail(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<BillDayBean>>(context) {
                    @Override public void onSucceed(BaseCallModel<BillDayBean> payload) {
                        BillDayBean data = payload.data;
                        if (data != null) {
                            // The rows are appended without clearing first, so calling billDetail
                            // again would show each row twice. Only initGetData calls it here.
                            list.addAll(data.getBillDetails());
                            billDayAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override public int getLayoutResId() {
        return R.layout.activity_bill_day;
    }
}
