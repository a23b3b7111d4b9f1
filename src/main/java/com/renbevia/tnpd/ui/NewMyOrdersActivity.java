/*
 * Shows the order menu; each of its seven public handlers opens NewMyOrderListActivity with a
 * different "type" extra, "1" through "7", which that screen sends to the server as the type
 * parameter.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renbevia.tnpd.R;

public class NewMyOrdersActivity extends TnBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmy_orders);
        setTitle("我的订单");
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
    }

    /**
     * Each handler takes a View, the signature Android requires for a method named in a layout's
     * android:onClick attribute; none of them is called from this class.
     */
    public void onDaiQiang(View view) {
        Intent intent = new Intent(this, NewMyOrderListActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    public void onWeiQuHuo(View view) {
        Intent intent = new Intent(this, NewMyOrderListActivity.class);
        intent.putExtra("type", "2");
        startActivity(intent);
    }

    public void onSongHuo(View view) {
        Intent intent = new Intent(this, NewMyOrderListActivity.class);
        intent.putExtra("type", "3");
        startActivity(intent);
    }

    public void onZhunShi(View view) {
        Intent intent = new Intent(this, NewMyOrderListActivity.class);
        intent.putExtra("type", "4");
        startActivity(intent);
    }

    public void onYanWu(View view) {
        Intent intent = new Intent(this, NewMyOrderListActivity.class);
        intent.putExtra("type", "5");
        startActivity(intent);
    }

    public void onTuiHuo(View view) {
        Intent intent = new Intent(this, NewMyOrderListActivity.class);
        intent.putExtra("type", "6");
        startActivity(intent);
    }

    /**
     * Type values follow declaration order, so this last handler sends "7".
     */
    public void onWeiWanCheng(View view) {
        Intent intent = new Intent(this, NewMyOrderListActivity.class);
        intent.putExtra("type", "7");
        startActivity(intent);
    }
}
