/*
 * Shows the user's bills in two tabs, monthly and yearly, each paged from PathConfig.BILL.
 * clickYear says which tab is shown. Each tab keeps its own growing JSONArray, next page number
 * and total page count, and one BillsAdapter is given whichever array is on screen. loadBills
 * fetches the current tab's next page, appends the rows and advances that tab's counter. The
 * list's load-more callback calls it again only while the next page is within the server's page
 * count. Switching tabs reuses rows already fetched and requests only when that tab has none.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.BillsAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class MyBillActivity extends TnBaseActivity implements View.OnClickListener {
	
	private TextView mTvMonthBill;//月账单
	private TextView mTvYearBill;//年账单
	private CustomListView mListView;//账单内容列表
	private ImageView mBtnRight;//右上角
	/**
	 * Totals come from the server's "pages" field and stay 0 until that tab's first successful
	 * response.
	 */
	private int totalYearPage;
	private int totalMonthPage;
	private BillsAdapter adapter;
	private boolean clickYear = false;
	private JSONArray objMonth = new JSONArray();
	private JSONArray objYear = new JSONArray();
	/**
	 * Next page to request per tab, starting at 1 and raised by one after each successful page.
	 */
	private int yearPage = 1;
	private int monthPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bills);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("我的账单");
		
		findView();
	}

	/**
	 * find view
	 */
	private void findView() {
		mTvMonthBill = (TextView) findViewById(R.id.tv_month_bill);
		mTvYearBill = (TextView) findViewById(R.id.tv_year_bill);
		mListView = (CustomListView) findViewById(R.id.lv_list_view);
		mBtnRight = (ImageView) findViewById(R.id.btn_right);
		
		mTvMonthBill.setOnClickListener(this);
		mTvYearBill.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		
		// The adapter starts on the empty yearly array; the first monthly response hands it
		// objMonth through initUiInfo.
		adapter = new BillsAdapter(this, objYear);
		mListView.setAdapter(adapter);
		initViewInfo(clickYear);
		// Page 1 of the monthly tab, the start state, is requested before the load-more listener
		// is registered.
		loadBills();
		
		mListView.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if(clickYear) {
					if(yearPage <= totalYearPage) {
						loadBills();
					} else {
						Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
						mListView.onLoadComplete();
					}
				} else {
					
					Log.d("msgdata","totalMonthPage"+totalMonthPage+"monthPage"+monthPage);
					// Example: the first month response reports pages = 3, so monthPage becomes 2;
					// loads fetch pages 2 and 3, monthPage reaches 4, the check fails and the
					// toast shows. Before any response the total is 0, so a load at that point
					// also shows the toast.
					if(monthPage <= totalMonthPage) {
						loadBills();
					} else {
						Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
						mListView.onLoadComplete();
					}
				}
			}
		});
	}
	
	private void initViewInfo(boolean flag) {
		// true shows the yearly tab white on yellow and the monthly tab black on white; false does
		// the reverse.
		if(flag) {
			mTvMonthBill.setTextColor(getResources().getColor(R.color.black));
			mTvMonthBill.setBackgroundColor(getResources().getColor(R.color.white));
			mTvYearBill.setTextColor(getResources().getColor(R.color.white));
			mTvYearBill.setBackgroundColor(getResources().getColor(R.color.yellow));
		} else {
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
			if(clickYear) {
				clickYear = false;
			}
			initViewInfo(clickYear);
			// Cached rows are shown with no request; only an empty tab calls loadBills, which
			// fetches that tab's next page.
			if(objMonth == null || objMonth.size() == 0) {
				loadBills();
			} else {
				initUiInfo(objMonth);
			}
			break;
		case R.id.tv_year_bill:
			if(!clickYear) {
				clickYear = true;
			}
			initViewInfo(clickYear);
			if(objYear == null || objYear.size() == 0) {
				loadBills();
			} else {
				initUiInfo(objYear);
			}
			
			break;
		default:
			break;
		}
	}
	
	protected void initUiInfo(JSONArray dataObj) {
		adapter.setData(dataObj);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取账单
	 */
	private void loadBills() {
		String type;
		String page;
		final boolean forYear = clickYear;
		// type "2" and yearPage are sent for the yearly tab, type "1" and monthPage for the
		// monthly tab.
		if(clickYear) {
			type = "2";
			page = ""+yearPage;
		} else {
			type = "1";
			page = ""+monthPage;
		}
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("page", page);
		params.addBodyParameter("type", type);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.BILL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								
								JSONArray dataObj = obj.getJSONObject("data").getJSONObject("msg")
										.getJSONArray("data");
								// The tab is taken when the request is sent. A tab switch while
								// the request is in flight still sends the rows to the list that
								// asked for them, and only the shown list is redrawn.
								if(forYear) {
									
									// Rows are appended, so the array holds every fetched page in
									// order.
									for(int i = 0; i < dataObj.size(); i++) {
										objYear.add(dataObj.get(i));
									}
									if(clickYear) {
										initUiInfo(objYear);
									}
									// The total is reread on each successful page, so the next
									// load check uses the latest count.
									totalYearPage = obj.getJSONObject("data").getJSONObject("msg").getIntValue("pages");
									yearPage++;
								} else {
									
									for(int i = 0; i < dataObj.size(); i++) {
										objMonth.add(dataObj.get(i));
									}
									if(!clickYear) {
										initUiInfo(objMonth);
									}
									totalMonthPage = obj.getJSONObject("data").getJSONObject("msg").getIntValue("pages");
									monthPage++;
								}
								
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
									Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
									
									App.getInstance().AppExit(true);
									Intent i = new Intent(App.getInstance().getApplicationContext() ,LoginActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									App.getInstance().getApplicationContext().startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after every branch, including a caught exception, so the list
						// always leaves its loading state.
						mListView.onLoadComplete();
					}
					
					@Override
					public void onFailure(HttpException exception, String message) {
						// The page counter is not advanced on failure, so the next load asks for
						// the same page again.
						stopDialog();
						mListView.onLoadComplete();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
					
				});
	}
}
