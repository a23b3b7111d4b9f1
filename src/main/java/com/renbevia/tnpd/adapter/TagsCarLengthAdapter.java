/*
 * Renders car-length entries as tappable tags and keeps each selection flag on the bean itself, so
 * the adapter's list holds all selection state. A tap reaches onClick through the position stored
 * in the tag's view tag. onCar then toggles that flag under a three-item cap and redraws.
 * getCarTagsSelect later reads the flags back into a CarBean, and setCarTagsSelect restores
 * earlier picks by matching full params strings.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.CarBean;
import com.renbevia.tnpd.bean.CarLengthBean;

import java.util.ArrayList;
import java.util.List;

public class TagsCarLengthAdapter extends ModuleBaseAdapter<CarLengthBean.BaseCarsBean> implements View.OnClickListener {

    public TagsCarLengthAdapter(Context context, List<CarLengthBean.BaseCarsBean> list) {
        super(context, list);
    }

    /**
     * Collects every selected entry's full params and builds a space-separated label from the text
     * between the first '|' and the next '*'; for params "a|4.2*x" the label gains "4.2 ". Nothing
     * is caught here, so each selected params must contain a '|'.
     */
    public CarBean getCarTagsSelect() {
        CarBean carBean = new CarBean();
        String name = "";
        ArrayList<String> params = new ArrayList<>();
        for (CarLengthBean.BaseCarsBean baseCarsBean : list) {
            if (baseCarsBean.isSelect()) {
                params.add(baseCarsBean.getParams());
                name += baseCarsBean.getParams().split("\\|")[1].split("\\*")[0] + " ";
            }
        }
        carBean.setTag(name);
        carBean.setList(params);
        return carBean;
    }

    /**
     * Only sets flags to true, never clears them, and does not redraw. A params string that
     * matches no entry is ignored, and getList must not be null.
     */
    public void setCarTagsSelect(CarBean carNameBean) {
        if (carNameBean == null) return;
        for (CarLengthBean.BaseCarsBean baseCarsBean : list) {
            for (String params : carNameBean.getList()) {
                if (baseCarsBean.getParams().equals(params)) {
                    baseCarsBean.setSelect(true);
                }
            }
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // The click listener is attached once per inflated view, and the position is rewritten
        // into the TextView's tag at every bind, because recycled views show different entries.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_tags, null);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvName.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        CarLengthBean.BaseCarsBean item = list.get(position);


        if (item.isSelect()) {
            holder.tvName.setBackgroundResource(R.drawable.tag_select);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            holder.tvName.setBackgroundResource(R.drawable.tag_un_select);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        try {
            // A params value without '|' throws here, and the tag shows the fallback text instead
            // of breaking the list.
            holder.tvName.setText(item.getParams().split("\\|")[1].split("\\*")[0]);
        } catch (Exception e) {
            holder.tvName.setText("解析错误");
        }
        holder.tvName.setTag(position);
        return view;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.tv_name:
                onCar(position);
                break;
        }
    }

    static class ViewHolder {
        TextView tvName;
    }

    /**
     * Counts current selections first. With 0 to 2 selected, the tapped tag toggles, so at most
     * three can be reached. With 3 selected, the tapped tag is forced off: tapping a selected one
     * drops the count to 2, tapping an unselected one leaves it off, and the toast appears in both
     * cases.
     */
    private void onCar(int position) {
        int num = 0;
        for (CarLengthBean.BaseCarsBean baseCarsBean : list) {
            if (baseCarsBean.isSelect()) {
                ++num;
            }
        }

        if (num > 2) {
            Toast.makeText(context, "最多选择三个车长", Toast.LENGTH_SHORT).show();
            list.get(position).setSelect(false);
        } else {
            CarLengthBean.BaseCarsBean item = list.get(position);
            item.setSelect(!item.isSelect());
        }
        notifyDataSetChanged();
    }

}
