/*
 * Sits between the main screen's ViewInterface and MainModel. It creates the model with itself and
 * passes itself in, so it owns the model. It forwards view actions to the model and relays the
 * model's results and toasts back to the view. getCollectDefault picks where loading starts: with
 * a stored token it fetches the default address first, otherwise it goes straight to the main
 * data.
 */
package com.renbevia.tnpd.activity.main.presenter;

import android.app.Activity;
import android.content.Context;

import com.renbevia.tnpd.activity.main.model.MainModel;
import com.renbevia.tnpd.activity.main.view.ViewInterface;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.UserMsgBean;
import com.renbevia.tnpd.util.LocalParameter;

import java.util.List;

import xw.library.util.TextUtil;

public class MainPresenter {

    /**
     * The view supplies the Context for every request, and all results are shown on it.
     */
    ViewInterface view;
    MainModel model;

    public MainPresenter(ViewInterface view) {
        this.view = view;
        model = new MainModel(this);
    }


    public Context getContext() {
        return view.getContext();
    }

    public void getCollectDefault() {
        if (!TextUtil.isEmpty(LocalParameter.getInstance().getToken())) {
            model.getCollectDefault();
        } else {
            // With no token there is no default address to fetch, so the module data loads
            // directly with the cached area code.
            getMainData();
        }
    }

    /**
     * 初始化
     */
    public void getMainData() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request is posted through runOnUiThread of the view's Context. That Context
                // must be an Activity, or the cast throws ClassCastException.
                model.getMainData();
            }
        });
    }

    /**
     * 初始化用户信息
     */
    public void getUserData() {
        // Does nothing when no token is stored, because MainModel.userMsg returns early in that
        // case.
        model.userMsg();
    }

    public void getMainDataSuccess(List<MainBean.ModellistBean> list) {
        view.showContent(list);
    }

    public void getShowUserInfo(UserMsgBean msg) {
        view.showUserInfo(msg);
    }

    public void onMenuItemClick(int itemId) {
        model.onMenuItemClick(itemId);
    }

    public void connectSuccess() {
        view.connectSuccess();
    }

    public void startConversationList() {
        model.startConversationList();
    }

    public void showToastMsg(String text) {
        view.showToastMsg(text);
    }

    /**
     * Navigation is left to the view, which receives the activity class picked by
     * MainModel.onMenuItemClick.
     */
    public void skipActivity(Class<?> clas) {
        view.skipActivity(clas);
    }
}
