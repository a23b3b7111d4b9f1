/* Stand-in for the private xw.library's DateUtil (no source or artifact known): epoch-millisecond date helpers. */
package xw.library.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Date and time of an epoch-millisecond value, e.g. "2019-03-08 14:05". */
    public static String dateFormat(long time) {
        return dateFormatMy(time, "yyyy-MM-dd HH:mm");
    }

    /** An epoch-millisecond value in the given SimpleDateFormat pattern. */
    public static String dateFormatMy(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Today 00:00 local time, in epoch milliseconds. */
    public static long getTodayZero() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
