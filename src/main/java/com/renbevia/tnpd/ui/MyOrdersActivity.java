/*
 * Menu screen with two rows: one opens the in-progress orders list and the other opens the order
 * history list, each with a plain startActivity.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renbevia.tnpd.R;

public class MyOrdersActivity extends TnBaseActivity implements View.OnClickListener {

    private View mVMyOrdersIng;
    private View mVMyOrdersHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        setTitle("我的订单");
        findView();
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
    }

    private void findView() {
        mVMyOrdersIng = findViewById(R.id.rl_my_orders_ing);
        mVMyOrdersHistory = findViewById(R.id.rl_my_orders_history);
        mVMyOrdersHistory.setOnClickListener(this);
        mVMyOrdersIng.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; any other id that reaches this listener is ignored.
        switch (v.getId()) {
        case R.id.rl_my_orders_ing:
            Intent i = new Intent(MyOrdersActivity.this, MyOrdersIngActivity.class);
            startActivity(i);
            break;
        case R.id.rl_my_orders_history:
            Intent i1 = new Intent(MyOrdersActivity.this, MyOrdersHisActivity.class);
            startActivity(i1);
            break;
        default:
            break;
        }
    }
}
