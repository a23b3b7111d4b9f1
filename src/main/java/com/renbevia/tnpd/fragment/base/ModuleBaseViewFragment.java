/*
 * Base for module screens built on fragment_base_module. It fills two frames with a header view
 * and a footer view whose layouts the subclass supplies, and registers itself on a ModuleBaseView
 * as its drop-up, address and time listener. Tapping an address opens AddressSelectActivity with
 * the tapped position as the request code, and the chosen address is pushed back into the
 * ModuleBaseView. Each drop-up click slides the bottom bar by the footer height and calls
 * animationMapListener with the same offset, toggling between shown and hidden.
 */
package com.renbevia.tnpd.fragment.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.inter.MainRefreshView;
import com.renbevia.tnpd.activity.view.AddressSelectActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.view.AnimationRelativeLayout;
import com.renbevia.tnpd.view.ModuleBaseView;

public abstract class ModuleBaseViewFragment extends BaseFragment implements ModuleBaseView.IDropUpClickListener,
        ModuleBaseView.IAddressClickListener,ModuleBaseView.ITimeSelectListener{
    /**
     * type and millisecond hold the last values passed to timeSelect; both stay 0 until the
     * ModuleBaseView reports a selection.
     */
    public int type = 0;
    public long millisecond = 0;
    /**
     * 地图View
     */
    protected View mapOrBannerView;
    protected FrameLayout frameLayoutMapOrBannerView;

    /**
     * 首页底部
     */
    protected View moduleFooterView;
    protected FrameLayout frameLayoutModuleFooterView;

    protected LayoutInflater layoutInflater;
    public ModuleBaseView moduleBaseView;
    LinearLayout linearBottom;
    AnimationRelativeLayout animationFragmentRelativeLayout;

    @Override
    public void initFindView() {
        super.initFindView();
        layoutInflater = LayoutInflater.from(activity);
        // These IDs must exist in the layout from getLayoutResId, or findViewById returns null and
        // the following addView or listener call throws.
        frameLayoutMapOrBannerView = rootView.findViewById(R.id.frameLayoutMapOrBannerView);
        frameLayoutModuleFooterView = rootView.findViewById(R.id.frameLayoutModuleFooterView);
        linearBottom = rootView.findViewById(R.id.linear_bottom);
        animationFragmentRelativeLayout = rootView.findViewById(R.id.lay_fragment_animation);
        // Inflated with a null parent, so the view is not attached and its root layout_ attributes
        // are ignored; addView then places it in the frame with the frame's defaults.
        mapOrBannerView = layoutInflater.inflate(getLayoutMapOrBannerViewResId(), null);
        frameLayoutMapOrBannerView.addView(mapOrBannerView);
        moduleFooterView = layoutInflater.inflate(getLayoutModuleFooterViewResId(), null);
        frameLayoutModuleFooterView.addView(moduleFooterView);

        moduleBaseView = rootView.findViewById(R.id.module_baseView);
    }

    @Override
    public void initListener() {
        super.initListener();
        // These calls need moduleBaseView from initFindView, which BaseFragment always runs first.
        moduleBaseView.setDropUpClickListener(this);
        moduleBaseView.setItemClickListener(this);
        moduleBaseView.setTimeSelectListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_base_module;
    }

    @Override
    public void onItemClickAddress(int position) {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        // The position is both an extra and the request code, so onActivityResult can tell which
        // address row the result belongs to.
        intent.putExtra("moduleId",moduleBaseView.moduleId);
        intent.putExtra("position", position);
        startActivityForResult(intent,position);
    }

    /**
     * 获取地图View布局
     */
    protected abstract int getLayoutMapOrBannerViewResId();

    /**
     * 获取页尾布局
     */
    protected abstract int getLayoutModuleFooterViewResId();

    @Override
    public void timeSelect(int type, long millisecond) {
        this.type = type;
        this.millisecond = millisecond;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 with non-null data is handled; a cancelled pick or any other code
        // leaves the addresses untouched.
        if (resultCode == 10 && data != null) {
            AddressListBean.AddressBean bean = data.getParcelableExtra("address");
            if (bean != null) moduleBaseView.notifyDataSetChanged(bean);
            // For position 0 the host activity is also refreshed; it must implement
            // MainRefreshView or the cast throws, and refreshView is reached even when bean is
            // null.
            if (requestCode == 0) ((MainRefreshView) activity).refreshView(bean);
        }
    }

    /**
     * Returns false as soon as any address has a latitude or longitude of exactly 0, for example
     * lat 31.2 with lng 0; an empty list returns true.
     */
    public boolean checkAddress() {
        for (AddressListBean.AddressBean addressBean : moduleBaseView.getList()) {
            if (addressBean.getLat() == 0 || addressBean.getLng() == 0) {
                return false;
            }
        }
        return true;
    }
    /**
     * true means the footer is shown, which is the starting state; the flag flips when an
     * animation starts, not when it ends.
     */
    boolean translateFlag = true;

    @Override
    public void onViewClick(View view) {
        // The clicked view stays unclickable until onAnimationEnd, so a second click cannot start
        // the opposite slide halfway through.
        view.setClickable(false);
        if (translateFlag) {
            //消失
            moduleBaseView.animationMapListener.onAnimation(-frameLayoutModuleFooterView.getHeight(), 400);
            TranslateAnimation mHiddenAction = new TranslateAnimation(
                    0, 0,
                    0.0f, frameLayoutModuleFooterView.getHeight());
            mHiddenAction.setDuration(400);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setClickable(true);
                    // A TranslateAnimation moves only the drawing, so after clearing it the bar is
                    // laid out at the shifted position. Example: with a footer height of 300 px
                    // and a bar top of 1200, the new top is 1500.
                    linearBottom.clearAnimation();
                    int left = linearBottom.getLeft();
                    int top = linearBottom.getTop() + frameLayoutModuleFooterView.getHeight();
                    int width = linearBottom.getWidth();
                    int height = linearBottom.getHeight();
                    linearBottom.layout(left, top, left + width, top + height);
                    animationFragmentRelativeLayout.setLayout(linearBottom, left, top, left
                            + width, top + height, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            linearBottom.startAnimation(mHiddenAction);
            translateFlag = false;
        } else {
            //出现
            moduleBaseView.animationMapListener.onAnimation(frameLayoutModuleFooterView.getHeight(), 400);
            TranslateAnimation mHiddenAction = new TranslateAnimation(
                    0, 0,
                    0.0f, -frameLayoutModuleFooterView.getHeight());
            mHiddenAction.setDuration(400);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setClickable(true);
                    linearBottom.clearAnimation();
                    int left = linearBottom.getLeft();
                    // The top moves up by the footer height, undoing the hide shift (1500 back to
                    // 1200 in the earlier example) as long as the footer height has not changed
                    // between the two clicks.
                    int top = linearBottom.getTop() - frameLayoutModuleFooterView.getHeight();
                    int width = linearBottom.getWidth();
                    int height = linearBottom.getHeight();
                    linearBottom.layout(left, top, left + width, top + height);
                    animationFragmentRelativeLayout.setLayout(linearBottom, left, top, left
                            + width, top + height, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            linearBottom.startAnimation(mHiddenAction);
            translateFlag = true;
        }
    }

}
