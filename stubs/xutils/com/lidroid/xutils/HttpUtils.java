/*
 * Stand-in for xUtils 2's HttpUtils (the library isn't served): asynchronous form posts and file
 * downloads through OkHttp 3, with the callbacks delivered on the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    /** xUtils 2's default timeout was 15 s. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    /**
     * Sends the params to url on a worker thread; onSuccess gets the body text, onFailure a network
     * error or a non-2xx status. Both run on the main thread.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Unlike xUtils 2, whose send returns an HttpHandler the caller can cancel, this stub
        // returns nothing, so a started request cannot be stopped, and the callback's onStart,
        // onLoading and onCancelled are never called.
        Call call;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            builder.method(method.name(), (params != null ? params : new RequestParams()).toRequestBody());
            call = CLIENT.newCall(builder.build());
        } catch (RuntimeException e) {
            // A malformed url fails the request like a network error would.
            deliverFailure(callBack, new HttpException(e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverFailure(callBack, new HttpException(response.code(), response.message()));
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    T body = (T) response.body().string();
                    deliverSuccess(callBack, new ResponseInfo<>(body));
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Fetches url into targetPath on a worker thread, then calls onSuccess with the File on the
     * main thread. autoResume continues a partly downloaded file (HTTP Range); autoRename renames
     * the file to the name the server gives in Content-Disposition.
     */
    public void download(String url, final String targetPath, boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        // xUtils 2 reports download progress through the callback's onLoading and returns an
        // HttpHandler from download; this stub reports no progress and returns nothing, so only
        // onSuccess or onFailure ever reaches the caller.
        final File target = new File(targetPath);
        final long existing = autoResume && target.isFile() ? target.length() : 0;
        Call call;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (existing > 0) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            call = CLIENT.newCall(builder.build());
        } catch (RuntimeException e) {
            deliverFailure(callBack, new HttpException(e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverFailure(callBack, new HttpException(response.code(), response.message()));
                        return;
                    }
                    File parent = target.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // 206 = the server honoured the range: append; anything else starts over.
                    boolean append = existing > 0 && response.code() == 206;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(target, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                    File result = target;
                    if (autoRename) {
                        String disposition = response.header("Content-Disposition");
                        Matcher m = disposition != null ? DISPOSITION_NAME.matcher(disposition) : null;
                        if (m != null && m.find()) {
                            File renamed = new File(target.getAbsoluteFile().getParentFile(), new File(m.group(1)).getName());
                            if (target.renameTo(renamed)) {
                                result = renamed;
                            }
                        }
                    }
                    deliverSuccess(callBack, new ResponseInfo<>(result));
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
