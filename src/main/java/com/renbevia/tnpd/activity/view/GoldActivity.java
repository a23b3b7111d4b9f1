/*
 * Shows the user's gold balance, taken from the "gold" Intent extra with 0 as the default, and
 * offers two entries. lay1 opens TaskActivity and lay2 opens GoldExchangeActivity. Both are routed
 * through the single onClick, which tells them apart by view reference.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;

public class GoldActivity extends BaseActivity {

    LinearLayout lay1;
    LinearLayout lay2;

    TextView tvGold;

    @Override
    public void initFindView() {
        super.initFindView();
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        tvGold = (TextView) findViewById(R.id.tv_gold);
    }

    @Override
    public void initListener() {
        super.initListener();
        lay1.setOnClickListener(this);
        lay2.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("途鸟金币");
        // The int is turned into a String first, because setText with an int would be read as a
        // string resource id.
        tvGold.setText(getIntent().getIntExtra("gold", 0) + "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compares by reference, so only the two fields registered in initListener match.
        if (v == lay1) {
            startActivity(new Intent(context, TaskActivity.class));
        } else if (v == lay2) {
            startActivity(new Intent(context, GoldExchangeActivity.class));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_gold;
    }

}
