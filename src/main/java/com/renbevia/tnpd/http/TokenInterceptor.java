/*
 * OkHttp interceptor that adds a bearer token from local storage, sends the request and, on a 401
 * reply, fetches a new token synchronously and sends the original request once more with it.
 * Before checking the status it buffers the whole body. Replies with a non-identity
 * Content-Encoding, an unsupported charset or binary-looking bytes are returned as they are, so a
 * 401 among them gets no refresh. The refresh stores both new tokens, or opens the login screen if
 * it fails. It also fetches the home module data and opens the main screen when that data differs
 * from the stored copy.
 */
package com.renbevia.tnpd.http;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbevia.tnpd.activity.main.MainActivity;
import com.renbevia.tnpd.activity.view.LoginActivity;
import com.renbevia.tnpd.bean.MainBean;
import com.renbevia.tnpd.bean.TokenBean;
import com.renbevia.tnpd.util.LocalParameter;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import xw.library.util.TextUtil;

/**
 * token
 */

public class TokenInterceptor implements Interceptor {
    /**
     * Charset used when the reply names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    Context context;

    public TokenInterceptor(Context context) {
        this.context = context;
    }

    //返回码为401时视为token过期
    private boolean isTokenExpired(Response response) {
        // Only status 401 counts; every other status returns false.
        if (response.code() == 401) {
            return true;
        }
        return false;
    }

    // 当Token过期时调用此方法，以阻塞方式请求新的token；失败时跳转登录页。
    private String getNewToken() {
        // Stays null if the refresh throws, and the retry then goes out with no Authorization
        // header.
        String newToken = null;
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", LocalParameter.getInstance().getRefreshToken());
        try {
            // execute() blocks this thread until the refresh reply arrives; a null body throws
            // here and is caught below.
            retrofit2.Response<TokenBean> tokenService = ActionHelp.getCallTokenService().tokenRefresh(params).execute();
            // Both tokens are committed before this returns, so later requests read the new token.
            LocalParameter.getInstance().putToken(tokenService.body().getAccess_token())
                    .putRefreshToken(tokenService.body().getRefresh_token()).commit();
            newToken = tokenService.body().getAccess_token();
        } catch (final Exception e) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }

        return newToken;
    }

    /**
     * Posts {"cityCode": stored area code} and returns the reply's data serialized again as JSON,
     * or null after opening login if the call or a null body throws.
     */
    public String getMainData() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cityCode", LocalParameter.getInstance().getAdCode());

        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        String mainData = null;
        try {
            retrofit2.Response<BaseCallModel<MainBean>> response = ActionHelp.getCallTokenService().getModuleShow(body).execute();
            mainData = new Gson().toJson(response.body().data);

        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            // Needed so startActivity works from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return mainData;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // 1、带上本地token发起请求，若返回token过期，则阻塞方式请求网络获取最新token。
        //
        // 2、获取到最新的token后，把最新的token加到request中，重新发起请求。

        // 对原始请求进行token设置
        Request.Builder oldRequestBuilder = chain.request().newBuilder();

        String token = LocalParameter.getInstance().getToken();

        // With no stored token the request goes out without this header.
        if (!TextUtil.isEmpty(token))
            oldRequestBuilder.addHeader("Authorization", "Bearer " + token);

        // 尝试请求，观察请求结果
        Response oldResponse = chain.proceed(oldRequestBuilder.build());
        ResponseBody responseBody = oldResponse.body();
        // Read before buffering; -1 means the length is unknown.
        long contentLength = responseBody.contentLength();
        // Encoded bodies, e.g. gzip, skip the whole check and are returned at the end.
        if (!bodyEncoded(oldResponse.headers())) {
            BufferedSource source = responseBody.source();
            // Buffers the body in memory; the reply keeps it, so downstream readers still get the
            // full body.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    // A charset the runtime lacks ends the check and returns the reply unchanged.
                    return oldResponse;
                }
            }

            if (!isPlaintext(buffer)) {
                return oldResponse;
            }

            // contentLength is -1 when unknown, which still passes. A declared empty body is
            // still checked for expiry.
            if (contentLength != 0 || isTokenExpired(oldResponse)) {
                // Reads a clone, which leaves the buffered body intact for the caller.
                buffer.clone().readString(charset);

                if (isTokenExpired(oldResponse)) {
                // 如果请求失效，则阻塞方式获取新token.
                String newToken = getNewToken();

                    // 首页数据有变化时回到主页
                    if (!TextUtil.isEmpty(LocalParameter.getInstance().getMainData()) && !TextUtil.returnEmpty(getMainData()).equals(LocalParameter.getInstance().getMainData())
                            && !TextUtil.isEmpty(LocalParameter.getInstance().getToken()))
                        context.startActivity(new Intent(context, MainActivity.class));
                // 用新的token
                Request.Builder newRequestBuilder = chain.request().newBuilder();
                // Built from the original request, which has no old header, so only the new token
                // is sent.
                if (!TextUtil.isEmpty(newToken)) {
                    newRequestBuilder.addHeader("Authorization", "Bearer " + newToken);
                }
                // Closes the first reply to free its connection. The retry's reply is returned as
                // it is, and proceed does not pass through this interceptor again, so there is no
                // second refresh.
                oldResponse.close();
                return chain.proceed(newRequestBuilder.build());
            }
                // 如果token没有过期，直接返回。
        }
        }
        return oldResponse;
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing encoding or "identity" counts as plain; anything else counts as encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Decodes at most 16 code points from the first 64 bytes; any control character other than
     * whitespace marks the body as binary, and an empty buffer counts as text.
     */
    static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Caps the copy at 64 bytes, e.g. a 10-byte body copies all 10.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
