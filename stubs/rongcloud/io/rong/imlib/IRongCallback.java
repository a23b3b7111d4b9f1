/*
 * Stand-in for RongCloud IMLib's IRongCallback (the SDK needs the maker's servers): the callbacks
 * of RongIM.sendMessage.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /** Progress of one sent message, delivered on the main thread. */
    interface ISendMessageCallback {
        /** The message was stored locally. */
        void onAttached(Message message);

        /** The message was sent. */
        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
