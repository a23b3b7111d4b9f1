/*
 * Fetches an update APK and opens the installer on it, keeping a progress dialog in step with the
 * transfer. showDownloadDialog must run first: it creates progressDialog, which every later
 * callback dismisses or updates, and then calls download. download picks the target file, enqueues
 * an OkHttp call and stores it in call so the dialog's cancel button can stop it. The callback
 * streams the body to the file on OkHttp's worker thread. Progress, failure and install are posted
 * back to the main thread through mainHandler. A cancelled call also fails, but its callbacks
 * check isCanceled and stay silent.
 */
package com.renbevia.tnpd.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a new version's APK and hands it to the package installer. The download runs on a
 * worker thread while a dialog shows its progress and offers to cancel it.
 */
public class UpdateService {
    /**
     * Set as the intent type in install so the file is handled as an APK whatever its URI looks
     * like.
     */
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final String url;
    private final String versionCode;
    private final Activity activity;
    /**
     * OkHttp runs its callbacks off the main thread, so every dialog update, toast and
     * startActivity goes through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    /**
     * Stays null until download has built a valid request, so the cancel button checks for null.
     */
    private Call call;

    /**
     * @param url         where the APK is downloaded from
     * @param versionCode the new version, shown in the dialog and in the file name
     */
    public UpdateService(String url, String versionCode, Activity activity) {
        this.url = url;
        this.versionCode = versionCode;
        this.activity = activity;
    }

    /**
     * Shows the progress dialog and starts the download.
     */
    public void showDownloadDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载新版本(" + versionCode + ")");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Back and outside taps cannot close the dialog, so it only closes through the cancel
        // button (which also cancels the call), a failure or a finished download.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (call != null) {
                    call.cancel();
                }
                dialog.dismiss();
            }
        });
        progressDialog.show();
        download();
    }

    private void download() {
        // getExternalFilesDir returns null when external storage is not available, and the app's
        // internal files directory is used instead.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // The name depends only on versionCode, e.g. "2.1" gives update_2.1.apk, so downloading
        // the same version again overwrites the earlier file.
        final File apkFile = new File(dir, "update_" + versionCode + ".apk");
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL, which is reported like a network failure.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            onFailed();
            return;
        }
        call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancel from the dialog also ends here, with the dialog already dismissed, so
                // no failure toast is shown.
                if (!call.isCanceled()) {
                    onFailed();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body counts as failure; the response is closed so
                // its connection is released.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    onFailed();
                    return;
                }
                // contentLength is -1 when the server sends no length, and then no progress is
                // posted at all.
                long total = body.contentLength();
                long done = 0;
                // Starting at -1 makes the first percent, even 0, get posted; after that only
                // changes are posted, at most 101 posts. For total 4,000,000, the first 8192 bytes
                // give 8192 * 100 / 4000000 = 0.
                int shownPercent = -1;
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = body.byteStream();
                    out = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            int percent = (int) (done * 100 / total);
                            if (percent != shownPercent) {
                                shownPercent = percent;
                                showProgress(percent);
                            }
                        }
                    }
                    out.flush();
                } catch (IOException e) {
                    // Cancelling makes the read throw IOException, so no toast is shown then. The
                    // return skips install and leaves the partial file.
                    if (!call.isCanceled()) {
                        onFailed();
                    }
                    return;
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                    response.close();
                }
                // Only reached once the whole body is written and the streams are closed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        install(apkFile);
                    }
                });
            }
        });
    }

    private void showProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(percent);
            }
        });
    }

    private void onFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(activity, "下载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the package installer on the APK (through this app's FileProvider from Android 7 on).
     */
    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7, file URIs passed to other apps throw FileUriExposedException, so a
        // content URI is used. Its authority must match the provider declared for this package,
        // and the read grant lets the installer open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        activity.startActivity(intent);
    }

    /**
     * Close errors are swallowed so a failing stream does not stop the other stream or the
     * response from being closed.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing left to do.
            }
        }
    }
}
