/*
 * Lists the user's bank cards for withdrawal. Each row shows the bank name, the card number, a
 * circular icon loaded by Glide, a checkbox and a delete label inside a swipe layout. getView
 * binds each row and stores its position in the tags of the checkbox and the delete label. onClick
 * reads that tag and sends either an update or a delete request, each posting the card's bankId
 * and status as JSON. The list changes only in the success callbacks, and the whole list is then
 * redrawn.
 */
package com.renbevia.tnpd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.bean.CardListBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.devio.takephoto.view.CropCircleTransformation;

import xw.library.view.SwipeListLayout;

public class CardListAdapter extends ModuleBaseAdapter<CardListBean.BanklistBean> implements View.OnClickListener {

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Display mode from setMode. A value of 2 hides the checkbox and lets every row be dragged.
     * Any other value ties each row's checkbox and drag state to that card's status.
     */
    int mode;

    public CardListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_card, null);

            holder.tvDel = (TextView) convertView.findViewById(R.id.tv_del);
            holder.swipe = (SwipeListLayout) convertView.findViewById(R.id.swipe);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_pay_icon);
            holder.tvPayType = (TextView) convertView.findViewById(R.id.tv_pay_type);
            holder.tvPayName = (TextView) convertView.findViewById(R.id.tv_pay_name);
            holder.iv = (CheckBox) convertView.findViewById(R.id.iv);

            holder.iv.setOnClickListener(this);
            holder.tvDel.setOnClickListener(this);

            // Visibility is set only when a row is first inflated, so setMode must run before rows
            // are created for rows to pick up the mode.
            if (mode == 2) {
                holder.iv.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CardListBean.BanklistBean item = list.get(position);

        holder.tvPayType.setText(item.getBank());
        Glide.with(context)
                .load(item.getType())
                .bitmapTransform(new CropCircleTransformation(context))
                .into(holder.ivIcon);
        holder.tvPayName.setText(item.getNum());

        if (mode == 2) {
            holder.swipe.setDrag(true);
        } else {
            // Status 2 marks the selected card: its checkbox is checked and its row cannot be
            // dragged. Every other status leaves the row unchecked and draggable.
            if (item.getStatus() != 2) {
                holder.iv.setChecked(false);
                holder.swipe.setDrag(true);
            } else {
                holder.iv.setChecked(true);
                holder.swipe.setDrag(false);
            }
        }

        // Tags are rewritten on every bind, so a recycled view always reports the position of the
        // row it currently shows, which onClick relies on.
        holder.iv.setTag(position);
        holder.tvDel.setTag(position);

        return convertView;
    }


    @Override
    public void onClick(View view) {
        // Both clickable views carry the row position stored in getView, so the view id alone
        // decides the action.
        int position = (int) view.getTag();
        switch (view.getId()) {
            case R.id.iv:
                withdrawUpdate(position);
                break;

            case R.id.tv_del:
                withdrawDelete(position);
                break;
        }
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvPayType;
        TextView tvPayName;
        CheckBox iv;

        TextView tvDel;

        SwipeListLayout swipe;
    }

    private void withdrawDelete(final int position) {
        JsonObject json = new JsonObject();
        json.addProperty("bankId", list.get(position).getBankId());
        // The card's current status is sent along with its id.
        json.addProperty("status", list.get(position).getStatus());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        ActionHelp.getCallService(context).withdrawDelete(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel info) {
                showToast(info.msg);
                // Removes the row at the position captured at tap time, so the list must not
                // change while the request is in flight.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    private void withdrawUpdate(final int position) {
        JsonObject json = new JsonObject();
        json.addProperty("bankId", list.get(position).getBankId());
        json.addProperty("status", list.get(position).getStatus());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        ActionHelp.getCallService(context).withdrawUpdate(body).enqueue(new ObjectCallBack<BaseCallModel>(context) {
            @Override
            public void onSucceed(BaseCallModel info) {
                // Gives the tapped card status 2 and every other card status 1, so exactly one
                // card is selected after success.
                for (int i = 0; i < list.size(); i++) {
                    CardListBean.BanklistBean l = list.get(i);
                    if (position == i) {
                        l.setStatus(2);
                    } else {
                        l.setStatus(1);
                    }
                }
                // Moves the selected card to the top. With cards [A, B, C] and position 2, adding
                // C at index 0 gives [C, A, B, C], and removing index 3 leaves [C, A, B].
                list.add(0, list.get(position));
                list.remove(position + 1);
                notifyDataSetChanged();
                showToast(info.msg);
            }
        });
    }
}
