/*
 * Runs the main screen's network requests, instant messaging connection, update check and menu
 * navigation for MainPresenter, and sends every result back through that presenter. Loading runs
 * as a chain of callbacks. getCollectDefault caches the user's default address, then calls the
 * presenter's getMainData. getMainData sends the cached area code, caches the returned modules and
 * menu, passes the module list to the view, then calls getUserData. userMsg runs only when a token
 * is stored; it fetches the profile, shows it, connects to RongIM and may start an update
 * download. getCollectDefault must finish before getMainData, because getMainData reads the area
 * code that getCollectDefault writes to LocalParameter.
 */
package com.renbevia.tnpd.activity.main.model;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.App;
import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.main.presenter.MainPresenter;
import com.renbevia.tnpd.activity.view.AccountActivity;
import com.renbevia.tnpd.activity.view.AddressActivity;
import com.renbevia.tnpd.activity.view.HelpActivity;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.activity.view.OrderActivity;
import com.renbevia.tnpd.activity.view.SettingActivity;
import com.renbevia.tnpd.activity.view.ShareActivity;
import com.renbevia.tnpd.activity.view.StartActivity;
import com.renbevia.tnpd.activity.view.TaskActivity;
import com.renbevia.tnpd.bean.AddressListBean;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.UserMsgBean;
import com.renbevia.tnpd.http.ActionHelp;
import com.renbevia.tnpd.http.BaseCallModel;
import com.renbevia.tnpd.http.ObjectCallBack;
import com.renbevia.tnpd.util.LocalParameter;
import com.renbevia.tnpd.view.dialog.UpdateDialog;
import com.renbevia.tnpd.view.dialog.UpdateFailDialog;
import com.renbevia.tnpd.view.dialog.UpdateLoadingDialog;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import xw.library.util.AppUtil;
import xw.library.util.TextUtil;

public class MainModel {

    /**
     * Owning presenter, set once in the constructor. Every request uses it for its Context and for
     * reporting results, so it must not be null.
     */
    MainPresenter presenter;

