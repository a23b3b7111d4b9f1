/*
 * Full-width popup showing a grid of vehicle entries from a ChildrenBean list. Each cell carries a
 * name, an icon and two lines built from a pipe-separated parameter string. Tapping a cell reports
 * its position to the optional IOnItemClickListener and closes the popup, while the cancel area
 * only closes it. notifyData changes the grid's content by copying into the list reference held
 * here and telling the adapter to redraw.
 */
package com.renbevia.tnpd.view.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.ModuleBaseAdapter;
import com.renbevia.tnpd.bean.MainBean;

import java.util.List;

/**
 * 选择车辆弹窗
 */
public class SelectCarPopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener{

    GridView gridView;
    RelativeLayout layoutCancel;
    /**
     * Held by reference; notifyData changes it in place, so the list passed to the constructor is
     * altered by later notifyData calls.
     */
    List<MainBean.ModellistBean.ChildrenBean> list;
    LayoutInflater inflater;
    Context context;
    SelectAdapter adapter;
    IOnItemClickListener onItemClickListener;//模块点击监听

    public SelectCarPopupWindow(Context context, List<MainBean.ModellistBean.ChildrenBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);//获取容器
        View view = inflater.inflate(R.layout.popupwindow_car_select, null);
        initView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.white));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
    }

    /**
     * 查找View
     */
    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.gv_car);
        layoutCancel = (RelativeLayout) view.findViewById(R.id.layout_cancel);
        layoutCancel.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        adapter = new SelectAdapter(context, list);
        gridView.setAdapter(adapter);
    }

    /**
     * 设置数据
     */
    public void notifyData(List<MainBean.ModellistBean.ChildrenBean> list){
        // Passing in the same list instance held here only refreshes the grid.
        if (this.list != list) {
            // Clearing first matters: addAll alone would append the new entries after the old
            // ones.
            this.list.clear();
            this.list.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v == layoutCancel){
            dismiss();
        }
    }

    class SelectAdapter extends ModuleBaseAdapter<MainBean.ModellistBean.ChildrenBean>{
        public SelectAdapter(Context context, List<MainBean.ModellistBean.ChildrenBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                // Inflated with no parent, so the row's root layout attributes are not resolved
                // against the grid.
                convertView = SelectCarPopupWindow.this.inflater.inflate(R.layout.item_select_car, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                holder.param = (TextView) convertView.findViewById(R.id.param);
                holder.param1 = (TextView) convertView.findViewById(R.id.param1);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            MainBean.ModellistBean.ChildrenBean bean = SelectCarPopupWindow.this.list.get(position);
            holder.tv.setText(bean.getName());
            // Each bind loads into this row's ImageView through Glide, so a recycled row's earlier
            // request is replaced.
            Glide.with(SelectCarPopupWindow.this.context).load(bean.getIcon()).into(holder.iv);
            // The parameter string needs at least three fields split on a literal "|": index 0 is
            // load in tons, 1 is length-width-height in metres and 2 is volume, so
            // "2|4.2*1.8*1.9|14" reads 长宽高4.2*1.8*1.9（米） and 载重2吨 体积14方.
            String[] params = bean.getParam().split("\\|");
            holder.param.setText("长宽高"+params[1]+"（米）");
            holder.param1.setText("载重"+params[0]+"吨 体积"+params[2]+"方");
            return convertView;
        }
    }

    static class ViewHolder{
        ImageView iv;
        TextView tv, param, param1;
    }

    public interface IOnItemClickListener{
        void onPupItemClick(int id);
    }

    /**
     * Reports the grid position rather than a bean id, so the caller maps it back to its own list;
     * the popup closes even without a listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(onItemClickListener != null){
            onItemClickListener.onPupItemClick(position);
        }
        dismiss();
    }

    /**
     * 设置模块点击监听
     */
    public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
