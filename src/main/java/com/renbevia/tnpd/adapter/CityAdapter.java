/*
 * Supplies views for an indexed city list built on the indexablerv library: index-title rows show
 * a section title and content rows show a district's name. The library decides which kind of row
 * each position needs and calls the matching create and bind methods, so this class only inflates
 * layouts and fills in text.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.DistrictBean;

import me.yokeyword.indexablerv.IndexableAdapter;

public class CityAdapter extends IndexableAdapter<DistrictBean> {
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;

    public CityAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies the layout's parameters
        // while leaving RecyclerView to attach the view itself.
        View view = mInflater.inflate(R.layout.item_index_city, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_city, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexVH vh = (IndexVH) holder;
        vh.tv.setText(indexTitle);

    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, DistrictBean entity) {
        ContentVH vh = (ContentVH) holder;
        vh.tvCity.setText(entity.getName());
    }



    private class IndexVH extends RecyclerView.ViewHolder {
        TextView tv;

        public IndexVH(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tvCity;
        public ContentVH(View itemView) {
            super(itemView);
            tvCity = (TextView) itemView.findViewById(R.id.tv_city);
        }
    }
}
