/*
 * Shows the merchant's profile and lets the user replace the avatar or open an editor for three
 * fields. onCreate restores any pending camera file path, binds the views and calls showInfo.
 * showInfo posts uid and ucode and, on status code 0, passes data.user_info to initUserInfo. The
 * photo's context menu offers camera or album; onActivityResult shrinks the chosen image,
 * saveAndUpdateUI writes it to a new file and keeps a round copy, and uplodPhoto posts that file.
 * The round copy is shown only after the server accepts it. The three editable rows start
 * UpdateBussInfoActivity with request code 99, and a result of 99 reloads the profile.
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

public class MyBussInfoActivity extends TnBaseActivity implements
		View.OnClickListener {
	private ImageView mIvPhoto;
	private TextView mTvName;
	private TextView mTvSex;
	private TextView mTvRealName;
	private TextView mTvTel;
	private TextView mTvNum;
	private TextView mTvMail;
	private TextView mTvCancleCount;
	private TextView mTvSendCount;
	private TextView mTvRegistTime;
	private TextView mTvBussName;
	private TextView mTvBussType;
	private TextView mTvBussCard;
	private View mVBussName;
	private View mVBussType;
	private View mVName;
	private BitmapUtils mBitmapUtils;
	/**
	 * Round copy of the last picked image, held until the upload succeeds and then set on
	 * mIvPhoto.
	 */
	private Bitmap newPhoto;

	/**
	 * 我的图片文件
	 */
	private File tempFile;
	/**
	 * Request codes for the album and camera screens; the editor screens use 99 separately.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tempFile is saved in onSaveInstanceState, so if this activity is recreated while the
		// camera runs, onActivityResult can still find the photo written to that path.
		if (savedInstanceState != null
				&& savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		setContentView(R.layout.activity_my_buss_info);
		setTitle("商家资料");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		findView();
		showInfo();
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
		mTvBussName = (TextView) findViewById(R.id.tv_buss_name);
		mTvBussType = (TextView) findViewById(R.id.tv_buss_type);
		mTvBussCard = (TextView) findViewById(R.id.tv_buss_card_no);
		mVName = findViewById(R.id.rl_my_name);
		mVBussName = findViewById(R.id.rl_my_buss_name);
		mVBussType = findViewById(R.id.rl_my_buss_type);
		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_center_photo);

		mIvPhoto.setOnClickListener(this);
		mVName.setOnClickListener(this);
		mVBussName.setOnClickListener(this);
		mVBussType.setOnClickListener(this);
		// Registering lets a long-press on the photo open the menu; onClick opens the same menu on
		// a plain tap.
		registerForContextMenu(mIvPhoto);
	}

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// 在里面动态创建菜單项。
		menu.add(0, 1, 0, "相机");
		menu.add(0, 2, 0, "相册");
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids 1 (camera) and 2 (album) come from onCreateContextMenu. Returning true marks
		// every selection as handled.
		switch (item.getItemId()) {
		case 1:
			getImageFromCamera();
			break;
		case 2:
			getImageFromAlbum();
			break;
		}
		return true;
	}
	
	protected void getImageFromCamera() {
		// Proceeds only with external storage mounted. The camera app is told to write the full
		// picture to tempFile, named by the current millisecond time, and the result handler reads
		// that file rather than the returned intent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			tempFile = new File(PathConfig.TEMP_FILE_PATH
					+ System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 获取基本信息
	 */
	private void showInfo() {
		// Also called again after an editor screen returns 99. The dialog is closed in both
		// callbacks.
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance()
				.getUcode());
		
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.BUSS_INFO_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析返回的Json
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);

							if (obj.getJSONObject("status").getIntValue("code") == 0) {

								// Only the user_info object under data is used. If it is missing,
								// initUserInfo throws, and the catch below only logs the error.
								JSONObject objUser = obj.getJSONObject("data")
										.getJSONObject("user_info");
								initUserInfo(objUser);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {

								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);

							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// Errors here are only printed, with no message to the user, and any
							// fields already set keep their values.
							e.printStackTrace();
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
	 * 商家资料数据初始化
	 * 
	 * @param objUser
	 */
	protected void initUserInfo(JSONObject objUser) {
		// The face value is appended to a fixed image host prefix. The download is asynchronous,
		// so the text fields below are filled first.
		initPhotoInfo("http://img.example/" + objUser.getString("face"));
		mTvName.setText(objUser.getString("name"));
		mTvSex.setText(objUser.getString("sex"));
		mTvRealName.setText(objUser.getString("realname"));
		mTvTel.setText(objUser.getString("phone"));
		mTvNum.setText(objUser.getString("certificate"));
		mTvMail.setText(objUser.getString("email"));

		mTvCancleCount.setText(objUser.getString("ed_cancel"));
		// time is read as seconds and multiplied by 1000 for Date, so 86400 becomes 86,400,000 ms.
		// A missing value gives 0.
		mTvRegistTime.setText(ToolUtils.formatDate("yyyy-MM-dd", new Date(
				objUser.getLongValue("time") * 1000)));
		mTvSendCount.setText(objUser.getString("leaflet"));
		mTvBussName.setText(objUser.getString("s_name"));
		mTvBussType.setText(objUser.getString("business_type"));
		mTvBussCard.setText(objUser.getString("business_num"));
	}

	private void initPhotoInfo(String path) {
		mBitmapUtils.display(mIvPhoto, path, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String path,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				ImageView mIv = (ImageView) view;

				// The loaded bitmap is shown as a round copy from ToolUtils.toRoundBitmap. On
				// failure nothing is set here.
				mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(View view, String path, Drawable drawable) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理从相册、相机获取图片成功
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			// The album result carries a content Uri, and its DATA column is queried for a file
			// path because getSmallBitmap takes a path. A null intent, empty cursor, missing
			// column or null path each end with no change.
			if (data != null) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String path = column_index >= 0 ? cursor
							.getString(column_index) : null;
					if (path != null) {
						// 压缩图片
						Bitmap bmap = ToolUtils.getSmallBitmap(path);
						saveAndUpdateUI(bmap);
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			// The camera writes straight to tempFile, so a length of 0, which includes a missing
			// file, skips the upload.
			if ((tempFile != null) && (tempFile.length() > 0)) {
				Bitmap bmap = ToolUtils.getSmallBitmap(tempFile
						.getAbsolutePath());
				saveAndUpdateUI(bmap);
			}
		} else if(requestCode == 99 && resultCode == 99){
			// 更新成功时刷新页面
			showInfo();
		}
	}

	/**
	 * 保存并更新UI
	 * 
	 * @param bmap
	 */
	@SuppressLint("NewApi")
	private void saveAndUpdateUI(Bitmap bmap) {
		// Each save goes to a new millisecond-named file under SAVE_FILE_PATH, so the upload sends
		// the compressed copy, not the picked original.
		String path = PathConfig.SAVE_FILE_PATH
				+ System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(bmap, path);
		newPhoto = ToolUtils.toRoundBitmap(bmap);
		uplodPhoto(path);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_photo:
			v.showContextMenu();
			break;
		case R.id.rl_my_name:
			// 点击昵称
			Intent i2 = new Intent(this, UpdateBussInfoActivity.class);
			// The type extra tells UpdateBussInfoActivity which row was tapped: 1 for rl_my_name,
			// 2 for rl_my_buss_name and 3 for rl_my_buss_type.
			i2.putExtra("type", 1);
			startActivityForResult(i2,99);  // 修改成功时返回刷新信息
			break;
		case R.id.rl_my_buss_name:
			Intent i3 = new Intent(this, UpdateBussInfoActivity.class);
			i3.putExtra("type", 2);
			startActivityForResult(i3,99);
			break;
		case R.id.rl_my_buss_type:
			Intent i4 = new Intent(this, UpdateBussInfoActivity.class);
			i4.putExtra("type", 3);
			startActivityForResult(i4,99);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传修改之后的数据
	 * @param path 头像数据path
	 */
	private void uplodPhoto(String path) {
		this.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		// Because the face parameter is a File, xUtils sends the request as multipart with the
		// image bytes.
		params.addBodyParameter("face", new File(path));
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, PathConfig.EDIT_STORE_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析返回的Json
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);

							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								// The round preview is shown and result 99 is set only here, so
								// the avatar changes only once the server accepts the upload.
								mIvPhoto.setImageBitmap(newPhoto);
								setResult(99);
							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {

								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// Status code 10001 behaves as in showInfo: the app exits and
								// LoginActivity starts in a new task.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance()
										.getApplicationContext(),
										LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext()
										.startActivity(i);

							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// Parse errors are only printed; newPhoto stays unshown and no result
							// is set.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						stopDialog();
						// On a network failure the old avatar stays in place and the saved file is
						// not sent again.
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
