/*
 * Shows one order that is waiting for quotes and lets the user pick one, re-sort them or cancel
 * the order. The order comes in the intent as a Parcelable together with a moduleId. The moduleId
 * selects one path: 10005 and 10007 use the driver list, adapter and OfferDriverCallBack, and
 * 10006 uses the company list, adapter and OfferCallBack. The fields pageIndex, totalPage and
 * orderBy are shared between getOffer and the callbacks, and each successful response moves
 * pageIndex on. Picking a quote opens EnquiryConfirmActivity, and result code 10 from a child
 * screen or a successful cancellation makes this screen set result 10 and finish.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.adapter.CompanyAdapter;
import com.renbevia.tnpd.adapter.DriverAdapter;
import com.renbevia.tnpd.bean.CompanyBean;
import com.renbevia.tnpd.bean.DriverBean;
import com.renbevia.tnpd.bean.OrderOfferBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.WaitTimer;
import com.renbevia.tnpd.view.dialog.CommonDialog;
import com.renbevia.tnpd.view.popup.EnquiryPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.view.refresh.OnLoadMoreListener;
import xw.library.view.refresh.OnRefreshListener;
import xw.library.view.refresh.SwipeToLoadLayout;

/**
 * Registers itself as the click, item, refresh and load-more listener, so each of those events
 * lands in a method of this class.
 */
public class EnquiryActivity extends BaseActivity implements CompanyAdapter.OnItemClickListener, DriverAdapter.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {

    View lay;
    SwipeToLoadLayout       swipeToLoadLayout;
    ListView                lvEnquiry;
    TextView                tvSurplusTime;
    TextView                tvTime;
    TextView                tvAddressFrom;
    TextView                tvAddressTo;
    TextView                tvGoods;
    TextView                tvCars;
    TextView                tvDemand;
    TextView                tvSelect;

    /**
     * Only one of the two lists is created in initSetView, chosen by moduleId, and the other stays
     * null. A moduleId other than 10005, 10006 or 10007 leaves both null.
     */
    List<DriverBean.ListBean>    driverList;
    List<CompanyBean.ListBean> companyList;

    DriverAdapter  driverAdapter;
    CompanyAdapter companyAdapter;

    /**
     * Cancelled in onDestroy so it stops writing to tvSurplusTime once the screen is gone.
     */
    WaitTimer countTimer;

    /**
     * Defaults to 0 when the extra is absent, and then no adapter is set and getOffer sends no
     * request.
     */
    int                  moduleId;
    /**
     * The order being quoted. setView, getOffer, onClick and the cancel request all dereference
     * it, so the intent must carry it.
     */
    OrderOfferBean.ListBean bean;

