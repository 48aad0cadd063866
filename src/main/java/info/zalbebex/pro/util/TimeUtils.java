package info.zalbebex.pro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text to milliseconds and back.
 */
public final class TimeUtils {

    /**
     * Pattern of the dates the server sends, e.g. "2030-05-01 12:00:00".
     */
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    /**
     * Reads the leading "yyyy-MM-dd" of a date text; a time after it is ignored, so
     * "2100-01-01 08:00:00" and "2100-01-01" give the same value.
     */
    public static long dateToMillis(String date) throws ParseException {
        return stringToMillis(date, "yyyy-MM-dd");
    }

    public static long stringToMillis(String time, String pattern) throws ParseException {
        if (time == null) {
            throw new ParseException("null date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
    }

    public static String millis2String(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    /**
     * Now, in DEFAULT_FORMAT.
     */
    public static String getCurrentTime() {
        return millis2String(System.currentTimeMillis(), new SimpleDateFormat(DEFAULT_FORMAT, Locale.getDefault()));
    }
}
