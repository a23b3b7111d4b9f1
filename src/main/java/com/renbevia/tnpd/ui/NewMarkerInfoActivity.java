/*
 * Shows the profile of another user whose id comes in the "uid" intent extra. On create it binds
 * the views, then posts that id as tid together with the signed-in user's uid and ucode to the
 * profile endpoint. A 10008 reply fills the avatar and the labelled fields. 10001 exits the app
 * and opens login, and any other code toasts the server's message. Tapping the rating row opens
 * the comment list for the same user.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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

public class NewMarkerInfoActivity extends TnBaseActivity implements
		View.OnClickListener {

	/**
	 * Id of the user being shown, not the signed-in user, whose id comes from LocalParameter.
	 */
	private String uid;
	private BitmapUtils mBitmapUtils;
	private ImageView iv_photo;// 用户头像
	private TextView tv_name;// 姓名

	private TextView tv_gonghao;// 员工号
	private TextView tv_zongshu;// 总数
	private TextView tv_quexiaoshu;// 取消数
	private TextView tv_zhucesj;// 注册时间
	private TextView tv_zhucecs;// 注册城市
	private TextView tv_zhucecx;// 注册车型
	private TextView tv_pingjia;// 评价
	private TextView tv_chepaihao;// 车牌号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_markerinfo);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("途鸟详情");
		findView();
	}

	private void findView() {
		uid = getIntent().getStringExtra("uid");
		mBitmapUtils = new BitmapUtils(this);
		// The same placeholder stays when loading fails, because onLoadFailed does nothing.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gonghao = (TextView) findViewById(R.id.tv_gonghao);
		tv_zongshu = (TextView) findViewById(R.id.tv_zongshu);
		tv_quexiaoshu = (TextView) findViewById(R.id.tv_quexiaoshu);
		tv_zhucesj = (TextView) findViewById(R.id.tv_zhucesj);
		tv_zhucecs = (TextView) findViewById(R.id.tv_zhucecs);
		tv_zhucecx = (TextView) findViewById(R.id.tv_zhucecx);
		tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
		tv_chepaihao = (TextView) findViewById(R.id.tv_chepaihao);

		// The request is sent before the click listener is set, but the reply always arrives later
		// on the main thread.
		getInfos();
		tv_pingjia.setOnClickListener(this);
	}

	private void getInfos() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", uid);
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USERPROFIES,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Stopped before parsing, so a malformed body still clears the dialog;
							// its exception is printed and the fields keep their layout text.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status")
									.getIntValue("code") == 10008) {

								JSONObject dataObj = obj.getJSONObject(
										"data").getJSONObject("msg");
								String face = dataObj.getString("face");
								String name = dataObj.getString("username");
								String order_count = dataObj
										.getString("order_qiang");
								String order_cancel = dataObj
										.getString("cancel_qiang");

								String city = dataObj.getString("city_name");
								String cy = dataObj.getString("city");
								String car = dataObj.getString("car_name");
								String work_num = dataObj.getString("work_num");
								String car_num = dataObj.getString("car_num");
								// Seconds since the epoch, multiplied by 1000 below for Date:
								// 86400 becomes 86400000 ms, one day after the epoch; a missing
								// key reads as 0.
								long  time = dataObj.getLongValue("time");
								// The server returns only a relative path, so it is joined to a
								// fixed host prefix.
								initPhotoInfo("http://app.example/" + face);
								tv_name.setText("途鸟昵称：\t\t" + name);
								tv_zongshu.setText("抢单总数：\t\t" + order_count);
								tv_quexiaoshu.setText("取消单数：\t\t" + order_cancel);
								tv_zhucesj.setText("注册时间：\t\t" + ToolUtils.formatDate("yyyy-MM-dd",new Date(time*1000)));
								// Shows the city value and the city name side by side, four spaces
								// apart.
								tv_zhucecs.setText("注册城市：\t\t" + cy + "    " + city);
								tv_zhucecx.setText("注册车型：\t\t" + car);
								tv_gonghao.setText("途鸟工号：\t\t" + work_num);
								tv_chepaihao.setText("车牌号码：\t\t" + car_num);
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
								// Other codes carry a text in status.msg, which is shown as is.
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status")
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	private void initPhotoInfo(String path) {
		// Overriding onLoadCompleted means this callback must set the image itself; it sets a
		// round crop of the loaded bitmap.
		mBitmapUtils.display(iv_photo, path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View view, String path,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				ImageView mIv = (ImageView) view;
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(View view, String path,
					Drawable drawable) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		// Passes on the same shown user's id, so the comments listed are about this user.
		Intent intent = new Intent(this, NewPingLunListActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

}
