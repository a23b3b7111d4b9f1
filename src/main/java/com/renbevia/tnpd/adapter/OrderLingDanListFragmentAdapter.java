/*
 * Renders a list of orders and drives the actions available on each one. getView maps the status
 * string to a label and decides which buttons appear: status 1 offers cancelling the wait, 2 and 3
 * offer cancelling plus a route view, and 4 and 5 offer a comment screen depending on the chat
 * flag. Cancelling goes through cancleOrder2, either directly or after the confirmation in
 * checkDailog; it posts to the server while the host activity shows its progress dialog and
 * finishes that activity on success. Tapping a row opens the order detail screen with the id and
 * status.
 */
package com.renbevia.tnpd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.NewOrderLingTraceActivity;
import com.renbevia.tnpd.ui.OrderLingFragmentDetailActivity;
import com.renbevia.tnpd.ui.OrdersLingDanActivity;
import com.renbevia.tnpd.ui.PingLueActivity;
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

public class OrderLingDanListFragmentAdapter extends BaseAdapter{

	/**
	 * Typed as the concrete activity because cancleOrder2 calls its showDialog, stopDialog and
	 * finish, which a plain Context lacks.
	 */
	private OrdersLingDanActivity context;
	private JSONArray array;
	/**
	 * Compared only in the cancel success branch of cancleOrder2.
	 */
	private String type;


	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	public OrderLingDanListFragmentAdapter(OrdersLingDanActivity context,String type,JSONArray array){
		
		this.context = context;
		this.array = array;
		this.type = type;
		
	}
	
	@Override
	public int getCount() {
		return array == null ? 0 : array.size();
	}