    public MainModel(MainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Maps a drawer menu resource id to the activity opened through the presenter. An id matching
     * no case falls through the switch and nothing happens.
     */
    public void onMenuItemClick(int id) {
        switch (id) {
            case R.id.task:
                presenter.skipActivity(TaskActivity.class);
                break;
            case R.id.account:
                presenter.skipActivity(AccountActivity.class);
                break;
            case R.id.address:
                presenter.skipActivity(AddressActivity.class);
                break;
            case R.id.help:
                presenter.skipActivity(HelpActivity.class);
                break;
            case R.id.order:
                presenter.skipActivity(OrderActivity.class);
                break;
            case R.id.setting:
                presenter.skipActivity(SettingActivity.class);
                break;
            case R.id.share:
                presenter.skipActivity(ShareActivity.class);
                break;
        }
    }

    /**
     * Asks the server for the logged-in user's default address. The request body is an empty JSON
     * object, so the address is chosen by the server, not by a parameter sent from here.
     */
    public void getCollectDefault() {
        JsonObject object = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse
                ("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(presenter.getContext())
                .getCollectDefault(body)
                .enqueue(new ObjectCallBack<BaseCallModel<AddressListBean.AddressBean>>
                        (presenter.getContext()) {
                    @Override
                    public void onSucceed(BaseCallModel<AddressListBean.AddressBean>
                                                  o) {
                        AddressListBean.AddressBean result = o.data;
                        // Caches the address only when it has a non-empty area code, because
                        // getMainData later sends that code as cityCode. A null result or an empty
                        // code leaves the previously cached address values in place.
                        if (result != null && !TextUtil.isEmpty(result.getAreaCode())) {
                            LocalParameter.getInstance()
                                    .putProvince(result.getProvince())
                                    .putCity(result.getCity())
                                    .putAddress(result.getAddr1())
                                    .putAddress1(result.getAddr2())
                                    .putPhone(result.getPhone())
                                    .putName(TextUtil.returnEmpty(result.getName()))
                                    .putLatitude(result.getLat())
                                    .putLongitude(result.getLng())
                                    .putAdCode(result.getAreaCode())
                                    .commit();
                        }
                        // Runs after every successful response, whether or not an address was
                        // cached. The main content therefore still loads for a user with no
                        // default address, using whatever area code was stored before.
                        presenter.getMainData();
                    }

                    // Empty override, so this request shows nothing when ObjectCallBack asks for a
                    // dialog. getMainData does not override it and keeps ObjectCallBack's own
                    // behaviour.
                    @Override
                    public void showDialog() {

                    }
                });

    }

    /**
     * 远程获取数据填充布局
     */
    public void getMainData() {
        JsonObject object = new JsonObject();
        // The city code comes from LocalParameter, which may have been written moments earlier by
        // getCollectDefault. With no address ever cached, it is whatever LocalParameter returns
        // for an unset code.
        object.addProperty("cityCode", LocalParameter.getInstance().getAdCode());
        RequestBody body = RequestBody.create(MediaType.parse
                ("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(presenter.getContext())
                .getModuleShow(body)
                .enqueue(new ObjectCallBack<BaseCallModel<MainBean>>
                        (presenter.getContext()) {
                    @Override
                    public void onSucceed(BaseCallModel<MainBean> o) {
                        // Stores the whole MainBean as a Gson JSON string so the main data can be
                        // read back from LocalParameter later.
                        LocalParameter.getInstance().putMainData(new Gson().toJson(o.data));
                        presenter.getMainDataSuccess(o.data.getModellist());
                        // The module list is shown first and then stored as the menu, both from
                        // the same response object.
                        LocalParameter.getInstance().setJsonMenu(o.data.getModellist());
                        // Continues the chain: user data is requested only after main data has
                        // succeeded.
                        presenter.getUserData();
                    }
                });

    }

    /**
     * 初始化用户信息
     */
    public void userMsg() {
        // An empty token means no logged-in user. The profile request, IM connection and update
        // check are all skipped.
        if (TextUtil.isEmpty(LocalParameter.getInstance().getToken())) {
            return;
        }
        JsonObject object = new JsonObject();
        RequestBody body = RequestBody.create(MediaType.parse
                ("application/json; charset=utf-8"), object.toString());
        ActionHelp.getCallService(presenter.getContext())
                .userMsg(body)
                .enqueue(new ObjectCallBack<BaseCallModel<UserMsgBean>>
                        (presenter.getContext()) {
                    @Override
                    public void onSucceed(BaseCallModel<UserMsgBean> o) {
                        UserMsgBean result = o.data;
                        if (null != result) {
                            // The login phone is taken from the profile's account field and
                            // committed before the profile is shown.
                            LocalParameter.getInstance().putLoginPhone(result
                                    .getAccount())
                                    .commit();
                            // The order matters: the view shows the profile first, then the IM
                            // connection and the version check both use the same result.
                            presenter.getShowUserInfo(result);
                            connect(result);
                            update(result);
                        }
                    }

                    @Override
                    public void showDialog() {

                    }
                });
    }

    /**
     * Compares the installed versionCode with the server's build number. For example, installed 12
     * and build 13 starts a download-only flow for result's URL, while a build of 12 or lower does
     * nothing. The three listeners replace the library's version, progress and failure dialogs
     * with this app's own.
     */
    private void update(UserMsgBean result) {
        int code = AppUtil.getVersionCode(presenter.getContext());
        if (code < result.getBuild()) {
            DownloadBuilder builder = AllenVersionChecker
                    .getInstance()
                    .downloadOnly(
                            UIData.create().setContent("亲，发现新版本，请前往下载最新版本！").
                                    setTitle("温馨提示").setDownloadUrl(result.getUrl())
                    );
            // The returned UpdateDialog is built from the context alone; the uiData title and
            // content set above are not passed to it.
            builder.setCustomVersionDialogListener(new CustomVersionDialogListener() {
                @Override
                public Dialog getCustomVersionDialog(Context context, UIData uiData) {
                    return new UpdateDialog(context);
                }
            });
            builder.setCustomDownloadingDialogListener(new CustomDownloadingDialogListener() {
                @Override
                public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                    return new UpdateLoadingDialog(context);
                }

                // Called as the download advances. The dialog from getCustomDownloadingDialog must
                // contain tv_title and progressBar, otherwise findViewById returns null and the
                // calls below throw. The progress value drives both the bar and the formatted
                // title string.
                @Override
                public void updateUI(final Dialog dialog, int progress, UIData versionBundle) {
                    TextView tv = dialog.findViewById(R.id.tv_title);
                    ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                    progressBar.setProgress(progress);
                    tv.setText(presenter.getContext().getString(R.string
                            .versionchecklib_progress,
                            progress));
                }
            });

            builder.setCustomDownloadFailedListener(new CustomDownloadFailedListener() {
                @Override
                public Dialog getCustomDownloadFailed(Context context, UIData versionBundle) {
                    return new UpdateFailDialog(context);
                }
            });
            builder.setForceRedownload(true);
            // Starts the check-and-download flow with the presenter's context.
            builder.executeMission(presenter.getContext());
        }
    }

    /**
     * Stores the profile's RongIM token first, even when no connection is made. It connects only
     * when the current process name equals the package name, that is, in the app's main process.
     * Code in other processes of the same app stores the token but does not connect.
     */
    public void connect(final UserMsgBean m) {
        String token = m.getRcToken();
        LocalParameter.getInstance()
                .putImToken(m.getRcToken())
                .commit();
        if (presenter.getContext().getApplicationInfo().packageName
                .equals(App.getCurProcessName(presenter.getContext().getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误，重新登录
                 */
                @Override
                public void onTokenIncorrect() {
                    // A rejected token shows a toast and opens LoginActivity on top; the current
                    // activity is not finished here.
                    presenter.showToastMsg("im token 过期");
                    Intent intent = new Intent(presenter.getContext()
                            , LoginActivity.class);
                    presenter.getContext().startActivity(intent);
                }

                /**
                 * 连接融云成功
                 *
                 * @param userid 当前用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    // The user id that RongIM reports is cached as the IM id before the user info
                    // is set.
                    LocalParameter.getInstance()
                            .putImId(userid)
                            .commit();
                    // Attaches the nickname and face URI to outgoing messages, then tells the
                    // presenter the connection succeeded. Any exception in this block is reported
                    // to analytics and shown as a toast, and connectSuccess is not called.
                    try {
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid,
                                    m.getNickname(),
                                    Uri
                                            .parse(m
                                                    .getFace())));
                        }
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        presenter.connectSuccess();
                    } catch (Exception e) {
                        MobclickAgent.reportError(presenter.getContext(), e);
                        presenter.showToastMsg("im 初始化用户数据失败");
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // A connection error shows RongIM's error message and opens StartActivity.
                    presenter.showToastMsg("im 连接失败" +
                            errorCode.getMessage());
                    Intent intent = new Intent(presenter.getContext()
                            , StartActivity.class);
                    presenter.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Opens RongIM's conversation list for the private, group, discussion and system types. Each
     * type name maps to false, the flag RongIM reads as whether that type is shown aggregated.
     */
    public void startConversationList() {
        Map<String, Boolean> map = new HashMap<>();
        map.put(Conversation.ConversationType.PRIVATE.getName(), false);
        map.put(Conversation.ConversationType.GROUP.getName(), false);
        map.put(Conversation.ConversationType.DISCUSSION.getName(), false);
        map.put(Conversation.ConversationType.SYSTEM.getName(), false);
        RongIM.getInstance().startConversationList(presenter.getContext(), map);
    }

}
