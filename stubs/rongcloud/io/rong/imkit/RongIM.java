/*
 * Stand-in for RongCloud IMKit's RongIM (the SDK needs the maker's servers). A small working
 * replacement kept in memory:
 * - connect(token, callback): a non-empty token succeeds with onSuccess(userId), where the user id
 *   is the part of the token before its first '@' (the whole token if it has none), e.g. token
 *   "u1001@im" connects user "u1001"; an empty or null token gets onTokenIncorrect(). Registered
 *   extension modules get onConnect(token). Callbacks arrive on the main thread.
 * - sendMessage appends the message to its conversation (see MessageStore) and reports
 *   onAttached then onSuccess.
 * - startPrivateChat / startConversationList start the app's own screens with an ACTION_VIEW intent
 *   on rong://<package>/conversation/private?targetId=..&title=.. and
 *   rong://<package>/conversationlist?private=false&.. (one parameter per type asked for); the
 *   manifest's intent filters route them to activity/im/ConversationActivity and
 *   ConversationListActivity, whose layouts host ConversationFragment / ConversationListFragment.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String currentUserId;
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Connects the user the token names (see the class comment); the outcome is posted to the
     * callback on the main thread.
     */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.trim().length() == 0) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                int at = token.indexOf('@');
                String userId = at < 0 ? token : token.substring(0, at);
                INSTANCE.currentUserId = userId;
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onConnect(token);
                }
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        return INSTANCE;
    }

    /** Opens the private conversation with targetId in the app's conversation screen. */
    public void startPrivateChat(Context context, String targetId, String title) {
        Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
        MessageStore.open(type, targetId, title);
        Uri.Builder uri = base(context).appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title);
        start(context, uri.build());
    }

    /**
     * Opens the app's conversation list screen.
     *
     * @param supportedConversation type names (ConversationType.getName()) to list, each mapped to
     *                              whether its conversations are shown aggregated
     */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder uri = base(context).appendPath("conversationlist");
        if (supportedConversation != null) {
            for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet()) {
                uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        start(context, uri.build());
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        this.currentUserInfo = userInfo;
    }

    /** Whether sent messages carry the current user's info. */
    public void setMessageAttachedUserInfo(boolean attached) {
        this.messageAttachedUserInfo = attached;
    }

    /**
     * Appends the message to its conversation, then reports onAttached and onSuccess on the main
     * thread.
     *
     * @param pushContent text of the push shown to an offline peer (unused here)
     * @param pushData    data of that push (unused here)
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                MessageStore.add(message);
                if (callback != null) {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
            }
        });
    }

    private static Uri.Builder base(Context context) {
        return new Uri.Builder().scheme("rong").authority(context.getPackageName());
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
