/*
 * Full-width popup showing module entries from a ModellistBean list in a grid, with each cell
 * holding the entry's name and an icon loaded by Glide. The adapter reads the list field held here
 * directly. As a result, notifyData only has to copy new entries into that same list and call
 * notifyDataSetChanged for the grid to show them. Tapping a cell passes its position to the
 * optional IOnItemClickListener and closes the popup, while the cancel area just closes it.
 */
package com.renbevia.tnpd.view.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.MainBean;

import java.util.List;

/**
 * 选择模块弹窗
 */
public class SelectMainPopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener{

    GridView gridView;
    RelativeLayout layoutCancel;
    /**
     * Read by the inner adapter through field access; a null list shows an empty grid.
     */
    List<MainBean.ModellistBean> list;
    LayoutInflater inflater;
    Context context;
    SelectAdapter adapter;
    IOnItemClickListener onItemClickListener;//模块点击监听

    public SelectMainPopupWindow(Context context, List<MainBean.ModellistBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);//获取容器
        View view = inflater.inflate(R.layout.popupwindow_main_select, null);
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
        gridView = (GridView) view.findViewById(R.id.gv_main);
        layoutCancel = (RelativeLayout) view.findViewById(R.id.layout_cancel);
        layoutCancel.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        adapter = new SelectAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * 设置数据
     */
    public void notifyData(List<MainBean.ModellistBean> list){
        // Passing in the same list instance held here only refreshes the grid.
        if (this.list != list) {
            // The held list is cleared before copying, so old entries do not remain ahead of the
            // new ones.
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

    /**
     * Count is 0 for a null list, getItem returns null when the list is null or empty, and item
     * ids are simply positions.
     */
    class SelectAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null || list.size() == 0 ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                // Rows are inflated only when no recycled view is offered; reused rows keep their
                // ViewHolder in the tag and only the text and image are rebound.
                convertView = inflater.inflate(R.layout.item_select_main, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(list.get(position).getName());
            //使用Glide加载图片
            Glide.with(context).load(list.get(position).getIcon()).into(holder.iv);
            return convertView;
        }
    }

    static class ViewHolder{
        ImageView iv;
        TextView tv;
    }

    public interface IOnItemClickListener{
        void onPupItemClick(int id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reports the position rather than an id, so the caller maps it back to its own list; the
        // popup closes even when no listener is set.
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
