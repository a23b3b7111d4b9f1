/*
 * Shows the signed-in user's profile screen. onCreateView inflates the layout, and findView wires
 * every row and image to the single onClick dispatcher. Each onResume posts the profile request
 * again; a 10008 reply refreshes the name, phone, level label and both images, and stores the
 * verification state, account type, discover URL and raw profile JSON in fields. onClick and the
 * dialog buttons read those fields later, so they act on the last successful reply, or on the
 * "0"/null defaults before one arrives. The three dialog helpers share one layout, and their OK
 * button opens GeRenRenZhenActivity or QiYeRenZhenActivity depending on type.
 */
package com.renbevia.tnpd.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.AddressActivity;
import com.renbevia.tnpd.ui.GeRenRenZhenActivity;
import com.renbevia.tnpd.ui.HelpCenterActivity;
import com.renbevia.tnpd.ui.JoinActivity;
import com.renbevia.tnpd.ui.LoginActivity;
import com.renbevia.tnpd.ui.MyAccountActivity;
import com.renbevia.tnpd.ui.NewMyPersonInfoActivity;
import com.renbevia.tnpd.ui.NewMyTuNiaoActivity;
import com.renbevia.tnpd.ui.NewOrdersActivity;
import com.renbevia.tnpd.ui.OrdersLingDanActivity;
import com.renbevia.tnpd.ui.OrdersShunFengActivity;
import com.renbevia.tnpd.ui.QiYeRenZhenActivity;
import com.renbevia.tnpd.ui.RenWuActivity;
import com.renbevia.tnpd.ui.ShareActivity;
import com.renbevia.tnpd.ui.SystemSetActivity;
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

/**
 * Implements OnClickListener so this one instance serves every clickable row, and onClick tells
 * them apart by view id.
 */
