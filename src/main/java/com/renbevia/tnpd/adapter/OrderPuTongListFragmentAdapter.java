/*
 * Shows a list of order rows taken from a JSON array, with the status-dependent buttons for each
 * row, and sends the server requests behind those buttons. getView reads each row's "status_num".
 * That value sets which buttons and code label appear, and it decides what a click on the row, the
 * left button or the route button does. A click either starts another activity, or sends a POST
 * request right away (status "1"), or first opens a confirmation dialog (statuses "2" and "3").
 * The host NewOrdersActivity is shared by every path: it shows and hides the progress dialog
 * around each request, and it is closed after a successful request.
 */
package com.renbevia.tnpd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.renbevia.tnpd.ui.NewOrderTraceActivity;
import com.renbevia.tnpd.ui.NewOrdersActivity;
import com.renbevia.tnpd.ui.OrderFragmentDetailActivity;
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

public class OrderPuTongListFragmentAdapter extends BaseAdapter {
	/**
	 * Typed as NewOrdersActivity rather than Context because the request callbacks call its
	 * showDialog, stopDialog and finish methods.
	 */
	private NewOrdersActivity context;
	/**
	 * Each element is one order JSONObject. setArray only swaps the reference, so the list redraws
	 * only after the adapter is notified of the change.
	 */
	private JSONArray array;
	/**
	 * Read only by cancleOrder2, where "2" and "3" pick the success toast text.
	 */
	private String type;

