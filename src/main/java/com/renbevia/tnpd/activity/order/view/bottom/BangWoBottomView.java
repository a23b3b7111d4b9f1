/*
 * Fills the bottom panel of an order detail with receive, pickup and arrival times, fare, tip and
 * distance, then either the tvYjBz label or the goods line with an optional voice clip. Views are
 * looked up once by findView during BaseView construction, and setView only reads the bean,
 * setting text and toggling visibility.
 */
package com.renbevia.tnpd.activity.order.view.bottom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.order.view.BaseView;
import com.renbevia.tnpd.bean.OrderDetailBean;
import com.renbevia.tnpd.media.PlayVoiceUtil;

import xw.library.util.DateUtil;
import xw.library.util.TextUtil;

public class BangWoBottomView extends BaseView {

    TextView tvJieTime;
    TextView tvQuTime;
    TextView tvDaTime;
    TextView tvGoods;
    TextView tvDistance;
    TextView tvAllMoney;
    TextView tvTip;
    TextView tvYjBz;
    TextView tvMiao;
    View layDistance;
    View layGoods;
    View layYuYin;
    View layJieTime;
    ImageView imgLuYin;

    public BangWoBottomView(Context context) {
        super(context);
    }

    @Override
    public void findView() {
        tvJieTime = (TextView) view.findViewById(R.id.tv_jie_time);
        tvQuTime = (TextView) view.findViewById(R.id.tv_qu_time);
        tvDaTime = (TextView) view.findViewById(R.id.tv_da_time);
        tvGoods = (TextView) view.findViewById(R.id.tv_goods);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvAllMoney = (TextView) view.findViewById(R.id.tv_allmoney);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvYjBz = (TextView) view.findViewById(R.id.tv_yj_bz);
        layDistance = view.findViewById(R.id.lay_distance);
        layGoods = view.findViewById(R.id.lay_goods);
        layYuYin = view.findViewById(R.id.lay_yuyin);
        imgLuYin = (ImageView) view.findViewById(R.id.img_luyin);
        tvMiao = (TextView) view.findViewById(R.id.tv_miao);
        layJieTime = view.findViewById(R.id.lay_jie_time);
    }

    @Override
    public void setView(final OrderDetailBean orderDetailBean) {
        // A zero receive time hides the row, but its text is still formatted below, and a later
        // call with a non-zero time does not show the row again.
        if (orderDetailBean.getReceive() == 0) {
            layJieTime.setVisibility(View.GONE);
        }
        tvJieTime.setText(DateUtil.dateFormat(orderDetailBean.getReceive()));
        tvQuTime.setText(DateUtil.dateFormat(orderDetailBean.getLatePickTime()));
        tvDaTime.setText(DateUtil.dateFormat(orderDetailBean.getLateInTime()));
        tvAllMoney.setText(orderDetailBean.getMoney() + "元");
        tvTip.setText(orderDetailBean.getTip() + "元");
        tvDistance.setText(TextUtil.formatKm(orderDetailBean.getDistance()) + "km");
        // Zero distance hides the distance row; unlike the receive row, this one is set both ways.
        layDistance.setVisibility(orderDetailBean.getDistance() == 0 ? View.GONE : View.VISIBLE);

        // One-key orders replace the goods section with the tvYjBz label and skip the voice clip
        // and the goods text.
        if (orderDetailBean.getIsOneKey() == 1) {
            layGoods.setVisibility(View.GONE);
            tvYjBz.setVisibility(View.VISIBLE);
        } else {
            // voice orders carry an audio clip
            if (orderDetailBean.getType() == 1000102 && !TextUtil.isEmpty(orderDetailBean.getAudio())) {
                layYuYin.setVisibility(View.VISIBLE);
                // The duration is followed by two apostrophes, so 12 becomes 12''.
                tvMiao.setText(orderDetailBean.getAudioTime() + "''");
                // The click plays the clip through the shared PlayVoiceUtil instance, passing
                // imgLuYin with the audio; the bean is final so the listener can capture it.
                layYuYin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayVoiceUtil.getInstance().startPlayVoice(imgLuYin, orderDetailBean.getAudio());
                    }
                });
            }
            if (orderDetailBean.getGoods() != null) {
                // Only the first goods entry's name is shown, so a non-null list must hold at
                // least one item; the goods-details text follows it directly.
                tvGoods.setText(orderDetailBean.getGoods().get(0).getName() + TextUtil.returnEmpty(orderDetailBean.getGoodsDetails()));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_bangwo_bottom;
    }

}
