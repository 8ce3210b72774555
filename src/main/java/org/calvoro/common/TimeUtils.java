package org.calvoro.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd") and as the screens show them.
 */
public class TimeUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private static Date parse(String time) {
        if (time != null) {
            for (String pattern : PATTERNS) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(time);
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static String getDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * @param date "yyyy-MM-dd"
     */
    public static String getYearFromStr(String date) {
        return date.split("-")[0];
    }

    /**
     * Without a leading zero: "2024-03-05" gives "3".
     */
    public static String getMonthFromStr(String date) {
        return String.valueOf(Integer.parseInt(date.split("-")[1]));
    }

    public static String getDayFromStr(String date) {
        return String.valueOf(Integer.parseInt(date.split("-")[2]));
    }

    /**
     * @return the milliseconds, 0 for null or an unreadable time
     */
    public static long strToMillis(String time) {
        Date date = parse(time);
        return date == null ? 0 : date.getTime();
    }

    public static String getSimpleTime(String time) {
        return getSimpleTime(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * An unreadable time is returned as it is.
     */
    public static String getSimpleTime(String time, String pattern) {
        Date date = parse(time);
        return date == null ? time : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String toTime(String time) {
        return getSimpleTime(time, "MM-dd HH:mm");
    }

    /**
     * The date with its weekday in the app's language, e.g. "2024-03-05 Tuesday".
     */
    public static String getWeekTime(String time) {
        Date date = parse(time);
        return date == null ? time : new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(date);
    }
}
