/*
 * Shows the signed-in user's profile, built from a JSON string passed in the launching intent
 * under "usermsg", and lets the user replace the avatar or open edit and certification screens.
 * Tapping the avatar opens a context menu for camera or gallery. onActivityResult then scales the
 * chosen image, saves it to a file, keeps a rounded copy and uploads the file. The rounded copy
 * appears only if the server answers with code 10008. The name and phone rows start edit screens
 * with request codes 99 and 98, and their results write the new text back into the page.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

/**
 * 个人资料页---个人信息展示页面
 */
public class NewMyPersonInfoActivity extends TnBaseActivity implements
		OnClickListener {
	/**
	 * Request codes for the gallery and camera results; the name and phone edit screens use the
	 * literals 99 and 98, so these values must stay distinct from them.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private ImageView mIvPhoto;
	private TextView mTvName;
	private TextView mTvTel;
	private TextView mTvCancleCount;
	private TextView mTvSendCount;
	private TextView mTvRegistTime;
	/**
	 * Target file for the camera's full-size output, set just before the capture intent starts and
	 * read back in onActivityResult.
	 */
	private File tempFile;
	/**
	 * Rounded copy of the last chosen image, held until the upload reply decides whether it is
	 * shown.
	 */
	private Bitmap newPhoto;
	private BitmapUtils mBitmapUtils;
	private View mVName;
	private View mVTel;
	private JSONObject object;
	private String is_verify;
	private String type;
	private View rl_my_jb;
	private TextView tv_ji_bie;
	private View rl_rz;
	private View rl_qy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path, so a recreated activity still finds the file when the
		// capture result arrives.
		if (savedInstanceState != null
				&& savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		setContentView(R.layout.activity_newmy_person_info);
		setTitle("个人资料");
		findView();
		initBackBtn();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	private void findView() {
		// BitmapUtils must exist before initUserInfo runs, because initUserInfo may call
		// initPhotoInfo, which uses it; the context menu registered at the end is what
		// showContextMenu in onClick opens.
		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.btn_account_take);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.btn_account_take);
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvTel = (TextView) findViewById(R.id.tv_tel);
		mTvCancleCount = (TextView) findViewById(R.id.tv_cancle_count);
		mTvSendCount = (TextView) findViewById(R.id.tv_send_count);
		mTvRegistTime = (TextView) findViewById(R.id.tv_regist_time);
		tv_ji_bie = (TextView) findViewById(R.id.tv_ji_bie);
		mVTel = findViewById(R.id.rl_my_tel);
		mVName = findViewById(R.id.rl_my_name);
		rl_my_jb = findViewById(R.id.rl_my_jb);
		rl_rz = findViewById(R.id.rl_rz);
		rl_qy = findViewById(R.id.rl_qy);
		initUserInfo();
		mIvPhoto.setOnClickListener(this);
		mVName.setOnClickListener(this);
		mVTel.setOnClickListener(this);
		rl_my_jb.setOnClickListener(this);
		rl_rz.setOnClickListener(this);
		rl_qy.setOnClickListener(this);
		//设置点击菜单事件
		registerForContextMenu(mIvPhoto);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the cases in onContextItemSelected: 1 starts the camera, 2 the
		// gallery.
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
		}
		// Returns true for every item, so the selection counts as handled even for unknown ids.
		return true;
	}
	/**
	 * 从相机获取图片
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// Capture runs only when external storage is mounted. The file is named from the current
		// millisecond, e.g. TEMP_FILE_PATH + "<millis>.jpg", and EXTRA_OUTPUT makes the camera
		// write the image there.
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
	/**
	 * 从相册获取
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any failure, such as a null cursor, a missing path or a null data on the 99/98 results,
		// leaves the page unchanged and shows a message.
		try {
			// The result code is not read for the gallery and camera branches. The gallery branch
			// acts only on non-null data, and the camera branch only when the target file has
			// content.
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Queries the picked URI for its file-system path column.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					//获得用户选择的图片路径所在列的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					//将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					//最后根据索引值获取图片路径
					String path = cursor.getString(column_index);
					// When the provider gives no path, the path returned by
					// ToolUtils.copyToTempFile for the URI is used instead.
					if (path == null) {
						path = ToolUtils.copyToTempFile(this, originalUri);
					}
					Bitmap bmap = ToolUtils.getSmallBitmap(path);
					saveAndUpdateUI(bmap);
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				if (tempFile != null && tempFile.length() > 0) {
					Bitmap bmap = ToolUtils.getSmallBitmap(tempFile.getAbsolutePath());
					saveAndUpdateUI(bmap);
				}
			} else if (requestCode == 99 && resultCode == 99) {
				mTvName.setText(data.getStringExtra("name"));
			} else if (requestCode == 98 && resultCode == 98) {
				mTvTel.setText(data.getStringExtra("phone"));
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "图片加载失败",
					Toast.LENGTH_SHORT).show();
		}
	}
	@SuppressLint("NewApi")
	private void saveAndUpdateUI(Bitmap photo) {
		//保存图片到本地
		String path = PathConfig.SAVE_FILE_PATH  + System.currentTimeMillis() + ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		//圆形头像，上传成功后显示
		newPhoto = ToolUtils.toRoundBitmap(photo);
		//图片上传
		uplodPhoto(path);
	}
	protected void initUserInfo() {
		//用户信息数据返回
		object = JSON.parseObject(this.getIntent().getStringExtra("usermsg"));
		//用户头像
		if (!TextUtils.isEmpty(object.getString("face"))) {
			//加载用户头像
			initPhotoInfo("http://img.example/" + object.getString("face"));
		}
		is_verify = object.getString("is_verify");
		type = object.getString("type");
		mTvName.setText(object.getString("username"));
		mTvTel.setText(object.getString("phone"));
		mTvCancleCount.setText(object.getString("cancel_pai"));
		// time is in seconds and is scaled to milliseconds, e.g. 1500000000 becomes 1500000000000
		// before formatting as yyyy-MM-dd.
		mTvRegistTime.setText(ToolUtils.formatDate("yyyy-MM-dd",
					new Date(object.getLongValue("time") * 1000)));
		mTvSendCount.setText(object.getString("order_pai"));
		tv_ji_bie.setText(object.getString("level"));
		// Type "1" controls only the personal certification row rl_rz, and types "2" and "3"
		// control only the enterprise row rl_qy. In each, is_verify "1" or "3" hides the row and
		// any other value shows it. Every labelled break leaves the switches with the same effect,
		// and other types leave both rows as laid out.
		user_type:
		switch (type) {
		case "1":
			approval:
			switch (is_verify) {
			case "1":
			case "3":
				rl_rz.setVisibility(View.GONE);
				break approval;
			default:
				rl_rz.setVisibility(View.VISIBLE);
				break user_type;
			}
			break;
		case "2":
		case "3":
			markc:
			switch (is_verify) {
			case "1":
			case "3":
				rl_qy.setVisibility(View.GONE);
				break markc;
			default:
				rl_qy.setVisibility(View.VISIBLE);
				break user_type;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Information dialog on the dialog_info_rz layout. It cannot be closed by touching outside,
	 * and both buttons only dismiss it.
	 */
	public void applyDailog1(Context context) {
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_rz);
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "申请开通绑定途鸟功能，需要填写相关资料，客服需要1-3个工作日进行审核，审核成功后，您可以绑定途鸟，自定义出价派单给绑定的途鸟！";
		mTvInfo.setText(info);
		//点击事件
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	private void initPhotoInfo(String path) {
		// Each loaded image is rounded before it is set, so remote and freshly uploaded avatars
		// look the same.
		mBitmapUtils.display(mIvPhoto, path,
				   new BitmapLoadCallBack<View>() {
				    @Override
				    public void onLoadCompleted(View view, String url, Bitmap bitmap,
				                                BitmapDisplayConfig config, BitmapLoadFrom from) {
				         ImageView mIv = (ImageView) view;
				         mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
				    }
				   @Override
				    public void onLoadFailed(View view, String url, Drawable drawable) {
				   }
				});
	}
	/**
	 * 审核状态
	 * */
	public void applyDailog2(Context context) {
		// Same layout as applyDailog1 with the confirm button hidden, so only the cancel button
		// can close it.
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_rz);
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.GONE);//隐藏确认按钮
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "您好，申请资料已经成功提交，途鸟客服需要1-3工作日进行审核，请耐心等待！";
		mTvInfo.setText(info);
		//点击事件
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}
	/**
	 * 审核失败
	 * */
	public void applyDailog4(Context context) {
		// Confirm both dismisses and opens the personal certification screen to apply again;
		// cancel only dismisses.
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_rz);
		downDialog.setCanceledOnTouchOutside(false);
		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "您好，申请失败，请重新审核！";
		mTvInfo.setText(info);
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				Intent rz=new Intent(NewMyPersonInfoActivity.this,GeRenRenZhenActivity.class);
				startActivity(rz);
			}
		});
		downDialog.show();
	}
	@Override
	public void onClick(View v) {
		// Name and phone are started for a result (99, 98) that onActivityResult writes back;
		// level and both certification rows are opened without a result.
		switch (v.getId()) {
		//个人头像设置
		case R.id.iv_photo:
			v.showContextMenu();
 			break;
		//名字
		case R.id.rl_my_name:
			//姓名修改
			Intent i2 = new Intent(this,UpdatePersonInfoActivity.class);
			startActivityForResult(i2, 99);
			break;
		//手机号码
		case R.id.rl_my_tel:
			//提交手机号码修改
			Intent ip = new Intent(this,UpdatePersonInfoPhoneActivity.class);
			startActivityForResult(ip, 98);
			break;
		case R.id.rl_my_jb://等级进入
			Intent ijb = new Intent(this,NewLevelActivity.class);
			startActivity(ijb);
			break;
		case R.id.rl_rz://个人认证
			Intent rz=new Intent(this,GeRenRenZhenActivity.class);
			startActivity(rz);
			break;
		case R.id.rl_qy://企业认证
			Intent qr=new Intent(this,QiYeRenZhenActivity.class);
			startActivity(qr);
			break;
		}
	}
	
	private void uplodPhoto(String path){
		// Multipart POST to PathConfig.USERFACE carrying the stored uid and token, fixed client
		// and device type values, and the image file. The progress dialog shown here is stopped in
		// both callbacks.
		showDialog();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		params.addBodyParameter("face", new File(path));
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USERFACE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					// The dialog is stopped first, so it closes even if the reply cannot be
					// parsed.
					stopDialog();
					JSONObject obj = JSON.parseObject(responseInfo.result);
						// 10008 is the only code that shows the new avatar, and 10001 runs the
						// re-login path; any other code shows the server's status message.
						if (obj.getJSONObject("status").getIntValue("code") == 10008) {
							mIvPhoto.setImageBitmap(newPhoto);
						}else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
							Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
							// Ends the app through App.AppExit(true), then starts LoginActivity
							// from the application context.
							App.getInstance().AppExit(true);
							Intent i = new Intent(
									App.getInstance().getApplicationContext(),
									LoginActivity.class);
							// NEW_TASK is required because the activity is started from the
							// application context, not an activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							App.getInstance().getApplicationContext()
									.startActivity(i);
						}else {
							Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
						}
				}catch (Exception e){
      			  // Parse or field errors are only printed, leaving the old avatar in place.
      			  e.printStackTrace();
                }
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On transport failure the avatar stays unchanged and a network message is shown.
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();	
			}
      });
	}
}
