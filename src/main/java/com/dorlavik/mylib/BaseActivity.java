/*
 * Shows a non-cancelable loading dialog whose image plays a repeating frame animation, and later
 * stops and dismisses it. showDialog calls stopDialog first, so any earlier dialog is closed
 * before the field is replaced.
 */
package com.dorlavik.mylib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

/**
 * Base activity that can show and hide a loading dialog with an animation.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Checked in showDialog so that no dialog is created once the activity is finishing.
	 */
	private Activity mAcitvity = this;
	protected Dialog mProgressDialog;
	private ImageView animationIV;

	public void showDialog() {
		try {
			if (null != mAcitvity && !mAcitvity.isFinishing()) {

				stopDialog();
				mProgressDialog = new Dialog(this, R.style.NoTitleDialog);

				mProgressDialog.setContentView(R.layout.pop_loading);
				animationIV = (ImageView) mProgressDialog.findViewById(R.id.iv_loading);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				/** 使用setImageResource()方法设置动画，开始动画 **/
				animationIV.setImageResource(R.drawable.loading_anim);
				AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
				// Not one-shot, so the frames loop until stopDialog stops them.
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
		} catch (Exception e) {

		}
	}

	public void stopDialog() {
		try {
			// stop loading
			if (mProgressDialog.isShowing()) {
				/** 通过getDrawable()方法获取Drawable对象,强制转为AnimationDrawable,停止动画 **/
				AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
				// The animation is stopped before the dialog is dismissed.
				animationDrawable.stop();
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}
}
