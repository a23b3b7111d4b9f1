/*
 * Renders a JSONArray of saved bank cards. Each row shows a logo and bank name looked up from
 * bank_id, a masked or full account number, and a checked or unchecked mark taken from status.
 * setImg writes the bank name into the logo view's tag, and getView reads it straight back. The
 * adapter also keeps a selected position that callers set and read, but getView does not use it.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbevia.tnpd.R;

public class CardsAdapter extends BaseAdapter {

    private Context context;
    private JSONArray array;

    public CardsAdapter(Context c) {
        context = c;
        // Starts with an empty array, so getCount is 0 until setData is called.
        array = new JSONArray();
    }

    /**
     * Swaps the array without notifying; callers refresh the list themselves.
     */
    public void setData(JSONArray array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * -1 means no card is selected. Only the getter and setter use this field.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_card, null);
        }
        // There is no ViewHolder here, so every call repeats the findViewById lookups.
        JSONObject obj = array.getJSONObject(position);
        TextView tvYh = (TextView) convertView.findViewById(R.id.tv_yh);
        TextView tvWh = (TextView) convertView.findViewById(R.id.tv_wh);
        ImageView mIvChecked = (ImageView) convertView.findViewById(R.id.v_myaccount_right);

        ImageView img_ka = (ImageView) convertView.findViewById(R.id.img_ka);
        setImg(img_ka, obj.getIntValue("bank_id"));
        // The bank name shown comes from the tag that setImg just set. A bank_id outside 1 to 15
        // sets that tag to an empty name.
        tvYh.setText(img_ka.getTag().toString());


        // Type "2" shows the number whole. Any other type shows only the last four characters, so
        // "6222001234567890" becomes "尾号7890"; this needs num to have at least four characters.
        if ("2".equals(obj.getString("type"))) {
            tvWh.setText(obj.getString("num"));
        } else {
            tvWh.setText("尾号" + obj.getString("num").substring(obj.getString("num").length() - 4, obj.getString("num").length()));
        }

        // Status "2" shows the checked icon and every other status shows the unchecked one, so a
        // recycled row never keeps an old mark.
        if (obj.getString("status").equals("2")) {
            mIvChecked.setImageResource(R.drawable.icon_charge_checked);
        } else {
            mIvChecked.setImageResource(R.drawable.icon_charge_unchecked);
        }


        // Sets the row's tag to the card id string, so code holding the row view can read the id
        // with getTag.
        convertView.setTag(obj.getString("id"));


        return convertView;

    }

    /**
     * Maps bank_id 1 to 15 to a display name, stored as the tag, and to a matching drawable. Any
     * other id sets an empty name and no drawable.
     */
    private void setImg(ImageView img_ka, int bankId) {
        // Every branch sets both the tag and the background. The default branch clears the
        // background with 0, or a recycled row would keep the previous card's logo.
        switch (bankId) {
            case 1:
                img_ka.setTag("支付宝");
                img_ka.setBackgroundResource(R.drawable.yh1);
                break;
            case 2:
                img_ka.setTag("中国工商银行");
                img_ka.setBackgroundResource(R.drawable.yh2);
                break;
            case 3:
                img_ka.setTag("中国建设银行");
                img_ka.setBackgroundResource(R.drawable.yh3);
                break;
            case 4:
                img_ka.setTag("中国农业银行");
                img_ka.setBackgroundResource(R.drawable.yh4);
                break;
            case 5:
                img_ka.setTag("中国银行");
                img_ka.setBackgroundResource(R.drawable.yh5);
                break;
            case 6:
                img_ka.setTag("招商银行");
                img_ka.setBackgroundResource(R.drawable.yh6);
                break;
            case 7:
                img_ka.setTag("交通银行");
                img_ka.setBackgroundResource(R.drawable.yh7);
                break;
            case 8:
                img_ka.setTag("兴业银行");
                img_ka.setBackgroundResource(R.drawable.yh8);
                break;
            case 9:
                img_ka.setTag("浦发银行");
                img_ka.setBackgroundResource(R.drawable.yh9);
                break;
            case 10:
                img_ka.setTag("华夏银行");
                img_ka.setBackgroundResource(R.drawable.yh10);
                break;
            case 11:
                img_ka.setTag("中国光大银行");
                img_ka.setBackgroundResource(R.drawable.yh11);
                break;
            case 12:
                img_ka.setTag("中国民生银行");
                img_ka.setBackgroundResource(R.drawable.yh12);
                break;
            case 13:
                img_ka.setTag("广东发展银行");
                img_ka.setBackgroundResource(R.drawable.yh13);
                break;
            case 14:
                img_ka.setTag("中国邮政储蓄");
                img_ka.setBackgroundResource(R.drawable.yh14);
                break;
            case 15:
                img_ka.setTag("平安银行");
                img_ka.setBackgroundResource(R.drawable.yh15);
                break;
            default:
                img_ka.setTag("");
                img_ka.setBackgroundResource(0);
                break;
        }
    }
}
