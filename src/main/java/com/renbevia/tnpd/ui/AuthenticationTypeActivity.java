/*
 * Shows two labels for choosing a verification type: tapping tv_grrz opens GeRenRenZhenActivity,
 * and tapping tv_qyrz opens QiYeRenZhenActivity.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class AuthenticationTypeActivity extends TnBaseActivity implements View.OnClickListener {
	private TextView tv_grrz;
	private TextView tv_qyrz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_type);
		setTitle("认证类型");
		initBackBtn();
		findView();
	}

	private void findView() {
		tv_grrz = (TextView) findViewById(R.id.tv_grrz);
		tv_qyrz = (TextView) findViewById(R.id.tv_qyrz);
		tv_grrz.setOnClickListener(this);
		tv_qyrz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This screen does not finish when it starts the next one, so pressing back returns the
		// user here to choose again.
		switch (v.getId()) {
			case R.id.tv_grrz:
				Intent intentgr = new Intent(this, GeRenRenZhenActivity.class);
				startActivity(intentgr);
				break;
			case R.id.tv_qyrz:
				Intent intent = new Intent(this, QiYeRenZhenActivity.class);
				startActivity(intent);
				break;
		}
	}

}
