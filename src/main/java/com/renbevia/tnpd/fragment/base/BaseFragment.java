/*
 * Base for the app's fragments. onCreateView inflates the layout that a subclass names through
 * getLayoutResId, then calls four empty hooks in a fixed order: find views, listeners, set views,
 * get data. A subclass overrides only the steps it needs. The class also offers a short toast
 * helper and a runtime-permission request built on RxPermissions, which calls succeedPermission
 * when the request is granted.
 */
package com.renbevia.tnpd.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Description: fragment 基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * activity
     */
    protected Activity activity;
    /**
     * 根布局
     */
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // activity is assigned only here, so showToast and permission rely on onCreateView having
        // already run.
        activity = getActivity();
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself; passing container still lets the root's layout params resolve.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // This order matters to subclasses: ModuleBaseViewFragment's initListener registers on
        // moduleBaseView, which it finds in initFindView one step earlier.
        initFindView();
        initListener();
        initSetView();
        initGetData();
        return rootView;
    }

    /**
     * 初始化findViewById
     */
    public void initFindView() {

    }

    /**
     * 设置view
     */
    public void initSetView() {

    }

    /**
     * 获取数据
     */
    public void initGetData() {

    }

    /**
     * 初始化监听
     */
    public void initListener() {

    }

    /**
     * 显示Toast信息
     */
    public void showToast(String info) {
        Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
    }

    public BaseFragment getFragment() {
        return this;
    }

    /**
     * strings are the runtime permission names to request together in one dialog round.
     */
    protected void permission(String ... strings) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(strings)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // RxPermissions.request emits a single Boolean that is true only when
                        // every requested permission was granted, so a partial grant takes the
                        // failure toast.
                        if (granted) {
                            succeedPermission();
                        } else {
                            // permission denied
                            showToast("获取权限失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors from the request stream end here with a toast instead of being
                    // thrown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("获取权限异常");
                    }
                });
    }
    /**
     * No-op by default; subclasses override it to act once permission is granted.
     */
    protected void succeedPermission(){

    }
    /**
     * 获取Fragment的布局resId
     */
    public abstract int getLayoutResId();

}
