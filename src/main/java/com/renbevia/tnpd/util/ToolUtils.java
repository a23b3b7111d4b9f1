package com.renbevia.tnpd.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the old screens: rounding and formatting of amounts and dates, input checks,
 * bitmaps.
 */
public class ToolUtils {

    /** Longest side a picked or taken photo is scaled down to. */
    private static final int SMALL_BITMAP_WIDTH = 480;
    private static final int SMALL_BITMAP_HEIGHT = 800;

    /**
     * Rounds to two decimals, half up (e.g. 2.345 gives 2.35).
     */
    public static float floatRound(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Formats date with the SimpleDateFormat pattern.
     */
    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * The current time in the SimpleDateFormat pattern.
     */
    public static String getCurrentTime(String pattern) {
        return formatDate(pattern, new Date());
    }

    /**
     * An amount with two decimals, e.g. 3.5 gives "3.50".
     */
    public static String formatPrice(double price) {
        return new DecimalFormat("##0.00").format(price);
    }

    /**
     * A value with two decimals, e.g. 2.5 gives "2.50".
     */
    public static String geshihua(float value) {
        return new DecimalFormat("##0.00").format(value);
    }

    /**
     * The digits (and decimal points) of text, e.g. "运费到付100元" gives "100".
     */
    public static String getNumber(String text) {
        return text.replaceAll("[^0-9.]", "");
    }

    /**
     * The installed version (the manifest's versionName), or "" if it can't be read.
     */
    public static String getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True if text is minLength to maxLength letters and digits with at least one of each.
     */
    public static boolean isWordAndMath(String text, int minLength, int maxLength) {
        return text != null
                && text.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{" + minLength + "," + maxLength + "}$");
    }

    /**
     * True if card has the form of a resident ID number: 15 digits, or 17 digits and a digit or X.
     */
    public static boolean isCard(String card) {
        return card != null && card.matches("^(\\d{15}|\\d{17}[0-9Xx])$");
    }

    /**
     * Lets the field take an amount only: at most two decimals, a leading point becomes "0.", and
     * no leading zeros before other digits.
     */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                String fixed = text;
                int point = fixed.indexOf('.');
                if (point >= 0 && fixed.length() - point - 1 > 2) {
                    fixed = fixed.substring(0, point + 3);
                }
                if (fixed.startsWith(".")) {
                    fixed = "0" + fixed;
                }
                if (fixed.startsWith("0") && fixed.length() > 1 && fixed.charAt(1) != '.') {
                    fixed = fixed.substring(1);
                }
                if (!fixed.equals(text)) {
                    editText.setText(fixed);
                    editText.setSelection(fixed.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Decodes the image file scaled down to about 480 x 800, or null if it can't be read.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= SMALL_BITMAP_WIDTH
                && options.outHeight / (sampleSize * 2) >= SMALL_BITMAP_HEIGHT) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Copies a picked image that has no file path of its own to a new file under TEMP_FILE_PATH,
     * making the folders it needs, and returns that file's path.
     */
    public static String copyToTempFile(Context context, Uri uri) throws IOException {
        File file = new File(PathConfig.TEMP_FILE_PATH + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes bitmap as a JPEG to path, making the folders it needs.
     */
    public static void saveBitmap2file(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A round picture: the largest centred circle of bitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
