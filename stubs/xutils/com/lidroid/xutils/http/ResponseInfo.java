/* Stand-in for xUtils 2's ResponseInfo (the library isn't served): what a successful request hands to onSuccess. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * The response body as text for send(...), or the saved File for download(...).
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
