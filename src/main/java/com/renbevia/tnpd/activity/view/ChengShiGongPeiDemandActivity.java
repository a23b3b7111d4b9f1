/*
 * Lets the user pick extra-requirement tags for a service and add a free-text note, then returns
 * them as a TagsSelectBean under "demand" with result code 12. The module id, service id and any
 * earlier selection come in through the launching intent. getTags fetches the tag group for code
 * serviceId + "02", then hands the adapter both the group and the earlier selection so the grid
 * opens with it. On confirm, the adapter builds the result from the chosen tags and the note text,
 * and check keeps the screen open until at least one tag is chosen.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.adapter.TagsAdapter;
import com.renbevia.tnpd.bean.TagBean;
import com.renbevia.tnpd.bean.TagsBaseBean;
import com.renbevia.tnpd.bean.TagsSelectBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 城市共配需求
 */

public class ChengShiGongPeiDemandActivity extends BaseActivity {

	GridView gvDemand;
	EditText etHint;
	TextView btnQueRen;
	List<TagsBaseBean> list;
	TagsAdapter tagsAdapter;

	/**
	 * Both ids default to 0 when the intent lacks the extra, and both are sent in the tag request.
	 */
	int moduleId;
	int serviceId;
	TagsSelectBean demand;

	@Override
	protected void initFindView() {
		super.initFindView();
		gvDemand = (GridView) findViewById(R.id.gv_demand);
		etHint = (EditText) findViewById(R.id.et_hint);
		btnQueRen = (TextView) findViewById(R.id.btn_queRen);
	}

	@Override
	protected void initListener() {
		super.initListener();
		btnQueRen.setOnClickListener(this);
	}

	@Override
	protected void initSetView() {
		super.initSetView();
		tvTitle.setText("额外备注");
		ivRight.setVisibility(View.GONE);
		tvRight.setText("编辑");
		tvRight.setTextColor(ContextCompat.getColor(this, R.color.yellow));

		Intent intent = getIntent();
		moduleId = intent.getIntExtra("moduleId", 0);
		serviceId = intent.getIntExtra("serviceId", 0);
		// May be null on a first visit; once the tags load, it is passed to the adapter to
		// preselect the earlier choice.
		demand = intent.getParcelableExtra("demand");

		list = new ArrayList<>();
		tagsAdapter = new TagsAdapter(context, list);
		gvDemand.setAdapter(tagsAdapter);
	}

	@Override
	protected void initGetData() {
		super.initGetData();
		getTags();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_chengshi_gongpei_demand;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnQueRen) {
			// The adapter combines its selected tags with the note text, and the result replaces
			// the incoming selection.
			demand = tagsAdapter.getTagsSelectBean(etHint.getText().toString());
			if (check()){
				Intent intent=new Intent();
				intent.putExtra("demand", demand);
				setResult(12, intent);
				finish();
			}
		}
	}

	private boolean check() {
		// A note on its own is not enough, because the result needs at least one tag.
		if (demand == null || demand.getTags().size() == 0) {
			showToast("请选择额外需求");
			return false;
		}
		return true;
	}

	@Override
	public void rightViewClick(View v) {
		super.rightViewClick(v);
		// The "编辑" text view is passed to the adapter each time the right-hand view is tapped.
		tagsAdapter.isEdit(tvRight);
	}

	public void getTags() {
		final JsonObject jsonObject = new JsonObject();
		// The code is built by string concatenation, so a serviceId of 3 gives "302".
		jsonObject.addProperty("code", serviceId + "02");
		jsonObject.addProperty("moduleId", moduleId);
		jsonObject.addProperty("serviceId", serviceId);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		ActionHelp.getCallService(context).getDemandShow(requestBody).enqueue(new ObjectCallBack<BaseCallModel<TagBean>>(context) {
			@Override
			public void onSucceed(BaseCallModel<TagBean> stringBaseCallModel) {
				TagBean tagBean = stringBaseCallModel.data;
				// Only the first group in the response feeds this screen.
				TagBean.DemandBean demandBean = tagBean.getDemand().get(0);
				if (null != demandBean) {
					tagsAdapter.setDemandBean(demandBean);
					// The earlier selection and the note field are handed over after the group is
					// set, then the grid is redrawn.
					tagsAdapter.setTagsSelectBean(demand, etHint);
					tagsAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
