package com.renbevia.tnpd.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renbevia.tnpd.http.TokenInterceptor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads local files (photos, voice recordings) to the app server's object store: each file is
 * PUT to {@link #OSS_URL}{@code <objectName>} on a worker thread. Every uploaded file's URL is
 * kept under the caller's key, and after each upload the listener gets all of them (key → URL)
 * on the main thread.
 */
public class OssHttp {
    /** The object store of the new generation's server. */
    private static final String OSS_URL = "https://sapi.freight.example/oss/";

    private static final Random random = new Random();

    private final Context context;
    /** Signs in like the server's other requests (bearer token, refreshed on 401). */
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> urls = new HashMap<String, String>();
    private OnUpdateListener onUpdateListener;

    public OssHttp(Context context) {
        this.context = context;
        this.client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(context)).build();
    }

    public OssHttp(Context context, OnUpdateListener onUpdateListener) {
        this(context);
        this.onUpdateListener = onUpdateListener;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * A new object name in the prefix's folder, e.g. "voice/20240101/1704067200000123".
     */
    public String getFileName(String prefix) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return prefix + "/" + day + "/" + System.currentTimeMillis() + random.nextInt(1000);
    }

    /**
     * Uploads the file at localPath as objectName (the file's extension is added when the name
     * has none); the URL is then reported under key.
     */
    public void asyncPutObjectFromLocalFile(final String key, String objectName, String localPath) {
        File file = new File(localPath);
        String extension = "";
        int dot = file.getName().lastIndexOf('.');
        if (dot >= 0) {
            extension = file.getName().substring(dot).toLowerCase(Locale.US);
        }
        if (objectName.lastIndexOf('.') <= objectName.lastIndexOf('/')) {
            objectName = objectName + extension;
        }
        final String url = OSS_URL + objectName;
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse(contentType(extension)), file))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                if (!ok) {
                    onFailed();
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        urls.put(key, url);
                        if (onUpdateListener != null) {
                            onUpdateListener.onUpdate(urls);
                        }
                    }
                });
            }
        });
    }

    private void onFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "上传失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String contentType(String extension) {
        if (".jpg".equals(extension) || ".jpeg".equals(extension)) {
            return "image/jpeg";
        } else if (".png".equals(extension)) {
            return "image/png";
        } else if (".amr".equals(extension)) {
            return "audio/amr";
        }
        return "application/octet-stream";
    }

    public interface OnUpdateListener {
        void onUpdate(HashMap<String, String> map);
    }
}
