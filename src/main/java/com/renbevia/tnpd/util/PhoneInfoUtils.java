package com.renbevia.tnpd.util;

/**
 * Phone number checks.
 */
public class PhoneInfoUtils {

    /**
     * True if phone is a mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
