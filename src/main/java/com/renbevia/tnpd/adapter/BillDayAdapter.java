/*
 * Shows one card per day with the date, total income and total payment, and under it one line for
 * each bill detail of that day. Because rows are recycled, the detail container is emptied and
 * refilled on every bind, inflating a new child view for each detail rather than reusing old ones.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.BillDayBean;

import java.util.List;

public class BillDayAdapter extends ModuleBaseAdapter<BillDayBean.BillDetailsBean> {

	public BillDayAdapter(Context context, List<BillDayBean.BillDetailsBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bill_day, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvInCome = (TextView) convertView.findViewById(R.id.tv_in_come);
			holder.tvPayment = (TextView) convertView.findViewById(R.id.tv_payment);
			holder.layList = (LinearLayout) convertView.findViewById(R.id.lay_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BillDayBean.BillDetailsBean bean = list.get(position);
		holder.tvTime.setText(bean.getDate());
		holder.tvInCome.setText("收入：￥" + bean.getTotalIncome());
		holder.tvPayment.setText("支出：￥" + bean.getTotalPayment());

		List<BillDayBean.BillDetailsBean.BillDetModelsBean> billDetModels = bean.getBillDetModels();

		// Without this clearing, a recycled row would keep the previous day's detail lines and
		// append this day's after them.
		if (holder.layList.getChildCount() != 0) {//清除子view
			holder.layList.removeAllViews();
		}

		for (int i = 0; i < billDetModels.size(); i++) {//动态添加子view条目
			View view = inflater.inflate(R.layout.item_bill_day_list, null);
			TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
			TextView tvInCome = (TextView) view.findViewById(R.id.tv_in_come);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
			BillDayBean.BillDetailsBean.BillDetModelsBean billDetModelsBean = billDetModels.get(i);
			tvDesc.setText(billDetModelsBean.getReason());
			tvTime.setText(billDetModelsBean.getTime());
			// Mode 1 shows the amount with a minus sign in yellow, and mode 2 shows it with a plus
			// sign in green; any other mode leaves the amount text as inflated from the layout.
			switch (billDetModelsBean.getMode()) {
				case 1://支出
					tvInCome.setText("-" + billDetModelsBean.getMoney());
					tvInCome.setTextColor(ContextCompat.getColor(context, R.color.yellow));
					break;
				case 2://收入
					tvInCome.setText("+" + billDetModelsBean.getMoney());
					tvInCome.setTextColor(ContextCompat.getColor(context, R.color.green));
					break;
			}
			// Children are appended in list order, so the details appear in the same order that
			// getBillDetModels returns them.
			holder.layList.addView(view);
		}


		return convertView;
	}

	static class ViewHolder {
		TextView tvTime, tvInCome, tvPayment;
		LinearLayout layList;
	}
}
