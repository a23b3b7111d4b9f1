/*
 * Builds a complaint form and posts it as a multipart request. The form has a work number, a
 * phone, five reason checkboxes and up to four photo slots. Each photo slot opens a
 * camera-or-gallery context menu, and mIvClickView records which slot asked. That slot id and the
 * camera's target file are saved across recreation, so a returning result lands in the right slot.
 * onActivityResult scales the chosen image, and saveAndUpdateUI writes it to a new file and stores
 * that path as the slot's tag. On submit, validate gathers the fields, complain sends them with
 * each tagged image, and the reply is handled by status code.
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

/**
 * 投诉
 *
 */
public class AdviceTuNiaoActivity extends TnBaseActivity implements View.OnClickListener{
	/**
	 * Request codes let onActivityResult tell a gallery result from a camera result.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private CheckBox mCbServiceNotGood,mCbDelaySend,mCbDelayRec,mCbBadThing,mCbOther;
	private ImageView mIvImg1,mIvImg2,mIvImg3,mIvImg4,mIvClickView;
	private EditText mEtNum,mEtTel;
	private Button mBtnSubmit;
	/**
	 * Target file passed to the camera. Its path is saved in onSaveInstanceState so it survives if
	 * the activity is recreated while the camera is open.
	 */
	private File tempFile;
	/**
	 * Comma-joined text of the checked boxes, rebuilt by validate on each submit and sent as
	 * content.
	 */
	private String reason = "";
	private String grabnum,tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_tuniao);
		setTitle("投诉途鸟");
		findView();
		// Restoring runs after findView, so findViewById can resolve the saved slot id. With no
		// saved id, NO_ID finds no view and mIvClickView stays null.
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
		// These keys must match the ones read back in onCreate.
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
		if (mIvClickView != null) {
			outState.putInt("clickViewId", mIvClickView.getId());
		}
	}

	private void findView() {
		mEtNum = (EditText) findViewById(R.id.et_num);
		mEtTel = (EditText) findViewById(R.id.et_tel);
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
		// Registering lets showContextMenu in onClick open the menu built in onCreateContextMenu,
		// and a long press on a slot opens it as well.
		registerForContextMenu(mIvImg1);
		registerForContextMenu(mIvImg2);
		registerForContextMenu(mIvImg3);
		registerForContextMenu(mIvImg4);
	}
	
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v,  
			 ContextMenu.ContextMenuInfo menuInfo) {  
		 	// The slot is recorded here too, because a long press opens this menu without going
		 	// through onClick.
		 	mIvClickView = (ImageView) v;
		 	// Item ids 1 and 2 are the values onContextItemSelected switches on.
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
	protected void getImageFromCamera(){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Each capture gets a fresh timestamped name under PathConfig.TEMP_FILE_PATH, so an
			// earlier capture is not overwritten.
			tempFile = new File(
					PathConfig.TEMP_FILE_PATH+System.currentTimeMillis()+".jpg");
			Intent picIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the full image to tempFile rather than
			// returning it in the result Intent. That is why the capture branch reads the file
			// instead of data.
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(),"请确认已经插入SD卡", Toast.LENGTH_SHORT)
					.show();
		}
	}
	/*
	 * 从相册获取
	 */
	protected void getImageFromAlbum(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_img1:
			case R.id.iv_img2:
			case R.id.iv_img3:
			case R.id.iv_img4:
				// The tapped slot becomes the target for the image that comes back from the menu
				// action.
				mIvClickView = (ImageView) v;
				v.showContextMenu();
				break;
			case R.id.btn_submit:
				if (validate()) {
					// validate fills reason, grabnum and tel, so it must run first.
					complain(reason,"",grabnum,tel);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only when a work number is entered and at least one box is checked. It sets
	 * grabnum, tel and reason as a side effect.
	 */
	private boolean validate() {
		boolean bool = false;
		grabnum = mEtNum.getText().toString();
		tel = mEtTel.getText().toString();
		if (grabnum==null||"".equals(grabnum)){
			Toast.makeText(getApplicationContext(), "请输入工号", Toast.LENGTH_SHORT).show();
		} else {
				// Reset on each call, so boxes unchecked since an earlier attempt drop out.
				reason = "";
				if (mCbServiceNotGood.isChecked()) {
					reason += mCbServiceNotGood.getText().toString()+",";
				}
				if (mCbDelaySend.isChecked()) {
					reason += mCbDelaySend.getText().toString()+",";
				}
				if (mCbDelayRec.isChecked()) {
					reason += mCbDelayRec.getText().toString()+",";
				}
				if (mCbBadThing.isChecked()) {
					reason += mCbBadThing.getText().toString()+",";
				}
				if (mCbOther.isChecked()) {
					reason += mCbOther.getText().toString()+",";
				}
				// For example, with two boxes labelled A and B checked, reason builds to "A,B,"
				// and the trailing comma is cut to give "A,B". With none checked it stays empty
				// and the prompt below is shown.
				if (reason.contains(",")) {
					reason = reason.substring(0,reason.length()-1);// 去除,号
				}
				if (reason.equals("")) {
					Toast.makeText(getApplicationContext(), "请勾选投诉原因", Toast.LENGTH_SHORT).show();
				}else {
					bool = true;
				}
		}
		return bool;
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A cancelled capture leaves tempFile empty or absent, so the
		// length check keeps it out. Any failure while reading the image leaves the slot unchanged
		// and shows a message.
		try {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (data != null) {
					// The gallery Uri is queried for its DATA column to get a file path. If the
					// provider returns no path, ToolUtils copies the image to a temp file and that
					// path is used instead.
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// managedQuery is deprecated, hence the SuppressWarnings on this method. A
					// null cursor here throws and ends in the catch below.
					Cursor cursor = managedQuery(originalUri, proj, null, null,null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					if (path == null) {
						path = ToolUtils.copyToTempFile(this, originalUri);
					}
					// The scaled bitmap is written out by saveAndUpdateUI, and that written file,
					// not the picked original, is what gets uploaded.
					Bitmap bmap = ToolUtils.getSmallBitmap(path);
					saveAndUpdateUI(bmap);
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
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
	@SuppressLint("NewApi")
	private void saveAndUpdateUI(Bitmap photo){
		// Each save gets a new timestamped file. The slot's tag, not its drawable, is what
		// complain reads when it attaches the image.
		String path = PathConfig.SAVE_FILE_PATH + System.currentTimeMillis()+".jpg";
		ToolUtils.saveBitmap2file(photo,path);
		// View.setBackground needs API 16, hence SuppressLint on this method. The drawable is
		// decoded from the saved file path.
		mIvClickView.setBackground(new BitmapDrawable(getResources(),path));
		mIvClickView.setTag(path);
	}
	
	@SuppressWarnings("deprecation")
	private void complain(String reason,String explanation,String grab_num,String phone) {
		// The dialog shown here is closed in both callbacks. onSuccess closes it before parsing
		// the body.
		showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode",LocalParameter.getInstance().getUcode());
		params.addBodyParameter("sid",LocalParameter.getInstance().getUid());
		// type is a fixed literal. The explanation argument is not added to the request.
		params.addBodyParameter("type","1");
		params.addBodyParameter("work_num",grab_num);// 投诉，举报用户的工号
		params.addBodyParameter("content",reason);// 投诉举报原因
		params.addBodyParameter("phone",phone);
		// An untagged slot makes getTag().toString() throw, and the empty catch swallows it. So
		// only slots that received an image are attached, each under its own image1 to image4 key.
		try {
			params.addBodyParameter("image1",new File(mIvImg1.getTag().toString()));
		} catch (Exception e) {}
		try {
			params.addBodyParameter("image2",new File(mIvImg2.getTag().toString()));
		} catch (Exception e) {}
		try {
			params.addBodyParameter("image3",new File(mIvImg3.getTag().toString()));
		} catch (Exception e) {}
		try {
			params.addBodyParameter("image4",new File(mIvImg4.getTag().toString()));
		} catch (Exception e) {}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				PathConfig.COMPLAIN,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// Branches on status.code from the JSON body. A body without a status
							// object throws and is only printed, leaving the form open.
							if (obj.getJSONObject("status").getIntValue("code")==10008) {
								Toast.makeText(getApplicationContext(),
										"申诉成功", Toast.LENGTH_SHORT).show();
								finish();
							}else if (obj.getJSONObject("status").getIntValue("code")==10001) {
								Toast.makeText(getApplicationContext(),"请重新登陆", Toast.LENGTH_SHORT).show();
								// Same re-login path as elsewhere. FLAG_ACTIVITY_NEW_TASK is
								// needed because the login screen is started from the application
								// context.
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {
								Toast.makeText(getApplicationContext(), obj
														.getJSONObject("status").getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the form keeps its fields and images, so submitting again
						// resends the same data.
						error.printStackTrace();
						stopDialog();
						Toast.makeText(getApplicationContext(),
								"获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
