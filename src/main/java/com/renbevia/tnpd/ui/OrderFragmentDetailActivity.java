/*
 * Shows the details of one order whose number arrives in the "id" extra. initView binds the views
 * and calls loadOrderInfo, which posts the order number to ORDER_INFO_PATH; a 10008 reply is
 * passed to setView. setView shows either a waiting message or the courier card, and builds an
 * address list with the sender first, followed by the raddr entries. The values pai_ui, isbidding
 * and subscription decide which time, goods and fee rows appear and what labels they carry.
 * onTaZhuYe opens TaDeZhuYeActivity with the courier id that setView saved.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.OrderAddresDetailAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

public class OrderFragmentDetailActivity extends TnBaseActivity {

	private ListView lv_addres;
	private TextView tv_daiqiangdan, tv_name, tv_danshu, tv_bianhao, tv_time,
			tv_qhtime, tv_sdtime, tv_pinglei, tv_huoxian, tv_ewxq,
			tv_zongjiyufei_name, tv_zhifuyufei_name, tv_yufei_zongji,
			tv_yufei_zhifu;
	private RatingBar rb_avg;
	private View lay_qrab, lay_sd, lay_hy, lay_yf;
	private ImageView iv_people, iv_phone;
	private JSONArray jsonArray;
	private OrderAddresDetailAdapter orderAddresDetailAdapter;
	/**
	 * Courier id taken from qrab in setView; it stays null while no courier has taken the order,
	 * and onTaZhuYe passes it as it is.
	 */
	private String id;
	private BitmapUtils mBitmapUtils;
	/**
	 * Order number read from the "id" extra and posted as "num".
	 */
	private String num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentdetail_order);
		this.setTitle("订单详情");
		initBackBtn();
		initView();
	}

	/**
	 * The views must be bound before loadOrderInfo, because its reply writes into them through
	 * setView.
	 */
	private void initView() {
		num = getIntent().getStringExtra("id");
		mBitmapUtils = new BitmapUtils(this);
		tv_daiqiangdan = (TextView) findViewById(R.id.tv_daiqiangdan);
		lay_qrab = findViewById(R.id.lay_qrab);
		iv_people = (ImageView) findViewById(R.id.iv_people);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_danshu = (TextView) findViewById(R.id.tv_danshu);
		rb_avg = (RatingBar) findViewById(R.id.rb_avg);
		lv_addres = (ListView) findViewById(R.id.lv_addres);
		tv_bianhao = (TextView) findViewById(R.id.tv_bianhao);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_qhtime = (TextView) findViewById(R.id.tv_qhtime);
		lay_sd = findViewById(R.id.lay_sd);
		tv_sdtime = (TextView) findViewById(R.id.tv_sdtime);
		lay_hy = findViewById(R.id.lay_hy);
		tv_pinglei = (TextView) findViewById(R.id.tv_pinglei);
		tv_huoxian = (TextView) findViewById(R.id.tv_huoxian);
		tv_ewxq = (TextView) findViewById(R.id.tv_ewxq);
		lay_yf = findViewById(R.id.lay_yf);
		tv_zongjiyufei_name = (TextView) findViewById(R.id.tv_zongjiyufei_name);
		tv_zhifuyufei_name = (TextView) findViewById(R.id.tv_zhifuyufei_name);
		tv_yufei_zongji = (TextView) findViewById(R.id.tv_yufei_zongji);
		tv_yufei_zhifu = (TextView) findViewById(R.id.tv_yufei_zhifu);

		loadOrderInfo();
	}

	/**
	 * Opens the courier's page with the id saved by setView; if tapped before a courier exists,
	 * the extra is null.
	 */
	public void onTaZhuYe(View view) {
		Intent intent = new Intent(OrderFragmentDetailActivity.this,
				TaDeZhuYeActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private void setView(JSONObject objData) {
		// pai_ui drives the three string switches below, so a missing value makes them throw; the
		// exception ends up in loadOrderInfo's catch, leaving the screen partly filled.
		String pai_ui = objData.getString("pai_ui");
		final JSONObject qrab = objData.getJSONObject("qrab");
		// No qrab object means no courier has taken the order, so the grab card is hidden and
		// push_count is shown in the waiting text.
		if (qrab == null) {
			tv_daiqiangdan.setVisibility(View.VISIBLE);
			lay_qrab.setVisibility(View.GONE);
			String push_count = objData.getString("push_count");
			tv_daiqiangdan.setText("已经通知了" + push_count + "位飞羽，等待抢单中...");
		} else {
			tv_daiqiangdan.setVisibility(View.GONE);
			lay_qrab.setVisibility(View.VISIBLE);
			id = qrab.getString("id");
			tv_name.setText(qrab.getString("username"));
			tv_danshu.setText(qrab.getString("order_qiang") + "单");
			rb_avg.setRating(qrab.getFloatValue("avg"));
			// The avatar URL is the fixed host plus the face path. When it loads,
			// ToolUtils.toRoundBitmap replaces it with a round bitmap; a failed load leaves the
			// view unchanged.
			mBitmapUtils.display(iv_people, "http://v4.courier.example/"
					+ qrab.getString("face"),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View view, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							iv_people.setImageBitmap(ToolUtils
									.toRoundBitmap(bitmap));
						}

						@Override
						public void onLoadFailed(View view, String uri,
								Drawable drawable) {
						}

					});
			// qrab is final so the click listener can read the phone number later; the dialer
			// opens with the number filled in but does not place the call.
			iv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到拨号界面，同时传递电话号码
					Uri uri = Uri.parse("tel:" + qrab.getString("phone"));
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
			});
		}
		// Row 0 is the sender, built from laddr, laddr_more and lphone, followed by each raddr
		// entry in order. For example, two raddr entries give three rows. raddr must be present,
		// or the loop throws.
		jsonArray = new JSONArray();
		JSONObject faobject = new JSONObject();
		faobject.put("laddr", objData.getString("laddr"));
		faobject.put("laddr_more", objData.getString("laddr_more"));
		faobject.put("lphone", objData.getString("lphone"));
		jsonArray.add(faobject);
		JSONArray daJsonArray = objData.getJSONArray("raddr");
		for (int i = 0; i < daJsonArray.size(); i++) {
			jsonArray.add(daJsonArray.getJSONObject(i));
		}
		orderAddresDetailAdapter = new OrderAddresDetailAdapter(this, jsonArray);
		lv_addres.setAdapter(orderAddresDetailAdapter);
		// Sets the list's height to show every row at once; the list has at least the sender row
		// here, so the divider count is never negative.
		setListViewHeightBasedOnChildren(lv_addres);
		tv_bianhao.setText(objData.getString("num"));
		// Server times are in seconds and Date needs milliseconds, hence the multiplication by
		// 1000; for example, 1500000000 becomes 1500000000000 ms.
		tv_time.setText(ToolUtils.formatDate("yyyy年MM月dd日 HH:mm:ss",
				new Date(objData.getLong("time") * 1000)));
		tv_qhtime.setText(ToolUtils.formatDate("yyyy年MM月dd日 HH:mm:ss",
				new Date(objData.getLong("lastest_time_m") * 1000)));
		// The delivery-time row appears only for pai_ui "1" or "2"; any other value hides it.
		switch (pai_ui) {
		case "1":
		case "2":
			lay_sd.setVisibility(View.VISIBLE);
			tv_sdtime.setText(ToolUtils.formatDate("yyyy年MM月dd日 HH:mm:ss",
					new Date(objData.getLong("lastest_time") * 1000)));
			break;
		default:
			lay_sd.setVisibility(View.GONE);
			break;
		}
		// For pai_ui "1" or "2" only the goods type is shown. Other values also show the lay_hy
		// block with insurance and extra requests.
		switch (pai_ui) {
		case "1":
		case "2":
			lay_hy.setVisibility(View.GONE);
			tv_pinglei.setText(objData.getString("goods"));
			break;
		default:
			lay_hy.setVisibility(View.VISIBLE);
			tv_pinglei.setText(objData.getString("goods"));
			tv_huoxian.setText(objData.getString("baoxian"));
			tv_ewxq.setText(objData.getString("more_request"));
			break;
		}
		String isbidding = objData.getString("isbidding");
		// Fee labels, traced: pai_ui "3" with isbidding "1" and subscription "2" shows "线下运费："
		// with offline_money. lay_yf is made visible only in the "1"/"2" non-bidding branch, which
		// alone also fills the tip row; every other branch keeps the visibility it has in the
		// layout.
		switch (pai_ui) {
		case "1":
		case "2":
			switch (isbidding) {
			case "2": // 出价中
				tv_zongjiyufei_name.setText("出价运费：");
				tv_yufei_zongji.setText(objData.getString("expenses"));
				break;
			default:
				lay_yf.setVisibility(View.VISIBLE);
				tv_zongjiyufei_name.setText("运费总计：");
				tv_yufei_zongji.setText(objData.getString("expenses"));

				tv_zhifuyufei_name.setText("含小费：");
				tv_yufei_zhifu.setText(objData.getString("tip"));
				break;
			}
			break;
		case "3":
		case "4":
			switch (isbidding) {
			case "2": // 出价中
				switch (objData.getString("subscription")) {
				case "2": // 线下
					tv_zongjiyufei_name.setText("出价线下运费：");
					tv_yufei_zongji.setText(objData.getString("offline_money"));
					break;
				default:
					tv_zongjiyufei_name.setText("出价线上运费：");
					tv_yufei_zongji.setText(objData.getString("expenses"));
					break;
				}
				break;
			default:
				switch (objData.getString("subscription")) {
				case "2": // 线下
					tv_zongjiyufei_name.setText("线下运费：");
					tv_yufei_zongji.setText(objData.getString("offline_money"));
					break;
				default:
					tv_zongjiyufei_name.setText("线上运费：");
					tv_yufei_zongji.setText(objData.getString("expenses"));
					break;
				}
				break;
			}
			break;
		default:
			tv_zongjiyufei_name.setText("预付定金：");
			tv_yufei_zongji.setText(objData.getString("expenses"));
			break;
		}
	}

	/**
	 * Sums each row's measured height, plus one divider between each pair of rows. For example,
	 * three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px. Returns without change
	 * when no adapter is set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // ListView子项View的数量
			// A null convertView makes the adapter build a new view for each row, so nothing is
			// reused while measuring. measure(0, 0) passes an UNSPECIFIED spec, so each row
			// reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		// This needs the list's existing layout params from inflation; only their height is
		// changed.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 订单详情
	 */
	private void loadOrderInfo() {
		// The stored ucode is posted as "token", together with fixed client_type 2 and device_type
		// 1 and the order number.
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("num", num);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ORDER_INFO_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopDialog();
						try {
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// On 10008, data.msg is handed to setView; the dialog was already
							// stopped, so a failure inside setView does not leave it showing.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONObject objData = obj.getJSONObject("data")
										.getJSONObject("msg");
								setView(objData);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {

								Toast.makeText(
										getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(
										App.getInstance()
												.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// Exceptions thrown inside setView also arrive here, because it runs
							// within this try; they are only printed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}

				});
	}
}
