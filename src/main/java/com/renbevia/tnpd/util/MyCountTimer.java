package com.renbevia.tnpd.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.renbevia.tnpd.R;

/**
 * Countdown for the verification-code button.
 */
public class MyCountTimer extends CountDownTimer
{

	public static final int TIME_COUNT = 61000;
	private Button mBtnCode;

	public MyCountTimer(Button btn)
	{
		super(TIME_COUNT, 1000);// total duration and tick interval in milliseconds
		this.mBtnCode = btn;
	}

	/**
	 * @param millisInFuture
	 *            MS
	 * @param countDownInterval
	 *            MS
	 */
	public MyCountTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}

	/**
	 * Disables the button and shows the remaining seconds.
	 */
	@Override
	public void onTick(long millisUntilFinished)
	{
		mBtnCode.setBackgroundResource(R.drawable.btn_set_default_address_selector);
		mBtnCode.setEnabled(false);
		mBtnCode.setText(millisUntilFinished / 1000 + "\u79d2");
	}

	@Override
	public void onFinish()
	{
		mBtnCode.setBackgroundResource(R.drawable.btn_get_code_selector);
		mBtnCode.setEnabled(true);
		mBtnCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
	}
}
