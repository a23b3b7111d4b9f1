/* Stand-in for the private xw.library's FileUtil (no source or artifact known): size and clearing of the app's caches. */
package xw.library.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /** Size of the external cache dir (what cleanExternalCache removes), e.g. "0B", "12.5KB", "3.20MB". */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getExternalCacheDir());
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024d * 1024)) + "MB";
        }
        return format.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /** Deletes everything in the external cache dir (the dir itself stays). */
    public static void cleanExternalCache(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
