/* Stand-in for the private xw.library's TextUtil (no source or artifact known): string, number and phone helpers. */
package xw.library.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class TextUtil {

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    /** Mainland mobile numbers: 11 digits starting 13x-19x. */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** null becomes "", anything else is returned as is. */
    public static String returnEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Metres as kilometres with two decimals, e.g. 1234 gives "1.23"; the caller appends the unit. */
    public static String formatKm(double metres) {
        return new DecimalFormat("0.00").format(metres / 1000d);
    }

    /** A district adcode turned into the adcode of its city, e.g. "440305" gives "440300". */
    public static String cityFormat(String adcode) {
        if (adcode == null || adcode.length() < 6) {
            return returnEmpty(adcode);
        }
        return adcode.substring(0, 4) + "00";
    }

    /** Exact product of two doubles (through BigDecimal). */
    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /** v1 / v2 rounded half up to scale decimals (through BigDecimal). */
    public static double div(double v1, double v2, int scale) {
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** Only the Chinese characters of s, e.g. "招商银行 CMB" gives "招商银行". */
    public static String returnChinese(String s) {
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (isChinese(c)) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /** Only the digits of s, e.g. "03月" gives "03". */
    public static String returnNumber(String s) {
        StringBuilder sb = new StringBuilder();
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /** True when s is a plain decimal number such as "12", "0.50" or "3.". */
    public static boolean isNumeric(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    /** True for a mainland mobile number. */
    public static boolean isPhoneLegal(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}
