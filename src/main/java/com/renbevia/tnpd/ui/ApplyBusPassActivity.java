/*
 * Loads the signed-in user's business verification details from the server and fills the form with
 * them. onCreate looks up the views and sets up a BitmapUtils image loader, then calls
 * getBussPassInfo, which posts uid and ucode. A code-0 response hands data.user_info to
 * initPassInfo, which fills five text fields and loads the face image as a round avatar. Code
 * 10001 sends the user back to login, and any other code shows the server's message.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ApplyBusPassActivity extends TnBaseActivity {
	private ImageView mIvPhoto;
	private EditText mEtName;
	private EditText mEtCard;
	private EditText mEtRealName;
	private EditText mEtType;
	private EditText mEtNum;

	/**
	 * This async loader shows icon_center_photo while an image loads and when loading fails.
	 */
	private BitmapUtils mBitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_bus_pass);
		setTitle("途鸟认证");
		findView();
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		// The request is sent last, so every view is already found when the response is handled.
		getBussPassInfo();
	}
	
	private void findView(){
		mIvPhoto = (ImageView) findViewById(R.id.iv_people);
		mEtName = (EditText) findViewById(R.id.et_bus_name);
		mEtCard = (EditText) findViewById(R.id.et_buss_card);
		mEtRealName = (EditText) findViewById(R.id.et_bus_real_name);
		mEtType = (EditText) findViewById(R.id.et_buss_type);
		mEtNum = (EditText) findViewById(R.id.et_buss_num);
		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
	}
	
	/**
	 * 获取途鸟信息
	 */
	private void getBussPassInfo() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				PathConfig.BUSS_INFO_PATH,
				params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// stopDialog comes first, so the dialog closes even if parsing throws;
							// the catch then shows a generic failure toast.
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// For this endpoint, code 0 means success, and the details are read
							// from data.user_info.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								initPassInfo(obj.getJSONObject("data")
										.getJSONObject("user_info"));
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// AppExit(true) runs before login is opened from the application
								// context, which needs FLAG_ACTIVITY_NEW_TASK.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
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
	
	/**
	 * 初始化数据
	 */
	protected void initPassInfo(JSONObject jsonObject) {
		// Each field is filled from its own JSON key in user_info.
		mEtName.setText(jsonObject.getString("name"));
		mEtCard.setText(jsonObject.getString("certificate"));
		mEtRealName.setText(jsonObject.getString("realname"));
		mEtType.setText(jsonObject.getString("business_type"));
		mEtNum.setText(jsonObject.getString("business_num"));

		// face holds a path relative to the fixed server base: a value "a/b.jpg" loads the base
		// address followed by "a/b.jpg".
		initPhotoInfo("http://v4.appserver.example/"
				+ jsonObject.getString("face"));
	}
	
	/**
	 * 初始化图片
	 */
	private void initPhotoInfo(String path) {
		// Because this callback is passed, its onLoadCompleted sets the image itself after
		// ToolUtils rounds the bitmap. onLoadFailed does nothing here.
		mBitmapUtils.display(mIvPhoto, path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				ImageView mIv = (ImageView) container;
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {

			}
		});
	}
}