public class NewUserCenterFragment extends Fragment implements OnClickListener {
	private View rootView, vMyPeople, vMyTuniao, vAddress, vHelpCenter, rl_set, vShare, vMyAccount, vMyOrders;
	private BitmapUtils mBitmapUtils;
	private ImageView mIvPhoto, rl_faxian;
	private TextView mTvLabel, mTvName, tv_level;
	private View rl_ren_wu;
	private View layout_daiqiangd, layout_daiquh, layout_songhuoz;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_newuser_center, container, false);
		// Must run after rootView is assigned, since every lookup in findView goes through
		// rootView.
		findView();
		return rootView;
	}

	private void findView() {
		vMyPeople = rootView.findViewById(R.id.rl_my_people);
		vMyTuniao = rootView.findViewById(R.id.rl_my_tuniao);
		vAddress = rootView.findViewById(R.id.rl_tuniao_address);
		vHelpCenter = rootView.findViewById(R.id.rl_help_center);
		rl_set = rootView.findViewById(R.id.rl_set);
		vShare = rootView.findViewById(R.id.rl_share_friend);
		vMyAccount = rootView.findViewById(R.id.rl_my_account);
		vMyOrders = rootView.findViewById(R.id.rl_my_order);
		rl_ren_wu = rootView.findViewById(R.id.rl_ren_wu);

		mIvPhoto = (ImageView) rootView.findViewById(R.id.iv_people);
		mTvLabel = (TextView) rootView.findViewById(R.id.tv_label);
		mTvName = (TextView) rootView.findViewById(R.id.tv_name);
		rl_faxian = (ImageView) rootView.findViewById(R.id.rl_faxian);
		tv_level = (TextView) rootView.findViewById(R.id.tv_level);

		layout_daiqiangd = rootView.findViewById(R.id.layout_daiqiangd);
		layout_daiquh = rootView.findViewById(R.id.layout_daiquh);
		layout_songhuoz = rootView.findViewById(R.id.layout_songhuoz);
		layout_daiqiangd.setOnClickListener(this);
		layout_daiquh.setOnClickListener(this);
		layout_songhuoz.setOnClickListener(this);


		vMyTuniao.setOnClickListener(this);
		vAddress.setOnClickListener(this);
		vHelpCenter.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		vShare.setOnClickListener(this);
		rl_ren_wu.setOnClickListener(this);

		vMyAccount.setOnClickListener(this);
		vMyOrders.setOnClickListener(this);
		mIvPhoto.setOnClickListener(this);
		vMyPeople.setOnClickListener(this);
		rl_faxian.setOnClickListener(this);

		// Created here because initPhotoInfo needs it. onCreateView runs before onResume, so it
		// exists before userInfo first loads images.
		mBitmapUtils = new BitmapUtils(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_my_people://个人信息
				Intent intent = new Intent(getActivity(), NewMyPersonInfoActivity.class);
				// usermsg stays null until the first successful profile reply, so an early tap
				// passes a null extra.
				intent.putExtra("usermsg", usermsg);
				startActivity(intent);
				break;
			case R.id.rl_my_account://我的余额
				Intent intent6 = new Intent(getActivity(), MyAccountActivity.class);
				startActivity(intent6);
				break;
			case R.id.rl_tuniao_address://常用地址

				Intent intent2 = new Intent(getActivity(), AddressActivity.class);
				startActivity(intent2);

				break;
			case R.id.rl_my_tuniao://我的途鸟


				// Follows the bind codes documented on the field: "1" opens the screen, "2" offers
				// the apply dialog, "3" shows the in-review notice, and "4" or "5" show the
				// failure dialog. The default "0", or any other value, matches no branch, so the
				// tap does nothing.
				if ("1".equals(bind)) {
					Intent intent1 = new Intent(getActivity(), NewMyTuNiaoActivity.class);
					startActivity(intent1);
				} else if ("2".equals(bind)) {
					applyDailog1(getActivity());
				} else if ("3".equals(bind)) {
					applyDailog2(getActivity());
				} else if ("4".equals(bind)) {
					applyDailog4(getActivity());
				} else if ("5".equals(bind)) {
					applyDailog4(getActivity());
				}
				break;
			case R.id.rl_help_center://帮助中心

				Intent intent3 = new Intent(getActivity(), HelpCenterActivity.class);
				startActivity(intent3);

				break;
			case R.id.rl_set://设置

				Intent intent5 = new Intent(getActivity(), SystemSetActivity.class);
				startActivity(intent5);

				break;
			case R.id.rl_faxian://发现
				Intent intent8 = new Intent(getActivity(), JoinActivity.class);
				// findUrl is null until the profile reply supplies find_url.
				intent8.putExtra("ad_url", findUrl);
				startActivity(intent8);
				break;
			case R.id.rl_share_friend://分享
				Intent intentShare = new Intent(getActivity(), ShareActivity.class);
				startActivity(intentShare);
				break;
			case R.id.layout_daiqiangd://待抢单
				Intent intent7 = new Intent(getActivity(), NewOrdersActivity.class);
				startActivity(intent7);
				break;
			case R.id.layout_daiquh://待取货
				Intent intents = new Intent(getActivity(), OrdersShunFengActivity.class);
				startActivity(intents);
				break;
			case R.id.layout_songhuoz://配送中
				Intent intentl = new Intent(getActivity(), OrdersLingDanActivity.class);
				startActivity(intentl);
				break;
			case R.id.rl_ren_wu:
				Intent intent1 = new Intent(getActivity(), RenWuActivity.class);
				startActivity(intent1);
				break;
		}
	}

	/**
	 * bind	审核状态	1-审核成功 2-申请开通 3-审核中 4、5-审核失败
	 * type	1个人，2、3企业认证
	 */
	private String bind = "0";
	/**
	 * The "0" default matches neither case in the dialog switches, so until a reply sets type, OK
	 * only closes the dialog.
	 */
	private String type = "0";
	/**
	 * usermsg is the profile msg object serialized back to a JSON string so it can travel as an
	 * Intent extra.
	 */
	private String usermsg, findUrl;

	/**
	 * Dialog for bind "2": it explains the application step, and OK leads to the verification
	 * screen that matches type.
	 */
	public void applyDailog1(Context context) {
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_rz);

		// Touching outside does not close the dialog, so the user has to tap one of its buttons.
		downDialog.setCanceledOnTouchOutside(false);

		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "申请开通绑定途鸟功能，需要填写相关资料，客服需要1-3个工作日进行审核，审核成功后，您可以绑定途鸟，自定义出价派单给绑定的途鸟！";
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
				// The dialog is dismissed before the next screen starts, so it is no longer
				// showing when the user comes back.
				downDialog.dismiss();
				// Type "1" opens GeRenRenZhenActivity, "2" and "3" open QiYeRenZhenActivity, and
				// any other value just leaves the dialog closed.
				switch (type) {
					case "1": {
						Intent rz = new Intent(getActivity(), GeRenRenZhenActivity.class);
						startActivity(rz);
						break;

					}
					case "2":
					case "3":
						Intent qr = new Intent(getActivity(), QiYeRenZhenActivity.class);
						startActivity(qr);
						//企业认证
						break;
				}
			}
		});
		downDialog.show();
	}

	/**
	 * 审核中
	 * @param context
	 */
	public void applyDailog2(Context context) {
		// Dialog for bind "3": it shows only the waiting notice.
		final Dialog downDialog = new Dialog(context, R.style.NoTitleDialog);
		downDialog.setContentView(R.layout.dialog_info_rz);

		downDialog.setCanceledOnTouchOutside(false);

		Button btn_ok = (Button) downDialog.findViewById(R.id.btn_ok);
		// With OK hidden, only the cancel button is left to close this notice.
		btn_ok.setVisibility(View.GONE);
		Button btn_cancle = (Button) downDialog.findViewById(R.id.btn_cancle);
		TextView mTvInfo = (TextView) downDialog.findViewById(R.id.tv_info);
		String info = "您好，申请资料已经成功提交，途鸟客服需要1-3工作日进行审核，请耐心等待！";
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
			}
		});
		downDialog.show();
	}

	/**
	 * Dialog for bind "4" and "5". It has the same button routing as applyDailog1 but shows the
	 * failure text instead.
	 */
	public void applyDailog4(Context context) {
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
				switch (type) {
					case "1": {
						Intent rz = new Intent(getActivity(), GeRenRenZhenActivity.class);
						startActivity(rz);
						break;

					}
					case "2":
					case "3":
						Intent qr = new Intent(getActivity(), QiYeRenZhenActivity.class);
						startActivity(qr);
						//企业认证
						break;
				}
			}
		});
		downDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile is reloaded on every resume, so changes made in a screen this fragment
		// opened show up when the user returns.
		userInfo();
	}

	private void userInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LocalParameter.getInstance().getUid());
		params.addBodyParameter("token", LocalParameter.getInstance().getUcode());
		params.addBodyParameter("client_type", "2");
		params.addBodyParameter("device_type", "1");
		// The same uid is sent twice, as uid and as tid.
		params.addBodyParameter("tid", LocalParameter.getInstance().getUid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, PathConfig.USERPROFIES, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					Log.d("resultData", obj.toString());
					// Status code 10008 means success and 10001 triggers a forced re-login; any
					// other code shows the server's status message.
					if (obj.getJSONObject("status").getIntValue("code") == 10008) {
						JSONObject msg = obj.getJSONObject("data").getJSONObject("msg");
						bind = msg.getString("is_verify");
						type = msg.getString("type");
						findUrl = msg.getString("find_url");
						usermsg = JSON.toJSONString(msg);
						// The face and find values are appended to a fixed host prefix to build
						// the image URLs.
						initPhotoInfo(mIvPhoto, "http://v4.app.example/" + msg.getString("face"));
						initPhotoInfo(rl_faxian, "http://v4.app.example/" + msg.getString("find"));
						mTvName.setText(msg.getString("username"));
						mTvLabel.setText(msg.getString("phone"));
						// Only type "1" gets the 个人 label; every other value, including "2" and
						// "3", gets 企业.
						switch (msg.getString("type")) {
							case "1":
								tv_level.setText("个人");
								break;
							default:
								tv_level.setText("企业");
								break;
						}

					} else if (obj.getJSONObject("status").getIntValue("code") == 10001) {
						Toast.makeText(getActivity().getApplicationContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
						// Exits through App.AppExit(true) and then starts LoginActivity from the
						// application context. That context is not an Activity, so
						// FLAG_ACTIVITY_NEW_TASK is required.
						App.getInstance().AppExit(true);
						Intent i = new Intent(App.getInstance()
								.getApplicationContext(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getInstance().getApplicationContext()
								.startActivity(i);
					}else {
						Toast.makeText(getActivity(), obj.getJSONObject("status").getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse error or a missing key is only logged. Fields assigned before the
					// failing step keep their new values.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				// The reply can arrive after the fragment has detached, and getActivity() is null
				// then, so no toast is shown.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity().getApplicationContext(), "获取数据失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * 加载图片，头像显示为圆形
	 */
	private void initPhotoInfo(final ImageView imageView, String path) {
		// Passing a callback makes the loaded bitmap go through onLoadCompleted. There, the image
		// view is compared by identity with mIvPhoto, so only the avatar is rounded through
		// ToolUtils.toRoundBitmap.
		mBitmapUtils.display(imageView, path, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				ImageView mIv = (ImageView) view;
				if (imageView == mIvPhoto) {
					mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
				} else {
					mIv.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onLoadFailed(View view, String url, Drawable drawable) {
				// Nothing is set on failure, so the view keeps whatever image it showed before.
				ImageView view1 = (ImageView) view;
			}
		});
	}
}
