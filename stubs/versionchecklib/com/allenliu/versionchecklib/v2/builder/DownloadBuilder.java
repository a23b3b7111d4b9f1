/*
 * Runs one update through the caller's own dialogs, downloading with OkHttp and handing the APK to
 * the system installer; where a dialog listener is missing, this stub shows nothing, unlike the
 * library, which falls back to its built-in dialogs.
 */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;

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
 * Stand-in for versionchecklib v2's DownloadBuilder (the library isn't served): runs one update.
 * {@link #executeMission} shows the caller's version dialog; its commit view starts the download, which
 * OkHttp runs off the main thread into {@code <external files dir>/versionchecklib/<package>.apk} while the
 * caller's downloading dialog shows the percentage. A finished download goes to the system installer
 * (through the FileProvider {@code <package>.fileprovider} on Android 7+); a failed one shows the caller's
 * failed dialog, whose retry view downloads again. The dialogs' buttons are found by the library's view id
 * names in the app's resources.
 */
public class DownloadBuilder {

    private static final String ID_VERSION_COMMIT = "versionchecklib_version_dialog_commit";
    private static final String ID_VERSION_CANCEL = "versionchecklib_version_dialog_cancel";
    private static final String ID_FAILED_RETRY = "versionchecklib_failed_dialog_retry";
    private static final String ID_FAILED_CANCEL = "versionchecklib_failed_dialog_cancel";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private static OkHttpClient client;

    private final UIData uiData;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CustomVersionDialogListener customVersionDialogListener;
    private CustomDownloadingDialogListener customDownloadingDialogListener;
    private CustomDownloadFailedListener customDownloadFailedListener;
    private boolean forceRedownload;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.customDownloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadFailedListener(CustomDownloadFailedListener listener) {
        this.customDownloadFailedListener = listener;
        return this;
    }

    /** When false, an APK already downloaded in full by an earlier run is installed without downloading again. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    /** Offers the update (the version dialog), or downloads at once when no version dialog is set. */
    public void executeMission(final Context context) {
        // With no version dialog set, this stub starts the download at once, whereas the library
        // first shows its own default version dialog.
        if (customVersionDialogListener == null) {
            download(context);
            return;
        }
        final Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        onClick(context, dialog, ID_VERSION_COMMIT, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                download(context);
            }
        });
        onClick(context, dialog, ID_VERSION_CANCEL, new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /** Wires the view named {@code idName} (if the dialog has one) to {@code action}. */
    private static void onClick(Context context, Dialog dialog, String idName, final Runnable action) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        View view = id != 0 ? dialog.findViewById(id) : null;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private File apkFile(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(new File(base, "versionchecklib"), context.getPackageName() + ".apk");
    }

    private void download(final Context context) {
        final File apk = apkFile(context);
        if (!forceRedownload && apk.isFile()) {
            install(context, apk);
            return;
        }
        final Dialog loading = customDownloadingDialogListener != null
                ? customDownloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData) : null;
        if (loading != null) {
            loading.show();
            customDownloadingDialogListener.updateUI(loading, 0, uiData);
        }
        Request request;
        try {
            request = new Request.Builder().url(uiData.getDownloadUrl()).build();
        } catch (RuntimeException e) {
            // No or a malformed URL: fails like a broken download.
            failed(context, loading);
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        failed(context, loading);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try {
                    ok = response.isSuccessful() && save(response.body(), apk, loading);
                } catch (IOException ignored) {
                } finally {
                    response.close();
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            if (loading != null) {
                                loading.dismiss();
                            }
                            install(context, apk);
                        } else {
                            failed(context, loading);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the body to a temporary file beside {@code apk}, posting each new percentage to the
     * downloading dialog, and renames it to {@code apk} once complete.
     */
    private boolean save(ResponseBody body, File apk, final Dialog loading) throws IOException {
        if (body == null) {
            return false;
        }
        File dir = apk.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File part = new File(dir, apk.getName() + ".tmp");
        long total = body.contentLength();
        long read = 0;
        int lastProgress = 0;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (total > 0) {
                    final int progress = (int) (read * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        postProgress(loading, progress);
                    }
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (total > 0 && read != total) {
            part.delete();
            return false;
        }
        if (lastProgress != 100) {
            postProgress(loading, 100);
        }
        if (apk.exists() && !apk.delete()) {
            return false;
        }
        return part.renameTo(apk);
    }

    private void postProgress(final Dialog loading, final int progress) {
        if (loading == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                customDownloadingDialogListener.updateUI(loading, progress, uiData);
            }
        });
    }

    private void failed(final Context context, Dialog loading) {
        if (loading != null) {
            loading.dismiss();
        }
        // With no failed dialog set, a failure ends here without a word in this stub, whereas the
        // library shows its default failed dialog with a retry.
        if (customDownloadFailedListener == null) {
            return;
        }
        final Dialog dialog = customDownloadFailedListener.getCustomDownloadFailed(context, uiData);
        onClick(context, dialog, ID_FAILED_RETRY, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                download(context);
            }
        });
        onClick(context, dialog, ID_FAILED_CANCEL, new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /** Hands the APK to the system installer. */
    private void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_TYPE);
        context.startActivity(intent);
    }
}
