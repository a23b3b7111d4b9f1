/*
 * Shows a paged list of orders from the selectSpecialMain service in a RecyclerView, with
 * pull-to-refresh and load-more on the SwipeToLoadLayout. The pageIndex and totalPage fields are
 * shared between getOrder's response callback, which advances them, and onLoadMore, which reads
 * them to decide whether another page may be requested. initSetView must have created listBeans
 * and orderAdapter before any response arrives, since the callback writes into both. Row actions
 * from the adapter open the detail or freight screen for result with module id 10005, and a result
 * code of 10 from them reloads the list from page 1.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.activity.order.OrderDetailActivity;
import com.renbevia.tnpd.adapter.OrderOfferAdapter;
import com.renbevia.tnpd.adapter.OrderOfferBaseAdapter;
import com.renbevia.tnpd.bean.OrderOfferBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.RecycleViewDivider;
import com.renbevia.tnpd.view.dialog.ShareDialog;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.view.refresh.OnLoadMoreListener;
import xw.library.view.refresh.OnRefreshListener;
import xw.library.view.refresh.SwipeToLoadLayout;

public class ChengPeiZhuanCheOrderActivity extends BaseActivity implements OrderOfferBaseAdapter.SuccessHandleOrder, OnLoadMoreListener, OnRefreshListener {

	RecyclerView recyclerView;
	SwipeToLoadLayout swipeToLoadLayout;
	OrderOfferAdapter orderAdapter;
	List<OrderOfferBean.ListBean> listBeans;
	ShareDialog shareDialog;
	/**
	 * The next page to request: it starts at 1, and after each successful response it becomes the
	 * server's page index plus one, so a reply for page 2 leaves it at 3.
	 */
	int pageIndex = 1;
	/**
	 * Stays 0 until the first response arrives, so a load-more before then finds 1 > 0 and shows
	 * the all-loaded toast.
	 */
	int totalPage;

	@Override
	protected void initFindView() {
		super.initFindView();
		swipeToLoadLayout=(SwipeToLoadLayout)findViewById(R.id.refresh);
		recyclerView = (RecyclerView) findViewById(R.id.rv);
	}

	@Override
	protected void initListener() {
		super.initListener();
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
	}

	@Override
	protected void initSetView() {
		super.initSetView();
		tvTitle.setText("长期任务");
		listBeans = new ArrayList<>();
		// The same module id 10005 is put into the intents for the detail and freight screens
		// below.
		orderAdapter = new OrderOfferAdapter(context, listBeans, 10005);
		orderAdapter.setSuccessHandleOrder(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 20, ContextCompat.getColor(context, R.color.splitColor)));
		recyclerView.setAdapter(orderAdapter);
	}

	@Override
	protected void initGetData() {
		super.initGetData();
		// Resetting to 1 makes the response callback clear the list, so it is replaced rather than
		// appended to.
		pageIndex = 1;
		getOrder();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.chengpei_zhuanche_order;
	}

	@Override
	public void refreshOrder(OrderOfferBean.ListBean order) {//刷新

	}

	@Override
	public void startOrderDetailActivity(OrderOfferBean.ListBean order, int requestCode) {
		startActivityForResult(new Intent(context, OrderDetailActivity.class).putExtra("oid", order.getOid()).putExtra("moduleId", 10005), requestCode);
	}

	@Override
	public void startAppraiseActivity(OrderOfferBean.ListBean order, int requestCode) {

	}

	@Override
	public void startFreightActivity(OrderOfferBean.ListBean order, int requestCode) {
		startActivityForResult(new Intent(context, PayFreightActivity.class).putExtra("oid", order.getOid()).putExtra("moduleId", 10005).putExtra("serviceId", order.getType()), requestCode);
	}

	@Override
	public void startEnquiryActivity(OrderOfferBean.ListBean order, int requestCode) {

	}

	@Override
	public void startInsuranceActivity(OrderOfferBean.ListBean order, int requestCode) {

	}

	@Override
	public void cancelOrder(OrderOfferBean.ListBean order, int requestCode) {

	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getOrder();
		// The request is asynchronous, so the spinner is dismissed at once, before the new page
		// has arrived.
		swipeToLoadLayout.setRefreshing(false);
	}

	@Override
	public void onLoadMore() {
		// With totalPage 3, loading page 3 leaves pageIndex at 4, and 4 > 3 stops further
		// requests.
		if (pageIndex > totalPage) {
			showToast("已经加载全部数据");
		} else {
			getOrder();
		}
		swipeToLoadLayout.setLoadingMore(false);
	}

	private void getOrder() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("pageIndex", pageIndex);
		// Each page asks for 5 rows.
		jsonObject.addProperty("pageSize", 5);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		ActionHelp.getCallService(context).selectSpecialMain(requestBody).enqueue(new ObjectCallBack<BaseCallModel<OrderOfferBean>>(context) {
			@Override
			public void onSucceed(BaseCallModel<OrderOfferBean> stringBaseCallModel) {
				OrderOfferBean orderOfferBean = stringBaseCallModel.data;
				List<OrderOfferBean.ListBean> list = orderOfferBean != null ? orderOfferBean.getList() : null;
				// A reply with no data or no list changes nothing, so pageIndex stays put and the
				// same page is asked for again on the next load-more.
				if (null != orderOfferBean && null != list) {
					if (pageIndex == 1){
						listBeans.clear();
					}
					// The page number reported by the server overrides the local counter before it
					// is advanced.
					pageIndex = orderOfferBean.getPageIndex();
					totalPage = orderOfferBean.getTotalPage();
					pageIndex++;
					listBeans.addAll(list);
					orderAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from a launched screen reloads from page 1, and any other result is
		// passed to UMShareAPI so the share flow receives its callback.
		if (resultCode == 10){
			initGetData();
		} else {
			UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void share(OrderOfferBean.ListBean listBean) {
		// The dialog is built on the first share and reused after that, with its URL and texts
		// reset on each call.
		if (shareDialog==null){
			shareDialog=new ShareDialog(context);
		}
		shareDialog.setUrl(listBean.getShareurl());
		shareDialog.setTitle("我正在用途鸟发货找车!");
		shareDialog.setDescription("点击查看订单向我报价！");
		shareDialog.showShare();
		shareDialog.show();
	}
}
