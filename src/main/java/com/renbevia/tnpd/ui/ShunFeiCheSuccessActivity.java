/*
 * Shows a posted delivery request and the drivers returned for it, and lets the user re-sort that
 * driver list or cancel the request. onCreate binds the views and reads the request id from the
 * launching intent. init then sends two independent POSTs: one fills the summary fields and keeps
 * the request JSON in data, and the other fills the driver adapter. Each server reply is checked
 * on status.code: 10008 applies the payload; 10001 shows a re-login toast, exits the app and opens
 * the login screen; any other code toasts status.msg. The sort popup and the cancel dialog reuse
 * the same id and the same request pattern.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.KuaiDiAdapter;
import com.renbevia.tnpd.adapter.ShunSijiAdapter;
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

public class ShunFeiCheSuccessActivity extends TnBaseActivity{
	/**
	 * Holds this activity so the anonymous listeners and HTTP callbacks can pass it to intents,
	 * adapters and toasts.
	 */
	private Context context=this;
	private ImageView btnRight;
	/**
	 * Request JSON, set only by a successful getGoodser reply and null until then; onHuoZhu
	 * forwards it and setView reads it.
	 */
	private JSONObject data;
	private PopupWindow popupWindow;
	private ShunSijiAdapter shunSijiAdapter;
	/**
	 * Request id taken from the "id" intent extra and sent as the "id" body parameter by all three
	 * POST methods.
	 */
	private String id;
	private TextView tv_f_address,tv_d_address,tv_yufei,tv_geshu,tv_paixu,tv_time;
	private ListView lv_driver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shun_success);
		initBackBtn();
		setTitle("发布送货需求");
		findView();
		setListener();
		init();
	}
	private void findView() {
		this.btnRight =  (ImageView)findViewById(R.id.btn_right); 
		this.btnRight.setImageResource(R.drawable.shunquxiao);
		// The id is read here, so findView must run before init, which starts the requests that
		// send it.
		id=getIntent().getStringExtra("id");
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_f_address=(TextView) findViewById(R.id.tv_f_address);
		tv_d_address=(TextView) findViewById(R.id.tv_d_address);
		tv_yufei=(TextView) findViewById(R.id.tv_yufei);
		tv_geshu=(TextView) findViewById(R.id.tv_geshu);
		tv_paixu=(TextView) findViewById(R.id.tv_paixu);
		lv_driver=(ListView) findViewById(R.id.lv_driver);
	}
	/**
	 * Serializes the stored request into the "data" extra, so the target screen only gets the
	 * request once getGoodser has succeeded.
	 */
	public void onHuoZhu(View v) {
		Intent intent=new Intent(this, GoodserInfoActivity.class);
		intent.putExtra("data", JSONObject.toJSONString(data));
		startActivity(intent);
	}
	private void setListener() {
		this.btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQuXiaoDailog();
			}
		});
		this.tv_paixu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built only when none exists or the last one is hidden, so
				// repeated taps while it shows don't stack popups.
				if(popupWindow==null){
					paiXunPopupWindow(v);
				}else{
					if(!popupWindow.isShowing()){
						paiXunPopupWindow(v);
					}
				}
			}
		});
		this.lv_driver.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(context, DriverInfoActivity.class);
				// Position indexes the adapter's current array, which each successful getDriver
				// reply replaces, so a tap always maps to the list as displayed.
				intent.putExtra("id", shunSijiAdapter.getArray().getJSONObject(position).getString("id"));
				startActivity(intent);
			}
		});
	}
	private void showQuXiaoDailog() {
		// Back and outside touches only dismiss the dialog; the confirm button leaves it open
		// until cancleOrder2 gets a 10008 reply.
		final Dialog downDialog = new Dialog(this, R.style.NoTitleDialog);
        downDialog.setContentView(R.layout.dialog_shun_quxiao);
        downDialog.setCancelable(true);
        downDialog.setCanceledOnTouchOutside(true);
        Button btn_ok=(Button) downDialog.findViewById(R.id.btn_ok);
        Button btn_cancle=(Button) downDialog.findViewById(R.id.btn_cancle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancleOrder2(id, downDialog);
			}
		});
        btn_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
        downDialog.show();
	}
	/**
	 * 排序的弹窗
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void paiXunPopupWindow(View view) {
		View pview = View.inflate(context, R.layout.view_kuaidi, null);
		// The popup is square, with both sides equal to the anchor's width; a 200 px wide sort
		// label gives a 200 by 200 popup.
		int w=view.getWidth();
		popupWindow = new PopupWindow(pview,w, w);
		ListView lvPaixu = (ListView) pview.findViewById(R.id.lv_kuaidi);
		// Label order fixes the sort code sent to the server: position 0 sends "1" and position 1
		// sends "2".
		final String[] paixu = new String[] { "距离最近", "时间最早" };
		KuaiDiAdapter kuaiDiAdapter = new KuaiDiAdapter(paixu, context);
		lvPaixu.setAdapter(kuaiDiAdapter);

		lvPaixu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are handled only while the popup is showing, so a late tap after dismissal
				// triggers no request.
				if (popupWindow.isShowing()) {
					TextView text = (TextView) view.findViewById(R.id.item_text);
					tv_paixu.setText(text.getText().toString());
					// Evaluated left to right as int addition and then string concatenation: for
					// position 1 this gives 1+1=2 and then "2".
					getDriver(1+position+"");
					popupWindow.dismiss();
				}
			}
		});
		// A focusable popup with a non-null background is dismissed by the back key or by a touch
		// outside it.
		popupWindow.setFocusable(true);

		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAsDropDown(view);
	}
	private void init() {
		shunSijiAdapter=new ShunSijiAdapter(context, new JSONArray());
		lv_driver.setAdapter(shunSijiAdapter);
		getGoodser();
		// The two requests run independently, so either reply may arrive first; "1" is the same
		// code as the first sort label.
		getDriver("1");
	}
	private void setView(JSONObject jsonObject) {
		// send_time is in seconds and Date needs milliseconds; for example, 1500000000 becomes
		// 1500000000000.
		tv_time.setText(ToolUtils.formatDate("dd日 HH:mm", new Date(jsonObject.getLong("send_time")*1000)));
		tv_f_address.setText(jsonObject.getString("start_address"));
		tv_d_address.setText(jsonObject.getString("end_address"));
		
		tv_yufei.setText(jsonObject.getString("total_account"));
		tv_geshu.setText(jsonObject.getString("push_num"));
	}
	/**
	 * 获取货单详情
	 */
	public void getGoodser() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		// A new HttpUtils is created per call, and the callback below runs once the reply or the
		// failure arrives.
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();  
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_GET_GOODSER, 
        		params, new RequestCallBack<String>() {
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) {  
		         try{
		        	 JSONObject obj= JSON.parseObject(responseInfo.result);
		        	 if(obj.getJSONObject("status").getIntValue("code")==10008){
		        		 JSONObject jsonObject=obj.getJSONObject("data");
		        		 // The request object is nested as data.msg; it is stored before setView
		        		 // so onHuoZhu can forward it.
		        		 data=jsonObject.getJSONObject("msg");
		        		 setView(data);
		        	 }else if(obj.getJSONObject("status").getIntValue("code")==10001){
		        		 Toast.makeText(context,"请重新登陆", Toast.LENGTH_SHORT).show();
        				 App.getInstance().AppExit(true);
                		 Intent intent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                	     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	     App.getInstance().getApplicationContext().startActivity(intent);
        			}else{
        				Toast.makeText(context,obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
        			}
		         }catch(Exception e){
		        	 e.printStackTrace();
		         }
		    }  
		  
		    @Override  
		    public void onFailure(HttpException error, String msg) {  
		    	Toast.makeText(context,"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
		    }  
		});
	}
	/**
	 * 获取司机列表
	 */
	public void getDriver(String sort) {
		// The progress dialog is closed in both the success and the failure callbacks.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		// Coordinates come from LocalParameter, which SplashActivity fills from its location fix,
		// and are sent as decimal strings.
		params.addBodyParameter("now_lat", LocalParameter.getInstance().getLatitude()+"");
		params.addBodyParameter("now_lon", LocalParameter.getInstance().getLongititude()+"");
		params.addBodyParameter("sort", sort);
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();  
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_DRIVER_GOODSER, 
        		params, new RequestCallBack<String>() {
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) {  
		         try{
		        	 // stopDialog runs before parsing, so the dialog closes even when the reply
		        	 // can't be parsed.
		        	 stopDialog();
		        	 JSONObject obj= JSON.parseObject(responseInfo.result);
		        	 if(obj.getJSONObject("status").getIntValue("code")==10008){
		        		 JSONObject jsonObject=obj.getJSONObject("data");
		        		 JSONArray jsonArray=jsonObject.getJSONArray("msg");
		        		 // The whole array is replaced rather than appended, so each sort change
		        		 // shows only the new result.
		        		 shunSijiAdapter.setArray(jsonArray);
		        		 shunSijiAdapter.notifyDataSetChanged();
		        	 }else if(obj.getJSONObject("status").getIntValue("code")==10001){
		        		 Toast.makeText(context,"请重新登陆", Toast.LENGTH_SHORT).show();
        				 App.getInstance().AppExit(true);
                		 Intent intent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                	     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	     App.getInstance().getApplicationContext().startActivity(intent);
        			}else{
        				Toast.makeText(context,obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
        			}
		         }catch(Exception e){
		        	 e.printStackTrace();
		         }
		    }  
		  
		    @Override  
		    public void onFailure(HttpException error, String msg) {  
		    	stopDialog();
		    	Toast.makeText(context,"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
		    }  
		});
	}
	/**
	 * 取消需求
	 */
	public void cancleOrder2(String num,final Dialog downDialog) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// num is the request id that the cancel dialog passes in.
		params.addBodyParameter("id", num);
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();  
        http.send(HttpRequest.HttpMethod.POST, PathConfig.CARPOOL_GOODSER_CANCEL, 
        		params, new RequestCallBack<String>() {
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) {  
		         try{
		        	 stopDialog();
		        	 JSONObject obj= JSON.parseObject(responseInfo.result);
		        	 if(obj.getJSONObject("status").getIntValue("code")==10008){
		        		 Toast.makeText(context,"取消订单成功", Toast.LENGTH_SHORT).show();
		        		 // The dialog is dismissed and the screen closed only on success; other
		        		 // codes leave the dialog open for another try.
		        		 downDialog.dismiss();
		        		 finish();
		        	 }else if(obj.getJSONObject("status").getIntValue("code")==10001){
		        		 Toast.makeText(context,"请重新登陆", Toast.LENGTH_SHORT).show();
        				 App.getInstance().AppExit(true);
                		 Intent intent = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
                	     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	     App.getInstance().getApplicationContext().startActivity(intent);
        			}else{
        				Toast.makeText(context,obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
        			}
		         }catch(Exception e){
		        	 e.printStackTrace();
		         }
		    }  
		  
		    @Override  
		    public void onFailure(HttpException error, String msg) {  
		    	stopDialog();
		    	Toast.makeText(context,"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
		    }  
		});
	}
}
