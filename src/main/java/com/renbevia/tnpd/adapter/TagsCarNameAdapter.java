/*
 * Shows car-model names as tags; each CarNameBean carries its own selection flag and its own list
 * of car-length entries. onCar toggles models under a three-item cap. onTag selects exactly one
 * model, records it in selectedIndex and tells the registered OnItemClickListener.
 * getCarTagsSelectBean reads the selected lengths of the model at selectedIndex, and
 * setCarTagsSelectBean restores a saved model and its lengths, updating the index and firing the
 * listener. getCarTagsSelect and setCarTagsSelect save and restore model selections by name only.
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
import com.renbevia.tnpd.bean.CarNameBean;

import java.util.ArrayList;
import java.util.List;

public class TagsCarNameAdapter extends ModuleBaseAdapter<CarNameBean> implements View.OnClickListener {

    /**
     * Index of the model whose lengths getCarTagsSelectBean reads; it starts at 0 and changes only
     * in onTag and setCarTagsSelectBean.
     */
    int selectedIndex;

    public TagsCarNameAdapter(Context context, List<CarNameBean> list) {
        super(context, list);
    }

    /**
     * Reads from the model at selectedIndex, so the list must hold at least one entry. The tag is
     * the model name, a space, then each selected length label followed by a space, for example
     * "Van 4.2 5.2 ". Labels are the text between '|' and the next '*', and no parse exception is
     * caught.
     */
    public CarNameBean getCarTagsSelectBean() {
        CarNameBean carBean = new CarNameBean();
        ArrayList<CarLengthBean.BaseCarsBean> baseCarsBeans = new ArrayList<>();
        String name = "";
        for (CarLengthBean.BaseCarsBean baseCarsBean : list.get(selectedIndex).getBaseCarsBeans()) {
            if (baseCarsBean.isSelect()) {
                baseCarsBeans.add(baseCarsBean);
                name += baseCarsBean.getParams().split("\\|")[1].split("\\*")[0] + " ";
            }
        }
        carBean.setTag(list.get(selectedIndex).getName() + " " + name);
        carBean.setName(list.get(selectedIndex).getName());
        carBean.setBaseCarsBeans(baseCarsBeans);
        return carBean;
    }

    public void setCarTagsSelectBean(CarNameBean carNameBean) {
        if (carNameBean == null) return;
        // The size check assumes the saved length list is non-null; a saved bean with no lengths
        // restores nothing.
        if (carNameBean.getName() == null || carNameBean.getBaseCarsBeans().size() <= 0) return;
        for (int l = 0; l < list.size(); l++) {
            CarNameBean bean = list.get(l);
            // Entries in this model whose id matches a saved entry are replaced by the saved
            // objects themselves, which carries their selection flags over. Other models are not
            // deselected. onItemClickListener must already be set, since it is called for every
            // model whose name matches, and the last match sets selectedIndex.
            if (bean.getName().equals(carNameBean.getName())) {
                bean.setSelect(true);
                for (int m = 0; m < carNameBean.getBaseCarsBeans().size(); m++) {
                    for (int n = 0; n < bean.getBaseCarsBeans().size(); n++) {
                        if (carNameBean.getBaseCarsBeans().get(m).getId() == bean.getBaseCarsBeans().get(n).getId()) {
                            bean.getBaseCarsBeans().set(n, carNameBean.getBaseCarsBeans().get(m));
                        }
                    }
                }
                selectedIndex = l;
                onItemClickListener.onItem(list.get(l), l);
            }
        }
    }

    public CarBean getCarTagsSelect() {
        CarBean carBean = new CarBean();
        String name = "";
        ArrayList<String> params = new ArrayList<>();
        for (CarNameBean baseCarsBean : list) {
            if (baseCarsBean.isSelect()) {
                params.add(baseCarsBean.getName());
                name += baseCarsBean.getName() + " ";
            }
        }
        carBean.setTag(name);
        carBean.setList(params);
        return carBean;
    }

    /**
     * Matches by model name, only sets flags to true and does not redraw.
     */
    public void setCarTagsSelect(CarBean carNameBean) {
        if (carNameBean == null) return;
        for (CarNameBean baseCarsBean : list) {
            for (String params : carNameBean.getList()) {
                if (baseCarsBean.getName().equals(params)) {
                    baseCarsBean.setSelect(true);
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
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

        CarNameBean item = list.get(position);

        if (item.isSelect()) {
            holder.tvName.setBackgroundResource(R.drawable.tag_select);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            holder.tvName.setBackgroundResource(R.drawable.tag_un_select);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        holder.tvName.setText(item.getName());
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
     * Uses the same cap as the length tags: with three models selected, a tap forces the tapped
     * model off and shows the toast; otherwise the tap toggles it. selectedIndex and the listener
     * are left untouched.
     */
    private void onCar(int position) {
        int num = 0;
        for (CarNameBean baseCarsBean : list) {
            if (baseCarsBean.isSelect()) {
                ++num;
            }
        }

        if (num > 2) {
            Toast.makeText(context, "最多选择三个车型", Toast.LENGTH_SHORT).show();
            list.get(position).setSelect(false);
        } else {
            CarNameBean item = list.get(position);
            item.setSelect(!item.isSelect());
        }
        notifyDataSetChanged();
    }

    /**
     * Makes the tapped model the only selected one and redraws. It updates selectedIndex before
     * calling the listener, so a listener that calls getCarTagsSelectBean reads the new model; the
     * listener must already be set.
     */
    private void onTag(int position) {
        for (int i = 0; i < list.size(); i++) {
            CarNameBean bean = list.get(i);
            if (i == position) {
                bean.setSelect(true);
            } else {
                bean.setSelect(false);
            }
        }
        notifyDataSetChanged();

        selectedIndex = position;

        onItemClickListener.onItem(list.get(position), position);
    }


    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItem(CarNameBean carNameBean, int position);
    }
}
