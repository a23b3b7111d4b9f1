package com.renbevia.tnpd.youtu.sign;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app signature the Youtu OCR service expects in the Authorization header.
 */
public class YoutuSign {

    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * Writes the signature for appId/secretId into mySign. The plain text is
     * "a=appId&k=secretId&e=expired&t=now&r=random&u=userId&f=" (times in seconds); the signature is
     * Base64 of its HMAC-SHA1 under secretKey followed by the plain text itself.
     *
     * @param expired Unix time in seconds at which the signature stops being valid
     * @param userId  the user the signature is made for, may be empty
     * @param mySign  receives the signature; it is appended to, so pass an empty buffer
     */
    public static void appSign(String appId, String secretId, String secretKey, long expired,
                               String userId, StringBuffer mySign) {
        long now = System.currentTimeMillis() / 1000;
        int random = new Random().nextInt(Integer.MAX_VALUE);
        String plainText = "a=" + appId + "&k=" + secretId + "&e=" + expired + "&t=" + now
                + "&r=" + random + "&u=" + userId + "&f=";
        try {
            byte[] text = plainText.getBytes("UTF-8");
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), HMAC_SHA1));
            byte[] hmac = mac.doFinal(text);
            byte[] all = new byte[hmac.length + text.length];
            System.arraycopy(hmac, 0, all, 0, hmac.length);
            System.arraycopy(text, 0, all, hmac.length, text.length);
            mySign.append(Base64Util.encode(all));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            // HmacSHA1 and UTF-8 are always present on Android, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
