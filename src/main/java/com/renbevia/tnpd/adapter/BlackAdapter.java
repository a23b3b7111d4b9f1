/*
 * Lists blacklist entries with an avatar loaded through Glide and cropped to a circle, a name and
 * a driver field, and passes delete taps to an OnItemDeleteListener. The adapter removes nothing
 * itself. It only reports the tapped row's position, read back from the delete icon's tag, so the
 * listener has to update the list and redraw.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.BlackBean;

import java.util.List;

import org.devio.takephoto.view.CropCircleTransformation;

public class BlackAdapter extends ModuleBaseAdapter<BlackBean.BlacklistBean> implements View.OnClickListener {
	OnItemDeleteListener onItemDeleteListener;

	public BlackAdapter(Context context, List<BlackBean.BlacklistBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_black, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			// The listener is attached once per inflated row, while the position tag on the icon
			// is refreshed on every bind, so a recycled row reports its current position.
			holder.ivDel.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BlackBean.BlacklistBean bean = list.get(position);

		Glide.with(context)
				.load(bean.getIcon())
				.bitmapTransform(new CropCircleTransformation(context))
				.into(holder.ivHead);
		holder.tvName.setText(bean.getName());
		holder.tvPhone.setText(bean.getDriver());
		holder.ivDel.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_del:
				int position = (int) view.getTag();
				// With no listener registered, a delete tap does nothing.
				if (onItemDeleteListener != null) {
					onItemDeleteListener.deleteBlackList(position);
				}
				break;
		}
	}

	static class ViewHolder {
		ImageView ivHead, ivDel;
		TextView tvName, tvPhone;
	}

	public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
		this.onItemDeleteListener = onItemDeleteListener;
	}

	public interface OnItemDeleteListener {
		void deleteBlackList(int position);
	}
}
