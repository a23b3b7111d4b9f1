/*
 * Shows saved addresses, each with a delete button and a default toggle, and sends delete and
 * set-default requests whose JSON body holds only the address id. Click listeners are attached
 * once per inflated row, and each button's tag carries the row position, refreshed on every bind.
 * Each request captures the target bean before it is enqueued, so the response acts on that bean
 * rather than on a possibly stale index. The list and display change only in onSucceed, and after
 * a default change the chosen address moves to the top and is passed to the OnClickViewListener.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.TextUtil;

public class AddressCollectAdapter extends ModuleBaseAdapter<AddressListBean.AddressBean>
		implements View.OnClickListener {
	OnClickViewListener onClickViewListener;

	public AddressCollectAdapter(Context context, List<AddressListBean.AddressBean> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_address_collect, null);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tvDefault = (TextView) convertView.findViewById(R.id.tv_default);
			holder.tvDelete.setOnClickListener(this);
			holder.tvDefault.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AddressListBean.AddressBean bean = list.get(position);
		//默认地址
		if (bean.getIsDefault() != 2) {//普通
			holder.tvDefault.setText("设为默认");
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_charge_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvDefault.setCompoundDrawables(drawable, null, null, null);
			holder.tvDefault.setTextColor(ContextCompat.getColor(context, R.color.black));
		} else {
			holder.tvDefault.setText("默认地址");
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_charge_checked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvDefault.setCompoundDrawables(drawable, null, null, null);
			holder.tvDefault.setTextColor(ContextCompat.getColor(context, R.color.yellow));
		}
		// A null addr2 adds nothing; otherwise it follows addr1 after two spaces.
		holder.tvAddress.setText(bean.getAddr1() + (bean.getAddr2() == null ? "" : "  " + bean.getAddr2()));
		//姓名和电话是否为空
		if (TextUtil.isEmpty(bean.getName())) {
			holder.tvPhone.setText("" + bean.getPhone());
		} else {
			holder.tvPhone.setText("" + bean.getName() + "  " + bean.getPhone());
		}

		holder.tvDefault.setTag(position);
		holder.tvDelete.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (int) v.getTag();
		switch (v.getId()) {
			case R.id.tv_default:
				updateCollectDefault(position);
				break;
			case R.id.tv_delete:
				delCollectAddress(position);
				break;
		}
	}

	public void setOnClickViewListener(OnClickViewListener onClickViewListener) {
		this.onClickViewListener = onClickViewListener;
	}

	//删除收藏地址
	private void delCollectAddress(final int position) {
		// Holding the bean rather than the index lets list.remove(target) delete the right item
		// even if rows shifted while the request was in flight.
		final AddressListBean.AddressBean target = list.get(position);
		JsonObject object = new JsonObject();
		object.addProperty("id",list.get(position).getId());
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
		ActionHelp.getCallService(context).delCollectAddress(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
			@Override
			public void onSucceed(BaseCallModel model) {
				showToast(model.msg);
				list.remove(target);
				notifyDataSetChanged();
			}
		});
	}

	//设置收藏地址默认
	private void updateCollectDefault(final int position) {
		final AddressListBean.AddressBean target = list.get(position);
		JsonObject object = new JsonObject();
		object.addProperty("id",list.get(position).getId());
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
		ActionHelp.getCallService(context)
				.updateCollectDefault(body)
				.enqueue(new ObjectCallBack<BaseCallModel>(context) {
					@Override
					public void onSucceed(BaseCallModel model) {
						// The target's current index is looked up again, and if the target was
						// removed meanwhile the response is ignored.
						int position = list.indexOf(target);
						if (position < 0) {
							return;
						}
						// Exactly one bean ends up with isDefault 2 and every other bean gets 1,
						// so only one row shows the checked state.
						for (int i = 0; i < list.size(); i++) {
							AddressListBean.AddressBean bean = list.get(i);
							if (position == i) {
								bean.setIsDefault(2);
							} else {
								bean.setIsDefault(1);
							}
						}
						// Inserting the same reference at 0 shifts the original to position + 1,
						// which is then removed; e.g. target at index 2 in [A, B, C] gives [C, A,
						// B, C], then [C, A, B].
						list.add(0, list.get(position));
						list.remove(position + 1);
						notifyDataSetChanged();
						showToast(model.msg);
						onClickViewListener.onDefault(list.get(0));
					}
				});
	}

	static class ViewHolder {
		TextView tvPhone, tvAddress, tvDelete, tvDefault;
	}

	public interface OnClickViewListener {
		void onDefault(AddressListBean.AddressBean bean);
	}
}
