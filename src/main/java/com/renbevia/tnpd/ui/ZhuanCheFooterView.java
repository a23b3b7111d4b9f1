/*
 * Builds the order footer that PaidanMainActivity shows for one pai_ui value, then validates and
 * posts the order to PathConfig.PAIDAN. The constructor inflates the footer into the given layout
 * and shows citypricedata's base_price as the fee. The category and extra-request fields are
 * filled by activities started for result. paramsCheck must return true before sendPaidan, because
 * it builds raddrdata, the receiver list that sendPaidan sends. Address index 0 in context.maps is
 * the sender; every later index is a receiver.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

import java.util.HashMap;

public class ZhuanCheFooterView extends PaiDanFooterView {

	/**
	 * Holds one JSON object per receiver address. It stays null until paramsCheck gets past both
	 * text checks.
	 */
	private JSONArray raddrdata;
	private TextView tvYufufei;

	public ZhuanCheFooterView(PaidanMainActivity context, RelativeLayout layout_paiui, int paiUi) {
		super(context);
		View footerView = View.inflate(context, R.layout.listview_main_zhuanche_footer, null);
		// The paiUi value and the inflated view are stored as tags on the host layout, so the host
		// can later look up which footer it holds.
		layout_paiui.setTag(R.id.tag_paiui, paiUi);
		layout_paiui.setTag(R.id.tag_view, footerView);
		layout_paiui.addView(footerView);

		this.tvPinglei = (TextView) footerView.findViewById(R.id.tv_pinglei);
		this.tv_ewxq = (TextView) footerView.findViewById(R.id.tv_ewxq);
		// The same TextView is assigned to the base class's tvYufei. Its text must stay a plain
		// number, because paramsCheck parses it with Float.parseFloat.
		tvYufei = tvYufufei = (TextView) footerView.findViewById(R.id.tv_yufufei);
		tvYufufei.setText(context.citypricedata.getString("base_price"));
		setListener();
	}

	private void setListener() {
		tvPinglei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, PingLeiHdActivity.class);
				intent.putExtra("goods", context.citypricedata.getString("goods"));
				// The request codes 100 and 400 let the host activity tell the category result
				// apart from the extra-request result.
				context.startActivityForResult(intent, 100);

			}
		});
		tv_ewxq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, XuQiuActivity.class);
				intent.putExtra("additional", context.citypricedata.getString("additional"));
				context.startActivityForResult(intent, 400);

			}
		});
	}

	/**
	 * Returns false with a toast while either text still contains its placeholder word. Otherwise
	 * it rebuilds raddrdata from scratch on each call. The all argument is not read.
	 */
	public boolean paramsCheck(String all) {
		if (tvPinglei.getText().toString().contains("品类")) {
			Toast.makeText(context, "请选择快递品类！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (tv_ewxq.getText().toString().contains("需求")) {
			Toast.makeText(context, "请选择额外需求！", Toast.LENGTH_SHORT).show();
			return false;
		}
		raddrdata = new JSONArray();
		// The loop starts at 1 because map 0 is the sender, which sendPaidan sends separately as
		// laddr. raddrsDistance.get(j - 1) is therefore the distance for map j.
		for (int j = 1; j < context.maps.size(); j++) {
			JSONObject object = new JSONObject();
			HashMap<String, String> hashMap = context.maps.get(j);
			// The address is split on spaces. The first token becomes addr1 and the last becomes
			// addr2, so an address with no space puts the same text in both.
			String[] addres = hashMap.get("address").split(" ");
			object.put("addr1", addres[0]);
			object.put("addr2", addres[addres.length - 1]);
			object.put("phone", hashMap.get("phone"));
			object.put("type", "recv");
			object.put("city_code", hashMap.get("adcode"));
			object.put("lng", hashMap.get("longitude"));
			object.put("lat", hashMap.get("latitude"));
			// The fee is shared out in proportion to distance. For example, receivers at 2000 and
			// 3000 with distancesum 5000 and a fee of 50 get prices of 20 and 30.
			object.put("price", context.raddrsDistance.get(j - 1).floatValue() / context.distancesum
					* Float.parseFloat(tvYufufei.getText().toString()));
			object.put("distance", context.raddrsDistance.get(j - 1));
			raddrdata.add(object);
		}
		return true;
	}

	/**
	 * Returns milliseconds. base1 is scaled by 1000 to compare with distance, and the time values
	 * are scaled by 60. For example, with base1 3, base1_time 30 and unit1 2, a distance of 5000
	 * gives 2000/1000*120+1800 = 2040, which returns 2040000. Any distance under 3000 returns
	 * 1800000.
	 */
	private long calculateSJ(float distance) {
		float sj = 0;
		float base1 = context.citypricedata.getFloatValue("base1") * 1000;
		float base1_time = context.citypricedata.getFloatValue("base1_time") * 60;
		float unit1 = context.citypricedata.getFloatValue("unit1") * 60;
		if (distance < base1) {
			sj = base1_time;
		} else {
			distance = distance - base1;
			sj = distance / 1000 * unit1 + base1_time;
		}
		return (long) (sj * 1000);
	}

	public void sendPaidan(String to_all) {
		context.showDialog();

		RequestParams params = new RequestParams();

		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("pid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("car_id", context.citypricedata.getString("car_id"));
		params.addBodyParameter("isbidding", "");
		params.addBodyParameter("expenses", tvYufufei.getText().toString());
		params.addBodyParameter("expenses_sys", "");
		params.addBodyParameter("goods", tvPinglei.getText().toString());
		// is_book comes from the tag on tvQuTime, which must already hold a non-null value.
		params.addBodyParameter("is_book", context.tvQuTime.getTag().toString());
		String[] address = context.maps.get(0).get("address").split(" ");
		params.addBodyParameter("laddr[addr1]", address[0]);
		params.addBodyParameter("laddr[addr2]", address[address.length - 1]);
		params.addBodyParameter("laddr[city_code]", context.maps.get(0).get("adcode"));
		params.addBodyParameter("laddr[lat]", context.maps.get(0).get("latitude"));
		params.addBodyParameter("laddr[lng]", context.maps.get(0).get("longitude"));
		params.addBodyParameter("laddr[phone]", context.maps.get(0).get("phone"));
		params.addBodyParameter("laddr[type]", "send");
		// lastest_time is context.gettime() plus calculateSJ, divided by 1000. lastest_time_m is
		// gettime() alone, divided by 1000, and return_goods_time is calculateSJ alone, divided by
		// 1000.
		params.addBodyParameter("lastest_time", (context.gettime() + calculateSJ(context.distancesum)) / 1000 + "");
		params.addBodyParameter("lastest_time_m", context.gettime() / 1000 + "");
		params.addBodyParameter("return_goods_time", calculateSJ(context.distancesum) / 1000 + "");
		params.addBodyParameter("push", context.citypricedata.getString("push"));
		// This reads raddrdata, so paramsCheck must have returned true first.
		params.addBodyParameter("raddr", raddrdata.toJSONString());
		params.addBodyParameter("tips", "");
		params.addBodyParameter("to_all", to_all);
		params.addBodyParameter("distance", context.distancesum + "");
		params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
		params.addBodyParameter("pai_template", context.citypricedata.getString("pai_template"));
		params.addBodyParameter("pai_ui", context.paiUi + "");
		params.addBodyParameter("buy_type", "");
		params.addBodyParameter("service_fee", "");
		params.addBodyParameter("tianqi_price", "");
		params.addBodyParameter("money_give", "");
		params.addBodyParameter("subscription", "1");
		params.addBodyParameter("baoxian", "");
		String ewxq = tv_ewxq.getText().toString();
		// Only one amount field is sent: yufei if the text contains 运费, otherwise huokuan if it
		// contains 货款. Each gets the value ToolUtils.getNumber extracts from the text. The full
		// text is always sent as more_request.
		if (ewxq.contains("运费")) {
			params.addBodyParameter("yufei", ToolUtils.getNumber(ewxq));
		} else if (ewxq.contains("货款")) {
			params.addBodyParameter("huokuan", ToolUtils.getNumber(ewxq));
		}
		params.addBodyParameter("more_request", ewxq);
		params.addBodyParameter("car_width", "");
		params.addBodyParameter("weight", "");
		params.addBodyParameter("bulk", "");
		params.addBodyParameter("is_pin", "");
		params.addBodyParameter("pushcar", context.citypricedata.getString("pushcar"));
		params.addBodyParameter("pai_way", "2");
		params.addBodyParameter("sound_content", "");
		params.addBodyParameter("text_content", "");
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// Code 10008 passes data.msg as a JSON string to PaidanWaitActivity.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONObject object = obj.getJSONObject("data").getJSONObject("msg");

						Intent intent = new Intent(context, PaidanWaitActivity.class);
						intent.putExtra("data", object.toString());
						context.startActivity(intent);
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else if (obj.getJSONObject("status").getIntValue("code") == 10002) {
						context.stopDialog();
						JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
						String paytype = object.getString("paytype");
						if ("0".equals(paytype)) {
							showOnlineDailog(object);
						}
					} else {
						Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT)
								.show();
						context.stopDialog();
					}
				} catch (Exception e) {
					// Parse errors and missing keys end up here; they are logged and the dialog is closed.
					e.printStackTrace();
					context.stopDialog();
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A network failure closes the dialog and shows a toast. Nothing is retried.
				context.stopDialog();
				Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
