/*
 * A company certification form that collects company, bank and manager details plus four photos,
 * checks them in a fixed order, and posts them as one multipart request. Each image view also
 * holds data: a photo from the camera or album is downscaled, saved to a file, and that file's
 * path is stored as the view's tag, which validate and applyQiYe later read. onClickView records
 * which image view opened the camera/album menu, so onActivityResult knows where the photo goes.
 * It and tempFile are kept in the saved-state bundle so they survive the activity being recreated
 * during capture. The bank picker stores the chosen bank's code in the bank field's tag.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.SelectedLastTimeAdapter;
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
import java.util.ArrayList;

public class QiYeRenZhenActivity extends TnBaseActivity implements View.OnClickListener{

    private EditText et_qiye_name;//企业名称
    private EditText et_qiye_short_name;//企业简称
    private EditText et_qiye_license;//企业执照
    private EditText et_qiye_address;//企业地址
    private EditText et_qiye_card;//管理人身份证
    private EditText et_qiye_tel;//企业电话
    private EditText et_qiye_account_name;//开户明称
    private EditText et_qiye_bank_id;//开户行
    private EditText et_qiye_bank;//开户支行
    private EditText et_qiye_bank_account;//结算账户
    private EditText et_qiye_own;//账号管理人员 
    private RadioGroup rg_qiye_sex;//性别
    private RadioButton rb_qiye_y;//男
    private RadioButton rb_qiye_x;//女
    private ImageView iv_qiye_license_img;//营业执照
    private ImageView iv_qiye_img;//门照
    private ImageView iv_qiye_own_card_img_1;//管理人身份证正面照
    private ImageView iv_qiye_own_card_img_2;//管理人身份证反面照
    /**
     * Sent as the sex parameter. It is "1" for rb_qiye_y and "2" for rb_qiye_x, and stays "1"
     * until the radio group reports a change.
     */
    private String sex = "1";
    private Button btn_submit;
    private ImageView mIvAgreeFlag;
    private TextView mTvAgreeFlag;
    private TextView mTvAgree;
    /**
     * Toggled by the agreement flag views. validate refuses to pass until it is true.
     */
    private boolean isAggree=false;
    /**
     * The request codes let onActivityResult tell a camera capture from an album pick.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * The file the camera app writes the full photo into. It is read back in onActivityResult,
	 * which may run in a recreated instance, so its path is saved and restored.
	 */
	private File tempFile;
	/**
	 * The image view that receives the next photo. It is set both when the view is clicked and
	 * when its context menu is built.
	 */
	private ImageView onClickView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiye_renzhen);
        initBackBtn();
        setTitle("企业认证");
        init();
        // Restores the capture file and target view if the activity was destroyed while the camera
        // or gallery was in front, so the returning photo still lands in the right view.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("tempFile") != null) {
                tempFile = new File(savedInstanceState.getString("tempFile"));
            }
            // When no id was saved the lookup uses View.NO_ID, which finds no view and leaves
            // onClickView null.
            onClickView = (ImageView) findViewById(savedInstanceState.getInt("clickViewId", View.NO_ID));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key is written only when set, which matches the null checks used on restore.
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
        if (onClickView != null) {
            outState.putInt("clickViewId", onClickView.getId());
        }
    }

    private void init(){
    	et_qiye_name = (EditText)findViewById(R.id.et_qiye_name);
    	et_qiye_short_name = (EditText)findViewById(R.id.et_qiye_short_name);
    	et_qiye_license = (EditText)findViewById(R.id.et_qiye_license);
    	et_qiye_address = (EditText)findViewById(R.id.et_qiye_address);
    	et_qiye_tel = (EditText)findViewById(R.id.et_qiye_tel);
    	et_qiye_account_name = (EditText)findViewById(R.id.et_qiye_account_name);
    	et_qiye_bank_id = (EditText)findViewById(R.id.et_qiye_bank_id);
	    et_qiye_bank = (EditText)findViewById(R.id.et_qiye_bank);
	    et_qiye_bank_account = (EditText)findViewById(R.id.et_qiye_bank_account);
	    et_qiye_own = (EditText)findViewById(R.id.et_qiye_own);
	    et_qiye_card = (EditText)findViewById(R.id.et_qiye_card);
	    iv_qiye_license_img = (ImageView)findViewById(R.id.iv_qiye_license_img);//营业执照
	    iv_qiye_img = (ImageView)findViewById(R.id.iv_qiye_img);
	    iv_qiye_own_card_img_1 = (ImageView)findViewById(R.id.iv_qiye_own_card_img_1);//管理人身份证正面照
	    iv_qiye_own_card_img_2 = (ImageView)findViewById(R.id.iv_qiye_own_card_img_2);//管理人身份证反面照
    	rg_qiye_sex = (RadioGroup)findViewById(R.id.rg_qiye_sex);
        rb_qiye_y = (RadioButton)findViewById(R.id.rb_qiye_y);//男
        rb_qiye_x = (RadioButton)findViewById(R.id.rb_qiye_x);//女
        mTvAgreeFlag=(TextView)findViewById(R.id.tv_agree_flag);
        mIvAgreeFlag=(ImageView)findViewById(R.id.iv_agree_flag);
        mTvAgree=(TextView)findViewById(R.id.tv_agree);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        
        // Maps the checked button to the sex code. A checked id matching neither button leaves the
        // previous value.
        rg_qiye_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					 if(checkedId == rb_qiye_y.getId()){
						 sex = "1";
					 }else if(checkedId == rb_qiye_x.getId()){
						 sex = "2";
					 }
				}
			});
        
        // The bank field is filled by a picker dialog rather than typed text, so it needs a click
        // handler.
        et_qiye_bank_id.setOnClickListener(this);//开户行
        iv_qiye_license_img.setOnClickListener(this);//营业执照
        iv_qiye_img.setOnClickListener(this);
        iv_qiye_own_card_img_1.setOnClickListener(this);//管理人身份证正面照
        iv_qiye_own_card_img_2.setOnClickListener(this);//管理人身份证反面照
        
        // Registration lets both the showContextMenu call in onClick and a long press open the
        // same camera/album menu for each image.
        registerForContextMenu(iv_qiye_license_img);
        registerForContextMenu(iv_qiye_img);
        registerForContextMenu(iv_qiye_own_card_img_1);
        registerForContextMenu(iv_qiye_own_card_img_2);
        
        mTvAgreeFlag.setOnClickListener(this);
        mIvAgreeFlag.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			if(validate()){
				applyQiYe();
			}
			break;
		case R.id.iv_agree_flag:
		case R.id.tv_agree_flag:
			if(isAggree){
				mIvAgreeFlag.setImageResource(R.drawable.icon_radio_normal);
				isAggree=false;
			}else{
				mIvAgreeFlag.setImageResource(R.drawable.icon_agree_flag);
				isAggree=true;
		    }
			break;
		case R.id.tv_agree:
			Intent i=new Intent(QiYeRenZhenActivity.this,AgreeActivity.class);
			startActivity(i);
			break;
		case R.id.et_qiye_bank_id://开户行
			showKaDailog();
			break;
		case R.id.iv_qiye_license_img://营业执照
		case R.id.iv_qiye_img://门照
		case R.id.iv_qiye_own_card_img_1://管理人身份证正面照
		case R.id.iv_qiye_own_card_img_2://管理人身份证反面照
			// The target is recorded before the menu opens, so whichever item is chosen, the photo
			// goes to this view.
			onClickView = (ImageView) view;
			view.showContextMenu();
			
			break;
		}
	}
	
	/**
	 * Checks the fields in screen order. The first missing field shows its toast and returns
	 * false, so only one message appears per tap. Text fields must be non-empty, while the bank
	 * and the four photos are checked through their view tags. As it passes each photo, it copies
	 * the tag path into the matching string field.
	 */
	private boolean validate(){
		boolean result = false;
		if(TextUtils.isEmpty(et_qiye_name.getText().toString())){
			Toast.makeText(this, "请填写企业全称", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_qiye_short_name.getText().toString())){
			Toast.makeText(this, "请填写企业简称", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_qiye_license.getText().toString())){
			Toast.makeText(this, "请填写营业执照号", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_qiye_address.getText().toString())){
			Toast.makeText(this, "请填写企业地址", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_qiye_tel.getText().toString())){
			Toast.makeText(this, "请填写企业联系电话", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_qiye_account_name.getText().toString())){
			Toast.makeText(this, "请填写开户名称", Toast.LENGTH_SHORT).show();
		}else if(et_qiye_bank_id.getTag()==null){
			Toast.makeText(this, "请选择开户行", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_qiye_bank.getText().toString())){
			Toast.makeText(this, "请填写开户支行", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_qiye_bank_account.getText().toString())){
			Toast.makeText(this, "请填写结算账号", Toast.LENGTH_SHORT).show();
		}else if(iv_qiye_license_img.getTag() == null){
			Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
		}else {
			license_img = iv_qiye_license_img.getTag().toString();
			if(iv_qiye_img.getTag() == null){
				Toast.makeText(this, "请上传门照", Toast.LENGTH_SHORT).show();
			}else {
				img = iv_qiye_img.getTag().toString();
				if(TextUtils.isEmpty(et_qiye_own.getText().toString())){
					Toast.makeText(this, "请填写账号管理人", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(et_qiye_card.getText().toString())){
					Toast.makeText(this, "请填写管理人身份证", Toast.LENGTH_SHORT).show();
				}else if(iv_qiye_own_card_img_1.getTag() == null){
					Toast.makeText(this, "请上传正面身份证照", Toast.LENGTH_SHORT).show();
				}else {
					own_card_img_1 = iv_qiye_own_card_img_1.getTag().toString();
					if(iv_qiye_own_card_img_2.getTag() == null){
						Toast.makeText(this, "请上传反面身份证照", Toast.LENGTH_SHORT).show();
					}else{
						own_card_img_2 = iv_qiye_own_card_img_2.getTag().toString();
						if(!isAggree){
							// The agreement check comes last, so it is reported only after every
							// field and photo is present.
							Toast.makeText(getApplicationContext(), "请勾选途鸟派单协议", Toast.LENGTH_SHORT).show();
						}else{
							result = true;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Filled in by validate from the image tags as each check passes.
	 */
	private String license_img;
	private String img;
	private String own_card_img_1;
	private String own_card_img_2;
    /**
     * 提交企业认证信息
     */
    private void applyQiYe(){
    	// The progress dialog opened here is closed in both the success and failure callbacks.
    	showDialog();
    	RequestParams params = new RequestParams();
    	// Session identity and device/client codes come first, followed by the form fields.
    	params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
    	params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
    	params.addBodyParameter("client_type", "2");
    	params.addBodyParameter("device_type", "1");
    	params.addBodyParameter("city_code", LocalParameter.getInstance().getAdCode());
    	
    	params.addBodyParameter("name", et_qiye_name.getText().toString());
    	params.addBodyParameter("short_name", et_qiye_short_name.getText().toString());
    	params.addBodyParameter("license", et_qiye_license.getText().toString());
    	// Photos are uploaded as files read from the tag paths. validate has already ensured all
    	// four tags are non-null.
    	params.addBodyParameter("license_img", new File(iv_qiye_license_img.getTag().toString()));
    	params.addBodyParameter("img", new File(iv_qiye_img.getTag().toString()));
    	params.addBodyParameter("address", et_qiye_address.getText().toString());
    	params.addBodyParameter("tel", et_qiye_tel.getText().toString());
    	params.addBodyParameter("account_name", et_qiye_account_name.getText().toString());
    	// Sends the bank code stored by the picker, one of "2" to "15", not the displayed bank
    	// name.
    	params.addBodyParameter("bank_id", et_qiye_bank_id.getTag().toString());
    	params.addBodyParameter("bank", et_qiye_bank.getText().toString());
    	params.addBodyParameter("bank_account", et_qiye_bank_account.getText().toString());
    	params.addBodyParameter("own", et_qiye_own.getText().toString());
    	params.addBodyParameter("sex", sex);
    	params.addBodyParameter("card", et_qiye_card.getText().toString());
    	params.addBodyParameter("own_card_img_1", new File(iv_qiye_own_card_img_1.getTag().toString()));
    	params.addBodyParameter("own_card_img_2", new File(iv_qiye_own_card_img_2.getTag().toString()));
    	HttpUtils http = new HttpUtils();
    	// The request is asynchronous, so the form stays filled in and the result is handled only
    	// in the callback.
    	http.send(HttpRequest.HttpMethod.POST, PathConfig.SINGLECOMPANY, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Hidden first so the progress dialog closes even if the response cannot be
					// parsed. Parse errors are printed and reported to the user.
					stopDialog();
					// A response without a status object throws here, and the catch below reports
					// it as a failed submission.
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// Status code 10008 shows the success dialog, which closes this screen. Code
					// 10001 sends the user to log in again, and any other code shows the server's
					// own msg text.
					if(obj.getJSONObject("status").getIntValue("code") == 10008){
						applyDailog(QiYeRenZhenActivity.this);
					}else if(obj.getJSONObject("status").getIntValue("code") == 10001){
						Toast.makeText(QiYeRenZhenActivity.this, "请重新登陆", Toast.LENGTH_SHORT).show();
						// Exits the app's activities before starting LoginActivity from the
						// application context. Starting an activity from a non-activity context
						// requires the NEW_TASK flag.
						App.getInstance().AppExit(true);//退出
						Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext().startActivity(i);
					}else{
						Toast.makeText(QiYeRenZhenActivity.this, obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(QiYeRenZhenActivity.this, "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				stopDialog();
				Toast.makeText(getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
    }
    /**
     * 认证申请成功提示框
     */
    public void applyDailog(Context c){
		 // Shows a fixed success message. Touching outside does not dismiss it, and its button
		 // both dismisses it and finishes this activity, returning the user to the previous
		 // screen.
		 final Dialog downDialog = new Dialog(c, R.style.NoTitleDialog);
		 downDialog.setContentView(R.layout.dialog_info_ok);
		 downDialog.setCanceledOnTouchOutside(false);
		 Button btn_cancel = (Button)downDialog.findViewById(R.id.btn_ok);
		 TextView mTvInfo = (TextView)downDialog.findViewById(R.id.tv_info);
		 String info = "申请认证成功,工作人员会在3-5个工作日处理";
		 mTvInfo.setText(info);
		 btn_cancel.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 downDialog.dismiss();
				 QiYeRenZhenActivity.this.finish();
			 }
		 });
		 downDialog.show();
	}
    /**
     * 银行列表对话框
     */
    public void showKaDailog(){
		 // Builds a fixed list of 14 banks, each a JSON object with value as the display name, val
		 // as the code sent to the server ("2" to "15"), and type "1", then shows it in a list
		 // dialog.
		 final Dialog downDialog = new Dialog(QiYeRenZhenActivity.this, R.style.NoTitleDialog);
		 downDialog.setContentView(R.layout.dialog_selected_list);
		 final ListView mListView = (ListView)downDialog.findViewById(R.id.lv_list_view);
		 ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		 JSONObject object1 = new JSONObject();
		     object1.put("value", "中国工商银行");object1.put("val", "2");object1.put("type", "1");
		     list.add(object1);
		 JSONObject object2 = new JSONObject();
		     object2.put("value", "中国建设银行");object2.put("val", "3");object2.put("type", "1");
		     list.add(object2);	 
		 JSONObject object3 = new JSONObject();
		     object3.put("value", "中国农业银行");object3.put("val", "4");object3.put("type", "1");
		     list.add(object3);
		 JSONObject object4 = new JSONObject();
		     object4.put("value", "中国银行");object4.put("val", "5");object4.put("type", "1");
		     list.add(object4);
		 JSONObject object5 = new JSONObject();
		     object5.put("value", "招商银行");object5.put("val", "6");object5.put("type", "1");
		     list.add(object5);
		 JSONObject object6 = new JSONObject();
		     object6.put("value", "交通银行");object6.put("val", "7");object6.put("type", "1");
		     list.add(object6);
		 JSONObject object7 = new JSONObject();
		     object7.put("value", "兴业银行");object7.put("val", "8");object7.put("type", "1");
		     list.add(object7);
		 JSONObject object8 = new JSONObject();
		     object8.put("value", "浦发银行");object8.put("val", "9");object8.put("type", "1");
		     list.add(object8);
		 JSONObject object9 = new JSONObject();
		     object9.put("value", "华夏银行");object9.put("val", "10");object9.put("type", "1");
		     list.add(object9);
		 JSONObject object10 = new JSONObject();
		     object10.put("value", "中国光大银行");object10.put("val", "11");object10.put("type", "1");
		     list.add(object10);
		 JSONObject object11 = new JSONObject();
		     object11.put("value", "中国民生银行");object11.put("val", "12");object11.put("type", "1");
		     list.add(object11);
		 JSONObject object12 = new JSONObject();
		     object12.put("value", "广东发展银行");object12.put("val", "13");object12.put("type", "1");
		     list.add(object12);
		 JSONObject object13 = new JSONObject();
		     object13.put("value", "中国邮政储蓄");object13.put("val", "14");object13.put("type", "1");
		     list.add(object13);
		 JSONObject object14 = new JSONObject();
		     object14.put("value", "平安银行");object14.put("val", "15");object14.put("type", "1");
		     list.add(object14);
		 SelectedLastTimeAdapter adpater = new SelectedLastTimeAdapter(this,list);
		      mListView.setAdapter(adpater);
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Reads the tapped row's tag as JSON text. For example, choosing 招商银行
							// puts that name in the field and stores "6" as its tag.
							JSONObject obj = JSON.parseObject(view.getTag().toString());
							et_qiye_bank_id.setText(obj.getString("value"));
							// This tag is what validate checks for null and what applyQiYe sends
							// as bank_id.
							et_qiye_bank_id.setTag(obj.getString("val"));
							downDialog.dismiss();
						}
			    });	     
		     downDialog.show();
	}
//------------------------------图片处理--------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// This also runs for a long press, which bypasses onClick, so the target view is set here
    	// as well.
    	onClickView = (ImageView) v;
    	// Item id 1 starts the camera and id 2 opens the album. These ids must match the cases in
    	// onContextItemSelected.
    	menu.add(0,1,0,"相机");
    	menu.add(0,2,0,"相册");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Returns true for every item, marking the selection as handled. Ids other than 1 and 2 do
    	// nothing.
    	switch (item.getItemId()) {
    	case 1:
    		getImageFromCamera();
    		break;
    	case 2:
    		getImageFromAlbum();
    	}
    	return true;
    }
    
    /**
     * 从相机中获取图片
     */
    protected void getImageFromCamera() {
    	// 检查SD卡是否插入
    	String sdcardState = Environment.getExternalStorageState();
    	// Capture is attempted only when external storage is mounted. Otherwise a toast is shown
    	// and no activity starts.
    	if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
    		// A millisecond timestamp gives each capture its own file name under the temp path.
    		tempFile = new File(PathConfig.TEMP_FILE_PATH+ System.currentTimeMillis() + ".jpg");
    		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		// With EXTRA_OUTPUT the camera app writes the full image to this file, so the result
    		// intent's data is not used for captures.
    		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
    		startActivityForResult(picIntent, REQUEST_CODE_CAPTURE_CAMEIA);
    	} else {
    		Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * 从相册中获取图片
     */
    protected void getImageFromAlbum() {
    	// Asks any gallery app for one image. The chosen content URI comes back in the result
    	// intent's data.
    	Intent intent = new Intent(Intent.ACTION_PICK);
    	intent.setType("image/*");
    	startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// resultCode is never checked. A cancelled pick gives null data, and a cancelled capture
    	// leaves tempFile empty or absent, so both are skipped by the guards below. Any other
    	// failure leaves the view unchanged and shows a message.
    	try {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the file path behind the picked URI. When the provider gives no
					// path, the content is copied to a temp file so the decoding below still has a
					// real path.
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					if (path == null) {
						path = ToolUtils.copyToTempFile(this, originalUri);
					}
					// Both sources are downscaled by the same helper before saving, so camera and
					// album photos end up treated the same way.
					Bitmap bmap = ToolUtils.getSmallBitmap(path);
					saveAndUpdateUI(bmap);
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				if (tempFile != null && tempFile.length() > 0) {
					Log.d("tempFile", "tempFile" + tempFile.getAbsolutePath());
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
	 * Writes the downscaled bitmap to a new timestamped file under the save path, shows it in
	 * onClickView, and stores the path as the view's tag. validate and applyQiYe read photos only
	 * through that tag. If onClickView is null, the exception is caught in onActivityResult, which
	 * shows its load-failure toast.
	 */
	private void saveAndUpdateUI(Bitmap photo){
		String path = PathConfig.SAVE_FILE_PATH+System.currentTimeMillis()+".jpg";
		ToolUtils.saveBitmap2file(photo, path);
		onClickView.setImageBitmap(photo);
		onClickView.setTag(path);
	}
}
