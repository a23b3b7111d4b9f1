/*
 * Shows a fixed-size popup listing the given strings and reports the tapped one. The constructor
 * inflates the layout and attaches this window as item-click handler and a ListAdapter as the
 * adapter. Both the adapter and onItemClick read the same list field, so a row position maps
 * straight to its string. After notifying the listener, the popup dismisses itself.
 */
package com.renbevia.tnpd.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.adapter.ModuleBaseAdapter;

import java.util.List;

public class VolumePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
    Context context;
    List<String> list;
    ListView lv;

    public interface OnItemClickListener {
        public void onItemClick(String s);
    }

    OnItemClickListener onItemClickListener;

    public VolumePopupWindow(Context context, List<String> list, int size){
        this.context=context;
        this.list=list;
        // The same size is used for width and height, so the popup is always square in pixels.
        setWidth(size);
        setHeight(size);
        setFocusable(true);
        setOutsideTouchable(true);
        View v = LayoutInflater.from(context).inflate(R.layout.popupwindow_volume, null);
        setContentView(v);
        findView(v);
    }

    private void findView(View v){
        lv= (ListView) v.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        lv.setAdapter(new ListAdapter(context,list));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a list of "1", "2", "3", tapping the third row passes "3". The listener must be set
        // before any tap.
        onItemClickListener.onItemClick(list.get(position));
        dismiss();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }

    class ListAdapter extends ModuleBaseAdapter<String> {
        public ListAdapter(Context mContext, List<String> mList) {
            super(mContext, mList);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Inflates a row only when no recycled view is offered; recycled rows carry their
            // ViewHolder in the tag, which avoids repeating findViewById.
            if (view == null) {
                view = LayoutInflater.from(VolumePopupWindow.this.context).inflate(
                        R.layout.popupwindow_item_text, viewGroup,false);
                vh = new ViewHolder();
                vh.itemText = (TextView) view.findViewById(R.id.tv_item);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // Concatenation with the empty string turns a null entry into the text "null" instead
            // of throwing.
            vh.itemText.setText(""+VolumePopupWindow.this.list.get(position));
            return view;
        }
    }

    static class ViewHolder {
        TextView itemText;
    }
}
