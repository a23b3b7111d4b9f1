/*
 * Shows a banner carousel above one child view fragment for modules 10005, 10006 and 10007.
 * newInstance stores the module bean and child index as arguments. initSetView reads them back and
 * adds the matching child view once. initGetData posts the city code, module id and service id to
 * fetch banner pictures, which setBanner loads with Glide and links to a web page.
 */
package com.renbevia.tnpd.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.view.WebViewActivity;
import com.renbevia.tnpd.bean.BannerBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.fragment.childview.ChengJiZhengCheViewFragment;
import com.renbevia.tnpd.fragment.childview.ChengPeiZhuanCheViewFragment;
import com.renbevia.tnpd.fragment.childview.LingDanZhuanXianViewFragment;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** 其它模块页面 */
public class MoreViewFragment extends BaseFragment {
    Banner banner;
    MainBean.ModellistBean menuBean;
    int childCurrIndex;

    public static MoreViewFragment newInstance(MainBean.ModellistBean menuBean, int childCurrIndex) {
        MoreViewFragment fragment = new MoreViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("menuBean", menuBean);
        args.putInt("childCurrIndex", childCurrIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The module id selects the class and the child's service id is passed through; the third
     * argument is always null here. Executing pending transactions attaches the child before this
     * method returns it.
     */
    public BaseFragment showFragment(MainBean.ModellistBean menuBean, int childCurrIndex) {
        BaseFragment fragment = null;
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        int moduleId = menuBean.getModuleId();
        int serviceId = menuBean.getChildren().get(childCurrIndex).getServiceId();
        switch (menuBean.getModuleId()) {
            case 10005:
                fragment = ChengPeiZhuanCheViewFragment.newInstance(moduleId, serviceId, null);
                break;
            case 10006:
                fragment = LingDanZhuanXianViewFragment.newInstance(moduleId, serviceId, null);
                break;
            case 10007:
                fragment = ChengJiZhengCheViewFragment.newInstance(moduleId, serviceId, null);
                break;
        }
        transaction.add(R.id.fragment_view_container, fragment);
        transaction.commitAllowingStateLoss();
        childFragmentManager.executePendingTransactions();
        return fragment;
    }

    @Override
    public void initFindView() {
        super.initFindView();
        banner = (Banner) rootView.findViewById(R.id.banner);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        // getPictureShow reads both fields, so they need to be set before it runs.
        menuBean = getArguments().getParcelable("menuBean");
        childCurrIndex = getArguments().getInt("childCurrIndex");
        // A child restored into the container after recreation is kept, so only a fresh fragment
        // adds one; this stops two child views from stacking.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_view_container) == null) {
            showFragment(menuBean, childCurrIndex);
        }
    }

    @Override
    public void initGetData() {
        super.initGetData();
        getPictureShow();
    }

    //滚动图片
    private void getPictureShow() {
        JsonObject jsonObject = new JsonObject();
        // Example body for a child with service 1000501 in module 10005: cityCode from
        // LocalParameter, moduleId 10005, serviceId 1000501, sent as UTF-8 JSON.
        jsonObject.addProperty("cityCode", LocalParameter.getInstance().getAdCode());
        jsonObject.addProperty("moduleId", menuBean.getModuleId());
        jsonObject.addProperty("serviceId", menuBean.getChildren().get(childCurrIndex).getServiceId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        ActionHelp.getCallService(activity).getPictureShow(requestBody)
                .enqueue(new ObjectCallBack<BaseCallModel<BannerBean>>(activity) {
                    @Override
                    public void onSucceed(BaseCallModel<BannerBean> baseCallModel) {
                        // Only a non-null payload is shown; otherwise the banner is left as it
                        // was.
                        if (baseCallModel.data != null) {
                            setBanner(baseCallModel.data);
                        }
                    }
                });
    }

    private void setBanner(BannerBean data) {
        // URLs are collected in the same order as beans, so a click position indexes straight back
        // into beans for its action link.
        final List<BannerBean.ShuffPrictureBean> beans = data.getShuffPricture();
        List<String> images = new ArrayList<>();
        for (BannerBean.ShuffPrictureBean s : beans) {
            images.add(s.getBannerImage());
        }
        banner.setImages(images);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                //Glide 加载图片
                Glide.with(context).load(path).into(imageView);
            }
        });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The module name becomes the page title and the banner's action becomes the URL.
                startActivity(new Intent(activity, WebViewActivity.class).putExtra("title", menuBean.getName()).putExtra("url", beans.get(position).getBannerAction()));
            }
        });
        //启动轮播图
        banner.start();
    }

    @Override
    public int getLayoutResId() {
        // Layout holding the banner and fragment_view_container.
        return R.layout.fragment_more_view;
    }
}
