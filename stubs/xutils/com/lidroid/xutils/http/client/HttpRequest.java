/* Stand-in for xUtils 2's HttpRequest (the library isn't served): only the nested HttpMethod the callers name. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Request method passed to HttpUtils.send. The code only ever posts.
     */
    public enum HttpMethod {
        POST
    }
}
