/*
 * Hosts one order-list fragment per menu module stored locally and switches between them in one
 * container. Started with a moduleId extra, it opens that module directly and shows its name and a
 * close button. Without one, the title becomes a drop-down whose dialog lists every module name
 * and switches fragments on selection. initSetView picks the start index, and initGetData builds
 * the tags from module names and shows that index. instantFragment creates each OrderFragment from
 * the module id at the requested position.
 */
package com.renbevia.tnpd.activity.view;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseFragmentActivity;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.fragment.view.OrderFragment;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.OrderDialog;

import java.util.List;

/**
 * @Desc : 订单总页
 */
public class OrderActivity extends BaseFragmentActivity implements OrderDialog.OnItemClickListener, DialogInterface.OnDismissListener {
    OrderDialog orderDialog;

    Drawable downDrawable, upDrawable;

    List<MainBean.ModellistBean> list;
    /**
     * -1 means no module was requested, which selects drop-down mode.
     */
    int moduleId = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initSetView() {
        super.initSetView();
        moduleId = getIntent().getIntExtra("moduleId", -1);
        list = LocalParameter.getInstance().getJsonMenu(MainBean.ModellistBean.class);
        if (moduleId != -1) {
            // Linear search by module id. For moduleId 7 found at index 2, currIndex becomes 2 and
            // the title shows that entry's name. If nothing matches, currIndex keeps its inherited
            // value and the title is not set here.
            for (int i = 0; i < list.size(); i++) {
                if (moduleId == list.get(i).getModuleId()) {
                    currIndex = i;
                    tvTitle.setText(list.get(currIndex).getName());
                    ivRight.setImageResource(R.drawable.toolbar_close_selector);
                    break;
                }
            }
        } else {
            // Drop-down mode. The list may be empty, so the first module's name replaces the
            // default title only when an entry exists.
            initTvDrawable();
            currIndex = 0;
            if (list.size() > 0) {
                tvTitle.setText(list.get(currIndex).getName());
            }
        }

    }

    @Override
    protected void initGetData() {
        super.initGetData();
        if (list != null && list.size() > 0) {
            for (MainBean.ModellistBean bean : list) {
                // Tags are added in list order, so a tag's index matches the position used by the
                // dialog and by instantFragment.
                fragmentTags.add(bean.getName());
            }
        }
        showFragment(currIndex);
    }

    private void initTvDrawable() {
        tvTitle.setText("我的运单");
        downDrawable = ContextCompat.getDrawable(this, R.drawable.drop_down);
        // setCompoundDrawables draws using these bounds, so they are set before either arrow is
        // attached.
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
        upDrawable = ContextCompat.getDrawable(this, R.drawable.drop_up);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        tvTitle.setCompoundDrawables(null, null, downDrawable, null);
        ivRight.setVisibility(View.GONE);

        // Only drop-down mode registers the title click, so the dialog and both arrow drawables
        // are used only in that mode.
        tvTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.tv_title:
                if (orderDialog == null) {
                    // Created on the first click from the current fragmentTags and kept for later
                    // clicks. This activity receives both its item clicks and its dismiss events.
                    orderDialog = new OrderDialog(this, fragmentTags);
                    orderDialog.setOnItemClickListener(this);
                    orderDialog.setOnDismissListener(this);
                }
                if (!orderDialog.isShowing()) {
                    orderDialog.show();
                    // The arrow points up while the dialog is open, and onDismiss turns it back
                    // down.
                    tvTitle.setCompoundDrawables(null, null, upDrawable, null);
                }
                break;
        }
    }

    @Override
    public void itemClick(int position, String text) {
        // position indexes fragmentTags, which follows list, so showFragment opens the chosen
        // module.
        tvTitle.setText(text);
        showFragment(position);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        tvTitle.setCompoundDrawables(null, null, downDrawable, null);
    }

    @Override
    public void rightViewClick(View view) {
        // The close icon shown in single-module mode ends the activity.
        super.rightViewClick(view);
        finish();
    }

    @Override
    public int getFragmentContainer() {
        return R.id.container;
    }

    @Override
    public Fragment instantFragment(int position) {
        return OrderFragment.newInstance(list.get(position).getModuleId());
    }
}
