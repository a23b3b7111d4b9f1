/*
 * Contract a main-screen view implements so a controlling class can push the module list, user
 * data and messages to it, ask it to open another activity, and get its Context.
 */
package com.renbevia.tnpd.activity.main.view;

import android.content.Context;

import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.UserMsgBean;

import java.util.List;

public interface ViewInterface {
    void connectSuccess();

    void showToastMsg(String msg);

    void showContent(List<MainBean.ModellistBean> modellist);

    void showUserInfo(UserMsgBean bean);

    void skipActivity(Class<?> cls);

    Context getContext();
}
