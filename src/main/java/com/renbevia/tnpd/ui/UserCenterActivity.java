/*
 * Shows the personal center: menu rows that open other screens, an avatar, a user-type label and
 * an application entry for guests. Most rows open their screen only when
 * LocalParameter.unApplyInfo(this) returns true. verifyInfo runs on create and again whenever a
 * screen started with request code 99 returns result 99. It saves isApply and userType to the
 * "config" preferences, loads the avatar and sets the label and apply-layout visibility from the
 * stored type. The apply-for-certification row either routes by stored type or calls
 * verifyApplyInfo to check review status with the server. Logout goes through a confirmation
 * dialog.
 */
package com.renbevia.tnpd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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

public class UserCenterActivity extends TnBaseActivity implements
		View.OnClickListener {
	private View vPublicApply;
	private View vTuniaoMoney;
	private View vAddress;
	private View vHelpCenter;
	private View vAdviceTuniao;
	private View vSet;
	private View vShare;
	private View vMyAccount;
	private View vMyOrders;
	private View vApplyLayout; // 个人没有申请时的显示
	private ImageView mIvPhoto;
	private TextView mTvLabel;
	private Button mBtnLogout;
	/**
	 * Both labels open ApplyPublicActivity with request code 99; this one passes isPersonal=false,
	 * personApply passes true.
	 */
	private View bussApply;
	private View personApply;

	/**
	 * Configured in findView with the same placeholder for the loading and failed states, then
	 * used by initPhotoInfo.
	 */
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		findView();
		setTitle("个人中心");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		// Must follow findView, because its callback writes to mIvPhoto, mTvLabel and
		// vApplyLayout.
		verifyInfo();
	}

	private void findView() {
		vPublicApply = findViewById(R.id.rl_apply_public);// 申请认证
		vTuniaoMoney = findViewById(R.id.rl_tuniao_money);// 获取图鸟币详情
		vAddress = findViewById(R.id.rl_tuniao_address);// 图鸟地址
		vHelpCenter = findViewById(R.id.rl_help_center);// 帮助中心
		vAdviceTuniao = findViewById(R.id.rl_suggest_tuniao);// 建议图鸟
		vShare = findViewById(R.id.rl_share_friend);// 分享给好友
		vMyAccount = findViewById(R.id.rl_my_account);// 我的账户
		vSet = findViewById(R.id.rl_set);// 设置
		vMyOrders = findViewById(R.id.rl_my_order); // 我的订单

		vApplyLayout = findViewById(R.id.ll_apply);
		mIvPhoto = (ImageView) findViewById(R.id.iv_people);
		mTvLabel = (TextView) findViewById(R.id.tv_label);
		bussApply = findViewById(R.id.tv_buss_apply);
		personApply = findViewById(R.id.tv_person_apply);
		mBtnLogout = (Button) findViewById(R.id.btn_log_out);// 注销登录

		vPublicApply.setOnClickListener(this);
		vTuniaoMoney.setOnClickListener(this);
		vAddress.setOnClickListener(this);
		vHelpCenter.setOnClickListener(this);
		vAdviceTuniao.setOnClickListener(this);
		vSet.setOnClickListener(this);
		vShare.setOnClickListener(this);
		vMyAccount.setOnClickListener(this);
		vMyOrders.setOnClickListener(this);

		mIvPhoto.setOnClickListener(this);
		bussApply.setOnClickListener(this);
		personApply.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);

		mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_center_photo);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.icon_center_photo);

		// 已申请或非游客时隐藏申请入口
		if (LocalParameter.getInstance().getIsApply() || !"guest".equals(LocalParameter.getInstance().getUserType())) {
			vApplyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_people:
			// Tapping the avatar opens the matching profile screen for "user" or "store" and does
			// nothing for other types. Request code 99 lets a returned result of 99 refresh this
			// screen.
			if(LocalParameter.getInstance().unApplyInfo(this)) {
				if("user".equals(LocalParameter.getInstance().getUserType())) {
					//个人
					Intent i = new Intent(this, MyPersonInfoActivity.class);
					startActivityForResult(i, 99);
					
				} else if("store".equals(LocalParameter.getInstance().getUserType())) {
					//商户
					Intent i = new Intent(this, MyBussInfoActivity.class);
					startActivityForResult(i, 99);
				}
			}
			
			break;
		case R.id.rl_my_order:// 我的订单		
			Intent intent7 = new Intent(this, MyOrdersActivity.class);
			startActivity(intent7);
			break;
		case R.id.rl_my_account:// 我的帐户
			if(LocalParameter.getInstance().unApplyInfo(this)) {
				Intent intent6 = new Intent(this, MyAccountActivity.class);
				startActivity(intent6);
			}
			break;
		case R.id.rl_tuniao_address:// 图鸟地址
			if(LocalParameter.getInstance().unApplyInfo(this)) {
				Intent intent2 = new Intent(this, AddressActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.rl_suggest_tuniao:// 建议图鸟
			if(LocalParameter.getInstance().unApplyInfo(this)) {
				Intent intent4 = new Intent(this, AdviceTuNiaoActivity.class);
				// The feedback screen gets empty num and tel extras when opened from here.
				intent4.putExtra("num", "");
				intent4.putExtra("tel", "");
				startActivity(intent4);
			}
			break;
		case R.id.rl_help_center:// 帮助中心
			Intent intent3 = new Intent(this, HelpCenterActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_set:// 设置
			if(LocalParameter.getInstance().unApplyInfo(this)) {
				Intent intent5 = new Intent(this, SystemSetActivity.class);
				startActivity(intent5);
			}
			break;
		case R.id.rl_share_friend:// 分享给好友
			if(LocalParameter.getInstance().unApplyInfo(this)) {
				Intent intentShare = new Intent(this, ShareActivity.class);
				startActivity(intentShare);
			} 
			break;

		case R.id.btn_log_out:// 注销登录
			showSure();
			break;
		case R.id.tv_buss_apply:
			Intent intent1 = new Intent(this, ApplyPublicActivity.class);
			intent1.putExtra("fromUserCenter", true);
			intent1.putExtra("isPersonal", false);
			startActivityForResult(intent1, 99);
			break;
		case R.id.tv_person_apply:
			Intent intent2 = new Intent(this, ApplyPublicActivity.class);
			intent2.putExtra("fromUserCenter", true);
			intent2.putExtra("isPersonal", true);
			startActivityForResult(intent2, 99);
			break;
		case R.id.rl_tuniao_money: // 图鸟币
			if(LocalParameter.getInstance().unApplyInfo(this)) {
				Intent intent = new Intent(this, TuniaoMoneyActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_apply_public: // 申请认证
			// If the stored isApply flag is true, this routes straight to the certification screen
			// for the stored type (nothing for other types). Otherwise the server is asked for the
			// review status.
			if(LocalParameter.getInstance().getIsApply()) {
				if("user".equals(LocalParameter.getInstance().getUserType())) {
					//个人
					Intent i = new Intent(this, ApplyPersonPassActivity.class);
					startActivity(i);
					
				} else if("store".equals(LocalParameter.getInstance().getUserType())) {
					//商户
					Intent i = new Intent(this, ApplyBusPassActivity.class);
					startActivity(i);
				}
			} else {
				verifyApplyInfo();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair requestCode 99 / resultCode 99 triggers a refresh; any other result,
		// including a cancel, leaves the screen as it is.
		if(requestCode==99 && resultCode==99) {//更新用户信息
			verifyInfo();
		}
	}
	
	/**
	 * 验证申请信息
	 */
	private void verifyApplyInfo() {
		String url = "";
		// Picks the status URL by user type. A guest goes straight to the application form, with
		// no isPersonal extra and no request. Any other type only gets a toast.
		if(LocalParameter.getInstance().getUserType().equals("user")) {//用户类型  个人
			url = PathConfig.PERSON_VERIFY_ISPASS_PATH;
		} else if("store".equals(LocalParameter.getInstance().getUserType())) {//商户
			url = PathConfig.STORE_VERIFY_ISPASS_PATH;
		} else if("guest".equals(LocalParameter.getInstance().getUserType())) {
			Intent intent = new Intent(UserCenterActivity.this, ApplyPublicActivity.class);
			intent.putExtra("fromUserCenter", true);
			startActivityForResult(intent, 99);
			return;
		} else {
			Toast.makeText(getApplicationContext(), "用户类型不清楚", Toast.LENGTH_SHORT).show();			
			return;
		}
		showDialog();
		// The request carries no body parameters; the chosen URL alone decides what is checked.
		RequestParams params = new RequestParams(); //请求参数	
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if(obj.getJSONObject("status").getIntValue("code")==0){//正常返回
								// data.status 2 means rejected: show verify_type, store
								// status_verify "2" and reopen the form. 3 means under review:
								// store "3". 1 means passed: exit and log in again. Any other
								// value does nothing.
								int status = obj.getJSONObject("data").getIntValue("status");
								if (status == 2) {// 未通过
									Toast.makeText(
											getApplicationContext(),
											"审核未通过 "
													+ obj.getJSONObject("data").getString(
															"verify_type"), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(UserCenterActivity.this,
											ApplyPublicActivity.class);
									intent.putExtra("fromUserCenter", true);
									LocalParameter.getInstance().saveString("status_verify", "2");
									startActivityForResult(intent, 99);
								} else if (status == 3) {// 审核中
									Toast.makeText(getApplicationContext(),
											"你已提交申请认证，我们正在认证中!", Toast.LENGTH_SHORT).show();
									LocalParameter.getInstance().saveString("status_verify", "3");
								}else if(status==1){
									Toast.makeText(getApplicationContext(), "认证通过，请重新登陆", Toast.LENGTH_SHORT).show();
									App.getInstance().AppExit(true);
									Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									App.getInstance().getApplicationContext().startActivity(i);
								}
							}else if(obj.getJSONObject("status").getIntValue("code")==10001){
								//token验证失败后回到登录页面
								Toast.makeText(getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(), LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							}else{//失败
								Toast.makeText(getApplicationContext(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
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
	 * 验证信息是否申请,获得用户头像
	 */
	private void verifyInfo() {
		showDialog();
		RequestParams params = new RequestParams(); // 请求参数
		// ucode is sent only when the stored isApply flag is already true.
		if (LocalParameter.getInstance().getIsApply()) {
			params.addBodyParameter("ucode", LocalParameter.getInstance()
					.getUcode());
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.VERIFY_INFO_PATH, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							stopDialog();
							JSONObject obj = JSON.parseObject(responseInfo.result);
							if (obj.getJSONObject("status").getIntValue("code") == 0) {// 正常返回
								String is_verify = obj.getJSONObject("data")
										.getString("is_verify");
								//更新用户信息状态，获得头像信息
								SharedPreferences spConfig = getSharedPreferences("config", MODE_PRIVATE);
								SharedPreferences.Editor editor = spConfig.edit();// 获取编辑器
								editor.putBoolean("isApply", is_verify.equals("1"));
								editor.putString("userType", obj.getJSONObject("data").getString("info"));						
								editor.commit();
								if (is_verify.equals("1")) {// 已经申请
									// The avatar URL is a fixed base followed by data.face; an
									// unapplied user gets the bundled default icon instead.
									initPhotoInfo("http://v4.service.example/" + obj.getJSONObject("data").getString("face"));
								} else {// 没有申请
									mIvPhoto.setImageResource(R.drawable.icon_center_photo);
								}
								// 不同类型下的显示
								if("user".equals(LocalParameter.getInstance().getUserType())) {
									mTvLabel.setText("个人");
									vApplyLayout.setVisibility(View.GONE);
								} else if("store".equals(LocalParameter.getInstance().getUserType())) {
									mTvLabel.setText("商家");
									vApplyLayout.setVisibility(View.GONE);
								} else if("guest".equals(LocalParameter.getInstance().getUserType())) {
									vApplyLayout.setVisibility(View.VISIBLE);
								}
							} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
								// token验证失败后回到登录页面
								Toast.makeText(getApplicationContext(), "请重新登陆",Toast.LENGTH_SHORT).show();
								App.getInstance().AppExit(true);
								Intent i = new Intent(App.getInstance().getApplicationContext(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								App.getInstance().getApplicationContext().startActivity(i);
							} else {// 失败
								Toast.makeText(getApplicationContext(),
										obj.getJSONObject("status").getString(
												"msg"), Toast.LENGTH_SHORT).show();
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
	
	private void initPhotoInfo(String path) {
		// Shows the default icon while loading. On success the bitmap is cropped round with
		// ToolUtils.toRoundBitmap before it is shown.
		mBitmapUtils.display(mIvPhoto, path,
                new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View view, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3,
                            BitmapLoadFrom arg4) {
                    	// view is the mIvPhoto passed to display, so the cast matches.
                    	ImageView mIv = (ImageView)view;
                    	mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
                    }

                    // This does nothing with the supplied failure drawable and leaves the view
                    // untouched.
                    @Override
                    public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                    }
        });
	}
	
	/*
	 * 显示确认是否注销
	 */
	private void showSure() {
		final Dialog downDialog = new Dialog(this,R.style.NoTitleDialog); // 提示
		downDialog.setContentView(R.layout.dialog_info);
		// Back and outside touches are both disabled, so only the two buttons can close the
		// dialog.
		downDialog.setCancelable(false);
		downDialog.setCanceledOnTouchOutside(false);
		Button btnOk = (Button) downDialog.findViewById(R.id.btn_ok); // 确定按钮
		Button btnCancel = (Button) downDialog.findViewById(R.id.btn_cancle); // 取消按钮
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info); //显示内容

		btnCancel.setVisibility(View.VISIBLE);
		String info = "确认注销登录？";
		mTvInfo.setText(info);
		// 点击取消按钮关闭对话框
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();			
			}		
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
				// Only AppExit(true) runs after dismissing; unlike the session-expiry paths, no
				// login screen is started here.
				App.getInstance().AppExit(true);
			}		
		});	
		downDialog.show();
	}
	
}
