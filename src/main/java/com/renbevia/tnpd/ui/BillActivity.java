/*
 * Shows the user's bills in one list that switches between a monthly and a yearly view, fetching
 * each page with an HTTP POST and appending it to that view's cached array. The two tab labels and
 * onYue choose the view; each view keeps its own cache, next-page counter and total-page count, so
 * switching back to a view reuses rows already loaded. The list's load-more callback calls the
 * matching loader only while the next page number does not exceed the server-reported total. Month
 * requests also carry mill_month, which onYue sets and a month-tab reload from an empty cache
 * clears.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.NianBillsAdapter;
import com.renbevia.tnpd.adapter.YueBillsAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class BillActivity extends TnBaseActivity implements View.OnClickListener {

	private TextView mTvMonthBill;
	private TextView mTvYearBill;
	private CustomListView mListView;

	/**
	 * True while the yearly view is shown; it picks which loader onLoad calls and which tab is
	 * highlighted.
	 */
	private boolean clickYear = false;
	private JSONArray objMonth = new JSONArray(); // 月账单数据
	private JSONArray objYear = new JSONArray(); // 年账单数据
	private YueBillsAdapter adapter;
	private NianBillsAdapter nianBillsAdapter;
	/**
	 * Both page counters start at 1 and advance only after a successful response, so a page of 1
	 * also means the next success clears the cache first.
	 */
	private int yearPage = 1; // 当前要访问的年账单页数
	private int monthPage = 1; // 当前要访问的月账单页数
	/**
	 * Zero until a first successful response. With yearPage 1 and totalYearPage 0, the check 1 <=
	 * 0 fails, so a load-more before that shows the no-more-data toast.
	 */
	private int totalYearPage;
	private int totalMonthPage;
	/**
	 * Sent as the mill_month body parameter of every month request; empty until onYue sets it.
	 */
	private String mill_month = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bills);
		initBackBtn();
		setTitle("我的账单");
		findView();

	}

	private void findView() {
		mTvMonthBill = (TextView) findViewById(R.id.tv_month_bill);
		mTvYearBill = (TextView) findViewById(R.id.tv_year_bill);
		mListView = (CustomListView) findViewById(R.id.lv_list_view);

		mTvMonthBill.setOnClickListener(this);
		mTvYearBill.setOnClickListener(this);
		nianBillsAdapter = new NianBillsAdapter(BillActivity.this, objYear);
		// The month view starts active: its adapter is attached, the month tab is highlighted and
		// the first month page is requested right away.
		adapter = new YueBillsAdapter(BillActivity.this, objYear);
		mListView.setAdapter(adapter);
		initViewInfo(clickYear);
		loadYueBills(); // 初始化列表数据
		// Example: two successful month loads with pages=3 leave monthPage at 3, so 3 <= 3 fetches
		// page 3; after that monthPage is 4 and the toast shows.
		mListView.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (clickYear) {
					if (yearPage <= totalYearPage) {
						loadNianBills();
					} else {
						Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
						// The list leaves its loading state here too, because no request is sent
						// that would end it.
						mListView.onLoadComplete();
					}
				} else {
					if (monthPage <= totalMonthPage) {
						loadYueBills();
					} else {
						Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
						mListView.onLoadComplete();
					}
				}

			}
		});

	}

	/**
	 * Highlights the chosen tab (white text on yellow) and resets the other to black on white.
	 */
	private void initViewInfo(boolean year) {
		if (year) {
			// 当前显示年账单
			mTvMonthBill.setTextColor(getResources().getColor(R.color.black));
			mTvMonthBill.setBackgroundColor(getResources().getColor(R.color.white));
			mTvYearBill.setTextColor(getResources().getColor(R.color.white));
			mTvYearBill.setBackgroundColor(getResources().getColor(R.color.yellow));
		} else {
			// 当前显示月账单
			mTvYearBill.setTextColor(getResources().getColor(R.color.black));
			mTvYearBill.setBackgroundColor(getResources().getColor(R.color.white));
			mTvMonthBill.setTextColor(getResources().getColor(R.color.white));
			mTvMonthBill.setBackgroundColor(getResources().getColor(R.color.yellow));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_month_bill:
			if (clickYear) {
				clickYear = false;
			}
			initViewInfo(clickYear);
			adapter.setData(new JSONArray());
			mListView.setAdapter(adapter);
			// A view is fetched only when its cache is empty; otherwise the cached rows are shown
			// again without a request.
			if (objMonth == null || objMonth.size() == 0) {
				// 页面归零
				mill_month = "";
				monthPage = 1;
				loadYueBills();
			} else {
				initUiInfo(objMonth);
			}
			break;
		case R.id.tv_year_bill:
			if (!clickYear) { // 转成年账单
				clickYear = true;
			}
			initViewInfo(clickYear);
			adapter.setData(new JSONArray());
			mListView.setAdapter(nianBillsAdapter);
			if (objYear == null || objYear.size() == 0) {
				// 页面归零
				yearPage = 1;
				loadNianBills();
			} else {
				initUiInfo(objYear);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Puts dataObj into the month adapter and refreshes both adapters, so the year adapter redraws
	 * from whatever array it holds.
	 */
	protected void initUiInfo(JSONArray dataObj) {
		adapter.setData(dataObj);
		adapter.notifyDataSetChanged();
		nianBillsAdapter.notifyDataSetChanged();
	}
	// 查询月份的月度账单
	public void onYue(String month){
		// The month filter is sent with every month request until a tab click reloads the month list.
		mill_month = month;
		// Resetting to page 1 makes the next successful response clear objMonth, so the filtered
		// rows replace the earlier ones.
		monthPage = 1;
		clickYear = false;
		initViewInfo(false);
		adapter.setData(new JSONArray());
		mListView.setAdapter(adapter);
		loadYueBills();
	}

	/**
	 * 加载月账单数据
	 */
	private void loadYueBills() {
		showDialog();
		// Every request sends the stored uid and token, the fixed client and device type values,
		// and the page number to fetch.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("page", "" + monthPage);
		params.addBodyParameter("mill_month", mill_month);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.MOTHMILL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// Three outcomes: 10008 appends the page, 10001 exits the app and opens
					// LoginActivity in a new task, and any other code shows the server's msg text.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONArray dataObj = obj.getJSONObject("data").getJSONObject("msg").getJSONArray("data");
						// On page 1 the old rows are dropped; later pages append to them.
						if (monthPage == 1) {
							objMonth.clear();
						}
						for (int i = 0; i < dataObj.size(); i++) {
							objMonth.add(dataObj.get(i));
						}
						initUiInfo(objMonth); // 初始化页面
						// The total is read again from every successful response, so the load-more
						// limit follows the latest server value.
						totalMonthPage = obj.getJSONObject("data").getJSONObject("msg").getIntValue("pages");
						monthPage++; // 每次加载成功之后页数加1，指向下一页
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {
						// The list is emptied, but objMonth and monthPage stay unchanged, so a
						// later tab switch can show the cached rows again.
						initUiInfo(new JSONArray());
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every success callback, whatever the status code, so the list never
				// stays in its loading state.
				mListView.onLoadComplete();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				mListView.onLoadComplete();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 加载年账单信息
	 */
	private void loadNianBills() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// Unlike the month request, the year request carries no month filter.
		params.addBodyParameter("page", yearPage + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.YEARMILL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						// Each year page's data is a single object, so one element is appended per
						// page.
						JSONObject dataObj = obj.getJSONObject("data").getJSONObject("msg").getJSONObject("data");
						if (yearPage == 1) { // 第一页的时候清空
							objYear.clear();
						}
						objYear.add(dataObj);
						initUiInfo(objYear); // 初始化页面
						totalYearPage = obj.getJSONObject("data").getJSONObject("msg").getIntValue("pages");
						yearPage++; // 每次加载成功之后页数加1，指向下一页
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {
						// Unlike the month loader, any other status code also clears the year
						// cache and resets to page 1, so the next year-tab click fetches again.
						objYear.clear();
						yearPage = 1;
						initUiInfo(objYear);
						Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mListView.onLoadComplete();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				stopDialog();
				// The loading state ends and a toast is shown; yearPage is not advanced, so the
				// next load-more asks for the same page again.
				mListView.onLoadComplete();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
