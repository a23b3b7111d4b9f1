/*
 * Shows bills by month or by year for a selected year in one list, switched by two tabs. The
 * selected tab index is kept in position. It drives both which request setView sends and what a
 * row tap does: in monthly mode a row opens the day bill for that month, and in yearly mode it
 * jumps back to the monthly tab. A header with a calendar icon is shown only in yearly mode;
 * picking a year from its popup stores it and reloads the yearly bill. Both requests replace the
 * whole list with the response's details.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.BillAdapter;
import com.renbevia.tnpd.bean.BillBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.popup.BillPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

/**
 * 账单
 */
public class BillActivity extends BaseActivity implements BillAdapter.OnItemClickListener,
        TabLayout.OnTabSelectedListener {

    TabLayout tabBill;
    ListView lvBill;
    View headerView;
    ImageView ivRili;
    BillAdapter adapter;
    List<BillBean.BillDetailsBean> list;
    /**
     * Year sent with both requests; it starts as the current calendar year and changes only
     * through the popup.
     */
    int year;
    /**
     * 0 means monthly and 1 means yearly, mirroring the tab index.
     */
    int position;//账单选择 月或年
    BillPopupWindow billPopupWindow;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bill;
    }


    @Override
    public void initFindView() {
        super.initFindView();
        tabBill = findViewById(R.id.tab_bill);
        lvBill = findViewById(R.id.lv_bill);
    }

    @Override
    public void initListener() {
        super.initListener();
        tabBill.addOnTabSelectedListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("我的账单");

        // The header holds the calendar icon and is hidden by setView in monthly mode, so the year
        // picker is reachable only in yearly mode.
        headerView = View.inflate(context, R.layout.bill_headerview, null);
        ivRili = headerView.findViewById(R.id.iv_rili);
        ivRili.setOnClickListener(this);
        lvBill.addHeaderView(headerView);

        list = new ArrayList<>();
        adapter = new BillAdapter(context, list);
        adapter.setOnItemClickListener(this);
        lvBill.setAdapter(adapter);
    }

    @Override
    public void initGetData() {
        super.initGetData();
        year = Calendar.getInstance().get(Calendar.YEAR);
        // If the listener is already registered, adding the first tab as selected fires
        // onTabSelected, which loads the monthly bill. The second tab is added unselected, so it
        // sends no request.
        tabBill.addTab(tabBill.newTab().setText("月账单"), 0, true);
        tabBill.addTab(tabBill.newTab().setText("年账单"), 1, false);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        position = tab.getPosition();
        setView(position);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void setView(int position) {
        // Only indexes 0 and 1 exist as tabs; any other value does nothing.
        switch (position) {
            case 0:
                headerView.setVisibility(View.GONE);
                bill();
                break;
            case 1:
                headerView.setVisibility(View.VISIBLE);
                yearBill();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivRili) {//日历
            showPopupWindow(v);
        }
    }

    private void showPopupWindow(View v) {
        List<Integer> years = new ArrayList<>();
        years.add(year);
        // The list holds the current year and the five before it, e.g. Y, Y-1 … Y-5, six entries
        // in all.
        for (int i = 1; i < 6; i++) {
            years.add(year - i);
        }
        // The popup is built once, so the year list passed on first open is the one it keeps for
        // later opens.
        if (billPopupWindow == null) {
            billPopupWindow = new BillPopupWindow(context, years);
            billPopupWindow.setOnItemClickListener(new BillPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position1, int year) {
                    BillActivity.this.year = year;
                    // Only the yearly view reloads; the tab stays on yearly because this path is
                    // reachable only from the header shown there.
                    setView(1);
                    billPopupWindow.dismiss();
                }
            });
        }
        billPopupWindow.showAsDropDown(v);
    }

    @Override
    public void onItemClick(BillBean.BillDetailsBean b) {
        if (position == 0) {
            Intent intent = new Intent(context, BillDayActivity.class);
            // Adding the int year to a String concatenates them: the year digits followed by
            // whatever returnNumber gives for the row's date.
            intent.putExtra("yearMonth", year + TextUtil.returnNumber(b.getDate()));
            startActivity(intent);
        } else if (position == 1) {
            // Selecting tab 0 fires onTabSelected, which sets position to 0 and loads the monthly
            // bill for the year currently held.
            tabBill.getTabAt(0).select();
        }
    }


    public void bill() {
        JsonObject params = new JsonObject();
        params.addProperty("year", year);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

        ActionHelp.getCallService(context).bill(requestBody).enqueue(new ObjectCallBack<BaseCallModel<BillBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<BillBean> data) {
                BillBean bean = data.data;
                // When data is null the previous rows stay on screen, even after a tab switch.
                if (bean != null) {
                    list.clear();
                    list.addAll(bean.getBillDetails());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void yearBill() {
        JsonObject params = new JsonObject();
        params.addProperty("year", year);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

        ActionHelp.getCallService(context).yearBill(requestBody).enqueue(new ObjectCallBack<BaseCallModel<BillBean>>(context) {
            @Override
            public void onSucceed(BaseCallModel<BillBean> data) {
                BillBean bean = data.data;
                if (bean != null) {
                    list.clear();
                    list.addAll(bean.getBillDetails());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
