/*
 * Binds a list of order JSON objects to rows showing the date and time, shortened start and end
 * addresses, a status label in a status colour and the other party's avatar. The avatar is fetched
 * by a BitmapUtils instance owned by the adapter, and its callback swaps in a rounded copy of the
 * image. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.util.ToolUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.sql.Date;
import java.util.List;

public class ShunFengCheOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must not be null, because getCount calls size on it directly. setJsonObjects only swaps the
     * reference, and the list redraws once the caller notifies the adapter.
     */
    private List<JSONObject> jsonObjects;
    private BitmapUtils mBitmapUtils;


    public void setJsonObjects(List<JSONObject> jsonObjects) {
        this.jsonObjects = jsonObjects;
    }

    public ShunFengCheOrderAdapter(Context context, List<JSONObject> jsonObjects) {
        this.context = context;
        this.jsonObjects = jsonObjects;

        // One loader per adapter, so all rows share its caches and loading setup.
        mBitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return jsonObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_shun_order, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_zhuangtai = (TextView) convertView.findViewById(R.id.tv_zhuangtai);
            viewHolder.img_touxiang = (ImageView) convertView.findViewById(R.id.img_touxiang);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = jsonObjects.get(position);
        // getLongValue gives 0 when "time" is absent. The value is in seconds and is multiplied
        // into milliseconds, so 60 becomes 60 000 ms.
        long time = jsonObject.getLongValue("time");
        Date date = new Date(time * 1000);
        viewHolder.tv_time.setText(ToolUtils.formatDate("MM-dd", date) + "    " + ToolUtils.formatDate("HH:mm", date));


        // Keeps only the text before the first space of each address, so "A B C" shows as "A". An
        // address with no space is kept whole, and a missing address throws NullPointerException.
        String start_address = jsonObject.getString("start_address").split(" ")[0];
        String end_address = jsonObject.getString("end_address").split(" ")[0];
        viewHolder.tv_address.setText(start_address + "---" + end_address);

        // The avatar's relative "face" path from the nested "goodser_u" object is appended to a
        // fixed host prefix.
        String path = jsonObject.getJSONObject("goodser_u").getString("face");
        initPhotoInfoFace("http://v4.app-host.example/" + path, viewHolder.img_touxiang);

        String status = jsonObject.getString("status");

        // Only statuses 1, 2 and 3 set a label and colour. Any other status leaves the recycled
        // row's previous text and colour.
        switch (status) {
            case "1":
                viewHolder.tv_zhuangtai.setText("发布中");
                viewHolder.tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.lighter_gray));
                break;

            case "2":
                viewHolder.tv_zhuangtai.setText("待取货");
                viewHolder.tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.yellow));
                break;

            case "3":
                viewHolder.tv_zhuangtai.setText("送货中");
                viewHolder.tv_zhuangtai.setTextColor(context.getResources().getColor(R.color.yellow));
                break;

            default:
                break;
        }
        return convertView;
    }

    static class ViewHolder {

        TextView tv_time;
        TextView tv_address;
        ImageView img_touxiang;
        TextView tv_zhuangtai;

    }

    /**
     * A completed load replaces the plain bitmap with the rounded one from ToolUtils. A failed
     * load does nothing, so the view keeps whatever it showed before.
     */
    private void initPhotoInfoFace(String path, ImageView imageView) {
        mBitmapUtils.display(imageView, path, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                ImageView mIv = ((ImageView) view);
                mIv.setImageBitmap(ToolUtils.toRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(View view, String uri, Drawable drawable) {

            }
        });
    }
}
