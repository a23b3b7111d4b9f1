/*
 * Shows the job number and a rounded avatar for the record given by gid, and lets the user post a
 * comment for num. onCreate reads num and gid from the launching Intent, then grabUserInfo posts
 * gid; on status code 0 it passes data to initGrabUserInfo, which fills the views. Tapping btn_add
 * with non-empty text calls addComments, which posts num and the text; on code 0 it sets result 99
 * and closes the screen. In both requests, code 10001 exits the app to LoginActivity, and other
 * codes show status.msg.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class CommentsTnActivity extends TnBaseActivity implements View.OnClickListener {

	/**
	 * 评论
	 */
	private EditText mEtComments;
	
	/**
	 * 抢单人工号
	 */
	private TextView mTvGrabNum;
	
	/**
	 * 用户头像
	 */
	private ImageView mIvPhoto;

	/**
	 * 发布
	 */
	private Button mBtnAdd;

	/**
	 * 编号
	 */
	private String num;
	
	/**
	 * 抢单记录id
	 */
	private String gid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_tuniao);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("评论");
		mEtComments = (EditText) findViewById(R.id.et_comments);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mIvPhoto = (ImageView) findViewById(R.id.iv_people);
		mTvGrabNum = (TextView) findViewById(R.id.tv_grab_num);
		// Only addComments uses num, and only grabUserInfo uses gid.
		num = getIntent().getStringExtra("num");
		gid = getIntent().getStringExtra("gid");
		mBtnAdd.setOnClickListener(this);
		// Loading starts at once, and the progress dialog stays up until a reply or a failure.
		grabUserInfo(gid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			String comments = mEtComments.getText().toString();
			// Empty text is ignored with no toast.
			if (comments != null && !"".equals(comments)) {
				addComments(comments);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 评论
	 * 
	 * @param comment 评论内容
	 */
	private void addComments(String comment) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("num", num);
		params.addBodyParameter("chat", comment);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GIVE_CHAT_PATH, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Here success is code 0, not the 10008 used by the account screen.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								// finish runs before the toast; the toast uses the application
								// context, so it can still be shown.
								setResult(99);
								finish();
								Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});

	}

	
	/**
	 * 工号人信息
	 * 
	 * @param jsonObject
	 */
	private void initGrabUserInfo(JSONObject jsonObject) {
		// Expects data.info with num and face. If info is missing, fastjson returns null and the
		// next line throws; the try in the calling onSuccess catches that.
		JSONObject useObj = jsonObject.getJSONObject("info");
		mTvGrabNum.setText("工号："+useObj.getString("num"));
		// A new BitmapUtils is made on every call, and the same placeholder serves while loading
		// and on failure.
		BitmapUtils mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);
		// face is appended to a fixed base address.
		mBitmapUtils.display(mIvPhoto,"http://v4.images.example/" + useObj.getString("face"),
						new BitmapLoadCallBack<View>() {
							@Override
							public void onLoadCompleted(View view, String arg1, Bitmap bitmap,
									BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
								ImageView mIv = (ImageView) view;
								// The loaded image is replaced by a rounded copy from
								// ToolUtils.toRoundBitmap.
								mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
							}

							@Override
							public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

							}
						});
	}

	/**
	 * 抢单人信息
	 *
	 * @param gid 抢单记录id
	 */
	private void grabUserInfo(String gid) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("gid", gid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.GRAB_USER_INFO_PATH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Only the data object is passed on; status is read here.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								initGrabUserInfo(obj.getJSONObject("data"));
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}


}
