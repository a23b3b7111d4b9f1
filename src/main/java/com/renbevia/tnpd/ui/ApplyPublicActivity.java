/*
 * Runs a verification form with two modes, personal and business, that share one screen, one
 * agreement toggle and one avatar image. Tapping or long-pressing an image slot opens a
 * camera/album menu. The chosen picture is shrunk, saved to a new file, shown in that slot, and
 * its path is stored as the slot's tag. On submit, the active mode's validator copies the text
 * fields and the image tags into fields. The matching apply method then posts them as a multipart
 * form and handles the server's status code. Text fields are kept in the "config" preferences
 * across pause and resume.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class ApplyPublicActivity extends TnBaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell an
	 * album pick from a camera capture.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

	private View mVPersonal;
	private View mVBussines;

	private TextView mTvBuss;
	private TextView mTvPersonal;
	private TextView mTvAgree;
	private ImageView mIvPhoto;
	private EditText mEtPersonName;
	private EditText mEtPersonCard;
	private ImageView mIvCardHand;
	private ImageView mIvCardFront;
	private ImageView mIvCardBack;

	private EditText mEtBussName;
	private EditText mEtBussCard;
	private EditText mEtBussType;
	private EditText mEtBussRealName;
	private EditText mEtBussNum;
	private ImageView mIvBussCardFront;
	private ImageView mIvBussCardBack;
	private ImageView mIvBussLinFront;
	private ImageView mIvBussLinBack;
	private TextView mTvAgreeFlag;
	private ImageView mIvAgreeFlag;

	private Button mBtnSubmit;

	/**
	 * Selects which validator and submit request the submit button uses; changeType keeps it in
	 * step with which form layout is visible.
	 */
	private boolean isPersonal = true;
	/**
	 * True when the current image target is the avatar slot, so saveAndUpdateUI shows a rounded
	 * copy; false for card and licence slots.
	 */
	private boolean isPickPhoto = false;
	/**
	 * Camera output file, created before the capture intent starts and read back in
	 * onActivityResult; it survives activity recreation through the saved instance state.
	 */
	private File tempFile;
	/**
	 * Image slot that the next picked or captured picture goes into; set by onClick or
	 * onCreateContextMenu before the menu appears.
	 */
	private ImageView mIvClickView;

	/**
	 * The "config" preferences; they hold the draft text fields and guest_id, and receive the
	 * verification flags after a successful submit.
	 */
	private SharedPreferences mSpConfig;

	/**
	 * Read from the "fromUserCenter" extra; when true, a successful submit sets result code 99
	 * before finishing.
	 */
	private boolean formUserCenter;
	/**
	 * Agreement checkbox state, flipped by both agree-flag views; each validator checks it last.
	 */
	private boolean isAggree = false;

	// 商家数据
	private String bussName;
	private String bussRealName;
	private String bussCard;
	private String bussType;
	private String bussNum;
	/**
	 * These four paths and face are filled only by validateBuss/validatePerson from image tags,
	 * then turned into File parts by the apply methods.
	 */
	private String bussCardFront;
	private String bussCardBack;
	private String bussLinFront;
	private String bussLinBack;
	private String face;
	// 个人数据
	private String name;
	private String card;
	/**
	 * Personal image paths, set from image tags by validatePerson and uploaded by applyPerson.
	 */
	private String cardHand;
	private String cardFront;
	private String cardBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_public);
		setTitle("个人申请认证");
		findView();
		// After recreation, restores the camera file and target slot so that a capture result that
		// comes in later still lands in the right view and file.
		if (savedInstanceState != null) {
			if (savedInstanceState.getString("tempFile") != null) {
				tempFile = new File(savedInstanceState.getString("tempFile"));
			}
			mIvClickView = (ImageView) findViewById(savedInstanceState.getInt("clickViewId", View.NO_ID));
		}
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		// Must run after findView, because findView sets isPersonal from the launching intent;
		// this also replaces the title set just above for business mode.
		changeType(isPersonal);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps only the camera file path and the target view id; image tags on the views are not
		// saved here.
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
		if (mIvClickView != null) {
			outState.putInt("clickViewId", mIvClickView.getId());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drafts of all seven text fields from both modes are written on every pause, so a trip to
		// the camera, album or agreement screen keeps what was typed.
		SharedPreferences.Editor spEditor = mSpConfig.edit();
		spEditor.putString("bussName", mEtBussName.getText().toString());
		spEditor.putString("bussRealName", mEtBussRealName.getText().toString());
		spEditor.putString("bussCard", mEtBussCard.getText().toString());
		spEditor.putString("bussType", mEtBussType.getText().toString());
		spEditor.putString("bussNum", mEtBussNum.getText().toString());
		spEditor.putString("name", mEtPersonName.getText().toString());
		spEditor.putString("card", mEtPersonCard.getText().toString());
		spEditor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Missing keys fall back to empty strings, so the fields are simply blank on first use;
		// onResume runs after onActivityResult, so restoring text does not affect the image tags
		// just set.
		bussName = mSpConfig.getString("bussName", "");
		bussRealName = mSpConfig.getString("bussRealName", "");
		bussCard = mSpConfig.getString("bussCard", "");
		bussType = mSpConfig.getString("bussType", "");
		bussNum = mSpConfig.getString("bussNum", "");
		name = mSpConfig.getString("name", "");
		card = mSpConfig.getString("card", "");
		mEtBussName.setText(bussName);
		mEtBussRealName.setText(bussRealName);
		mEtBussCard.setText(bussCard);
		mEtBussType.setText(bussType);
		mEtBussNum.setText(bussNum);
		mEtPersonName.setText(name);
		mEtPersonCard.setText(card);
	}

	private void findView() {
		// Preferences and intent extras are read first so that later calls (onPause, changeType)
		// can rely on them.
		mSpConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
		formUserCenter = getIntent().getBooleanExtra("fromUserCenter", false);
		isPersonal = getIntent().getBooleanExtra("isPersonal", true);

		mTvBuss = (TextView) findViewById(R.id.tv_buss);
		mTvPersonal = (TextView) findViewById(R.id.tv_personal);

		mVBussines = findViewById(R.id.ll_apply_bussines);
		mVPersonal = findViewById(R.id.ll_apply_personal);

		mTvAgree = (TextView) findViewById(R.id.tv_agree);

		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		// 个人
		mIvPhoto = (ImageView) findViewById(R.id.iv_people);
		mEtPersonName = (EditText) findViewById(R.id.et_person_name);
		mEtPersonCard = (EditText) findViewById(R.id.et_person_card);
		mIvCardHand = (ImageView) findViewById(R.id.iv_person_card_hand);
		mIvCardFront = (ImageView) findViewById(R.id.iv_person_card_front);
		mIvCardBack = (ImageView) findViewById(R.id.iv_person_card_back);
		// 商家
		mEtBussName = (EditText) findViewById(R.id.et_buss_name);
		mEtBussCard = (EditText) findViewById(R.id.et_buss_card);
		mEtBussType = (EditText) findViewById(R.id.et_buss_type);
		mEtBussRealName = (EditText) findViewById(R.id.et_buss_real_name);
		mEtBussNum = (EditText) findViewById(R.id.et_buss_num);

		mIvBussCardFront = (ImageView) findViewById(R.id.iv_buss_card_front);
		mIvBussCardBack = (ImageView) findViewById(R.id.iv_buss_card_back);
		mIvBussLinFront = (ImageView) findViewById(R.id.iv_buss_license_front);
		mIvBussLinBack = (ImageView) findViewById(R.id.iv_buss_license_back);
		mTvAgreeFlag = (TextView) findViewById(R.id.tv_agree_flag);
		mIvAgreeFlag = (ImageView) findViewById(R.id.iv_agree_flag);

		mTvBuss.setOnClickListener(this);
		mTvPersonal.setOnClickListener(this);
		mTvAgree.setOnClickListener(this);
		mIvCardHand.setOnClickListener(this);
		mIvCardFront.setOnClickListener(this);
		mIvCardBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

		mIvBussCardFront.setOnClickListener(this);
		mIvBussCardBack.setOnClickListener(this);
		mIvBussLinFront.setOnClickListener(this);
		mIvBussLinBack.setOnClickListener(this);

		mIvPhoto.setOnClickListener(this);

		mTvAgreeFlag.setOnClickListener(this);
		mIvAgreeFlag.setOnClickListener(this);

		// Long-press on these slots opens the camera/album menu; plain taps reach the same menu
		// through showContextMenu in onClick.
		registerForContextMenu(mIvCardHand);
		registerForContextMenu(mIvCardFront);
		registerForContextMenu(mIvCardBack);

		registerForContextMenu(mIvBussCardFront);
		registerForContextMenu(mIvBussCardBack);
		registerForContextMenu(mIvBussLinFront);
		registerForContextMenu(mIvBussLinBack);

		registerForContextMenu(mIvPhoto);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// A long press skips onClick, so the target and avatar flag are set here as well.
		mIvClickView = (ImageView) v;
		isPickPhoto = v.getId() == R.id.iv_people;

		// Item ids 1 and 2 are the ones handled in onContextItemSelected: camera and album.
		menu.add(0, 1, 0, "相机");
		menu.add(0, 2, 0, "相册");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The image is applied to mIvClickView, which was set when this menu was created.
		case 1:
			getImageFromCamera();
			break;

		case 2:
			getImageFromAlbum();
			break;
		case 3:
			if (isPickPhoto) {
				mIvClickView.setImageResource(R.drawable.btn_take_photo);
			} else {
				mIvClickView.setBackgroundResource(R.drawable.icon_card);
			}
			break;
		default:
			break;
		}

		return true;

	}

	/**
	 * 拍照获取图片
	 */
	protected void getImageFromCamera() {
		// Capture only starts when external storage is mounted, since the output file lives under
		// PathConfig.TEMP_FILE_PATH; otherwise a toast asks for the SD card.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// A millisecond timestamp names the file, for example TEMP_FILE_PATH +
			// "1700000000000.jpg", so repeated captures do not overwrite each other's output.
			tempFile = new File(PathConfig.TEMP_FILE_PATH
					+ System.currentTimeMillis() + ".jpg");
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			getImageByCamera
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(getImageByCamera,
					REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册获取图片
	 */
	protected void getImageFromAlbum() {
		// No output file is supplied; the picked image's location comes back as a content URI in
		// the result intent.
		Intent getAlbum = new Intent(Intent.ACTION_PICK);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any failure while resolving or decoding the image, such as a null cursor, is caught and
		// shown as a single toast.
		try {
			// The album result URI is turned into a file path by reading the MediaStore DATA
			// column, because ToolUtils.getSmallBitmap works from a path.
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// Reads the first row only; a single-item pick is expected.
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					Bitmap bmap = ToolUtils.getSmallBitmap(path);
					saveAndUpdateUI(bmap);
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// The result code is not consulted here; a non-empty tempFile is taken as proof
				// that the camera wrote a photo, and an empty or absent file leaves the slot
				// unchanged.
				if (tempFile != null && tempFile.length() > 0) {
					Bitmap bmap = ToolUtils.getSmallBitmap(tempFile
							.getAbsolutePath());
					saveAndUpdateUI(bmap);
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "获取图片失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存并更新界面
	 */
	@SuppressLint("NewApi")
	private void saveAndUpdateUI(Bitmap photo) {
		// Each processed picture goes to a new timestamped file under SAVE_FILE_PATH; that saved
		// file, not the album or camera source, is what gets uploaded.
		String path = PathConfig.SAVE_FILE_PATH + System.currentTimeMillis()
				+ ".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		// Only the on-screen avatar is rounded; the file saved above holds the unrounded photo.
		if (isPickPhoto) {
			Bitmap bitmap = ToolUtils.toRoundBitmap(photo);
			mIvClickView.setImageBitmap(bitmap);
		} else {
			mIvClickView.setImageBitmap(photo);
		}
		// The tag is the only record that a slot has an image: the validators treat a null tag as
		// "not uploaded" and read the path from it.
		mIvClickView.setTag(path);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			Log.d("msgstatus", "face:" + face);
			Log.d("msgstatus", "bussCardFront:" + bussCardFront);
			Log.d("msgstatus", "bussCardBack:" + bussCardBack);
			Log.d("msgstatus", "bussLinFront:" + bussLinFront);
			Log.d("msgstatus", "bussLinBack:" + bussLinBack);
			// Submission is two-step: the validator fills the data fields from the views, then the
			// apply method sends them, so applyPerson/applyBuss must only follow a true
			// validation.
			if (isPersonal) {
				if (validatePerson())
					applyPerson();
			} else {
				if (validateBuss())
					applyBuss();
			}
			break;
		case R.id.iv_people:
			// The avatar slot serves both modes, so it has its own case that sets the rounding
			// flag before the shared menu opens.
			isPickPhoto = true;
			mIvClickView = (ImageView) v;
			v.showContextMenu();
			break;
		case R.id.tv_buss:
			changeType(false);
			break;
		case R.id.tv_personal:
			changeType(true);
			break;
		case R.id.iv_buss_card_front:
		case R.id.iv_buss_card_back:
		case R.id.iv_buss_license_front:
		case R.id.iv_buss_license_back:
		case R.id.iv_person_card_hand:
		case R.id.iv_person_card_front:
		case R.id.iv_person_card_back:
			// All card and licence slots from both modes share this path; the flag is cleared so
			// their pictures are not rounded.
			isPickPhoto = false;
			mIvClickView = (ImageView) v;
			v.showContextMenu();
			break;
		case R.id.iv_agree_flag:
		case R.id.tv_agree_flag:
			// Toggles both the stored flag and the checkbox image; the text and the icon flip the
			// same state.
			if (isAggree) {
				mIvAgreeFlag.setImageResource(R.drawable.icon_radio_normal);
				isAggree = false;
			} else {
				mIvAgreeFlag.setImageResource(R.drawable.icon_agree_flag);
				isAggree = true;
			}
			break;
		case R.id.tv_agree:
			Intent i = new Intent(this, AgreeActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 验证商家表单数据是否合法
	 * 
	 * @return 是否合法
	 */
	private boolean validateBuss() {
		// Checks run in order, and the first failure shows a toast and returns false. The text
		// checks are name, real name, category, licence number and ID number; the image checks are
		// avatar, ID front and back, then licence front and back.
		bussName = mEtBussName.getText().toString();
		if (bussName == null || bussName.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入商家昵称",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		bussRealName = mEtBussRealName.getText().toString();
		if (bussRealName == null || bussRealName.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入真实姓名",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		bussType = mEtBussType.getText().toString();
		if (bussType == null || bussType.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入商家类目",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		bussNum = mEtBussNum.getText().toString();
		if (bussNum == null || bussNum.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入营业执照号",
					Toast.LENGTH_SHORT).show();
			return false;
		}		
		bussCard = mEtBussCard.getText().toString();
		if (bussCard == null || bussCard.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入企业法人的身份证号码",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!ToolUtils.isCard(bussCard)) {
			Toast.makeText(getApplicationContext(), "请输入格式正确企业法人的身份证号码",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// The avatar tag is checked here but face is only assigned after all four business images
		// pass.
		if(mIvPhoto.getTag()==null){
			Toast.makeText(getApplicationContext(), "请上传头像",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mIvBussCardFront.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请上传你的身份证正面照片",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			bussCardFront = mIvBussCardFront.getTag().toString();
		}
		if (mIvBussCardBack.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请上传你的身份证反面照片",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			bussCardBack = mIvBussCardBack.getTag().toString();
		}
		if (mIvBussLinFront.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请上传企业营业执照正面照片",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			bussLinFront = mIvBussLinFront.getTag().toString();
		}
		if (mIvBussLinBack.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请上传企业营业执照反面照片",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			bussLinBack = mIvBussLinBack.getTag().toString();
		}
		// Safe to dereference because the avatar tag was confirmed non-null above; the agreement
		// is still checked afterwards, so face may be set even when validation fails.
		face = mIvPhoto.getTag().toString();
		if (!isAggree) {
			Toast.makeText(getApplicationContext(), "请勾选途鸟派单协议",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 验证个人表单数据是否合法
	 * 
	 * @return 是否合法
	 */
	private boolean validatePerson() {
		// Checks run in order: real name, ID number (empty, then ToolUtils.isCard format),
		// hand-held ID photo, ID front, ID back, avatar, then agreement, each stopping at the
		// first failure.
		name = mEtPersonName.getText().toString();
		if (name == null || name.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入真实姓名",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		card = mEtPersonCard.getText().toString();
		if (card == null || card.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入身份证号码",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!ToolUtils.isCard(card)) {
			Toast.makeText(getApplicationContext(), "请输入合法的身份证",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mIvCardHand.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请上传你的手持身份证照片",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			cardHand = mIvCardHand.getTag().toString();
		}
		if (mIvCardFront.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请上传你的身份证正面照片",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			cardFront = mIvCardFront.getTag().toString();
		}
		if (mIvCardBack.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请上传你的身份证反面照片",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			cardBack = mIvCardBack.getTag().toString();
		}
		if(mIvPhoto.getTag()==null){
			Toast.makeText(getApplicationContext(), "请上传头像",
					Toast.LENGTH_SHORT).show();
			return false;
		}else{
			face = mIvPhoto.getTag().toString();
		}
		if (!isAggree) {
			Toast.makeText(getApplicationContext(), "请勾选途鸟派单协议",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 切换商家和个人的界面状态
	 */
	public void changeType(boolean isPersonal) {
		// Switches the title, which layout is shown, the highlighted tab colour and the isPersonal
		// flag together, so the visible form always matches the validator used on submit.
		if (isPersonal) {
			setTitle("个人申请认证");
			mVBussines.setVisibility(View.GONE);
			mVPersonal.setVisibility(View.VISIBLE);
			mTvBuss.setTextColor(getResources()
					.getColor(R.color.lighter_gray));
			mTvPersonal.setTextColor(getResources().getColor(R.color.yellow));
			this.isPersonal = true;
		} else {
			setTitle("商家申请认证");
			mVBussines.setVisibility(View.VISIBLE);
			mVPersonal.setVisibility(View.GONE);
			mTvBuss.setTextColor(getResources().getColor(R.color.yellow));
			mTvPersonal.setTextColor(getResources().getColor(
					R.color.lighter_gray));
			this.isPersonal = false;
		}
	}

	/**
	 * 提交商家认证
	 */
	private void applyBuss() {
		showDialog();
		RequestParams params = new RequestParams();

		// uid and ucode come from the LocalParameter singleton; guest_id falls back to an empty
		// string if it was never stored.
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("guest_id", mSpConfig.getString("guest_id", ""));
		params.addBodyParameter("business_name", bussName);
		params.addBodyParameter("real_name", bussRealName);
		params.addBodyParameter("certificate", bussCard);
		params.addBodyParameter("business_type", bussType);
		params.addBodyParameter("business_num", bussNum);
		// Passing File objects makes the request multipart; each path comes from validateBuss, so
		// this must only run after it returns true.
		params.addBodyParameter("face", new File(face));
		params.addBodyParameter("pfront", new File(bussCardFront));// 身份证正面
		params.addBodyParameter("popposite", new File(bussCardBack));
		params.addBodyParameter("business", new File(bussLinFront));// 营业执照正面
		params.addBodyParameter("pcode", new File(bussLinBack));

		HttpUtils http = new HttpUtils();
		// The send is asynchronous; the progress dialog shown above is closed in both callbacks.
		http.send(HttpRequest.HttpMethod.POST, PathConfig.STORE_VERIFY_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// Status code 0 means accepted, 10001 means the login is no longer
							// valid, and any other code has its server message shown as is.
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								SharedPreferences.Editor spEdit = mSpConfig.edit();
								// isPersonApply records which form was accepted: 1 here for
								// business, 2 in applyPerson. status_verify "3" is written by
								// both.
								spEdit.putInt("isPersonApply", 1);
								spEdit.putString("status_verify", "3");
								spEdit.commit();
								Toast.makeText(getApplicationContext(),
										"申请认证成功,工作人员会在3-5个工作日处理",
										Toast.LENGTH_SHORT).show();
								// Result code 99 is set only when the user center launched this
								// screen, so that caller can tell the status changed.
								if (formUserCenter)
									setResult(99);
								finish();
							} else if (obj.getJSONObject("status")
									.getIntValue("code") == 10001) {
								Toast.makeText(getApplicationContext(),
										"请重新登陆", Toast.LENGTH_SHORT).show();
								// App.AppExit(true) runs before the login screen starts; the
								// intent goes through the application context, which requires
								// FLAG_ACTIVITY_NEW_TASK.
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
							// Covers a response that is not JSON or lacks a status object;
							// stopDialog has already run as the first step of the try.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "提交失败,请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Network or HTTP errors end up here; the dialog is closed and a generic
						// network message is shown.
						stopDialog();
						Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 提交个人认证
	 */
	private void applyPerson() {
		// Same flow as applyBuss, but only the real name, ID number and four images (avatar,
		// hand-held ID, ID front, ID back) are sent to PERSON_VERIFY_PATH.
		showDialog();
		RequestParams params = new RequestParams();

		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("ucode", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("guest_id", mSpConfig.getString("guest_id", ""));
		params.addBodyParameter("real_name", name);
		params.addBodyParameter("certificate", card);
		// All four paths are set by validatePerson, so this must follow a true result from it.
		params.addBodyParameter("face", new File(face));
		params.addBodyParameter("pap", new File(cardHand));
		params.addBodyParameter("pfront", new File(cardFront));
		params.addBodyParameter("popposite", new File(cardBack));
		Log.d("msgstatus", "face:" + face);
		Log.d("msgstatus", "cardHand:" + cardHand);
		Log.d("msgstatus","cardFront:" + cardFront);
		Log.d("msgstatus","cardBack:" + cardBack);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.PERSON_VERIFY_PATH,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 0) {
								SharedPreferences.Editor spEdit = mSpConfig.edit();
								// The value 2 marks a personal application, as opposed to 1
								// written after a business submit.
								spEdit.putInt("isPersonApply", 2);
								spEdit.putString("status_verify", "3");
								spEdit.commit();
								Toast.makeText(getApplicationContext(),
										"申请认证成功,工作人员会在3-5个工作日处理",
										Toast.LENGTH_SHORT).show();
								/** 通知用户中心状态改变 */
								if (formUserCenter)
									setResult(99);
								finish();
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
								Toast.makeText(
										getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "提交失败,请稍后重试",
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

}
