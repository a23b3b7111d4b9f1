/* Stand-in for xUtils 2's RequestCallBack (the library isn't served): the result of HttpUtils.send/download, on the main thread. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * Called on the main thread with the body (String) or the downloaded File.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * Called on the main thread on a network error or a non-2xx status.
     */
    public abstract void onFailure(HttpException error, String msg);
}