    EnquiryPopupWindow enquiryPopupWindow;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_enquiry;
    }

    @Override
    protected void initFindView() {
        super.initFindView();

        tvSurplusTime = (TextView) findViewById(R.id.tv_surplus_time);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAddressFrom = (TextView) findViewById(R.id.tv_address_from);
        tvAddressTo = (TextView) findViewById(R.id.tv_address_to);
        tvGoods = (TextView) findViewById(R.id.tv_goods);
        tvCars = (TextView) findViewById(R.id.tv_cars);
        tvDemand = (TextView) findViewById(R.id.tv_demand);
        tvSelect = (TextView) findViewById(R.id.tv_select);

        lvEnquiry = (ListView) findViewById(R.id.lv_enquiry);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.refresh);
        lay = findViewById(R.id.lay);
    }

    @Override
    protected void initListener() {
        super.initListener();

        tvSelect.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        lay.setOnClickListener(this);
    }

    /**
     * The next page to request, not the last one received. A response for page 2 leaves it at 3,
     * and refresh or a new sort puts it back to 1.
     */
    int           pageIndex = 1;
    /**
     * Taken from the last response and 0 before any arrives. onLoadMore compares pageIndex against
     * it.
     */
    int           totalPage;
    int orderBy; //排序字段：1 价格最低、2 信用值最高、3 评价最好、4 成交量最多

    @Override
    protected void initSetView() {
        super.initSetView();

        tvTitle.setText("询价中");
        tvRight.setText("取消询价");
        ivRight.setVisibility(View.GONE);

        Intent intent = getIntent();
        // moduleId has to be read before setView runs, because setView branches on it.
        moduleId = intent.getIntExtra("moduleId", 0);
        bean = intent.getParcelableExtra("bean");
        setView();

        switch (moduleId) {
            case 10005:
            case 10007:
                driverList = new ArrayList();
                driverAdapter = new DriverAdapter(context, driverList);
                driverAdapter.setOnItemClickListener(EnquiryActivity.this);
                driverAdapter.setCheckMoney(true);
                driverAdapter.setModuleId(moduleId);
                lvEnquiry.setAdapter(driverAdapter);
                break;
            case 10006:

                companyList = new ArrayList();
                companyAdapter = new CompanyAdapter(context, companyList);
                companyAdapter.setOnItemClickListener(EnquiryActivity.this);
                companyAdapter.setCheckMoney(true);
                companyAdapter.setModuleId(moduleId);
                lvEnquiry.setAdapter(companyAdapter);
                break;
        }

    }

    private void setView() {

        tvAddressFrom.setText(bean.getFromModel().getFromLocation());

        // When there are no destinations the field keeps its layout text. One destination shows
        // its location, and any other count shows the number, so three destinations read "3个送达地址".
        if (bean.getToModels()!=null) {

            if (bean.getToModels().size() == 1) {
                tvAddressTo.setText(bean.getToModels().get(0).getToLocation());
            } else {
                tvAddressTo.setText(bean.getToModels().size()
                        + "个送达地址");
            }
        }

        // Counts down from the order's remaining time into tvSurplusTime. The finish listener is
        // empty, so nothing else happens when the countdown ends.
        countTimer = new WaitTimer(tvSurplusTime, bean.getLastTime());
        countTimer.setListener(new WaitTimer.IOnFinishListener() {
            @Override
            public void onFinish() {
            }
        });
        countTimer.start();

        // All three modules fill the same fields, except that 10006 hides the car row instead of
        // filling it.
        if (moduleId == 10005) {

            tvTime.setText(bean.getLatePickTimeString());

            tvGoods.setText(bean.getGoodsNewDetails());
            tvCars.setText(bean.getCarDetails());
            tvDemand.setText(bean.getActionDetails());
        } else if (moduleId == 10006) {
            tvCars.setVisibility(View.GONE);
            tvTime.setText(bean.getLatePickTimeString());

            tvGoods.setText(bean.getGoodsNewDetails());
            tvDemand.setText(bean.getActionDetails());
        } else if (moduleId == 10007) {

            tvTime.setText(bean.getLatePickTimeString());

            tvGoods.setText(bean.getGoodsNewDetails());
            tvCars.setText(bean.getCarDetails());
            tvDemand.setText(bean.getActionDetails());
        }

    }

    @Override
    protected void initGetData() {
        super.initGetData();

        // Starts from page 1 so the first response clears the list before rows are added.
        pageIndex = 1;
        getOffer();

    }

    @Override
    public void rightViewClick(View view) {
        super.rightViewClick(view);
        showCancelDialog();

    }

    protected void showCancelDialog() {

        // Only the cancel-titled button acts: it sends the cancellation. The OK button, "再等等",
        // adds no action.
        new CommonDialog.Builder(context)
                .setOKTitle("再等等")
                .setCancelTitle("取消运单")
                .setMsg("已经通知一大波运力来报价，是否再等一会？")
                .setDialogListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void clickOK() {
                    }

                    @Override
                    public void clickCancel() {
                        orderChangeCancel();
                    }
                }).build().show();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tvSelect) {
            showPopupWindow(v);

        } else if (v == lay) {
            // Uses request code 0. onActivityResult does not check the request code, so a result
            // of 10 from the detail screen also closes this screen.
            startActivityForResult(new Intent(context, OrderDetailActivity.class)
                    .putExtra("oid", bean.getOid())
                    .putExtra("moduleId", moduleId), 0);
        }
    }

    private void showPopupWindow(View view) {

        // The order of these labels matches the orderBy codes, so position 0 maps to 1 and
        // position 3 maps to 4.
        ArrayList<String> strings = new ArrayList<String>(Arrays.asList("价格最低", "信用值最高", "评价最好", "成交量最多"));

        // Built once and reused on later taps, keeping the same listener.
        if (enquiryPopupWindow == null) {
            enquiryPopupWindow = new EnquiryPopupWindow(context, strings);
            enquiryPopupWindow.setOnItemClickListener(new EnquiryPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, String title) {

                    // Turns the zero-based row into the server's sort code. Position 2, "评价最好",
                    // gives orderBy 3.
                    orderBy = position + 1;

                    // Back to page 1 so the re-sorted response replaces the old rows instead of
                    // being added after them.
                    pageIndex = 1;

                    getOffer();

                    tvSelect.setText(title);

                    enquiryPopupWindow.dismiss();

                }
            });
        }
        enquiryPopupWindow.showAsDropDown(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes result 10 up to the caller, whether it came from EnquiryConfirmActivity or
        // OrderDetailActivity.
        if (resultCode == 10) {
            setResult(10);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onItem(CompanyBean.ListBean bean, int position) {

        // The parameter hides the field, so this.bean is the order being quoted and bean is the
        // chosen company.
        startActivityForResult(new Intent(context, EnquiryConfirmActivity.class)
                .putExtra("moduleId", moduleId)
                .putExtra("oid", this.bean.getOid())
                .putExtra("bean", this.bean)
                .putExtra("companyBean", bean),
                10);

    }

    @Override
    public void onItem(DriverBean.ListBean bean, int position) {

        // Same hand-off as the company version, but the chosen quote travels under "driverBean".
        startActivityForResult(new Intent(context, EnquiryConfirmActivity.class)
                .putExtra("moduleId", moduleId)
                .putExtra("oid", this.bean.getOid())
                .putExtra("bean", this.bean)
                .putExtra("driverBean", bean),
                10);

    }

    @Override
    public void onRefresh() {
        // The refresh indicator is stopped right after the request is queued, not when the answer
        // arrives.
        pageIndex = 1;
        getOffer();
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Past the last page, pageIndex ends up greater than totalPage: after page 3 of 3,
        // pageIndex is 4, so only the toast is shown. Before the first response totalPage is 0, so
        // a load-more at that point also shows the toast.
        if (pageIndex > totalPage) {
            showToast("已经加载全部数据");
        } else {
            getOffer();
        }
        swipeToLoadLayout.setLoadingMore(false);

    }

    /**
     * Requests five quotes per page for the order, using the current page and sort code. The
     * endpoint is chosen by moduleId, and the callback type matches the list that initSetView
     * created.
     */
    private void getOffer() {
        JsonObject reqJson = new JsonObject();
        reqJson.addProperty("pageIndex", pageIndex);
        reqJson.addProperty("pageSize", 5);
        reqJson.addProperty("oid", bean.getOid());
        reqJson.addProperty("orderBy", orderBy);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqJson.toString());

        switch (moduleId) {
            case 10005:

                ActionHelp.getCallService(context)
                        .getSpecialOffer(body)
                        .enqueue(new OfferDriverCallBack(context));
                break;
            case 10006:
                ActionHelp.getCallService(context)
                        .getLineOffer(body)
                        .enqueue(new OfferCallBack(context));
                break;
            case 10007:

                ActionHelp.getCallService(context)
                        .getCompleteOffer(body)
                        .enqueue(new OfferDriverCallBack(context));
                break;
        }

    }

    /**
     * Handles company quotes for module 10006.
     */
    class OfferCallBack extends ObjectCallBack<BaseCallModel<CompanyBean>> {

        public OfferCallBack(Context c) {
            super(c);
        }

        @Override
        public void onSucceed(BaseCallModel<CompanyBean> companyBean) {
            CompanyBean t = companyBean.data;

            // A missing data object or list returns before any change, so the list and the paging
            // state stay as they were.
            if (t == null) {
                return;
            }

            List<CompanyBean.ListBean> list = t.getList();

            if (list == null) {
                return;
            }

            // A page-1 response answers a refresh or a new sort, so the old rows are cleared.
            if (t.getPageIndex() == 1) {
                companyList.clear();
            }

            // Paging follows the page number the server reports, not the one that was sent. After
            // the increment, pageIndex is the next page to fetch.
            pageIndex = t.getPageIndex();
            totalPage = t.getTotalPage();
            pageIndex++;

            companyList.addAll(list);
            companyAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Handles driver quotes for modules 10005 and 10007 with the same clearing and paging rules as
     * OfferCallBack.
     */
    class OfferDriverCallBack extends ObjectCallBack<BaseCallModel<DriverBean>> {

        public OfferDriverCallBack(Context c) {
            super(c);
        }

        @Override
        public void onSucceed(BaseCallModel<DriverBean> data) {
            DriverBean t = data.data;

            if (t == null) {
                return;
            }

            List<DriverBean.ListBean> list = t.getList();

            if (list == null) {
                return;
            }

            // Page 1 means a refresh or a new sort, so the old driver rows are dropped first.
            if (t.getPageIndex() == 1) {
                driverList.clear();
            }

            pageIndex = t.getPageIndex();
            totalPage = t.getTotalPage();
            pageIndex++;

            driverList.addAll(list);
            driverAdapter.notifyDataSetChanged();

        }
    }
    
    /**
     * Sends the order id, the moduleId and an empty reason to the cancel endpoint for this module.
     * Any other moduleId sends nothing.
     */
    public void orderChangeCancel() {
        JsonObject reqJson = new JsonObject();
        reqJson.addProperty("orderId", bean.getOid());
        reqJson.addProperty("moduleId", moduleId);
        reqJson.addProperty("reason", "");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqJson.toString());
        switch (moduleId) {
            case 10005:

                ActionHelp.getCallService(context)
                        .orderSpecialChangeCancel(body)
                        .enqueue(new CancelObjectCallBack(context, bean));
                break;
            case 10006:

                ActionHelp.getCallService(context)
                        .orderLineChangeCancel(body)
                        .enqueue(new CancelObjectCallBack(context, bean));
                break;
            case 10007:

                ActionHelp.getCallService(context)
                        .orderCompleteChangeCancel(body)
                        .enqueue(new CancelObjectCallBack(context, bean));
                break;
        }

    }

    /**
     * A successful cancel shows the server's message and finishes with result 10, the same code
     * the confirm path sends back to the caller.
     */
    public class CancelObjectCallBack extends ObjectCallBack<BaseCallModel> {

        OrderOfferBean.ListBean bean;

        public CancelObjectCallBack(Context context, OrderOfferBean.ListBean bean) {
            super(context);
            this.bean = bean;
        }

        @Override
        public void onSucceed(BaseCallModel model) {
            showToast(model.msg);
            setResult(10);
            finish();
        }

    }
}