	@Override
	public Object getItem(int position) {
		return array == null ? null : array.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return array == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder ;
		if(convertView == null){
			
			convertView = View.inflate(context, R.layout.order_fragment_item, null);
			holder = new ViewHolder();
			
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_chexing = (TextView) convertView.findViewById(R.id.tv_chexing);
			holder.tv_zhuangtai = (TextView) convertView.findViewById(R.id.tv_zhuangtai);
			holder.tv_f_address = (TextView) convertView.findViewById(R.id.tv_f_address);
			holder.tv_d_address = (TextView) convertView.findViewById(R.id.tv_d_address);
			holder.tv_yufei = (TextView) convertView.findViewById(R.id.tv_yufei);
			holder.tv_quhuoma = (TextView) convertView.findViewById(R.id.tv_quhuoma);
			holder.btn_quxiao = (Button) convertView.findViewById(R.id.btn_quxiao);
			holder.btn_lujing = (Button) convertView.findViewById(R.id.btn_lujing);
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject object = array.getJSONObject(position);
		
		// Declared final so the click listeners created below capture this row's status; the row's
		// position is captured the same way, and the order itself is re-read from array at click
		// time.
		final String status =object.getString("status");
		
		// time is in seconds, scaled to milliseconds for Date.
		holder.tv_time.setText(ToolUtils.formatDate("MM月dd日 HH:mm", new Date(object.getLongValue("time") *1000)));
		holder.tv_chexing.setText("专线");

		// Codes 1 to 5 map to awaiting acceptance, awaiting pickup, delivering, completed and
		// cancelled; any other value leaves the label with whatever text the recycled row had.
		switch (status) {
		case "1":
			holder.tv_zhuangtai.setText("待接单");
			break;
		case "2":
			holder.tv_zhuangtai.setText("待取货");
			break;
		case "3":
			holder.tv_zhuangtai.setText("送货中");
			break;
		case "4":
			holder.tv_zhuangtai.setText("已完成");
			break;
		case "5":
			holder.tv_zhuangtai.setText("已取消");
			break;
		default:
			break;
		}

		
		if(!TextUtils.isEmpty(object.getString("start_address"))){
			
			holder.tv_f_address.setText(object.getString("start_address"));
			
		}else{
			holder.tv_f_address.setText("");
		}

		holder.tv_d_address.setText(object.getString("end_address"));
		
		// The freight line is hidden entirely when total_account is empty instead of showing an
		// empty amount.
		if(TextUtils.isEmpty(object.getString("total_account"))){

			holder.tv_yufei.setVisibility(View.GONE);
		}else{
			
			holder.tv_yufei.setVisibility(View.VISIBLE);
			holder.tv_yufei.setText("运费:"+object.getString("total_account")+"元");
			
		}
		
		// Hidden by default and shown again only for status 2, so a pickup code cannot appear in
		// other rows after recycling.
		holder.tv_quhuoma.setVisibility(View.GONE);
		// recycled rows may still carry the disabled state of a commented order
		holder.btn_quxiao.setEnabled(true);
		
		// Button layout per status: 1 shows only the cancel-wait button, 2 and 3 show cancel plus
		// the route button, and 4 and 5 depend on the chat flag.
		switch (status) {
		case "1":
			holder.btn_lujing.setVisibility(View.GONE);
			holder.btn_quxiao.setVisibility(View.VISIBLE);
			holder.btn_quxiao.setText("取消等待");
			break;
		case "2":
			holder.tv_quhuoma.setVisibility(View.VISIBLE);
			holder.tv_quhuoma.setText("取货码："+object.getString("take_code"));
			
			holder.btn_lujing.setVisibility(View.VISIBLE);
			holder.btn_quxiao.setVisibility(View.VISIBLE);
			holder.btn_quxiao.setText("取消订单");
			break;
		case "3":
			
			holder.btn_lujing.setVisibility(View.VISIBLE);
			holder.btn_quxiao.setVisibility(View.VISIBLE);
			holder.btn_quxiao.setText("取消订单");
			break;
		case "4":
		case "5":
			
			String comment = object.getString("chat");
			// chat "1" shows an enabled Comment button and "2" a disabled Commented button; any
			// other value hides both buttons.
			switch (comment) {
			case "1":
				
				holder.btn_quxiao.setText("评论");
				holder.btn_quxiao.setEnabled(true);
				holder.btn_lujing.setVisibility(View.GONE);
				holder.btn_quxiao.setVisibility(View.VISIBLE);
				break;
			case "2":
				
				holder.btn_quxiao.setText("已评论");
				holder.btn_quxiao.setEnabled(false);
				holder.btn_lujing.setVisibility(View.GONE);
				holder.btn_quxiao.setVisibility(View.VISIBLE);
				break;

			default:
				
				holder.btn_lujing.setVisibility(View.GONE);
				holder.btn_quxiao.setVisibility(View.GONE);
				break;
			}
			
			break;

		// For an unknown status both buttons keep the visibility and text the recycled row last
		// had.
		default:
			break;
		}
		
		// One button serves three actions chosen by the captured status: 1 cancels at once, 2 and
		// 3 ask for confirmation first, and 4 and 5 open the comment screen. An already-commented
		// order has the button disabled, so its click never fires.
		holder.btn_quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (status) {
				case "1":

					cancleOrder2(array.getJSONObject(position).getString("id"));
					
					break;
					
				case "2":
				case "3":
					// The confirmation warns that three cancellations in one day block dispatching
					// for that day and may incur a charge.
					checkDailog(context, "当天取消订单3次，将导致当天无法派单并可能导致扣费", "确认取消",array.getJSONObject(position).getString("id"));

					break;
					
				case "4":
				case "5":
					
						Intent intent = new Intent(context, PingLueActivity.class);
						// The comment screen receives the order from the num field rather than id,
						// together with qid and a fixed car_type of 4.
						intent.putExtra("order_id", array.getJSONObject(position).getString("num"));
						intent.putExtra("qid", array.getJSONObject(position).getString("qid"));
						intent.putExtra("car_type", "4");
						context.startActivity(intent);

					break;

				default:
					break;
				}
			}
		});
		
		holder.btn_lujing.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				Intent i1 = new Intent(context, NewOrderLingTraceActivity.class);
				// The trace screen receives the order's id under the key num.
				i1.putExtra("num", array.getJSONObject(position).getString("id"));
				context.startActivity(i1);
			}
		});
		
		// The whole row opens the detail screen; the status is passed along as type.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, OrderLingFragmentDetailActivity.class);
				intent.putExtra("id", array.getJSONObject(position).getString("id"));
				intent.putExtra("type", status);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	static class ViewHolder{
		
		TextView tv_time;
		TextView tv_chexing;
		TextView tv_zhuangtai;
		TextView tv_f_address;
		TextView tv_d_address;
		TextView tv_yufei;
		TextView tv_quhuoma;
		Button btn_quxiao;
		Button btn_lujing;
		
	}
	
	/**
	 * Builds a modal confirmation dialog from dialog_info, filling the message with info and the
	 * confirm label with btntext. Touching outside does not dismiss it, so the user must choose:
	 * confirming starts the cancel request and then dismisses the dialog, while the other button
	 * only dismisses it.
	 */
	public void checkDailog(Context c,String info,String btntext,final String id){
		final Dialog downDialog = new Dialog(c,R.style.NoTitleDialog);  
		downDialog.setContentView(R.layout.dialog_info);
		downDialog.setCanceledOnTouchOutside(false);  			
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		btn_cancel.setVisibility(View.VISIBLE);
		mTvInfo.setText(info);
		btn_ok.setText(btntext);
		btn_cancel.setText("放弃");
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancleOrder2(id);
				downDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				downDialog.dismiss();
			}
		});

		downDialog.show();
	}


	
	/**
	 * Posts a cancel request for order num, which is sent under the key id along with the stored
	 * uid and token. The host's progress dialog is shown before sending and stopped in both
	 * callbacks. The response is told apart by status.code: 10008 is success and closes the host
	 * activity, 10001 forces a re-login, and any other code toasts the server's msg.
	 */
	public void cancleOrder2(String num){
		
		context.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", num);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.LINE_GOODSER_CANCEL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// stopDialog runs before parsing, so a malformed reply, such as one without a
				// status object, is only printed and still leaves no spinner on screen.
				try {
					context.stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if(obj.getJSONObject("status").getIntValue("code")==10008){
						if(OrderLingDanListFragmentAdapter.this.type.equals("1")){
							Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
						}else if(OrderLingDanListFragmentAdapter.this.type.equals("2")){
							Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
						}else if(OrderLingDanListFragmentAdapter.this.type.equals("3")){
							Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
						}
						// Finishing the host activity drops the list that held the cancelled
						// order.
						context.finish();
					}else if(obj.getJSONObject("status").getIntValue("code")==10001){
						Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
						
						// Exits the app's activities before starting the login screen, so
						// navigating back cannot return to a session whose token is no longer
						// accepted.
						App.getInstance().AppExit(true);
						 Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						 // Started from the application context, which has no activity task of its
						 // own, so FLAG_ACTIVITY_NEW_TASK is required.
						 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						 App.getInstance().getApplicationContext().startActivity(i);					
					}else{
						Toast.makeText(context, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				// On network failure the progress dialog is stopped and a generic connection
				// message is shown, and the activity stays open.
				context.stopDialog();
				Toast.makeText(context, "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