	public OrderPuTongListFragmentAdapter(NewOrdersActivity context,
			String type, JSONArray array) {
		this.context = context;
		this.array = array;
		this.type = type;
	}

	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list instead of throwing.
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
	public View getView(final int position, View view, ViewGroup parent) {
		// Standard view recycling: a new row is inflated and its child views are cached in a
		// ViewHolder, or a reused row gets its cached holder back from the tag.
		ViewHolder viewHolder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.order_fragment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tv_chexing = (TextView) view.findViewById(R.id.tv_chexing);
			viewHolder.tv_zhuangtai = (TextView) view.findViewById(R.id.tv_zhuangtai);
			viewHolder.tv_f_address = (TextView) view.findViewById(R.id.tv_f_address);
			viewHolder.tv_d_address = (TextView) view.findViewById(R.id.tv_d_address);
			viewHolder.tv_yufei = (TextView) view.findViewById(R.id.tv_yufei);
			viewHolder.tv_quhuoma = (TextView) view.findViewById(R.id.tv_quhuoma);
			viewHolder.btn_quxiao = (Button) view.findViewById(R.id.btn_quxiao);
			viewHolder.btn_lujing = (Button) view.findViewById(R.id.btn_lujing);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// status is captured as final so the click listeners made below act on the status this row
		// had when it was bound.
		final JSONObject object = array.getJSONObject(position);
		final String status = object.getString("status_num");
		// "time" is in Unix seconds, so it is multiplied into milliseconds for Date; for example
		// 1500000000 becomes 1500000000000.
		viewHolder.tv_time.setText(ToolUtils.formatDate("MM月dd日 HH:mm",
				new Date(object.getLong("time") * 1000)));
		viewHolder.tv_chexing.setText(object.getString("car_name"));
		viewHolder.tv_zhuangtai.setText(object.getString("status_flag"));
		// When the pickup address is empty, the text is cleared so a recycled row does not keep an
		// older row's address.
		if (!TextUtils.isEmpty(object.getString("laddr"))) {
			viewHolder.tv_f_address.setText(object.getString("laddr") + "  "
					+ object.getString("laddr_more"));
		} else {
			viewHolder.tv_f_address.setText("");
		}
		// With exactly one destination the address and its detail are shown. Any other count shows
		// the number instead: 3 destinations give "3个送达地址", and 0 gives "0个送达地址".
		if (object.getJSONArray("raddr").size() == 1) {
			viewHolder.tv_d_address.setText(object.getJSONArray("raddr")
					.getJSONObject(0).getString("addr") + "  "
					+ object.getJSONArray("raddr").getJSONObject(0).getString("addr_more"));
		} else {
			viewHolder.tv_d_address.setText(object.getJSONArray("raddr").size()+"个送达地址");
		}
		viewHolder.tv_yufei.setText("运费:"+object.getString("expenses")+"元");
		// Reset on every bind because a recycled row may still carry the code label or disabled
		// button of a row with another status.
		viewHolder.tv_quhuoma.setVisibility(View.GONE);
		viewHolder.btn_quxiao.setEnabled(true);
		switch (status) {
		case "1": //待揽件
			viewHolder.btn_lujing.setVisibility(View.GONE);
			viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
			viewHolder.btn_quxiao.setText("取消等待");
			break;
		case "2":	// 已接单 
			viewHolder.tv_quhuoma.setVisibility(View.VISIBLE);
			viewHolder.tv_quhuoma.setText("取货码："+object.getJSONObject("order_send").getString("collect_sms"));
			viewHolder.btn_lujing.setVisibility(View.VISIBLE);
			viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
			viewHolder.btn_quxiao.setText("取消订单");
			break;
		case "3":	// 运输中
			viewHolder.btn_lujing.setVisibility(View.VISIBLE);
			viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
			viewHolder.btn_quxiao.setText("返回货物");
			break;
		case "4": case "6":	// 已完成
			// For finished orders, "chat" picks the button: "1" offers a comment, "2" shows a
			// disabled already-commented button, and any other value hides both buttons.
			String comment = object.getString("chat");
			switch (comment) {
			case "1":
				viewHolder.btn_quxiao.setText("评论");
				viewHolder.btn_quxiao.setEnabled(true);
				viewHolder.btn_lujing.setVisibility(View.GONE);
				viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
				break;
			case "2":
				viewHolder.btn_quxiao.setText("已评论");
				viewHolder.btn_quxiao.setEnabled(false);
				viewHolder.btn_lujing.setVisibility(View.GONE);
				viewHolder.btn_quxiao.setVisibility(View.VISIBLE);
				break;
			default:
				viewHolder.btn_lujing.setVisibility(View.GONE);
				viewHolder.btn_quxiao.setVisibility(View.GONE);
				break;
			}
			break;
		case "5":	// 已退货
			viewHolder.tv_quhuoma.setVisibility(View.VISIBLE);
			viewHolder.tv_quhuoma.setText("退货码："+object.getJSONObject("order_send").getString("return_sms"));
			viewHolder.btn_lujing.setVisibility(View.VISIBLE);
			viewHolder.btn_quxiao.setVisibility(View.GONE);
			break;
		}
		// The listener is set again on every bind so that a reused row acts on its current
		// position and status.
		viewHolder.btn_quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status "5" has no case here; its button is hidden in that status anyway.
				switch (status) {
				case "1":
					// Status "1" cancels at once with no confirmation, through cancleOrder1.
					cancleOrder1(array.getJSONObject(position).getString("id"));
					break;
				case "2":
					// Statuses "2" and "3" show a confirmation dialog first. Confirming it calls
					// cancleOrder2 with the row's "id".
					checkDailog(context,"当天取消订单3次，将导致当天无法派单并可能导致扣费","确认取消",array.getJSONObject(position).getString("id"));
					break;
				case "3":
					checkDailog(context,"返回货物，将支出额外的运费","确认返还",array.getJSONObject(position).getString("id"));
					break;
				case "4": case "6":
					Intent intent = new Intent(context,PingLueActivity.class);
					// The comment screen receives the order's "num" as order_id, together with its
					// "qid" and a fixed car_type of "1".
					intent.putExtra("order_id", array.getJSONObject(position).getString("num"));
					intent.putExtra("qid", array.getJSONObject(position).getString("qid"));
					intent.putExtra("car_type", "1");
					context.startActivity(intent);
					break;
				}
			}
		});
		viewHolder.btn_lujing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						NewOrderTraceActivity.class);
				// The trace screen receives the row's "id" under the key "num".
				intent.putExtra("num", array.getJSONObject(position).getString("id"));
				context.startActivity(intent);
			}
		});
		// A tap on the row itself opens the detail screen, passing the status along as "type".
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OrderFragmentDetailActivity.class);
				intent.putExtra("id", array.getJSONObject(position).getString("id"));
				intent.putExtra("type", status);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Builds a two-button confirmation dialog. Only the OK button triggers cancleOrder2. An
	 * outside touch does not close the dialog, though the back key still can by default.
	 */
	public void checkDailog(Context c, String info,String btntext,final String id) {
		final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info);
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		btn_cancel.setVisibility(View.VISIBLE);
		mTvInfo.setText(info);
		btn_ok.setText(btntext);
		btn_cancel.setText("放弃");
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is only queued here, so the dialog closes before the server answers.
				cancleOrder2(id);
				downDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * Sends the login uid and token, the client and device markers, the order id and type "1" to
	 * EDIT_ORDER. The host's progress dialog stays up until a callback runs.
	 */
	private void cancleOrder1(String id) {
		context.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("id", id);
		params.addBodyParameter("type", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_ORDER, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The progress dialog is dismissed before parsing, so it closes even when
						// the response cannot be parsed.
						context.stopDialog();
						try {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// The response's "status" object decides the outcome. Code 10008 shows
							// a toast and closes the host activity, 10001 logs out, and any other
							// code shows the server's "msg".
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(context, "成功取消", Toast.LENGTH_SHORT).show();
								context.finish();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
								// Calls AppExit(true) and then starts LoginActivity from the
								// application context, which needs FLAG_ACTIVITY_NEW_TASK because
								// that context is not an activity.
								App.getInstance().AppExit(true);
								Intent e = new Intent(App.getInstance().getApplicationContext(),
										LoginActivity.class);
								e.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(e);
							} else {
								Toast.makeText(context,
										obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A malformed response or a missing "status" object lands here. It is
							// only printed, with no toast, and the host activity stays open.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Runs on transport failure: the progress dialog is hidden and a network
						// toast is shown, with no retry.
						context.stopDialog();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Posts to CANCLE_ORDER with the given value sent as "num". Its only caller, the confirmation
	 * dialog, passes the row's "id".
	 */
	public void cancleOrder2(String num) {
		context.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("num", num);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.CANCLE_ORDER, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Placed inside the try, before parsing, so the progress dialog is
							// closed on every success path.
							context.stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								// Checks the adapter-wide type, not the row status. A type other
								// than "2" or "3" shows no toast but still closes the activity.
								if (type.equals("2")) {
									Toast.makeText(context, "取消订单成功,请到未完成订单查看",
											Toast.LENGTH_SHORT).show();
								} else if (type.equals("3")) {
									Toast.makeText(context, "返回货物成功,请到退货中订单查看",
											Toast.LENGTH_SHORT).show();
								}
								context.finish();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(context, "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent e = new Intent(App.getInstance().getApplicationContext(),
										LoginActivity.class);
								e.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(e);
							} else {
								Toast.makeText(context,
										obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Same failure handling as in cancleOrder1.
						context.stopDialog();
						Toast.makeText(context, "获取数据失败,请检查你的网络",
							Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Caches the child views of one row so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView tv_time, tv_chexing, tv_zhuangtai, tv_f_address, tv_d_address,
				tv_yufei, tv_quhuoma;
		Button btn_quxiao;
		Button btn_lujing;
	}
}
