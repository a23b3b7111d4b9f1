/*
 * Builds the freight-dispatch footer, opens screens for goods type, insurance and extra needs,
 * computes whole-truck and shared-ride fare estimates, and posts the order. Picking a truck length
 * or switching mode recalculates both fares into jifei_z and jifei_p, then getGive fetches the
 * reward amount, and getZhekou turns both fares into displayed amounts after deduction plus
 * insurance. View tags carry state between steps: the truck-length tag holds the price string, the
 * goods tag weight and volume, the insurance tag fee and insured amount, tvYufei's tag estimate
 * ("1") versus bid ("2"), and img_quankuan's tag full payment versus deposit. paramsCheck must
 * pass before sendPaidan, because it builds the destination array that sendPaidan posts.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.CheChangAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 货运模块：派单地址底部操作View
 */
public class HuoYunFooterView extends PaiDanFooterView {

	/**
	 * Text is the chosen truck length, and the tag is the dash-separated price string that
	 * calculateYF parses.
	 */
	private TextView tv_chechang;
	private TextView tv_z, tv_p;//整车、拼车
	private TextView tv_yufei_z, tv_yufei_p;//运费
	private TextView tv_dikou_z, tv_dikou_p;//抵扣
	/**
	 * Tag "1" means full payment and "2" means deposit; the value is also sent as the subscription
	 * parameter.
	 */
	private ImageView img_quankuan;
	private View lay_yufei_z, lay_yufei_p;

	/**
	 * Reward amount from the last discount request; it caps every deduction and is zero until a
	 * request succeeds.
	 */
	private float give;
	private List<HashMap<String, String>> hashMaps;
	/**
	 * jifei is the raw fare, dikoufei the deduction, shijifei the fare after deduction, and
	 * xianshifei that plus the insurance fee bfei; bxjfei is the insured amount.
	 */
	private float xianshifei_z, bfei, shijifei_z, bxjfei, jifei_z, dikoufei_z;
	private float xianshifei_p, shijifei_p, jifei_p, dikoufei_p;
	/**
	 * Bid price set by calculateCjYF; it is used by bid-mode display and by the minimum check in
	 * paramsCheck.
	 */
	private float cjfei;
	/**
	 * Destination list built by paramsCheck and posted by sendPaidan.
	 */
	private JSONArray raddrdata;
	/**
	 * "1" selects whole truck and "2" selects shared ride; it chooses which views and fares every
	 * later step uses.
	 */
	private String isping = "1";//整车
	/**
	 * Fare of the selected mode, copied only while paramsCheck computes the bid floor.
	 */
	private float jifei = 0;//计费


	/**
	 * Inflates the footer, records paiUi and the footer view as tags on the host layout, and adds
	 * the footer there. setListener runs last because its listeners use the view fields found
	 * above.
	 */
	public HuoYunFooterView(PaidanMainActivity context, RelativeLayout layout_paiui, int paiUi) {
		super(context);
		View footerView = View.inflate(context, R.layout.listview_main_huoyun_footer, null);
		layout_paiui.setTag(R.id.tag_paiui, paiUi);
		layout_paiui.setTag(R.id.tag_view, footerView);
		layout_paiui.addView(footerView);
		tvPinglei = (TextView) footerView.findViewById(R.id.tv_pinglei);
		tvHuoxian = (TextView) footerView.findViewById(R.id.tv_huoxian);
		tv_ewxq = (TextView) footerView.findViewById(R.id.tv_ewxq);
		tv_chechang = (TextView) footerView.findViewById(R.id.tv_chechang);
		tv_z = (TextView) footerView.findViewById(R.id.tv_z);
		tv_p = (TextView) footerView.findViewById(R.id.tv_p);
		tv_yufei_z = (TextView) footerView.findViewById(R.id.tv_yufei_z);
		tv_yufei_p = (TextView) footerView.findViewById(R.id.tv_yufei_p);
		tv_dikou_z = (TextView) footerView.findViewById(R.id.tv_dikou_z);
		tv_dikou_p = (TextView) footerView.findViewById(R.id.tv_dikou_p);
		img_quankuan = (ImageView) footerView.findViewById(R.id.img_quankuan);
		lay_yufei_z = footerView.findViewById(R.id.lay_yufei_z);
		lay_yufei_p = footerView.findViewById(R.id.lay_yufei_p);
		tvYufei = (TextView) footerView.findViewById(R.id.tv_yufei);
		setListener();
	}

