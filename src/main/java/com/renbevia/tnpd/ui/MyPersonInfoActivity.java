/*
 * Shows the user's profile from the user-info endpoint and lets the user replace the profile photo
 * with one from the camera or the photo picker. showInfo posts the stored uid and ucode, and on
 * status 0 initUserInfo fills the text views and loads the photo as a rounded image. A tap on the
 * photo opens a context menu, and the chosen source returns through onActivityResult, which scales
 * the image. saveAndUpdateUI then writes it to a file that uplodPhoto sends to the edit endpoint.
 * The rounded bitmap is kept in newPhoto and shown only once the upload succeeds, and returning
 * from the name editor with code 99 fetches the profile again.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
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

import java.io.File;
import java.util.Date;

public class MyPersonInfoActivity extends TnBaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes for the picker and the camera. They differ from 99, which onActivityResult
	 * uses for returning from the name editor.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;

	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

	private ImageView mIvPhoto;
	private TextView mTvRealName;
	private TextView mTvName;
	private TextView mTvTel;
	private TextView mTvNum;
	private TextView mTvMail;
	private TextView mTvCancleCount;
	private TextView mTvSendCount;
	private TextView mTvRegistTime;
	private TextView mTvSex;

	private View mVTel;
	private View mVName;

	/**
	 * Rounded copy of the last picked photo, prepared before the upload. It is put on screen only
	 * when the server accepts it, so a rejected or failed upload leaves the old photo showing.
	 */
	private Bitmap newPhoto;

	/**
	 * Camera output file. Its path is saved with the instance state because the system can
	 * recreate this activity while the camera app is in front, and onActivityResult needs the same
	 * file afterwards.
	 */
	private File tempFile;

	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the path written by onSaveInstanceState so a camera result delivered to a
		// recreated activity still finds its file.
		if (savedInstanceState != null
				&& savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		this.setContentView(R.layout.activity_my_person_info);
		this.setTitle("个人资料");

		findView();

		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();

		showInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	private void findView() {
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvSex = (TextView) findViewById(R.id.tv_sex);
		mTvRealName = (TextView) findViewById(R.id.tv_real_name);
		mTvTel = (TextView) findViewById(R.id.tv_tel);
		mTvNum = (TextView) findViewById(R.id.tv_num);
		mTvMail = (TextView) findViewById(R.id.tv_mail);
		mTvCancleCount = (TextView) findViewById(R.id.tv_cancle_count);
		mTvSendCount = (TextView) findViewById(R.id.tv_send_count);
		mTvRegistTime = (TextView) findViewById(R.id.tv_regist_time);

		mVTel = findViewById(R.id.rl_my_tel);
		mVName = findViewById(R.id.rl_my_name);

		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);

		mIvPhoto.setOnClickListener(this);
		mVName.setOnClickListener(this);
		mVTel.setOnClickListener(this);

		// Registering makes this activity build the photo's context menu, which onClick then opens
		// on a plain tap.
		registerForContextMenu(mIvPhoto);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 must match the cases in onContextItemSelected: 1 starts the camera, 2
		// the picker.
		menu.add(0, 1, 0, "相机");
		menu.add(0, 2, 0, "相册");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			getImageFromCamera();
			break;
		case 2:
			getImageFromAlbum();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void getImageFromCamera() {
		// The camera writes to a new file under TEMP_FILE_PATH named by the current time in
		// milliseconds, so mounted external storage is required. Without it only a toast is shown
		// and no camera is started.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			tempFile = new File(PathConfig.TEMP_FILE_PATH + System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}

	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	private void showInfo() {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USER_INFO_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Success is status code 0 on this endpoint, unlike the 10008 used by
							// the orders list. 10001 ends the session and opens the login screen.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								JSONObject objUser = obj.getJSONObject("data")
										.getJSONObject("user_info");
								initUserInfo(objUser);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String message) {
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked image is resolved to a file path through the MediaStore DATA column. A null
		// intent, null URI, null cursor, missing column or empty cursor skips the update without a
		// message.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if (data != null) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询多媒体数据库中所选图片的记录
				Cursor cursor = originalUri == null ? null : managedQuery(originalUri, proj, null, null, null);
				// 获得图片路径所在列的索引值
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				if (column_index >= 0 && cursor.moveToFirst()) {
					// 最后根据索引值获取图片路径
					String path = cursor.getString(column_index);
					if (path != null) {
						Bitmap bmap = ToolUtils.getSmallBitmap(path);
						saveAndUpdateUI(bmap);
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			// File.length() returns 0 both for a missing file and for an empty one. This check
			// therefore also skips a capture that wrote nothing, since the result code is never
			// examined.
			if ((tempFile != null) && (tempFile.length() > 0)) {
				Bitmap bmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
				saveAndUpdateUI(bmap);
			}
		} else if (requestCode == 99 && resultCode == 99) {
			showInfo();
		}
	}

	@SuppressLint("NewApi")
	private void saveAndUpdateUI(Bitmap photo) {
		// The scaled image is written to a new file under SAVE_FILE_PATH named by the current time
		// in milliseconds. That file, not the bitmap, is what uplodPhoto sends.
		String path = PathConfig.SAVE_FILE_PATH + System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		newPhoto = ToolUtils.toRoundBitmap(photo);
		uplodPhoto(path);
	}

	protected void initUserInfo(JSONObject objUser) {
		// The face field is a path relative to a fixed server base, so it is appended to that base
		// before loading.
		initPhotoInfo("http://v4.courier-app.example/" + objUser.getString("face"));
		mTvName.setText(objUser.getString("name"));
		mTvSex.setText(objUser.getString("sex"));
		mTvRealName.setText(objUser.getString("realname"));
		mTvTel.setText(objUser.getString("phone"));
		mTvNum.setText(objUser.getString("certificate"));
		mTvMail.setText(objUser.getString("email"));
		mTvCancleCount.setText(objUser.getString("ed_cancel"));
		// The time field holds seconds. getLongValue returns a long, so multiplying by 1000 to get
		// milliseconds is done in long arithmetic; for example, 86400 becomes 86400000.
		mTvRegistTime.setText(ToolUtils.formatDate("yyyy-MM-dd", new Date(
				objUser.getLongValue("time") * 1000)));
		mTvSendCount.setText(objUser.getString("leaflet"));
	}

	private void initPhotoInfo(String path) {
		mBitmapUtils.display(mIvPhoto, path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View view, String url, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				// The loader hands back the image as stored. It is rounded here so the remote
				// photo looks like the rounded newPhoto shown after an upload.
				ImageView mIv = (ImageView) view;
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.iv_photo:
			v.showContextMenu();
			break;
		case R.id.rl_my_tel:
			// The phone editor is started without a result, so returning from it does not fetch
			// the profile again. The name editor uses request code 99, and a 99 result reloads the
			// profile.
			i = new Intent(this, UpdatePhoneVerActivity.class);
			startActivity(i);
			break;
		case R.id.rl_my_name:
			i = new Intent(this, UpdatePersonInfoActivity.class);
			startActivityForResult(i, 99);
			break;
		default:
			break;
		}
	}

	private void uplodPhoto(String path) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		// The photo file is sent as a body part named face, alongside the session credentials.
		params.addBodyParameter("face", new File(path));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_USER_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								mIvPhoto.setImageBitmap(newPhoto);
								// Result 99 tells the screen that started this one that the photo
								// changed. This is the same 99 convention this activity itself
								// uses to fetch the profile again.
								setResult(99);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);
							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String message) {
						// A network failure leaves the old photo on screen. The saved file and
						// newPhoto remain until the next successful pick replaces them.
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
