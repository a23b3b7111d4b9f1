/*
 * Shows one month's bill total for the current user and switches between total spending and total
 * income on tap. onCreate fills the month labels from the device clock and calls billSum, which
 * posts uid, ucode and the month to the bill-sum endpoint. The asynchronous callback stores both
 * totals in fields and calls initViewInfo. Later taps flip billOut and redraw from those stored
 * totals without another request.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyBillCountActivity extends TnBaseActivity implements
		View.OnClickListener {
	private Button mBtnChange;
	private TextView mTvMonth;
	private TextView mTvYearAndMonth;
	private TextView mTvTip;
	private TextView mTvMoney;
	private View mLyoutBill;

	/**
	 * 当前数据源是否是用户支出,默认是用户支出,点击换为收入
	 */
	private boolean billOut = true;
	/**
	 * Both totals start at 0 and are replaced only by a response with status code 0, so toggling
	 * before that shows 0.0.
	 */
	private double income = 0;
	private double outcome = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bill_count);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("对账单");
		findView();
		// The labels and the time parameter in billSum each read the current time separately.
		mTvMonth.setText(ToolUtils.getCurrentTime("MM月"));
		mTvYearAndMonth.setText(ToolUtils.getCurrentTime("yyyy.MM"));

		// 获取数据
		billSum();
	}

	private void findView() {
		mTvMonth = (TextView) findViewById(R.id.tv_month);
		mTvYearAndMonth = (TextView) findViewById(R.id.tv_year_and_month);
		mTvTip = (TextView) findViewById(R.id.tv_in_out_tip);
		mTvMoney = (TextView) findViewById(R.id.tv_in_out_money);
		mLyoutBill = findViewById(R.id.ll_bill);
		mBtnChange = (Button) findViewById(R.id.btn_change_in_out);
		mBtnChange.setOnClickListener(this);
		mLyoutBill.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bill:
		case R.id.btn_change_in_out:
			// The ll_bill area and the button share this branch, so either one flips the flag.
			// When billOut is true, a tap sets it to false and initViewInfo then shows the income
			// total.
			if (billOut) {
				billOut = false;
				initViewInfo();
			} else {
				billOut = true;
				initViewInfo();
			}
			break;

		default:
			break;
		}
	}

	private void initViewInfo() {
		if (billOut) {
			mTvTip.setText("总支出");
			// Concatenation uses Double.toString, so 1250 is shown as 1250.0 and 0 as 0.0.
			mTvMoney.setText("" + outcome);
			mLyoutBill.setBackgroundResource(R.drawable.bg_bill_out);
		} else {
			mTvTip.setText("总收入");
			mTvMoney.setText("" + income);
			mLyoutBill.setBackgroundResource(R.drawable.bg_bill_in);
		}
	}

	/**
	 * 获取对账单金额
	 */
	private void billSum() {
		// The dialog opened here is closed in both onSuccess and onFailure.
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		// The month is sent in yyyy-MM form, the same month the labels show.
		params.addBodyParameter("time",
				ToolUtils.getCurrentTime("yyyy-MM"));
		
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.BILL_SUM_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析返回的Json
						try {
							// The dialog is closed before parsing, so a parse error cannot leave
							// it showing.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);

							// The status object decides the branch: 0 loads the totals, 10001
							// forces a new login, and anything else shows the server text.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								// sum2 is income and sum1 is spending. A missing key makes
								// unboxing throw; the catch below reports it and the previous
								// totals stay.
								income = obj.getJSONObject("data").getDouble(
										"sum2");
								outcome = obj.getJSONObject("data").getDouble(
										"sum1");
								initViewInfo();
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// Status code 10001 exits the app and starts LoginActivity from
								// the application context. That context is not an activity, so
								// FLAG_ACTIVITY_NEW_TASK is needed.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								// Any other status code shows the server's msg text as a toast.
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// Parse errors are logged and a message is shown.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "获取数据失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