	/**
	 * 添加事件监听
	 */
	private void setListener() {
		// Request codes 100, 200, 300 and 400 tell the host activity which screen returned; each
		// screen gets its inputs from the city price data.
		tvPinglei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PingLeiHyActivity.class);
				intent.putExtra("goods", context.citypricedata.getString("goods"));
				context.startActivityForResult(intent, 100);//开启货运品类选择界面
			}
		});
		tvHuoxian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HuoXianActivity.class);
				intent.putExtra("baoxian_fee", context.citypricedata.getDoubleValue("baoxian_fee"));
				intent.putExtra("baoxian_lowest", context.citypricedata.getDoubleValue("baoxian_lowest"));
				context.startActivityForResult(intent, 300);//开启货运保险界面
			}
		});

		//全款定金切换
		img_quankuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "1" means full payment is shown, so a tap switches to deposit "2" and
				// recomputes with the new state. Otherwise it switches back to "1".
				if (v.getTag().toString().equals("1")) {
					((ImageView) v).setImageResource(R.drawable.dingjin);
					img_quankuan.setTag("2");
					getxianshang("2");
				} else {
					((ImageView) v).setImageResource(R.drawable.quankuan);
					img_quankuan.setTag("1");
					getxianshang("1");
				}
			}
		});

		//额外需求
		tv_ewxq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, XuQiuActivity.class);
				intent.putExtra("additional", context.citypricedata.getString("additional"));
				context.startActivityForResult(intent, 400);
			}

		});

		tv_chechang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cheChangDialog();
			}
		});

		//整车预估运费
		lay_yufei_z.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the box that is already selected opens the fare detail screen with the
				// current figures. If shared ride is selected, the tap instead moves the
				// highlight, sets mode "1", returns tvYufei's tag to estimate "1" and recomputes.
				if (isping.equals("1")) {
					Intent intent = new Intent(context, FeiYunActivity.class);
					intent.putExtra("btnid", tvYufei.getTag().toString());
					intent.putExtra("cjje", cjfei + "");
					intent.putExtra("paiui", context.paiUi);
					intent.putExtra("distancesum", context.distancesum);
					intent.putExtra("jifei", jifei_z + "");
					intent.putExtra("shijifei", shijifei_z + "");
					intent.putExtra("xianshifei", xianshifei_z + "");
					intent.putExtra("bfei", bfei + "");
					intent.putExtra("dikoufei", dikoufei_z + "");
					intent.putExtra("price_lowest", context.citypricedata.getFloatValue("price_lowest"));
					intent.putExtra("desc", context.citypricedata.getString("desc"));
					context.startActivityForResult(intent, 200);//开启货运运费明细界面
				} else {
					tv_z.setTextColor(context.getResources().getColor(R.color.yellow));
					tv_yufei_z.setTextColor(context.getResources().getColor(R.color.yellow));
					tv_p.setTextColor(context.getResources().getColor(R.color.black));
					tv_yufei_p.setTextColor(context.getResources().getColor(R.color.black));
					isping = "1";
					tvYufei.setTag("1");
					calculateYF(context.paiUi, context.distancesum);
				}
			}
		});

		//拼车预估运费
		lay_yufei_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the whole-truck box for mode "2" and passes the shared-ride figures.
				if (isping.equals("2")) {
					Intent intent = new Intent(context, FeiYunActivity.class);
					intent.putExtra("btnid", tvYufei.getTag().toString());
					intent.putExtra("cjje", cjfei + "");
					intent.putExtra("paiui", context.paiUi);
					intent.putExtra("distancesum", context.distancesum);
					intent.putExtra("jifei", jifei_p + "");
					intent.putExtra("shijifei", shijifei_p + "");
					intent.putExtra("xianshifei", xianshifei_p + "");
					intent.putExtra("bfei", bfei + "");
					intent.putExtra("dikoufei", dikoufei_p + "");
					intent.putExtra("price_lowest", context.citypricedata.getFloatValue("price_lowest"));
					context.startActivityForResult(intent, 200);//开启货运运费明细界面

				} else {
					tv_p.setTextColor(context.getResources().getColor(R.color.yellow));
					tv_yufei_p.setTextColor(context.getResources().getColor(R.color.yellow));
					tv_z.setTextColor(context.getResources().getColor(R.color.black));
					tv_yufei_z.setTextColor(context.getResources().getColor(R.color.black));
					isping = "2";
					tvYufei.setTag("1");
					calculateYF(context.paiUi, context.distancesum);
				}
			}
		});

	}

	/**
	 * 车长dialog
	 */
	private void cheChangDialog() {
		View view = View.inflate(context, R.layout.dialog_chechang, null);
		final Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
		dialog.setContentView(view);
		GridView gridviewChechang = (GridView) view.findViewById(R.id.gridview_chechang);
		// The two comma lists are paired by index, so car_width_price needs at least as many
		// entries as car_width, or the loop throws.
		hashMaps = new ArrayList<HashMap<String, String>>();
		String[] car_width = context.citypricedata.getString("car_width").split(",");
		String[] car_width_price = context.citypricedata.getString("car_width_price").split(",");
		for (int i = 0; i < car_width.length; i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("car_width", car_width[i]);
			hashMap.put("car_width_price", car_width_price[i]);
			hashMaps.add(hashMap);
		}
		CheChangAdapter cheChangAdapter = new CheChangAdapter(context, hashMaps);
		gridviewChechang.setAdapter(cheChangAdapter);
		gridviewChechang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// paramsCheck tests the label text for the unchosen state; the tag holds the price
				// string for calculateYF.
				tv_chechang.setText(hashMaps.get(position).get("car_width"));
				tv_chechang.setTag(hashMaps.get(position).get("car_width_price"));
				calculateYF(context.paiUi, context.distancesum);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 预估运费的计算规则
	 *
	 * @param distance
	 */
	public void calculateYF(float distance) {
		// The incoming distance is divided by 1000 before it is compared with the band limits from
		// the price string.
		distance = distance / 1000;
		float base_price = 0, jl1 = 0, price1 = 0, jl2 = 0, price2 = 0, add_one_price = 0;
		//整车预估运费计算
		int duodian = context.maps.size() - 2;
		// The first map entry is the departure, so duodian counts stops beyond one drop-off.
		// Whole-truck and shared-ride parsing share one try, so any parse failure, such as an
		// unset truck-length tag, skips the rest and keeps both fares from the previous call.
		try {
			// Index 0 of the tag is not read. Indices 1 to 5 hold the start price, start distance,
			// first-band rate, first-band limit and second-band rate.
			String[] carp = tv_chechang.getTag().toString().split("-");
			base_price = Float.parseFloat(carp[1]);//起步价
			jl1 = Float.parseFloat(carp[2]);//起步距离
			price1 = Float.parseFloat(carp[3]);//路程价1
			jl2 = Float.parseFloat(carp[4]);//路程价2区间
			price2 = Float.parseFloat(carp[5]);//路程价2
			add_one_price = context.citypricedata.getFloatValue("add_one_price");//途经单价
			// With one drop-off the fare is banded. Start price 50, start distance 5, rate 3,
			// limit 20, rate 2 and distance 30 give 50 + 15×3 + 10×2 = 115. Below 5 the fare is
			// just 50, unrounded.
			if (duodian == 0) {
				if (distance < jl1) {
					jifei_z = base_price;
				} else if (distance >= jl1 && distance <= jl2) {
					jifei_z = base_price + (distance - jl1) * price1;
					jifei_z = ToolUtils.floatRound(jifei_z);
				} else if (distance > jl2) {
					jifei_z = base_price + (jl2 - jl1) * price1 + (distance - jl2) * price2;
					jifei_z = ToolUtils.floatRound(jifei_z);
				}
			} else {
				// With extra stops the second band is not used. Each extra stop adds
				// add_one_price, and the first-band rate covers all distance past the start
				// distance.
				if (distance < jl1) {
					jifei_z = base_price + duodian * add_one_price;
					jifei_z = ToolUtils.floatRound(jifei_z);
				} else {
					jifei_z = base_price + (distance - jl1) * price1 + duodian * add_one_price;
					jifei_z = ToolUtils.floatRound(jifei_z);
				}
			}

			//拼车预估运费计算
			String[] carp_p = context.citypricedata.getString("car_width_price_pin").split("-");
			// The goods tag holds weight, then volume, separated by a space.
			String[] wbs = tvPinglei.getTag().toString().split(" ");
			base_price = Float.parseFloat(carp_p[0]);//起步价
			price1 = Float.parseFloat(carp_p[1]);//重量价格
			float price2_p = Float.parseFloat(carp_p[2]);//体积价格
			float jfy = base_price + Float.parseFloat(wbs[0]) * price1 * distance;
			float swy = base_price + Float.parseFloat(wbs[1]) * price2_p * distance;
			// The larger of the weight-based and volume-based fares wins. Base 10, weight 2, rate
			// 1.5 and distance 10 give 40; volume 0.5 at rate 4 gives 30, so jifei_p is 40.
			if (jfy > swy) {
				jifei_p = jfy;
			} else {
				jifei_p = swy;
			}
			jifei_p = ToolUtils.floatRound(jifei_p);
		} catch (Exception e) {
		}
		// Runs even when parsing failed, so a reward request and a display refresh follow every
		// recalculation.
		getGive();
	}

	/**
	 * 计算抵扣费
	 *
	 * @param give 奖励
	 */
	public void getZhekou(float give) {
		//抵扣
		float dikou = context.citypricedata.getFloatValue("price_dikou");
		//计算完成全款和定金的应付金额
		setyufeiZ(dikou, give);
		setyufeiP(dikou, give);
		// Resets the toggle to full payment to match the full-payment amounts just shown.
		isXianShang();

	}


	/**
	 * 设置整车抵扣运费
	 *
	 * @param dikou 折扣
	 * @param give  奖励
	 */
	private void setyufeiZ(float dikou, float give) {
		//支付抵钱
		float zongyufei = ToolUtils.floatRound(jifei_z);
		//抵扣费计算
		float dikoufeiJs = ToolUtils.floatRound(zongyufei * dikou);
		// The deduction is the smaller of the ratio share and the reward. A fare of 115 with
		// price_dikou 0.1 gives 11.5; a reward of 5 caps it at 5, leaving 110, and insurance of 2
		// makes the shown amount 112.
		if (dikoufeiJs < give) {
			dikoufei_z = dikoufeiJs;
			shijifei_z = ToolUtils.floatRound(zongyufei - dikoufei_z);
		} else {
			dikoufei_z = give;
			shijifei_z = ToolUtils.floatRound(zongyufei - dikoufei_z);
		}
		//出发地保险
		String[] b = tvHuoxian.getTag().toString().split(" ");
		// Both setyufei methods read the same insurance tag, so bfei and bxjfei end with the same
		// values whichever runs last.
		bfei = Float.parseFloat(b[0]);
		bxjfei = Float.parseFloat(b[1]);
		xianshifei_z = ToolUtils.floatRound(shijifei_z + bfei);//全款首页现金
		tv_yufei_z.setText(xianshifei_z + "");
		tv_dikou_z.setText(dikoufei_z + "");
	}

	/**
	 * 设置拼车抵扣运费
	 *
	 * @param dikou 折扣
	 * @param give  奖励
	 */
	private void setyufeiP(float dikou, float give) {
		//支付抵钱
		float zongyufei = ToolUtils.floatRound(jifei_p);
		//抵扣费计算
		float dikoufeiJs = ToolUtils.floatRound(zongyufei * dikou);
		// Same capping as the whole-truck case, applied to jifei_p.
		if (dikoufeiJs < give) {
			dikoufei_p = dikoufeiJs;
			shijifei_p = ToolUtils.floatRound(zongyufei - dikoufei_p);
		} else {
			dikoufei_p = give;
			shijifei_p = ToolUtils.floatRound(zongyufei - dikoufei_p);
		}
		//出发地保险
		String[] b = tvHuoxian.getTag().toString().split(" ");
		bfei = Float.parseFloat(b[0]);
		bxjfei = Float.parseFloat(b[1]);
		xianshifei_p = ToolUtils.floatRound(shijifei_p + bfei);//全款首页现金
		tv_yufei_p.setText(xianshifei_p + "");
		tv_dikou_p.setText(dikoufei_p + "");
	}

	/**
	 * Shows the full-payment icon and sets tag "1", which the toggle listener and sendPaidan's
	 * subscription parameter read.
	 */
	public void isXianShang() {
		//首页全款定金选择
		img_quankuan.setImageResource(R.drawable.quankuan);
		img_quankuan.setTag("1");
	}

	/**
	 * 重新计算出车价产生的运费
	 */
	public void calculateCjYF(float cj) {
		// Stores the bid so later toggles and paramsCheck reuse it, then shows the full-payment
		// bid amount for the selected mode only.
		cjfei = cj;
		getCjDiKouFeiXianShang(cj);
		isXianShang();
	}

	/**
	 * 车价上下架影响运费显示
	 *
	 * @param xs 上下架
	 */
	private void getCjyufei(String xs) {
		// Values other than "1" and "2" leave the display unchanged.
		switch (xs) {
			case "1"://全款
				getCjDiKouFeiXianShang(cjfei);
				break;
			case "2"://定金
				getCjDiKouFeiXianXia(cjfei);
				break;
		}
	}

	/**
	 * 车价全款抵扣金额
	 *
	 * @param cj 车价
	 */
	private void getCjDiKouFeiXianShang(float cj) {
		float dikou = context.citypricedata.getFloatValue("price_dikou");
		float dikoufeiJs = ToolUtils.floatRound(cj * dikou);

		// Only the selected mode's views change. give and bfei come from the last reward request
		// and setyufei pass, and both are zero before those run. A bid of 100 with price_dikou 0.1
		// gives 10; a reward of 5 caps that, so 95 plus bfei is shown.
		switch (isping) {
			case "1"://整车抵扣
				if (dikoufeiJs < give) {
					tv_yufei_z.setText((ToolUtils.floatRound(cj - dikoufeiJs + bfei)) + "");
					tv_dikou_z.setText(dikoufeiJs + "");
				} else {
					tv_yufei_z.setText((ToolUtils.floatRound(cj - give + bfei)) + "");
					tv_dikou_z.setText(give + "");
				}
				break;
			case "2"://拼车抵扣
				if (dikoufeiJs < give) {
					tv_yufei_p.setText((ToolUtils.floatRound(cj - dikoufeiJs + bfei)) + "");
					tv_dikou_p.setText(dikoufeiJs + "");
				} else {
					tv_yufei_p.setText((ToolUtils.floatRound(cj - give + bfei)) + "");
					tv_dikou_p.setText(give + "");
				}
				break;
		}
	}

	/**
	 * 车价定金抵扣金额
	 *
	 * @param cj 车价
	 */
	private void getCjDiKouFeiXianXia(float cj) {
		float dikou = context.citypricedata.getFloatValue("price_dikou");
		float sub = context.citypricedata.getFloatValue("subscription");
		// The bid is first scaled by the deposit ratio: a bid of 200 at subscription 0.3 is 60,
		// and the deduction cap then applies to 60.
		float jifeixx = ToolUtils.floatRound(cj * sub);
		float dikoufeiJs = ToolUtils.floatRound(jifeixx * dikou);
		switch (isping) {
			case "1":
				if (dikoufeiJs < give) {
					tv_yufei_z.setText((ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei)) + "");
					tv_dikou_z.setText(dikoufeiJs + "");
				} else {
					tv_yufei_z.setText((ToolUtils.floatRound(jifeixx - give + bfei)) + "");
					tv_dikou_z.setText(give + "");
				}

				break;
			case "2":
				if (dikoufeiJs < give) {
					tv_yufei_p.setText((ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei)) + "");
					tv_dikou_p.setText(dikoufeiJs + "");
				} else {
					tv_yufei_p.setText((ToolUtils.floatRound(jifeixx - give + bfei)) + "");
					tv_dikou_p.setText(give + "");
				}
				break;
		}
	}

	/**
	 * 通过上下架来判断运费的计算
	 *
	 * @param xs 上下架
	 */
	private void getxianshang(String xs) {
		// tvYufei's tag picks the base: "1" uses the computed fares and "2" uses the entered bid.
		// Any other tag does nothing.
		switch (tvYufei.getTag().toString()) {
			case "1":
				getyufei(xs);
				break;
			case "2":
				getCjyufei(xs);
				break;

		}
	}

	/**
	 * 运费折扣
	 *
	 * @param xs 上下架
	 */
	private void getyufei(String xs) {
		switch (xs) {
			case "1":
				// Full payment goes through getZhekou, which also rewrites the stored shijifei and
				// xianshifei fields. The deposit path changes only the text views.
				getZhekou(give);
				break;
			case "2":
				getDiKouFeiXianXia(give);
				break;
		}
	}

	/**
	 * 定金预估运费显示
	 *
	 * @param give 红包抵扣费
	 */
	private void getDiKouFeiXianXia(float give) {
		float dikou = context.citypricedata.getFloatValue("price_dikou");
		setyufeiXianXiaZ(dikou, give);
		setyufeiXianXiaP(dikou, give);
	}

	/**
	 * 设置整车定金抵扣运费
	 *
	 * @param dikou 折扣
	 * @param give  奖励
	 */
	private void setyufeiXianXiaZ(float dikou, float give) {
		float sub = context.citypricedata.getFloatValue("subscription");
		//支付抵钱
		//定金支付要先乘以定金百分比
		float jifeixx = ToolUtils.floatRound(jifei_z * sub);
		//抵扣费计算
		float dikoufeiJs = ToolUtils.floatRound(jifeixx * dikou);
		if (dikoufeiJs < give) {//实际抵扣
			tv_yufei_z.setText((ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei)) + "");
			tv_dikou_z.setText(dikoufeiJs + "");
		} else {//奖励抵扣
			tv_yufei_z.setText((ToolUtils.floatRound(jifeixx - give + bfei)) + "");
			tv_dikou_z.setText(give + "");
		}

	}

	/**
	 * 设置拼车定金抵扣运费
	 *
	 * @param dikou 折扣
	 * @param give  奖励
	 */
	private void setyufeiXianXiaP(float dikou, float give) {
		float sub = context.citypricedata.getFloatValue("subscription");
		//支付抵钱
		//定金支付要先乘以定金百分比
		float jifeixx = ToolUtils.floatRound(jifei_p * sub);
		//抵扣费计算
		float dikoufeiJs = ToolUtils.floatRound(jifeixx * dikou);
		if (dikoufeiJs < give) {//实际抵扣
			tv_yufei_p.setText((ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei)) + "");
			tv_dikou_p.setText(dikoufeiJs + "");
		} else {//奖励抵扣
			tv_yufei_p.setText((ToolUtils.floatRound(jifeixx - give + bfei)) + "");
			tv_dikou_p.setText(give + "");
		}

	}

	/**
	 * 折扣接口访问
	 */
	private void getGive() {
		// The progress dialog is stopped in both callbacks. An exception while parsing the
		// response is only logged.
		context.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ZHEKOU, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					context.stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// Code 10008 carries money_give, which becomes the shared give field before
					// both amounts are redrawn. 10001 sends the user back to login, and any other
					// code shows the server message.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						give = obj.getJSONObject("data").getJSONObject("msg").getFloatValue("money_give");
						getZhekou(give);
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
						// LoginActivity is started from the application context, which is why
						// FLAG_ACTIVITY_NEW_TASK is added.
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					} else {
						Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				context.stopDialog();
				Toast.makeText(context, "获取折扣失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 派单特有的数据检测
	 *
	 * @param all
	 */
	public boolean paramsCheck(String all) {
		boolean z = true;
		// A label that still contains these words counts as not chosen, so the order is refused.
		if (tvPinglei.getText().toString().contains("货")) {//货物
			Toast.makeText(context, "请选择货物详情！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (tv_chechang.getText().toString().contains("车长")) {//车长
			Toast.makeText(context, "请选择货车车长！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// Only a dispatch to everyone in bid mode has a floor: the selected fare times
			// price_lowest. A fare of 115 at 0.8 gives 92, so a bid of 90 is refused.
			if (all.equals("1") && tvYufei.getTag().toString().equals("2")) {
				float f = context.citypricedata.getFloatValue("price_lowest");
				switch (isping) {
					case "1":
						jifei = jifei_z;
						break;
					case "2":
						jifei = jifei_p;
						break;
				}
				float cjmax = ToolUtils.floatRound(jifei * f);
				if (cjfei < cjmax) {
					Toast.makeText(context, "派给所有途鸟不低于" + cjmax + "元!", Toast.LENGTH_SHORT).show();
					return false;
				} else {
					z = true;
				}
			}
			// Rebuilt on every check that gets this far; sendPaidan posts it, so this method has
			// to run and pass first.
			raddrdata = new JSONArray();
			// Starts at 1 to skip the departure. raddrsDistance is indexed one lower and holds one
			// leg per destination.
			for (int j = 1; j < context.maps.size(); j++) {
				JSONObject object = new JSONObject();
				HashMap<String, String> hashMap = context.maps.get(j);
				// Only the first and last space-separated parts of the address are sent.
				String[] addres = hashMap.get("address").split(" ");
				object.put("addr1", addres[0]);
				object.put("addr2", addres[addres.length - 1]);
				object.put("phone", hashMap.get("phone"));
				object.put("type", "recv");
				object.put("city_code", hashMap.get("adcode"));
				object.put("lng", hashMap.get("longitude"));
				object.put("lat", hashMap.get("latitude"));
				switch (isping) {
					case "1":
						// Each destination gets its distance share of the shown amount minus
						// insurance. Legs of 4000 and 6000 out of 10000, with 112 shown and
						// insurance 2, give 44 and 66.
						object.put("price", context.raddrsDistance.get(j - 1) / context.distancesum * ToolUtils.floatRound(Float.parseFloat(tv_yufei_z.getText().toString()) - bfei));
						break;
					case "2":
						object.put("price", context.raddrsDistance.get(j - 1) / context.distancesum * ToolUtils.floatRound(Float.parseFloat(tv_yufei_p.getText().toString()) - bfei));
						break;
				}
				object.put("distance", context.raddrsDistance.get(j - 1));
				raddrdata.add(object);
			}
		}
		// Every path that reaches here returns true.
		return z;
	}

	/**
	 * 计算回车时间
	 *
	 * @param distance 距离
	 */
	private long calculateSJ(float distance) {

		// base1 is multiplied by 1000 to compare with the raw distance, and both times are
		// multiplied by 60.
		float base1 = context.citypricedata.getFloatValue("base1") * 1000;
		float base1_time = context.citypricedata.getFloatValue("base1_time") * 60;
		float unit1 = context.citypricedata.getFloatValue("unit1") * 60;
		float sj = 0;//时间
		// For base1 10, base1_time 30, unit1 2 and distance 25000, the time is 1800 + 15 × 120 =
		// 3600, returned as 3600000 after the final ×1000.
		if (distance < base1) {
			sj = base1_time;
		} else {
			sj = base1_time + (distance - base1) / 1000 * unit1;
		}
		return (long) (sj * 1000);
	}

	/**
	 * 发布订单
	 *
	 * @param to_all 是否派给所有人
	 */
	public void sendPaidan(String to_all) {
		context.showDialog();
		String[] pinglei;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("pid", LocalParameter.getInstance().getUid());

		params.addBodyParameter("car_id", context.citypricedata.getString("car_id"));

		// Sends tvYufei's tag, "1" for estimate or "2" for bid.
		params.addBodyParameter("isbidding", tvYufei.getTag().toString());
		params.addBodyParameter("expenses_sys", "");
		pinglei = tvPinglei.getText().toString().split(" ");
		params.addBodyParameter("goods", pinglei[0]);//货物品类
		params.addBodyParameter("is_book", context.tvQuTime.getTag().toString());//是否可以预约
		String[] address = context.maps.get(0).get("address").split(" ");//出发地方位
		params.addBodyParameter("laddr[addr1]", address[0]);//出发地
		params.addBodyParameter("laddr[addr2]", address[address.length - 1]);//出发地
		params.addBodyParameter("laddr[city_code]", context.maps.get(0).get("adcode"));
		params.addBodyParameter("laddr[lat]", context.maps.get(0).get("latitude"));
		params.addBodyParameter("laddr[lng]", context.maps.get(0).get("longitude"));
		params.addBodyParameter("laddr[phone]", context.maps.get(0).get("phone"));
		params.addBodyParameter("laddr[type]", "send");
		//最后到达时间(秒为单位)
		long time = (context.gettime() + calculateSJ(context.distancesum)) / 1000;
		params.addBodyParameter("lastest_time", time + "");
		//取货时间(秒为单位)
		params.addBodyParameter("lastest_time_m", (context.gettime() / 1000) + "");
		params.addBodyParameter("return_goods_time", (calculateSJ(context.distancesum) / 1000) + "");
		params.addBodyParameter("push", context.citypricedata.getString("push"));//推送范围
		// raddrdata comes from the last check in paramsCheck that got past the goods, truck-length
		// and bid tests.
		params.addBodyParameter("raddr", raddrdata.toJSONString());
		params.addBodyParameter("tips", "");
		params.addBodyParameter("to_all", to_all);
		params.addBodyParameter("distance", context.distancesum + "");
		params.addBodyParameter("user_cityid", LocalParameter.getInstance().getUserCityCode());
		params.addBodyParameter("pai_template", context.citypricedata.getString("pai_template"));
		params.addBodyParameter("pai_ui", "4");
		params.addBodyParameter("buy_type", "");//代采类型
		params.addBodyParameter("service_fee", "");//代采服务费
		params.addBodyParameter("tianqi_price", "");//天气预估运费
		switch (isping) {
			case "1":
				// The freight sent is the shown amount minus insurance, so whatever deposit or bid
				// figure is on screen is what gets posted.
				params.addBodyParameter("expenses", (ToolUtils.floatRound(Float.parseFloat(tv_yufei_z.getText().toString()) - bfei) + ""));//运费
				params.addBodyParameter("money_give", tv_dikou_z.getText().toString() + "");//奖励
				break;
			case "2":
				params.addBodyParameter("expenses", (ToolUtils.floatRound(Float.parseFloat(tv_yufei_p.getText().toString()) - bfei) + ""));//运费
				params.addBodyParameter("money_give", tv_dikou_p.getText().toString() + "");//奖励
				break;
		}
		params.addBodyParameter("subscription", img_quankuan.getTag().toString());//是否全款
		params.addBodyParameter("baoxian", bfei + "");//保险费
		params.addBodyParameter("baoe", bxjfei + "");//保险额
		String ewxq = tv_ewxq.getText().toString();
		// At most one of yufei or huokuan is sent, chosen by which word the extra-need text
		// contains; the number comes from ToolUtils.getNumber.
		if (ewxq.contains("运费")) {
			params.addBodyParameter("yufei", ToolUtils.getNumber(ewxq));//额外需求
		} else if (ewxq.contains("货款")) {
			params.addBodyParameter("huokuan", ToolUtils.getNumber(ewxq));//货款
		}

		params.addBodyParameter("more_request", ewxq);
		String[] wbs = tvPinglei.getTag().toString().split(" ");
		params.addBodyParameter("car_width", tv_chechang.getText().toString());
		params.addBodyParameter("weight", wbs[0]);//重量
		params.addBodyParameter("bulk", wbs[1]);//体积
		params.addBodyParameter("is_pin", isping);//是否拼单
		params.addBodyParameter("pushcar", context.citypricedata.getString("pushcar"));
		params.addBodyParameter("pai_way", "2");
		params.addBodyParameter("sound_content", "");//语音
		params.addBodyParameter("text_content", "");//文本
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PAIDAN, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					context.stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// 10008 opens the waiting screen with the returned order and 10001 sends the
					// user back to login. 10002 reads its payload under status and shows the
					// online payment dialog only for paytype "0"; other codes show the server
					// message.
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
						JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
						String paytype = object.getString("paytype");//支付类型
						if ("0".equals(paytype)) {
							showOnlineDailog(object);
						}
					} else {
						Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
						context.stopDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				context.stopDialog();
				Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}


}
