/*
 * Shows a sheet of amounts at the bottom of the screen, with one TabLayout tab per list string,
 * each labelled with a ¥ prefix. Selecting a tab passes its label and position to
 * IOnItemClickListener and closes the sheet, so the tab strip works as a one-shot picker.
 */
package com.renbevia.tnpd.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renbevia.tnpd.R;

import java.util.List;

public class TipDialog extends Dialog implements TabLayout.OnTabSelectedListener{
    List<String> list;
    TabLayout tabLayout;
    LayoutInflater inflater;

    /**
     * The list is stored before findView because the tabs are built from it there; a null list
     * throws, and an empty one gives an empty strip.
     */
    public TipDialog(Context context, List<String> list) {
        super(context,R.style.DialogTheme);
        this.list = list;
        findView(context);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        this.getWindow().setAttributes(params);
        this.getWindow().setWindowAnimations(R.style.DialogWindowAnimationTheme);
    }

    private void findView(Context context) {
        inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_tip,null);
        tabLayout = (TabLayout) v.findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(this);
        this.setContentView(v);

        // The selection listener is already registered, so each tab is added unselected; otherwise
        // TabLayout would select the first tab, firing the listener and dismissing during
        // construction.
        for(int i=0;i<list.size();i++){
            TabLayout.Tab tab = tabLayout.newTab();
            View tabView = inflater.inflate(R.layout.item_tip, null);
            tab.setCustomView(tabView);
            tabLayout.addTab(tab,false);

            TextView tv = (TextView) tabView.findViewById(R.id.tv);
            tv.setText("¥"+list.get(i));
            tv.setSelected(false);
        }
    }

    IOnItemClickListener listener;
    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The reported item is the displayed label, so list entry "20" at index 1 gives
     * itemClick("¥20", 1).
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (listener != null){
            View view = tab.getCustomView();
            TextView tv = (TextView) view.findViewById(R.id.tv);
            listener.itemClick(tv.getText().toString(),tab.getPosition());
        }
        dismiss();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Does nothing, so if the same instance is shown again, tapping the tab chosen last time
     * neither reports nor closes.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }



    public interface IOnItemClickListener{
        void itemClick(String item,int position);
    }

}
