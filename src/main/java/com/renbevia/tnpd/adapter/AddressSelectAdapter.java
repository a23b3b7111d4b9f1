/*
 * Displays a read-only list of address choices. Each row shows the area followed by addr1, and
 * under it the snippet when it is non-empty, or the phone otherwise. setList swaps the backing
 * list without calling notifyDataSetChanged, so a redraw is left to the caller.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.AddressListBean;

import java.util.List;

import xw.library.util.TextUtil;

public class AddressSelectAdapter extends ModuleBaseAdapter<AddressListBean.AddressBean> implements View.OnClickListener {

	public AddressSelectAdapter(Context context, List<AddressListBean.AddressBean> list) {
		super(context, list);
	}

	public void setList(List<AddressListBean.AddressBean> list) {
		// Stores the given reference rather than copying it, so later changes to that list appear
		// on the next redraw.
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_address_select, null);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AddressListBean.AddressBean bean = list.get(position);
		holder.tvAddress.setText(bean.getArea() + bean.getAddr1());
		if(!TextUtil.isEmpty(bean.getSnippet())){
			holder.tvPhone.setText(bean.getSnippet());
		}else {
			holder.tvPhone.setText( bean.getPhone());
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {

	}

	static class ViewHolder {
		TextView tvAddress, tvPhone;
		ImageView ivImg;
	}
}
