/*
 * Lists per-date bill summaries with income, payment, push count and cash count, and reports the
 * tapped row's bean to an OnItemClickListener. A single click listener is set on the whole row
 * when it is first inflated. The row position is kept under the R.id.key tag, apart from the
 * holder tag, and onClick maps it back to the bean.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.BillBean;

import java.util.List;

public class BillAdapter extends ModuleBaseAdapter<BillBean.BillDetailsBean> implements View.OnClickListener {
	OnItemClickListener onItemClickListener;

	public BillAdapter(Context context, List<BillBean.BillDetailsBean> list) {
		super(context, list);
	}

	/**
	 * Empties the adapter's own list and copies the given rows into it, keeping the same list
	 * object; no redraw is triggered here.
	 */
	public void setList(List<BillBean.BillDetailsBean> list) {
		if (list != null || list.size() > 0) {
			this.list.clear();
		}
		this.list.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bill, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tvInCome = (TextView) convertView.findViewById(R.id.tv_in_come);
			holder.tvPayment = (TextView) convertView.findViewById(R.id.tv_payment);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的条目也要更新位置
		convertView.setTag(R.id.key, position);

		BillBean.BillDetailsBean bean = list.get(position);
		holder.tvTime.setText(bean.getDate());
		holder.tvInCome.setText("收入：￥" + bean.getTotalIncome());
		holder.tvPayment.setText("支出：￥" + bean.getTotalPayment());
		holder.tvCount.setText("派单" + bean.getTotalPush() + "次 提现" + bean.getTotalCash() + "次");

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Reads the position tagged in getView, so the bean matches what the row currently shows.
		onItemClickListener.onItemClick(list.get((int) view.getTag(R.id.key)));
	}

	static class ViewHolder {
		TextView tvTime, tvCount, tvInCome, tvPayment;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(BillBean.BillDetailsBean bean);
	}
}
