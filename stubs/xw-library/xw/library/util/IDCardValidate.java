/* Stand-in for the private xw.library's IDCardValidate (no source or artifact known): checks a Chinese resident ID number. */
package xw.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class IDCardValidate {

    /** Province (first two digits) codes in use. */
    private static final Set<String> PROVINCES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91"));

    /** ISO 7064 mod 11-2 weights of the first 17 digits. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Checks an 18-character resident ID number: 17 digits and a check character (digit or X),
     * a known province code, a real birth date (yyyyMMdd, from 1900 up to today) and the
     * mod 11-2 check character.
     *
     * @return the input unchanged when it is valid, otherwise a text saying what is wrong
     */
    public static String validate_effective(String id) {
        if (id == null || id.length() != 18) {
            return "身份证号码长度应为18位";
        }
        String body = id.substring(0, 17);
        char check = Character.toUpperCase(id.charAt(17));
        if (!body.matches("\\d{17}") || !(Character.isDigit(check) || check == 'X')) {
            return "身份证号码除最后一位外都应为数字";
        }
        if (!PROVINCES.contains(body.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        if (!isBirthday(body.substring(6, 14))) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != check) {
            return "身份证校验码错误";
        }
        return id;
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(yyyyMMdd);
        } catch (ParseException e) {
            return false;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        return birth.get(Calendar.YEAR) >= 1900 && !date.after(new Date());
    }
}
