/*
 * Stand-in for RongCloud IMLib's RongIMClient (the SDK needs the maker's servers): only the
 * callback types and error codes the app names. Connecting is done through RongIM.connect.
 */
package io.rong.imlib;

public class RongIMClient {

    private RongIMClient() {
    }

    /** Outcome of an asynchronous call, delivered on the main thread. */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Outcome of RongIM.connect: onSuccess(userId), onTokenIncorrect() or onError(code). */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token is empty or was refused; the app should fetch a new one. */
        public abstract void onTokenIncorrect();
    }

    /** Why a call failed. */
    public enum ErrorCode {
        UNKNOWN("unknown error");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
