/*
 * Renders an editable list of address rows, each with a phone, an address line, a swipe-out delete
 * label and an image button whose role depends on the row's position. getView binds each row and
 * tags the image, the row body and the delete label with the row position. onClick reads that tag
 * back to add a placeholder address, remove a row or forward a tap. Adding and removing change the
 * shared list and redraw it, and removal also notifies the optional total-price listener.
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
import xw.library.view.SwipeListLayout;

public class AddressAdapter extends ModuleBaseAdapter<AddressListBean.AddressBean> implements View.OnClickListener {
	RemoveCheckTotalPriceListener removeCheckTotalPriceListener;
	OnItemClickListener onItemClickListener;
	/**
	 * When true the last row cannot add a new address; it is set through setNotAllowMoreAddress,
	 * which also redraws the list.
	 */
	boolean notAllowMoreAddress;
	/**
	 * Picks the address format in getView; until setModuleId is called it is 0, which falls to the
	 * default branch.
	 */
	int moduleId;

	public AddressAdapter(Context context, List<AddressListBean.AddressBean> list) {
		super(context, list);
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_address_swipe, null);
			holder.imgAddress = (ImageView) convertView.findViewById(R.id.img_address);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.layAddress = convertView.findViewById(R.id.lay_address);
			holder.tvDel = (TextView) convertView.findViewById(R.id.tv_del);
			holder.swipe = (SwipeListLayout) convertView.findViewById(R.id.swipe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AddressListBean.AddressBean bean = list.get(position);
		holder.tvNumber.setText(bean.getPhone());
		// Module ids 10004, 10006 and 10007 put the province and city, each passed through
		// TextUtil.returnEmpty, before addr1 and addr2; any other id shows only addr1 plus addr2.
		switch (moduleId) {
			case 10004:
			case 10006:
			case 10007:
				holder.tvAddress.setText(TextUtil.returnEmpty(bean.getProvince()) + TextUtil.returnEmpty(bean.getCity()) +
						bean.getAddr1() + TextUtil.returnEmpty(bean.getAddr2()));
				break;
			default:
				holder.tvAddress.setText(bean.getAddr1() + TextUtil.returnEmpty(bean.getAddr2()));
				break;
		}

		//第一条地址禁止移动
		if (position == 0) {
			holder.swipe.setDrag(false);
		} else if (position == 1 && list.size() == 2) {//两条地址的时候禁止移动
			holder.swipe.setDrag(false);
		} else {
			holder.swipe.setDrag(true);
		}

		// Row 0 gets the first-address image. When adding is allowed the last row gets the add
		// image and middle rows get the remove image. With one row, position 0 is also the last
		// row, so the add image (or the end image) replaces the first one.
		if (position == 0) {
			holder.imgAddress.setImageResource(R.drawable.address_fa);
		}
		if (!notAllowMoreAddress) {
			if (position == list.size() - 1) {
				holder.imgAddress.setImageResource(R.drawable.address_jia_da);
			} else if (position != 0) {
				holder.imgAddress.setImageResource(R.drawable.address_jian_da);
			}
		} else {
			if (position == list.size() - 1) {
				holder.imgAddress.setImageResource(R.drawable.address_end);
			}
		}

		// Tags are reset on every bind because a recycled view still carries the position of the
		// row it showed before.
		holder.imgAddress.setTag(position);
		holder.imgAddress.setOnClickListener(this);
		holder.layAddress.setTag(position);
		holder.layAddress.setOnClickListener(this);
		holder.tvDel.setTag(position);
		holder.tvDel.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// For the image, the last row adds a placeholder when allowed, row 0 does nothing and any
		// other row is deleted; e.g. with three rows, tapping row 2 adds a fourth and tapping row
		// 1 removes it.
		int position = (int) view.getTag();
		switch (view.getId()) {
			case R.id.img_address:
				if (position == list.size() - 1) {
					if (!notAllowMoreAddress) {
						addAddress();
					}
				} else if (position != 0) {
					delAddress(position);
				}
				break;
			case R.id.lay_address:
				onItemClickListener.onItemClick(position);
				break;
			case R.id.tv_del:
				// Only rows after the first can be deleted here, and only while more than two rows
				// remain, so this path never leaves fewer than two rows.
				if (position != 0 && list.size() > 2) {
					delAddress(position);
				}
				break;
		}
	}

	/**
	 * Removes by index and redraws, then lets the listener recompute the total price.
	 */
	private void delAddress(int position) {
		list.remove(position);
		notifyDataSetChanged();
		if (removeCheckTotalPriceListener != null) {
			removeCheckTotalPriceListener.removeCheckTotalPrice();
		}
	}

	/**
	 * The new bean has only addr1 and phone set, both to prompt text, so the new last row shows
	 * prompts instead of real data.
	 */
	private void addAddress() {
		AddressListBean.AddressBean bean = new AddressListBean.AddressBean();
		bean.setAddr1("您要送到哪儿");
		bean.setPhone("手机号码");
		list.add(bean);
		notifyDataSetChanged();
	}

	public void setNotAllowMoreAddress(boolean notAllowMoreAddress) {
		this.notAllowMoreAddress = notAllowMoreAddress;
		notifyDataSetChanged();
	}

	public void setRemoveCheckTotalPriceListener(RemoveCheckTotalPriceListener removeCheckTotalPriceListener) {
		this.removeCheckTotalPriceListener = removeCheckTotalPriceListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	static class ViewHolder {
		ImageView imgAddress;
		TextView tvNumber;
		TextView tvAddress;
		TextView tvDel;
		View layAddress;
		SwipeListLayout swipe;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public interface RemoveCheckTotalPriceListener {
		void removeCheckTotalPrice();
	}
}
