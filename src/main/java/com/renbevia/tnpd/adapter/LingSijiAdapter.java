/*
 * Renders a JSONArray of line offers, each with a nested driver_u object. Each row shows the
 * driver's round avatar, name and rating, plus the route, unit prices, transit days, price and
 * icons for extra services. The type string passed in decides whether a send button appears. With
 * type "1" that button takes data from the host LingDanZhuanXianSuccessActivity, starts
 * LingTaSongActivity with it and the offer id, then finishes the host. Tapping the avatar opens
 * TaDeZhuYeActivity for the offer's uid.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.ui.LingDanZhuanXianSuccessActivity;
import com.renbevia.tnpd.ui.LingTaSongActivity;
import com.renbevia.tnpd.ui.TaDeZhuYeActivity;
import com.renbevia.tnpd.ui.TnBaseActivity;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class LingSijiAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only "0" and "1" are handled below. The constructor replaces this default with whatever the
     * caller passes.
     */
    private String type = "1";
    private JSONArray array;
    private BitmapUtils mBitmapUtils;

    public LingSijiAdapter(Context context, JSONArray array, String type) {
        this.context = context;
        this.array = array;
        this.type = type;
        // One loader per adapter; the default image is configured for both loading and failure.
        mBitmapUtils = new BitmapUtils(context);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.sjmr);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.sjmr);
    }

    public JSONArray getArray() {
        return array;
    }

    /**
     * Replaces the array without notifying; the caller refreshes the list.
     */
    public void setArray(JSONArray array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        return array == null ? 0 : array.size();
    }

    @Override
    public Object getItem(int position) {
        return array == null ? null : array.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return array == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ling_siji_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_yufei = (TextView) convertView.findViewById(R.id.tv_yufei);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.rb_avg = (RatingBar) convertView.findViewById(R.id.rb_avg);
            viewHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            viewHolder.tv_time_day = (TextView) convertView.findViewById(R.id.tv_time_day);
            viewHolder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
            viewHolder.img_2 = (ImageView) convertView.findViewById(R.id.img_2);
            viewHolder.img_3 = (ImageView) convertView.findViewById(R.id.img_3);
            viewHolder.img_4 = (ImageView) convertView.findViewById(R.id.img_4);
            viewHolder.img_5 = (ImageView) convertView.findViewById(R.id.img_5);
            viewHolder.btn_song = (Button) convertView.findViewById(R.id.btn_song);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final JSONObject object = array.getJSONObject(position);
        // Each offer must hold a driver_u object, whose fields supply the avatar, name and rating.
        JSONObject driver_u = object.getJSONObject("driver_u");

        String path = driver_u.getString("face");
        // With an empty face path, no image is requested and iv_face shows the default avatar.
        if (!TextUtils.isEmpty(path)) {
            initPhotoInfoFace("http://v4.images.example/" + path, viewHolder.iv_face);
        } else {
            viewHolder.iv_face.setImageResource(R.drawable.sjmr);
        }
        viewHolder.tv_name.setText(driver_u.getString("username"));
        // Start city and area, a dash, then end city and area, inside full-width parentheses. With
        // start_city "A", start_area "B", end_city "C" and end_area "D", the text is "（AB-CD）".
        viewHolder.tv_address.setText("（" + object.getString("start_city") + object.getString("start_area") + "-" + object.getString("end_city") + object.getString("end_area") + "）");
        viewHolder.rb_avg.setRating(driver_u.getFloatValue("jf"));
        viewHolder.tv_info.setText("重货" + object.getString("z_unit") + "元/kg  泡货" + object.getString("p_unit") + "元/m³");
        viewHolder.tv_time_day.setText(object.getString("time_day") + "天达");
        viewHolder.tv_yufei.setText(object.getString("price"));
        // other_service must be present and is split on commas. All five icons are hidden first so
        // a recycled row keeps none of its old ones. Then each exactly matching name shows one
        // icon, so "上门取货,保险" shows img_1 and img_4. Unknown names, or names with spaces around a
        // comma, match no case.
        String[] other_service = object.getString("other_service").split(",");
        viewHolder.img_1.setVisibility(View.GONE);
        viewHolder.img_2.setVisibility(View.GONE);
        viewHolder.img_3.setVisibility(View.GONE);
        viewHolder.img_4.setVisibility(View.GONE);
        viewHolder.img_5.setVisibility(View.GONE);
        for (int i = 0; i < other_service.length; i++) {
            switch (other_service[i]) {
                case "上门取货":
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    break;
                case "送货上门":
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    break;
                case "代收贷款":
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    break;
                case "保险":
                    viewHolder.img_4.setVisibility(View.VISIBLE);
                    break;
                case "冷藏货运":
                    viewHolder.img_5.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // A type other than "0" or "1" leaves the button as the recycled view or layout had it.
        switch (type) {
            case "0":
                viewHolder.btn_song.setVisibility(View.GONE);
                break;
            case "1":
                viewHolder.btn_song.setVisibility(View.VISIBLE);
                viewHolder.btn_song.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, LingTaSongActivity.class);
                        // A click requires the context to be a LingDanZhuanXianSuccessActivity.
                        // The same context is also cast to TnBaseActivity so it can be finished
                        // after the new screen starts.
                        intent.putExtra("data", ((LingDanZhuanXianSuccessActivity) context).getData().toString());
                        intent.putExtra("id", object.getString("id"));
                        context.startActivity(intent);
                        ((TnBaseActivity) context).finish();
                    }
                });
                break;
        }


        // The listener is replaced on every bind, so it always carries the uid of the offer now
        // shown.
        viewHolder.iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, TaDeZhuYeActivity.class);
                i.putExtra("id", object.getString("uid"));
                context.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * 加载头像并显示为圆形
     */
    private void initPhotoInfoFace(String path, ImageView v) {
        // On success the loaded bitmap goes through ToolUtils.toRoundBitmap before it is shown.
        // onLoadFailed is empty.
        mBitmapUtils.display(v,
                path, new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View view, String uri,
                                                Bitmap bitmap, BitmapDisplayConfig arg3,
                                                BitmapLoadFrom arg4) {
                        ImageView mIv = (ImageView) view;
                        mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(View arg0, String arg1,
                                             Drawable arg2) {

                    }
                }
        );
    }


    /**
     * Stored as the convertView tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView iv_face;
        TextView tv_name;
        TextView tv_yufei;
        TextView tv_address;
        RatingBar rb_avg;
        TextView tv_info;
        TextView tv_time_day;
        ImageView img_1;
        ImageView img_2;
        ImageView img_3;
        ImageView img_4;
        ImageView img_5;
        Button btn_song;
    }
}
