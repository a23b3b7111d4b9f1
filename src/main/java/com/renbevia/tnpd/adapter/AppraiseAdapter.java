/*
 * Renders selectable tags, each with a name and an optional count badge. Each bean's checked flag
 * picks the highlighted style (yellow text, check background) or the plain style (hint colour,
 * unchecked background). Toggling the flag and redrawing are left to the caller.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.AppraiseBean;

import java.util.List;

public class AppraiseAdapter extends ModuleBaseAdapter<AppraiseBean> {
	public AppraiseAdapter(Context context, List<AppraiseBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_appraise, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.get(position).isCheck()) {
			holder.tv.setTextColor(ContextCompat.getColor(context, R.color.yellow));
			holder.tv.setBackgroundResource(R.drawable.check_text_bg);
		} else {
			holder.tv.setTextColor(ContextCompat.getColor(context, R.color.hintColor));
			holder.tv.setBackgroundResource(R.drawable.check_textun_bg);
		}
		holder.tv.setText(list.get(position).getName());

		// A count of zero hides the badge. The VISIBLE branch is still needed because a recycled
		// row may have been hidden by an earlier bind.
		if (list.get(position).getNum() == 0) {
			holder.tvNum.setVisibility(View.GONE);
		} else {
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.tvNum.setText("" + list.get(position).getNum());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv,tvNum;
	}

}
