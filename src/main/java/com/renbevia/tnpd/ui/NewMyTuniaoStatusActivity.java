/*
 * Shows an entry screen whose button opens NewMyTuniaoApply, where the binding form is filled in.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class NewMyTuniaoStatusActivity extends TnBaseActivity implements
		View.OnClickListener {
	private Button btn_shengqingbind;
	private TextView tv_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytuniao_status);
		setTitle("申请绑定途鸟");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		findView();
	}

	private void findView() {
		btn_shengqingbind = (Button) findViewById(R.id.btn_shengqingbind);
		tv_status = (TextView) findViewById(R.id.tv_status);
		btn_shengqingbind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The button is the only view given this listener, so every click opens the apply form.
		Intent intent = new Intent(NewMyTuniaoStatusActivity.this,
				NewMyTuniaoApply.class);
		startActivity(intent);
	}
}
