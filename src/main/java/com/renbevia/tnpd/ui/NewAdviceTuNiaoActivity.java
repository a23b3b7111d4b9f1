/*
 * Builds a complaint from ticked reason boxes, a contact phone and up to four photos, then posts
 * it as a multipart form and closes when the server accepts it. Tapping or long-pressing an image
 * slot opens a camera/album menu and records that slot in mIvClickView. The pick result is scaled,
 * saved to a new file, and that file's path becomes the slot's tag. On submit, validate fills
 * reason and tel, and complain sends them along with the tagged files. tempFile and the chosen
 * slot's id are kept in the saved state, so a camera result can still be handled after the
 * activity is recreated.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class NewAdviceTuNiaoActivity extends TnBaseActivity implements
		View.OnClickListener {
	private Button mBtnSubmit;
	private CheckBox mCbServiceNotGood;
	private CheckBox mCbDelaySend;
	private CheckBox mCbDelayRec;
	private CheckBox mCbBadThing;
	private CheckBox mCbOther;
	private ImageView mIvImg1;
	private ImageView mIvImg2;
	private ImageView mIvImg3;
	private ImageView mIvImg4;
	private EditText mEtTel, mEtNum;
	/**
	 * Path handed to the camera app as its output target; the camera app writes the file, and
	 * onActivityResult reads it back.
	 */
	private File tempFile;
	private View phone_view;

	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	/**
	 * Slot that receives the next picture; set by onClick and onCreateContextMenu, used by
	 * saveAndUpdateUI.
	 */
	private ImageView mIvClickView;

	/**
	 * Rebuilt from scratch by validate on every submit attempt, so unticked boxes never linger
	 * from an earlier try.
	 */
	private String reason = "";
	/**
	 * Taken from the launching intent's "grabnum" extra and sent as work_num; stays null if the
	 * extra is absent.
	 */
	private String grabnum;
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newadvice_tuniao);
		setTitle("投诉途鸟");
		findView();
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("tempFile") != null) {
				tempFile = new File(savedInstanceState.getString("tempFile"));
			}
			// When no id was saved, the lookup uses View.NO_ID as the fallback.
			mIvClickView = (ImageView) findViewById(savedInstanceState.getInt("clickViewId", View.NO_ID));
		}
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
		if (mIvClickView != null) {
			outState.putInt("clickViewId", mIvClickView.getId());
		}
	}

	private void findView() {
		mEtTel = (EditText) findViewById(R.id.et_tel);
		phone_view = findViewById(R.id.phone_view);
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
		phone_view.setOnClickListener(this);
		// Long-press opens the same menu that a plain tap opens through showContextMenu in
		// onClick.
		registerForContextMenu(mIvImg1);
		registerForContextMenu(mIvImg2);
		registerForContextMenu(mIvImg3);
		registerForContextMenu(mIvImg4);
		grabnum = getIntent().getStringExtra("grabnum");

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Needed for the long-press path, which does not go through onClick.
		mIvClickView = (ImageView) v;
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
		case 3:
			// 将图片删除
			mIvClickView.setTag(null);
			mIvClickView.setBackgroundResource(R.drawable.icon_card);
			break;
		default:
			break;
		}
		return true;
	}

	/*
	 * 从相机获取
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// A millisecond timestamp gives each capture its own file name, so a later photo does
			// not overwrite one already shown in another slot.
			tempFile = new File(PathConfig.TEMP_FILE_PATH
					+ System.currentTimeMillis() + ".jpg");
			Intent picIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the full image to tempFile instead of
			// returning it in the result intent, which is why the camera branch of
			// onActivityResult ignores data.
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 从相册获取
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Uri uri = null;
		switch (v.getId()) {
		case R.id.iv_img1:
		case R.id.iv_img2:
		case R.id.iv_img3:
		case R.id.iv_img4:
			mIvClickView = (ImageView) v;
			v.showContextMenu();
			break;
		case R.id.btn_submit:
			if (validate()) {

				complain(reason, "", grabnum, tel);
			}
			break;
		case R.id.phone_view:
			// 跳转到拨打电话的界面
			uri = Uri.parse("tel:4000000000");
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Joins the labels of the ticked boxes in fixed order, comma separated. For example, ticking
	 * the second and fifth boxes gives "label2,label5". Returns false and shows a toast when
	 * nothing is ticked. It also reads the contact phone into tel.
	 */
	private boolean validate() {
		boolean valid = false;
		tel = mEtTel.getText().toString();
		reason = "";
		if (mCbServiceNotGood.isChecked()) {
			reason += mCbServiceNotGood.getText().toString() + ",";
		}
		if (mCbDelaySend.isChecked()) {
			reason += mCbDelaySend.getText().toString() + ",";
		}
		if (mCbDelayRec.isChecked()) {
			reason += mCbDelayRec.getText().toString() + ",";
		}
		if (mCbBadThing.isChecked()) {
			reason += mCbBadThing.getText().toString() + ",";
		}
		if (mCbOther.isChecked()) {
			reason += mCbOther.getText().toString() + ",";
		}
		// Drops the single trailing comma, e.g. "A,B," becomes "A,B".
		if (reason.contains(","))
			reason = reason.substring(0, reason.length() - 1);

		if (reason.equals("")) {
			// 原因不能为空
			Toast.makeText(getApplicationContext(), "请勾选投诉原因",
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * resultCode is not checked. For the camera, a non-empty tempFile is the sign that a photo was
	 * taken. Any exception leaves the slot unchanged and shows a message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Asks the media provider for the DATA column, the image's file path.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					// When the provider gives no file path, the uri's content is copied to a temp
					// file through ToolUtils so a path can still be decoded.
					if (path == null) {
						path = ToolUtils.copyToTempFile(this, originalUri);
					}
					Bitmap bmap = ToolUtils.getSmallBitmap(path);
					saveAndUpdateUI(bmap);
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// Because tempFile is restored in onCreate, this branch also works when the
				// activity was destroyed while the camera was open.
				if (tempFile != null && tempFile.length() > 0) {
					Bitmap bmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
					saveAndUpdateUI(bmap);
				}

			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "图片加载失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * setBackground needs API 16, and this annotation silences lint's API-level check for it.
	 */
	@SuppressLint("NewApi")
	private void saveAndUpdateUI(Bitmap photo) {
		// Each picture is re-saved under a fresh timestamped name. The view shows that copy, and
		// complain uploads that same path from the tag.
		String path = PathConfig.SAVE_FILE_PATH
				+ System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		mIvClickView.setBackground(new BitmapDrawable(getResources(), path));
		mIvClickView.setTag(path);
	}

	private void complain(String reason, String num, String grab_num, String phone) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",
				LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode",
				LocalParameter.getInstance().getUcode());
		params.addBodyParameter("sid",
				LocalParameter.getInstance().getUid());
		params.addBodyParameter("type", "1");
		params.addBodyParameter("work_num", grab_num);
		params.addBodyParameter("content", reason);
		params.addBodyParameter("phone", phone);
		// A slot with no picture has a null tag, so getTag().toString() throws and the catch
		// leaves that image out of the form.
		try {
			File img1 = new File(mIvImg1.getTag().toString());
			params.addBodyParameter("image1", img1);
		} catch (Exception e) {
		}
		try {
			File img2 = new File(mIvImg2.getTag().toString());
			params.addBodyParameter("image2", img2);
		} catch (Exception e) {
		}
		try {
			File img3 = new File(mIvImg3.getTag().toString());
			params.addBodyParameter("image3", img3);
		} catch (Exception e) {
		}
		try {
			File img4 = new File(mIvImg4.getTag().toString());
			params.addBodyParameter("image4", img4);
		} catch (Exception e) {
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.COMPLAIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The dialog is closed before parsing, so it is gone even when the
							// response cannot be parsed.
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Code 10008 means accepted, and 10001 means the login is no longer
							// valid. Any other code shows the server's status msg.
							if (obj.getJSONObject("status").getIntValue("code") == 10008) {
								Toast.makeText(getApplicationContext(), "投诉途鸟成功",
										Toast.LENGTH_SHORT).show();
								finish();

							} else if (obj.getJSONObject("status").getIntValue(
									"code") == 10001) {
								Toast.makeText(getApplicationContext(), "请重新登陆",
										Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								// FLAG_ACTIVITY_NEW_TASK is required because the login screen is
								// started from the application context, not from an activity.
								Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);

							} else {
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// A malformed body or missing status object is only logged; the screen
							// stays open without a message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						exception.printStackTrace();
						// Transport failure: the dialog is closed and the form stays filled, so
						// the user can submit again.
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
