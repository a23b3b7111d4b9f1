/*
 * Lets the user file a complaint against an order: the ticked reason boxes are joined into one
 * comma-separated text, and up to four image slots can each hold a photo. Tapping a slot opens a
 * context menu, and the choice starts the camera or the gallery for a result. onActivityResult
 * scales the picture, saves it as a JPEG, shows it in the slot that was tapped, and keeps its path
 * in that view's tag. Submitting first checks that a reason was given, then posts the order id and
 * reason together with the file of every tagged slot. The tapped slot and the pending camera file
 * are carried across recreation through the saved instance state.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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

import java.io.File;

/**
 * 投诉途鸟
 */
public class AppealTuNiaoActivity extends TnBaseActivity implements
		View.OnClickListener {
	/**
	 * These request codes are passed to startActivityForResult and matched in onActivityResult to
	 * tell a gallery pick from a camera shot.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;// 相册标识
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;// 相机标识

	private ImageView mIvImg1;
	private ImageView mIvImg2;
	private ImageView mIvImg3;
	private ImageView mIvImg4;

	/**
	 * validate rebuilds this on every submit; it stays empty when no box is ticked.
	 */
	private String reason = "";// 投诉原因
	/**
	 * The camera app writes its photo to this file. onActivityResult reads it only after the
	 * camera returns, so its path is saved in onSaveInstanceState.
	 */
	private File tempFile;

	private CheckBox mCbServiceNotGood;
	private CheckBox mCbDelaySend;
	private CheckBox mCbDelayRec;
	private CheckBox mCbBadThing;
	private CheckBox mCbOther;

	/**
	 * This is the slot the next loaded picture goes into. It is set on tap and when the menu
	 * opens, and restored by view id after recreation.
	 */
	private ImageView mIvClickView;// 点击的图标

	private Button mBtnSubmit;

	private String order_id;
	private String grabnum;
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal_tuniao);
		setTitle("申诉订单");
		findView();
		// The activity can be recreated while the camera or gallery is open, and onActivityResult
		// then arrives after onCreate. Restoring the temp file and the target slot here lets that
		// result still be shown.
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("tempFile") != null) {
				tempFile = new File(savedInstanceState.getString("tempFile"));
			}
			mIvClickView = (ImageView) findViewById(savedInstanceState.getInt("clickViewId", View.NO_ID));
		}
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only values that are set are saved. The view id can be looked up again because the same
		// layout is inflated each time.
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
		if (mIvClickView != null) {
			outState.putInt("clickViewId", mIvClickView.getId());
		}
	}

	/**
	 * Each image slot opens the menu on a tap and is also registered, so a long press opens the
	 * same menu.
	 */
	private void findView() {
		order_id = getIntent().getStringExtra("order_id");
		mIvImg1 = (ImageView) findViewById(R.id.iv_img1);
		mIvImg2 = (ImageView) findViewById(R.id.iv_img2);
		mIvImg3 = (ImageView) findViewById(R.id.iv_img3);
		mIvImg4 = (ImageView) findViewById(R.id.iv_img4);
		mCbServiceNotGood = (CheckBox) findViewById(R.id.cb_service_not_good);
		mCbDelaySend = (CheckBox) findViewById(R.id.cb_delay_send);
		mCbDelayRec = (CheckBox) findViewById(R.id.cb_delay_reviced);
		mCbBadThing = (CheckBox) findViewById(R.id.cb_bad_thing);
		mCbOther = (CheckBox) findViewById(R.id.cb_other);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		mIvImg1.setOnClickListener(this);
		mIvImg2.setOnClickListener(this);
		mIvImg3.setOnClickListener(this);
		mIvImg4.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

		registerForContextMenu(mIvImg1);
		registerForContextMenu(mIvImg2);
		registerForContextMenu(mIvImg3);
		registerForContextMenu(mIvImg4);
	}

	/**
	 * 显示上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The slot is recorded here too, because a long press opens the menu without passing
		// through onClick.
		mIvClickView = (ImageView) v;
		// Item ids 1 and 2 are the values onContextItemSelected switches on.
		menu.add(0, 1, 0, "相机");
		menu.add(0, 2, 0, "相册");
	}

	/**
	 * 注册点击上下文菜单响应事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Id 1 starts the camera and id 2 the gallery. Id 3 clears the slot's tag, so complain
		// skips it, and puts back the placeholder icon.
		switch (item.getItemId()) {
		case 1:
			// 通过相机获取照片
			getImageFromCamera();
			break;
		case 2:
			// 从相册中去获取图片
			getImageFromAlbum();
			break;
		case 3:
			mIvClickView.setTag(null);
			mIvClickView.setBackgroundResource(R.drawable.icon_card);
			break;
		}
		// Every item is reported as handled.
		return true;
	}

	/**
	 * 通过相机获取照片
	 */
	protected void getImageFromCamera() {
		// The photo is written to external storage, so the camera is started only when storage is
		// mounted; otherwise a toast asks for the SD card.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			tempFile = new File(PathConfig.TEMP_FILE_PATH
					+ System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to tempFile and returns no image
			// data, which is why onActivityResult reads the file.
			picIntent
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 通过相册获取照片
	 */
	protected void getImageFromAlbum() {
		// The gallery returns the chosen image's Uri in data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 注册点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 弹出上下文菜单
		case R.id.iv_img1:
		case R.id.iv_img2:
		case R.id.iv_img3:
		case R.id.iv_img4:
			mIvClickView = (ImageView) v;
			v.showContextMenu();
			break;

		case R.id.btn_submit:// 点击确认
			if (validate()) {
				// The reason sent is the field that validate has just filled.
				complain(reason, "", grabnum, tel);
			}
			break;
		}
	}

	/**
	 * 验证
	 */
	private boolean validate() {
		// The reason is reset so that a second submit does not append to the first one.
		reason = "";
		// 判断是否选择
		if (mCbServiceNotGood.isChecked())
			reason += mCbServiceNotGood.getText().toString() + ",";
		if (mCbDelaySend.isChecked())
			reason += mCbDelaySend.getText().toString() + ",";
		if (mCbDelayRec.isChecked())
			reason += mCbDelayRec.getText().toString() + ",";
		if (mCbBadThing.isChecked())
			reason += mCbBadThing.getText().toString() + ",";
		if (mCbOther.isChecked())
			reason += mCbOther.getText().toString() + ",";
		// This drops the trailing comma: ticking two boxes A and B builds "A,B," and sends "A,B".
		if (reason.contains(",")) {
			reason = reason.substring(0, reason.length() - 1);
		}
		// An empty reason means no box was ticked, so a toast asks for one and false stops the
		// request.
		if (reason.equals("")) {
			Toast.makeText(getApplicationContext(), "请勾选投诉原因",
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 加载选择后的返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A failure while resolving or scaling the picture, such as a null cursor, is caught here
		// and reported with a toast instead of crashing.
		try {
			// 相册选择图片
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				// The Uri is turned into a file path through the DATA column, because
				// ToolUtils.getSmallBitmap takes a path.
				if (data != null) {
					Uri originalUri = data.getData(); // 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					Bitmap bmap = ToolUtils.getSmallBitmap(path);
					saveAndUpdateUI(bmap);
				}

			} // 相机拍摄照片
			else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// A cancelled shot leaves the file missing or empty (length 0), so the slot stays
				// unchanged.
				if (tempFile != null && tempFile.length() > 0) {
					Bitmap bmap = ToolUtils.getSmallBitmap(tempFile
							.getAbsolutePath());
					saveAndUpdateUI(bmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片加载失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存图片，刷新界面
	 */
	@SuppressLint("NewApi")
	private void saveAndUpdateUI(Bitmap photo) {
		// Each picture gets its own timestamped copy, so no two slots share a file.
		String path = PathConfig.SAVE_FILE_PATH + System.currentTimeMillis()
				+ ".jpg";
		// 保存图片
		ToolUtils.saveBitmap2file(photo, path);
		// 更新界面
		mIvClickView.setBackground(new BitmapDrawable(getResources(), path));
		// 保存地址，给上传
		mIvClickView.setTag(path);
	}

	/**
	 * 投诉
	 */
	private void complain(String reason, String num, String grab_num,
			String phone) {
		// Both callbacks call stopDialog.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("sid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("content", reason);
		// Field names follow slot position, not the order slots were filled: filling only the
		// third slot sends just image3. Untagged slots send nothing.
		if (mIvImg1.getTag() != null) {
			params.addBodyParameter("image1", new File(mIvImg1.getTag()
					.toString()));
		}
		if (mIvImg2.getTag() != null) {
			params.addBodyParameter("image2", new File(mIvImg2.getTag()
					.toString()));
		}
		if (mIvImg3.getTag() != null) {
			params.addBodyParameter("image3", new File(mIvImg3.getTag()
					.toString()));
		}
		if (mIvImg4.getTag() != null) {
			params.addBodyParameter("image4", new File(mIvImg4.getTag()
					.toString()));
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				PathConfig.APPEAL,
				params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// stopDialog runs first, so the dialog closes even if parsing throws;
							// the catch only prints the error.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Code 10008 means success: a toast, then the screen closes. 10001
							// calls AppExit(true) and opens login from the application context,
							// which needs FLAG_ACTIVITY_NEW_TASK. Any other code shows the
							// server's msg.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(),
										"申诉成功", Toast.LENGTH_SHORT).show();
								finish();// 投诉成功, 关闭当前界面
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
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
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						exception.printStackTrace();
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}
}
