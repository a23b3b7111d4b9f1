/*
 * Shows one order's details from a JSON string passed in the launching Intent's "data" extra.
 * onCreate sets the layout, then findView parses the JSON into the shared object field and finds
 * the eight TextViews. Only after that does init copy fields into them, so that order must hold.
 */
package com.renbevia.tnpd.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

public class GoodserInfoActivity extends TnBaseActivity{
	
	private TextView tv_f_address;
	private TextView tv_d_address;
	private TextView tv_time;
	private TextView tv_pinglei;
	private TextView tv_baoxian;
	private TextView tv_ewxq;
	private TextView tv_chechang;
	
	private JSONObject object;
	
	private TextView tv_yufei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodser_info);
		initBackBtn();
		setTitle("货主需求详情");
		findView();
		init();
	}
	
	private void findView(){
		object = JSONObject.parseObject(getIntent().getStringExtra("data"));
		tv_f_address = (TextView)this.findViewById(R.id.tv_f_address);
		tv_d_address = (TextView)this.findViewById(R.id.tv_d_address);
		tv_time = (TextView)this.findViewById(R.id.tv_time);
		tv_pinglei = (TextView)this.findViewById(R.id.tv_pinglei);
		tv_baoxian = (TextView)this.findViewById(R.id.tv_baoxian);
		tv_ewxq = (TextView)this.findViewById(R.id.tv_ewxq);
		tv_chechang = (TextView)this.findViewById(R.id.tv_chechang);
		tv_yufei = (TextView)this.findViewById(R.id.tv_yufei);
	}
	
	/**
	 * Fills each view from one JSON key. Fixed labels are added around some of them: the insured
	 * amount and premium share one line, and the fare gets a yuan suffix.
	 */
	private void init(){
		tv_f_address.setText(object.getString("start_address"));
		tv_d_address.setText(object.getString("end_address"));
		// send_time is in seconds, so it is multiplied by 1000 for Date's milliseconds; for
		// example 1000 becomes 1,000,000 ms. The result is shown as day of month and hour:minute,
		// followed by a pickup label.
		tv_time.setText(ToolUtils.formatDate("dd日 HH:mm", new Date(object.getLong("send_time")*1000))+"  取货");
		tv_pinglei.setText(object.getString("goods_type"));
		tv_baoxian.setText("保额"+object.getString("ins_account")+"  保费"+object.getString("ins_fee"));
		tv_ewxq.setText(object.getString("other_service"));
		tv_chechang.setText(object.getString("car_type_name"));
		tv_yufei.setText(object.getString("total_account")+"元");
	}
}
