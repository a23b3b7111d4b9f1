/*
 * Shows the same kind of order details in a shorter form: six TextViews, with no vehicle or fare
 * line. The addresses are built from city, area and address parts. onCreate sets the layout, then
 * findView parses the Intent's "data" extra into the shared object field and finds the views. Only
 * then may init read both.
 */
package com.renbevia.tnpd.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;

import java.util.Date;

public class GoodserLingInfoActivity extends TnBaseActivity{
	
	private TextView tv_f_address;
	private TextView tv_d_address;
	private TextView tv_time;
	private TextView tv_pinglei;
	private TextView tv_baoxian;
	private TextView tv_ewxq;
	
	private JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodser_ling_info);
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
	}
	
	private void init(){
		// Joins city and area, a dash, and the address text up to its first space. For example,
		// city "A", area "B" and address "X Y" give "AB-X". An address with no space is used
		// whole.
		tv_f_address.setText(object.getString("start_city")+object.getString("start_area")+"-"+object.getString("start_address").split(" ")[0]);
		tv_d_address.setText(object.getString("end_city")+object.getString("end_area")+"-"+object.getString("end_address").split(" ")[0]);
		tv_time.setText(ToolUtils.formatDate("dd日 HH:mm", new Date(object.getLong("send_time")*1000))+"  取货");
		tv_pinglei.setText(object.getString("goods_type"));
		tv_baoxian.setText("保额"+object.getString("ins_account")+"  保费"+object.getString("ins_fee"));
		tv_ewxq.setText(object.getString("other_service"));
	}
}
