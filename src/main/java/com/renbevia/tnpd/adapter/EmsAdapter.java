/*
 * Binds entries with a name and icon to RecyclerView rows, highlighting checked beans with the
 * checked text state and the block background colour, and unchecked ones with the clear colour.
 * Taps are only forwarded to OnEmsViewClickListener with the bean and its position; the adapter
 * never changes the check flag itself, so the listener must update the beans and notify the
 * adapter for the highlight to move.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.EmsBean;

import java.util.List;

public class EmsAdapter extends RecyclerView.Adapter<EmsAdapter.EmsViewHolder> {
    List<EmsBean.EmsVosBean> list;
    Context context;
    LayoutInflater inflater;

    /**
     * Called directly from each row's click handler, so it must be set before any row is tapped.
     */
    OnEmsViewClickListener onEmsViewClickListener;

    public EmsAdapter(Context context, List<EmsBean.EmsVosBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @NonNull
    @Override
    public EmsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_ems_tab, null);
        return new EmsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmsViewHolder emsViewHolder, int i) {
        final EmsBean.EmsVosBean bean = list.get(i);
        emsViewHolder.tv.setText(bean.getName());
        Glide.with(context)
                .load(bean.getIcon())
                .into(emsViewHolder.img);

        // Captured at bind time; the position reported for a row changes only when that row is
        // rebound.
        final int position = i;
        // Both the checked state and the background are set in each branch because holders are
        // reused and would otherwise keep the previous item's look.
        if (bean.isCheck()) {
            emsViewHolder.tv.setChecked(true);
            emsViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.block));
        } else {
            emsViewHolder.tv.setChecked(false);
            emsViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.clear));
        }
        emsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmsViewClickListener.onEmsView(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the label and icon once per created view.
     */
    class EmsViewHolder extends RecyclerView.ViewHolder {
        CheckedTextView tv;
        ImageView img;

        public EmsViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            img = itemView.findViewById(R.id.img);
        }
    }

    public void setOnEmsViewClickListener(OnEmsViewClickListener onEmsViewClickListener) {
        this.onEmsViewClickListener = onEmsViewClickListener;
    }

    public interface OnEmsViewClickListener {
        void onEmsView(EmsBean.EmsVosBean bean, int position);
    }
}
