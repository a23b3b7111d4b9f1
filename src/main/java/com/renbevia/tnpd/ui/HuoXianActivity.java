/*
 * Lets the user enter an insured value, shows the premium as value times baoxian_fee with
 * baoxian_lowest as the floor, and returns both texts to the caller.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

public class HuoXianActivity extends TnBaseActivity {

	private EditText etBxje;
	private TextView tvBf;
	private double baoxian_fee;
	private double baoxian_lowest;
	private Button btn_tb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoxian);
		initBackBtn();
		setTitle("货险");
		findView();
	}

	private void findView() {
		etBxje = (EditText) findViewById(R.id.et_bxje);
		tvBf = (TextView) findViewById(R.id.tv_bf);
		btn_tb = (Button) findViewById(R.id.btn_tb);
		Intent intent = getIntent();
		// Both rates default to 0 when the caller omits them, which makes the premium 0.
		baoxian_fee = intent.getDoubleExtra("baoxian_fee", 0);
		baoxian_lowest = intent.getDoubleExtra("baoxian_lowest", 0);
		etBxje.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty input leaves the last premium shown; for example, a value of 2000 at a fee
				// of 0.003 gives 6, which a floor of 10 raises to 10.
				if (s.length() != 0) {
					Double ss = Double.parseDouble(s.toString());
					Double stext = ss * baoxian_fee;
					if (stext < baoxian_lowest) {
						tvBf.setText(baoxian_lowest + "");
					} else {
						tvBf.setText(ToolUtils.formatPrice(stext));
					}
				}
			}
		});
		btn_tb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bxjz", etBxje.getText().toString());
				intent.putExtra("bf", tvBf.getText().toString());
				// Result code 300 matches the request code the footer uses; both values are
				// returned as the raw displayed strings.
				setResult(300, intent);
				finish();
			}
		});
	}
}
