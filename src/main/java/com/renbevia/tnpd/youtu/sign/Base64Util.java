package com.renbevia.tnpd.youtu.sign;

import android.util.Base64;

/**
 * Base64 for the Youtu requests: the image bodies and the signature.
 */
public class Base64Util {

    /**
     * Standard Base64 on one line (no line breaks), as the values go into JSON and into a header.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
