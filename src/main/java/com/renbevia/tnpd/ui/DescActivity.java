/*
 * Shows the pricing-rules screen: the HTML string passed in the "desc" intent extra is rendered
 * into one TextView through Html.fromHtml.
 */
package com.renbevia.tnpd.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.renbevia.tnpd.R;

public class DescActivity extends TnBaseActivity {
	private TextView tv_desc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desc);
		initBackBtn();
		setTitle("计价规则");
		findView();
	}

	private void findView() {
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		String desc = getIntent().getStringExtra("desc");
		tv_desc.setText(Html.fromHtml(desc));
	}
}
