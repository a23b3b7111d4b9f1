/*
 * Shows an order's pickup and delivery details before it is sent to one driver, loads its prices
 * and works out what the shipper pays. init fills the views from the intent's order JSON and calls
 * getPrice, which stores priceData. On success calculateYF calls getGive, which loads the discount
 * cap give and passes it to getZhekou. The image toggle switches between the getZhekou and
 * getDiKouFeiXianXia pay rules, which share the fee fields and the two fee text views.
 * getConfigDriver submits what those views show and, on success, replaces this screen with
 * LingWaitActivity.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.Date;

public class LingTaSongActivity  extends TnBaseActivity  {
	/**
	 * Activity reference kept so the anonymous listeners and HTTP callbacks can use it as a
	 * Context.
	 */
	private Context c = this;
	private TextView tvQuTime;
	private TextView tv_addres,tv_addres_end,tv_pinglei,tv_huoxian,tv_ewxq,tv_yufei,tv_dikou;
	private TextView tv_phone,tv_phone_end;
	private JSONObject data;
	/**
	 * Price block from LINE_GET_PRICE. The fee rules read total_account, sm_price, sh_price,
	 * ins_fee, dikou and subscription from it, and it stays null until that request succeeds.
	 */
	private JSONObject priceData;
	//线上运费 折扣费用 保费 计费金额 实际计费 上门费用 调货费用 返单奖励
	private float xianshifei,dikoufei,bfei,jifei,shijifei,smfei,shfei,give;	
	private ImageView img_xianshang;
	/**
	 * gid is the order's own id from the order JSON, while id comes from the intent and is sent as
	 * driver_id.
	 */
	private String gid;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ta_song);
		initBackBtn();
		setTitle("要他送");
		findView();
		init();
		setListener();
	}

	private void findView() {
		tvQuTime = (TextView)findViewById(R.id.tv_qu_time);
		tv_addres = (TextView)findViewById(R.id.tv_addres);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_addres_end = (TextView)findViewById(R.id.tv_addres_end);
		tv_phone_end = (TextView)findViewById(R.id.tv_phone_end);
		tv_pinglei = (TextView)findViewById(R.id.tv_pinglei);
		tv_huoxian = (TextView)findViewById(R.id.tv_huoxian);
		tv_ewxq = (TextView)findViewById(R.id.tv_ewxq);
		tv_yufei = (TextView)findViewById(R.id.tv_yufei);
		tv_dikou = (TextView)findViewById(R.id.tv_dikou);
		img_xianshang = (ImageView)findViewById(R.id.img_xianshang);
	}
	
	private void init() {
		// The order arrives as a JSON string, and every later request identifies the order and
		// driver through gid and id.
		data = JSON.parseObject(getIntent().getStringExtra("data"));	
		gid = data.getString("id");
		id = getIntent().getStringExtra("id");
		// send_time is in seconds, so it is scaled to milliseconds: 1700000000 becomes
		// 1700000000000.
		tvQuTime.setText(ToolUtils.formatDate("MM月dd日 HH:mm", new Date(data.getLong("send_time") * 1000L))+"取货");
		//起始地点
		tv_addres.setText(data.getString("start_city")+data.getString("start_area")+"-"+data.getString("start_address").split(" ")[0]);
		tv_phone.setText(data.getString("start_phone"));
		//目的地点
		tv_addres_end.setText(data.getString("end_city")+data.getString("end_area")+"-"+data.getString("end_address").split(" ")[0]);
		tv_phone_end.setText(data.getString("end_phone"));
		
		tv_pinglei.setText(data.getString("goods_type"));
		tv_huoxian.setText("货值"+data.getString("ins_account")+"元,保费"+data.getString("ins_fee")+"元");
		tv_ewxq.setText(data.getString("other_service"));
		// 获取计费信息
		getPrice();
	}

	private void setListener() {
		img_xianshang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the current pay mode and is sent as pay_type on submit. Each tap
				// flips it between "1" and "2" and recomputes the fees for the new mode, once the
				// price data has loaded. The view needs an initial tag, since a null tag throws here.
				if (priceData == null) {
					return;
				}
				if(v.getTag().toString().equals("1")){
					((ImageView)v).setImageResource(R.drawable.yfdj);
					img_xianshang.setTag("2");
					getxianshang("2");
				}else{
					((ImageView)v).setImageResource(R.drawable.zfqk);
					img_xianshang.setTag("1");
					getxianshang("1");
				}
			}
		});
	}
	
	/**
	 * Click handler for the confirm button. The tap does nothing while priceData is null, because
	 * getConfigDriver returns early.
	 */
	public void onQueRen(View view) {
		getConfigDriver();
	}
	
	/**
	 * Opens the fee breakdown with the fee fields passed as strings, so jifei 100 becomes "100.0".
	 * These fields hold getZhekou's results, because the other pay mode writes only the text
	 * views.
	 */
	public void onYuFei(View v) {
		Intent intent = new Intent(c,FeiYunLingActivity.class);
		intent.putExtra("jifei", ""+jifei);
		intent.putExtra("shijifei", ""+shijifei);
		intent.putExtra("xianshifei", ""+xianshifei);
		intent.putExtra("bfei", ""+bfei);
		intent.putExtra("smfei", ""+smfei);
		intent.putExtra("shfei", ""+shfei);
		intent.putExtra("dikoufei", ""+dikoufei);
		startActivityForResult(intent, 200);
	}
	
	private void getxianshang(String xs) {
		// Tag "1" applies the getZhekou rule and "2" applies the getDiKouFeiXianXia rule. Any
		// other value leaves the shown fees as they are.
		switch (xs) {
		case "1":
			getZhekou(give);
			break;
		case "2":
			getDiKouFeiXianXia(give);
			break;
		default:
			break;
		}
	}

	/**
	 * Pay mode 2 charges only subscription times jifei, plus the same extra fees, with the
	 * discount capped by give. It uses jifei, bfei, smfei and shfei as getZhekou last set them.
	 * For example, with jifei 100, subscription 0.3, dikou 0.1 and give 5, jifeixx is 30 and
	 * dikoufeiJs is 3. With bfei 2, smfei 3 and shfei 0 it shows 3 as the discount and 30 - 3 + 2
	 * + 3 + 0 = 32 as the fee.
	 */
	private void getDiKouFeiXianXia(float give) {
         float sub = priceData.getFloatValue("subscription");
		//1、获取抵扣费用
		float dikou = priceData.getFloatValue("dikou");
		//2、抵扣运费
		float jifeixx = ToolUtils.floatRound(jifei*sub);
		float dikoufeiJs = ToolUtils.floatRound(jifeixx*dikou);
		//3、判断运费还是返单费哪个高
		if (dikoufeiJs < give) {
			tv_yufei.setText((""+ToolUtils.floatRound(jifeixx - dikoufeiJs + bfei+smfei+shfei)));
			tv_dikou.setText(""+dikoufeiJs);
		} else {
			tv_yufei.setText((""+ToolUtils.floatRound(jifeixx - give + bfei+smfei+shfei)));
			tv_dikou.setText(""+give);
		}
	}
	/**
	 * getGive must finish first, since the discount cap depends on give, and it ends by calling
	 * getZhekou.
	 */
	public void calculateYF(){
		getGive();
	}
	/**
	 * 折扣费用计算
	 * @param give 
	 */
	private void getZhekou(float give) {
		// Pay mode 1, which is also the first rule applied. For example, with total_account 100,
		// dikou 0.1 and give 5, dikoufeiJs is 10, which is not below 5. So dikoufei is 5 and
		// shijifei is 95, and with ins_fee 2, sm_price 3 and sh_price 0 the fee shown is 100.
		jifei = priceData.getFloatValue("total_account");//计费金额
		smfei = priceData.getFloatValue("sm_price");//上门费用
		shfei = priceData.getFloatValue("sh_price");//调货费用
		bfei = priceData.getFloatValue("ins_fee");//保费
		//1、获取抵扣费用
		float dikou = priceData.getFloatValue("dikou");
		float dikoufeiJs = ToolUtils.floatRound(jifei*dikou);
		if (dikoufeiJs < give) {
			dikoufei = dikoufeiJs;
			shijifei = ToolUtils.floatRound(jifei - dikoufei);
		}else{
			dikoufei = give;
			shijifei = ToolUtils.floatRound(jifei - dikoufei);
		}
		xianshifei = ToolUtils.floatRound(shijifei+bfei+smfei+shfei);
		tv_yufei.setText("" + xianshifei);
		tv_dikou.setText("" + dikoufei);
	}
	/**
	 * 获取返单金额
	 */
	private void getGive() {
		// Loads give from the ZHEKOU endpoint using only the session fields. The loading dialog
		// stays open until one of the callbacks runs.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// 发送请求
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.ZHEKOU, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Closing the dialog first means it also closes when the parsing below throws,
					// and such errors are only printed.
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// Code 10008 means success and 10001 an invalid session, and any other code
					// shows the server's status message.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						give = obj.getJSONObject("data").getJSONObject("msg").getFloatValue("money_give");
						getZhekou(give);
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(c, "请重新登陆", Toast.LENGTH_SHORT).show();
						// After App.AppExit(true), the login screen is started from the
						// application context, which needs FLAG_ACTIVITY_NEW_TASK because it is
						// not an Activity context.
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);  
					    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  		
					    App.getInstance().getApplicationContext().startActivity(i);
					} else {
						Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				stopDialog();
				Toast.makeText(c, "获取折扣失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Asks for the price of this order for this driver. On success it stores priceData and goes on
	 * to calculateYF, so the fees appear only after both this request and getGive succeed.
	 */
	public void getPrice() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("goodser_id", gid);
		params.addBodyParameter("driver_id", id);
		// 发送请求
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GET_PRICE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						// Kept for the whole screen. getConfigDriver and both fee rules read it,
						// so submitting and the pay-mode toggle do nothing until this succeeds.
						priceData = obj.getJSONObject("data").getJSONObject("msg");
						calculateYF();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(c, "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);  
					    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  		
					    App.getInstance().getApplicationContext().startActivity(i);
					} else {
						Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				stopDialog();
				Toast.makeText(c, "获取计费失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	 
	/**
	 * Submits the order with the amounts currently on screen. account and dk_account are read from
	 * the text views, so they follow whichever pay rule ran last, and pay_type is the toggle's
	 * tag.
	 */
	public void getConfigDriver() {
		if (priceData == null) {
			return;
		}
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// The order is sent as id here, while getPrice sends it as goodser_id.
		params.addBodyParameter("id", gid);
		params.addBodyParameter("driver_id", id);
		params.addBodyParameter("pay_type", img_xianshang.getTag().toString());
		params.addBodyParameter("account", tv_yufei.getText().toString());
		params.addBodyParameter("fee", ""+priceData.getFloatValue("subscription"));
		params.addBodyParameter("dk_account", tv_dikou.getText().toString());
		
		// 发送请求
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_CONFIG_DRIVER, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONObject object =  obj.getJSONObject("data").getJSONObject("msg");
						Intent intent = new Intent(c,LingWaitActivity.class);
						intent.putExtra("data", object.toJSONString());
						startActivity(intent);
						// Finishing here removes this screen from the back stack once the waiting
						// screen opens.
						finish();
					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(c, "请重新登陆", Toast.LENGTH_SHORT).show();
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);  
					    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  		
					    App.getInstance().getApplicationContext().startActivity(i);
					}else if (obj.getJSONObject("status").getIntValue("code") == 10002) {
						JSONObject object = obj.getJSONObject("status").getJSONObject("data").getJSONObject("msg");
						String paytype =	object.getString("paytype");
						if("0".equals(paytype)){
							showOnlineDailog(object);
						}
					}
					else {
						Toast.makeText(c, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				stopDialog();
				Toast.makeText(c, "要他送失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Shows the server's message with one visible button, which closes the dialog and opens
	 * AccountChargeActivity. The second button is set up but hidden.
	 */
	public void showOnlineDailog(final JSONObject  object){
		final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);
		Button btn_ok =  (Button)downDialog.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.VISIBLE);
		Button btn_cancle = (Button)downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView)downDialog.findViewById(R.id.tv_info);
		String info = object.getString("msg");
		btn_ok.setText("去充值");   
		btn_cancle.setText("去支付");
		btn_cancle.setVisibility(View.GONE);
		mTvInfo.setText(info);   
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent intent1 = new Intent(c,AccountChargeActivity.class);
				startActivity(intent1);
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent i = new Intent(c,OnlinePayActivity.class);
				i.putExtra("object", object.toJSONString());
				startActivityForResult(i, 97);
			}
		});
		downDialog.show();
	}
	
	
}
