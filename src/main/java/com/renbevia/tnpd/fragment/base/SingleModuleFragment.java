/*
 * Base for single-module delivery fragments. It inflates a map-or-banner layout and a footer
 * layout chosen by the subclass into two frame slots, and registers itself as the ModuleBaseView's
 * drop-up, address and time listener. Addresses picked in AddressSelectActivity are passed back
 * into that view. initListener depends on initFindView having run first, because it uses the
 * moduleBaseView found there. A drop-up click slides the bottom bar down or back up by the
 * footer's height, and translateFlag remembers which direction comes next.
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
import com.renbevia.tnpd.fragment.view.HuoYunKuaiCheFragment;
import com.renbevia.tnpd.view.AnimationRelativeLayout;
import com.renbevia.tnpd.view.ModuleBaseView;

public abstract class SingleModuleFragment extends PeiSongBaseFragment implements ModuleBaseView.IDropUpClickListener, ModuleBaseView.IAddressClickListener, ModuleBaseView.ITimeSelectListener {


    protected FrameLayout frameLayoutMapOrBannerView, frameLayoutModuleFooterView;
    protected LayoutInflater layoutInflater;
    protected View mapOrBannerView, moduleFooterView;
    public ModuleBaseView moduleBaseView;
    LinearLayout linearBottom;
    AnimationRelativeLayout animationFragmentRelativeLayout;

    /**
     * Any module id other than 10002 yields null, so callers must check the result before using
     * it.
     */
    public static SingleModuleFragment newInstance(int module) {
        // only module 10002 has a fragment here
        if (module == 10002) {
            return HuoYunKuaiCheFragment.newInstance();
        }
        return null;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        layoutInflater = LayoutInflater.from(activity);

        frameLayoutMapOrBannerView = (FrameLayout) rootView.findViewById(R.id.frameLayoutMapOrBannerView);
        frameLayoutModuleFooterView = (FrameLayout) rootView.findViewById(R.id.frameLayoutModuleFooterView);

        linearBottom = (LinearLayout) rootView.findViewById(R.id.linear_bottom);
        animationFragmentRelativeLayout = (AnimationRelativeLayout) rootView.findViewById(R.id.lay_fragment_animation);

        // With a null parent, the layout_ attributes on the inflated root are not applied, so the
        // view takes the default params that FrameLayout.addView supplies.
        mapOrBannerView = layoutInflater.inflate(getLayoutMapOrBannerViewResId(), null);
        frameLayoutMapOrBannerView.addView(mapOrBannerView);

        moduleFooterView = layoutInflater.inflate(getLayoutModuleFooterViewResId(), null);
        frameLayoutModuleFooterView.addView(moduleFooterView);

        // Looked up last, and dereferenced by initListener and by the address, click, result and
        // check handlers below.
        moduleBaseView = (ModuleBaseView) rootView.findViewById(R.id.module_baseView);
    }

    @Override
    public void initListener() {
        super.initListener();
        moduleBaseView.setDropUpClickListener(this);
        moduleBaseView.setItemClickListener(this);
        moduleBaseView.setTimeSelectListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();

    }

    /**
     * Subclasses return the layout for the upper slot; it is inflated once in each initFindView
     * call.
     */
    protected abstract int getLayoutMapOrBannerViewResId();

    /**
     * Subclasses return the footer layout; its measured height is the distance onViewClick slides
     * the bottom bar.
     */
    protected abstract int getLayoutModuleFooterViewResId();

    @Override
    protected int getLayoutModuleViewResId() {
        // Fixed container layout shared by every subclass; subclasses vary only the two slot
        // layouts.
        return R.layout.fragment_base_module;
    }

    @Override
    public void onItemClickAddress(int position) {
        Intent intent = new Intent(activity, AddressSelectActivity.class);
        intent.putExtra("moduleId", moduleBaseView.moduleId);
        intent.putExtra("position", position);
        // The row position doubles as the request code, so onActivityResult can tell which row the
        // picked address belongs to; 0 is the first row.
        startActivityForResult(intent, position);
    }

    /**
     * true means the bar is raised and the next click moves it down; the flag flips as soon as a
     * slide starts, not when it ends.
     */
    boolean translateFlag = true;

    @Override
    public void onViewClick(final View view) {
        // Stays unclickable until onAnimationEnd, so a second click cannot start an overlapping
        // slide from a half-moved position.
        view.setClickable(false);
        if (translateFlag) {
            // The map listener is told to move by the same distance in the opposite direction over
            // the same 400 ms, so both move in step.
            moduleBaseView.animationMapListener.onAnimation(-frameLayoutModuleFooterView.getHeight(), 400);
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, frameLayoutModuleFooterView.getHeight());
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setClickable(true);
                    linearBottom.clearAnimation();
                    /**
                     * 当动画执行完之后，动画会消失，所以改变最终位置，使其与动画结束时的位置一致
                     */
                    int left = linearBottom.getLeft();
                    // Example: with a footer height of 200 px and a bar top of 800, the bar is
                    // laid out at top 1000 after the downward slide.
                    int top = linearBottom.getTop() + frameLayoutModuleFooterView.getHeight();
                    int width = linearBottom.getWidth();
                    int height = linearBottom.getHeight();
                    linearBottom.layout(left, top, left + width, top + height);

                    // The container is given the same new bounds for linearBottom, so it holds the
                    // position the bar was just moved to.
                    animationFragmentRelativeLayout.setLayout(linearBottom, left, top, left + width, top + height, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            linearBottom.startAnimation(animation);
            translateFlag = false;
        } else {
            moduleBaseView.animationMapListener.onAnimation(frameLayoutModuleFooterView.getHeight(), 400);
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -frameLayoutModuleFooterView.getHeight());
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setClickable(true);
                    linearBottom.clearAnimation();
                    /**
                     * 当动画执行完之后，动画会消失，所以改变最终位置，使其与动画结束时的位置一致
                     */
                    int left = linearBottom.getLeft();
                    // Mirror of the downward case: subtracting the footer height takes the bar
                    // back up, e.g. from top 1000 to 800.
                    int top = linearBottom.getTop() - frameLayoutModuleFooterView.getHeight();
                    int width = linearBottom.getWidth();
                    int height = linearBottom.getHeight();
                    linearBottom.layout(left, top, left + width, top + height);

                    animationFragmentRelativeLayout.setLayout(linearBottom, left, top, left + width, top + height, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            linearBottom.startAnimation(animation);
            translateFlag = true;
        }

    }

    public int type = 0;
    public long millisecond = 0;

    @Override
    public void timeSelect(int type, long millisecond) {
        this.type = type;
        this.millisecond = millisecond;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Result code 10 marks a returned address; any other result, or a null intent, is ignored.
        if (resultCode == 10 && i != null) {
            AddressListBean.AddressBean address = i.getParcelableExtra("address");
            if (address != null) {
                moduleBaseView.notifyDataSetChanged(address);
            }
            // Request code 0 is the first address row. The host activity must implement
            // MainRefreshView, or this cast throws ClassCastException.
            if (requestCode == 0) {
                ((MainRefreshView) activity).refreshView(address);
            }
        }
    }

    /**
     * Returns false at the first address whose latitude or longitude is exactly 0; e.g. a row with
     * lat 31.2 and lng 0 fails. An empty list returns true.
     */
    public boolean checkAddress() {
        for (AddressListBean.AddressBean address : moduleBaseView.getList()) {
            if (address.getLat() == 0 || address.getLng() == 0) {
                return false;
            }
        }
        return true;
    }
}
