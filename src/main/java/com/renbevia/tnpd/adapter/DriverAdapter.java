/*
 * Binds a list of drivers to rows that show avatar, name, score, vehicle details and order count,
 * with an optional selection-and-distance mode (check) and an optional quote mode (checkMoney).
 * getView inflates each row once and fixes which parts are visible from the two flags. It also
 * registers the adapter itself as the click handler for the row body, phone icon and collect icon,
 * tagging each with its position on every bind. onClick routes those taps by view id to the user
 * page, a call dialog, or the collect and uncollect requests, whose callbacks change isCollection
 * or the list and then refresh the rows.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.NavigationActivity;
import com.renbevia.tnpd.activity.view.UserPageActivity;
import com.renbevia.tnpd.bean.DriverBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.CallPhoneDialog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.util.TextUtil;
import xw.library.view.RatingBar;

public class DriverAdapter extends ModuleBaseAdapter<DriverBean.ListBean> implements View.OnClickListener {

    /**
     * Receives taps on the quote row's call button; it is only wired up in checkMoney mode and is
     * called directly, so it must be set before such rows can be tapped.
     */
    OnItemClickListener onItemClickListener;
    /**
     * Quote mode: shows the price panel and the distance line; read both when a row is inflated
     * and on every bind.
     */
    boolean checkMoney;
    /**
     * Selection mode: shows the checkbox and the distance line, and in deleteDriver makes an
     * uncollected driver leave the list instead of only changing its icon.
     */
    boolean check;
    /**
     * Sent with the user page, collect and uncollect requests; the value 10007 also adds the
     * deposit line in quote mode.
     */
    int moduleId;

    public void setCheckMoney(boolean checkMoney) {
        this.checkMoney = checkMoney;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public DriverAdapter(Context context, List<DriverBean.ListBean> list) {
        super(context, list);
    }

    /**
     * Reuses convertView through its ViewHolder tag; the data-driven parts are rebound on every
     * call, while visibility and the shared click listener are set only at inflation.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_driver, null);
            viewHolder.ivCheck = (CheckBox) convertView.findViewById(R.id.iv_check);
            viewHolder.ray = convertView.findViewById(R.id.ray);
            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb);
            viewHolder.tvPingfen = (TextView) convertView.findViewById(R.id.tv_pingfen);
            viewHolder.tvCar = (TextView) convertView.findViewById(R.id.tv_car);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
            viewHolder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);

            viewHolder.layMoney = convertView.findViewById(R.id.lay_money);
            viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.btnCall = (TextView) convertView.findViewById(R.id.btn_call);

            // Visibility comes from the flags as they stand when the row is first inflated and
            // recycled rows keep it, so setCheck and setCheckMoney should be called before rows
            // are created.
            if (check) {
                viewHolder.ivCheck.setVisibility(View.VISIBLE);
                viewHolder.tvAddress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivCheck.setVisibility(View.GONE);
                viewHolder.tvAddress.setVisibility(View.GONE);
            }

            // Runs after the check block, so checkMoney shows tvAddress even when check is false;
            // with both flags false the distance line stays hidden.
            if (checkMoney) {
                viewHolder.layMoney.setVisibility(View.VISIBLE);
                viewHolder.tvAddress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layMoney.setVisibility(View.GONE);
            }


            // One listener serves every row; onClick finds the row from the view's tag, which is
            // refreshed at the end of each bind.
            viewHolder.ray.setOnClickListener(this);
            viewHolder.ivPhone.setOnClickListener(this);
            viewHolder.ivCollect.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DriverBean.ListBean bean = list.get(position);

        // The avatar is cropped to a circle before it is shown.
        Glide.with(context).load(bean.getFace())
                .bitmapTransform(new CropCircleTransformation(context))
                .into(viewHolder.ivHead);
        viewHolder.tvName.setText(bean.getNickname());

        viewHolder.ratingBar.setStar((float) (bean.getScore()));
        viewHolder.tvPingfen.setText(bean.getScore() + "分");
        // Vehicle line is car name, a bar, params with a metre suffix, then the licence plate, all
        // in one string.
        viewHolder.tvCar.setText(bean.getCarName() + "|" + bean.getParams() + "米 " + bean.getCarLicense());
        viewHolder.tvNum.setText(bean.getOrderNum() + "单");

        // 2 is the value set after a successful add and shows the filled star, 1 is set after a
        // delete and shows the plain one; onClick uses the same test against 2 to choose between
        // uncollect and collect, and any other value leaves the icon as it was.
        switch (bean.getIsCollection()) {
            case 1:
                viewHolder.ivCollect.setImageResource(R.drawable.xingxing_normal);
                break;
            case 2:
                viewHolder.ivCollect.setImageResource(R.drawable.xingxing);
                break;
        }


        if (check) {
            // Straight-line distance in metres between the device position held by LocalParameter
            // and the driver's coordinates, then formatted through TextUtil.formatKm.
            float distanceDouble = AMapUtils.calculateLineDistance(new LatLng(LocalParameter.getInstance().getLatitude(),
                            LocalParameter.getInstance().getLongitude()),
                    new LatLng(bean.getLat(),
                            bean.getLng()));
            viewHolder.tvAddress.setText("司机距离您" + TextUtil.formatKm(distanceDouble) + "公里");
            // A new listener is attached on each bind so the navigation screen receives this row's
            // driver, not the one the recycled view last showed.
            viewHolder.tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(
                            new Intent(context, NavigationActivity.class)
                                    .putExtra("title", "司机地址")
                                    .putExtra("name", bean.getNickname())
                                    .putExtra("address", bean.getCarName() + "|" + bean.getParams() + " " + bean.getCarLicense())
                                    .putExtra("lat", bean.getLat())
                                    .putExtra("lng", bean.getLng())
                    );
                }
            });

            // Toggles the selection flag on the bean; the model holds the state, so the setChecked
            // call below restores it whenever the view is reused for this row.
            viewHolder.ivCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bean.setCheck(!bean.isCheck());
                }
            });

            viewHolder.ivCheck.setChecked(bean.isCheck());
        }
        if (checkMoney) {
            // Only moduleId 10007 shows the deposit: with price 300 and driverInfoMoney 50 the
            // text gets a second line for the 50, while a zero deposit or any other module shows
            // just the price.
            if (moduleId == 10007) {
                if (bean.getDriverInfoMoney() == 0) {
                    viewHolder.tvMoney.setText("报价金额 " + bean.getPrice() + "元");
                } else {
                    viewHolder.tvMoney.setText("报价金额 " + bean.getPrice() + "元" + "\n已付定金 " + bean.getDriverInfoMoney() + "元");
                }
            } else {
                viewHolder.tvMoney.setText("报价金额 " + bean.getPrice() + "元");
            }
            float distanceDouble = AMapUtils.calculateLineDistance(new LatLng(LocalParameter.getInstance().getLatitude(),
                            LocalParameter.getInstance().getLongitude()),
                    new LatLng(bean.getLat(),
                            bean.getLng()));
            viewHolder.tvAddress.setText("司机距离您" + TextUtil.formatKm(distanceDouble) + "公里");
            // Same navigation as in selection mode, but without the title extra.
            viewHolder.tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(
                            new Intent(context, NavigationActivity.class)
                                    .putExtra("name", bean.getNickname())
                                    .putExtra("address", bean.getCarName() + "|" + bean.getParams() + " " + bean.getCarLicense())
                                    .putExtra("lat", bean.getLat())
                                    .putExtra("lng", bean.getLng())
                    );
                }
            });

            // Uses the position captured at bind time and hands the bean currently at that index
            // to onItemClickListener.
            viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItem(list.get(position), position);
                }
            });

        }


        // Refreshes the position tags on every bind because the shared onClick reads them and a
        // recycled view would otherwise point at its old row.
        viewHolder.ray.setTag(position);
        viewHolder.ivPhone.setTag(position);
        viewHolder.ivCollect.setTag(position);
        return convertView;
    }


    /**
     * Dispatches by view id; the int cast relies on the tags set in getView.
     */
    @Override
    public void onClick(View view) {
        final int position = (int) view.getTag();
        switch (view.getId()) {
            // Opens the driver's page, passing the account and the current moduleId.
            case R.id.ray:
                context.startActivity(new Intent(context, UserPageActivity.class)
                        .putExtra("account", list.get(position).getAccount())
                        .putExtra("moduleId", moduleId)
                );
                break;
            case R.id.iv_phone:
                // The account string is what the call dialog receives as the number.
                call(list.get(position).getAccount());
                break;
            case R.id.iv_collect:
                // A value of 2 means the driver is already collected, so the tap removes it; any
                // other value adds it.
                if (list.get(position).getIsCollection() == 2)
                    deleteDriver(position);
                else
                    addDriver(position);
                break;
        }
    }

    private void call(String phoneNumber) {
        new CallPhoneDialog(context, phoneNumber).show();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItem(DriverBean.ListBean bean, int position);
    }

    /**
     * Caches a row's views in the convertView tag so findViewById runs only when the row is
     * inflated.
     */
    static class ViewHolder {
        View ray;
        ImageView ivHead;
        View layMoney;
        TextView tvMoney, btnCall;
        ImageView ivCollect;
        TextView tvName;

        TextView tvPingfen;
        TextView tvCar;
        TextView tvNum;

        RatingBar ratingBar;
        TextView tvAddress;

        ImageView ivPhone;
        CheckBox ivCheck;
    }


    /**
     * Posts moduleId and account as a JSON body; on success the bean found at that index when the
     * response arrives is marked 2, the rows are refreshed and the server message is shown.
     */
    private void addDriver(final int position) {
        JsonObject object = new JsonObject();
        object.addProperty("moduleId", moduleId);
        object.addProperty("account", list.get(position).getAccount());

        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).addDriver(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel baseCallModel) {
                        list.get(position).setIsCollection(2);
                        notifyDataSetChanged();
                        showToast(baseCallModel.msg);
                    }
                });
    }

    /**
     * Builds the same JSON body as addDriver for the delete call. The bean is captured before the
     * request, so the success handler acts on that object even if the list has changed meanwhile:
     * in check mode it is removed from the list, otherwise its isCollection goes back to 1.
     */
    private void deleteDriver(final int position) {
        final DriverBean.ListBean bean = list.get(position);
        JsonObject object = new JsonObject();
        object.addProperty("moduleId", moduleId);
        object.addProperty("account", list.get(position).getAccount());

        RequestBody requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(context).deleteDriver(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel>(context) {
                    @Override
                    public void onSucceed(BaseCallModel baseCallModel) {
                        if (check) {
                            list.remove(bean);
                        } else {
                            bean.setIsCollection(1);
                        }
                        notifyDataSetChanged();
                        showToast(baseCallModel.msg);
                    }
                });
    }

}
