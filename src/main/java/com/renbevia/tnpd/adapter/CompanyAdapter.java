/*
 * Lists enterprises, each row showing an avatar, name, star rating with score, address, an
 * optional price and a favourite star. Two flags, set before rows are inflated, shape the rows:
 * check shows a selection checkbox and checkMoney shows the price line. getView stores the row
 * position in the tag of every clickable view. onClick reads it and opens the enterprise page,
 * opens navigation to the address, shows a call dialog, toggles selection, forwards the call
 * button to an outside listener, or adds or removes a favourite. Favourite requests send moduleId
 * and the enterprise account and update the list only on success.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.NavigationActivity;
import com.renbevia.tnpd.activity.view.UserPageActivity;
import com.renbevia.tnpd.bean.CompanyBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.view.RatingBar;

public class CompanyAdapter extends ModuleBaseAdapter<CompanyBean.ListBean> implements View.OnClickListener {

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Sent with favourite requests and passed to the enterprise page, so setModuleId should run
     * before the user can tap those.
     */
    int moduleId;
    /**
     * When true, rows show the selection checkbox, and removing a favourite drops the row instead
     * of resetting its star.
     */
    boolean check = false;
    boolean checkMoney = false;

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setCheckMoney(boolean check) {
        this.checkMoney = check;
    }

    public CompanyAdapter(Context context, List<CompanyBean.ListBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_enquiry_company, null);

            holder.ivCheck = (CheckBox) convertView.findViewById(R.id.iv_check);
            holder.ray = convertView.findViewById(R.id.ray);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb);
            holder.tvPingfen = (TextView) convertView.findViewById(R.id.tv_pingfen);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);

            holder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
            holder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect);
            holder.layMoney = convertView.findViewById(R.id.lay_money);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            holder.btnCall = (TextView) convertView.findViewById(R.id.btn_call);


            // Both visibility flags are applied only when a row is inflated, so they must be set
            // before the list is first drawn.
            if (check) {
                holder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                holder.ivCheck.setVisibility(View.GONE);
            }

            if (checkMoney) {
                holder.layMoney.setVisibility(View.VISIBLE);
            } else {
                holder.layMoney.setVisibility(View.GONE);
            }


            holder.ray.setOnClickListener(this);
            holder.ivCheck.setOnClickListener(this);
            holder.ivPhone.setOnClickListener(this);
            holder.ivCollect.setOnClickListener(this);
            holder.tvAddress.setOnClickListener(this);
            holder.btnCall.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CompanyBean.ListBean item = list.get(position);

        // 1 shows the plain star and 2 the filled one. onClick uses the same value 2 to choose
        // between removing and adding.
        switch (item.getIsCollection()) {
            case 1:
                holder.ivCollect.setImageResource(R.drawable.xingxing_normal);
                break;
            case 2:
                holder.ivCollect.setImageResource(R.drawable.xingxing);
                break;
        }


        Glide.with(context)
                .load(item.getFace())
                .bitmapTransform(new CropCircleTransformation(context))
                .into(holder.ivHead);
        holder.tvName.setText(item.getNickname());
        // The same score feeds the star bar, cast to float, and the text label with a 分 suffix.
        holder.ratingBar.setStar((float) item.getScore());
        holder.tvPingfen.setText(item.getScore() + "分");
        holder.tvAddress.setText(item.getEnterpriseLoaction());
        holder.tvMoney.setText(item.getPrice() + "元");

        // Restores the checkbox from the item's own flag, since a recycled view still holds the
        // state of the row it showed before.
        holder.ivCheck.setChecked(item.isCheck());

        // Each clickable view carries its row position, refreshed on every bind, for onClick to
        // look up the item.
        holder.ray.setTag(position);
        holder.ivCheck.setTag(position);
        holder.ivPhone.setTag(position);
        holder.ivCollect.setTag(position);
        holder.tvAddress.setTag(position);
        holder.btnCall.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        CompanyBean.ListBean item = list.get(position);
        switch (view.getId()) {
            case R.id.btn_call:
                // Requires setOnItemClickListener to have been called, because the listener field
                // starts as null.
                onItemClickListener.onItem(list.get(position), position);
                break;
            case R.id.ray:
                context.startActivity(new Intent(context, UserPageActivity.class)
                        .putExtra("account", list.get(position).getAccount())
                        .putExtra("moduleId", moduleId)
                );
                break;
            case R.id.iv_check:
                // Only the item's flag flips here. The CheckBox has already toggled itself on the
                // tap, so no redraw is needed.
                boolean b = item.isCheck();
                item.setCheck(!b);
                break;
            case R.id.tv_address:
                context.startActivity(new Intent(context, NavigationActivity.class)
                        .putExtra("title", "企业地址")
                        .putExtra("name", item.getNickname())
                        .putExtra("address", item.getEnterpriseLoaction())
                        .putExtra("lat", item.getLat())
                        .putExtra("lng", item.getLng())
                );
                break;
            case R.id.iv_phone:
                call(list.get(position).getAccount());
                break;
            case R.id.iv_collect:
                // A value of 2 means the enterprise is already a favourite, so the tap removes it;
                // any other value adds it.
                if (list.get(position).getIsCollection() == 2) {
                    deleteEnterprise(position);
                } else {
                    addEnterprise(position);
                }
                break;
        }
    }

    //拨打电话
    private void call(String phone) {
        new CallPhoneDialog(context, phone).show();
    }

    static class ViewHolder {
        CheckBox ivCheck;

        ImageView ivHead;
        TextView tvName;
        RatingBar ratingBar;
        TextView tvPingfen;
        TextView tvAddress;
        ImageView ivPhone;
        ImageView ivCollect;
        TextView btnCall;

        View ray;

        View layMoney;
        TextView tvMoney;
    }


    /**
     * Receives the bean and its position when a row's call button is tapped.
     */
    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItem(CompanyBean.ListBean bean, int i);
    }

    /**
     * 添加企业收藏
     */
    private void addEnterprise(final int position) {
        JsonObject json = new JsonObject();
        json.addProperty("moduleId", moduleId);
        json.addProperty("account", list.get(position).getAccount());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        ActionHelp.getCallService(context).addEnterprise(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel info) {
                // Uses the position captured at tap time; on success that row's star is drawn
                // filled.
                list.get(position).setIsCollection(2);
                notifyDataSetChanged();
                showToast(info.msg);
            }
        });
    }

    /**
     * 取消企业收藏
     */
    private void deleteEnterprise(final int position) {
        // The item object is captured, so the callback can remove it by object rather than by
        // index.
        final CompanyBean.ListBean item = list.get(position);
        JsonObject json = new JsonObject();
        json.addProperty("moduleId", moduleId);
        json.addProperty("account", item.getAccount());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        ActionHelp.getCallService(context).deleteEnterprise(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel info) {
                // While the selection checkbox is shown, the row is removed from the list.
                // Otherwise the row stays and its star is set back to plain.
                if (check) {
                    list.remove(item);
                } else {
                    item.setIsCollection(1);
                }

                notifyDataSetChanged();
                showToast(info.msg);
            }
        });
    }
}
