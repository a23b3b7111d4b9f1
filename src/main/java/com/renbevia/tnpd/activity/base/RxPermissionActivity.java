/*
 * Asks for runtime permissions through RxPermissions and reports one combined result: subclasses
 * call permission(...) and override succeedPermission, which runs only when every requested
 * permission is granted.
 */
package com.renbevia.tnpd.activity.base;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Description: activity 基类 that asks for runtime permissions.
 */
public abstract class RxPermissionActivity extends BaseActivity {

    protected void permission(String... strings) {
        RxPermissions rxPermissions = new RxPermissions(this);
        // request emits a single Boolean for the whole set, so one denied permission makes it
        // false.
        rxPermissions.request(strings)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            succeedPermission();
                        } else {
                            // permission denied
                            showToast("获取权限失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error in the request stream shows its own toast and never reaches
                        // succeedPermission.
                        showToast("获取权限异常");
                    }
                });
    }

    /**
     * 所有权限都已获取
     */
    protected void succeedPermission() {

    }
}
