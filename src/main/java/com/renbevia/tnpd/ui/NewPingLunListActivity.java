/*
 * Shows a paged list of comments for the user whose id arrives as the uid extra. Results go into
 * one JSONArray that the adapter also holds, so each load adds to it in place and then notifies
 * the adapter. The initial call and the list's load-more callback both go through getPingLun,
 * which uses page and current to decide when there is nothing more to fetch.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.PingLunAdapter;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.util.PathConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorlavik.mylib.listview.CustomListView;

public class NewPingLunListActivity extends TnBaseActivity {
	/**
	 * Id of the user whose comments are listed, sent as tid; the logged-in user is sent separately
	 * as uid.
	 */
	private String uid;
	private CustomListView lv_pinglun;
	private PingLunAdapter pingLunAdapter;
	/**
	 * Same instance the adapter was built with. It is cleared and appended in place rather than
	 * replaced, so the adapter sees the changes after notifyDataSetChanged.
	 */
	private JSONArray array;
	/**
	 * Last page number reported by the server. It starts at 1 so the first load-more check passes
	 * before any response.
	 */
	private int current = 1;
	/**
	 * Next page to request, advanced only after a successful response.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_pinglun);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("历史评论");
		findView();
	}
	private void findView() {
		lv_pinglun = (CustomListView) findViewById(R.id.lv_pinglun);
		uid=getIntent().getStringExtra("uid");
		array = new JSONArray();
		pingLunAdapter = new PingLunAdapter(this, array);
		lv_pinglun.setAdapter(pingLunAdapter);
		lv_pinglun.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// If the server reports current 3, pages 1, 2 and 3 are fetched and page becomes
				// 4. The next pull then only shows the no-more toast.
				if (page <= current) {
					getPingLun();
				} else {
					Toast.makeText(getApplicationContext(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
					lv_pinglun.onLoadComplete();
				}
			}
		});
		getPingLun();
	}
	private void getPingLun() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", uid);
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PINGLUNLIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							// Ends the list's loading state on every parsed response, including
							// error codes, so the list can be pulled again.
							lv_pinglun.onLoadComplete();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								JSONObject msg=obj.getJSONObject("data").getJSONObject("msg");
								current=msg.getIntValue("current");
								JSONArray jsonArray=msg.getJSONArray("data");
								if (array==null) {
									array=new JSONArray();
								}
								// A response for page 1 replaces the list's contents instead of
								// adding to them.
								if (page==1) {
									array.clear();
								}
								for (int i = 0; i < jsonArray.size(); i++) {
									array.add(jsonArray.get(i));
								}
								// Advances only while within the reported range, so repeated loads
								// past the end do not keep raising page.
								if (page<=current) {
									page++;
								}
								Log.d("msgdata",array.toJSONString());
								pingLunAdapter.notifyDataSetChanged();
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								pingLunAdapter.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						stopDialog();
						lv_pinglun.onLoadComplete();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
