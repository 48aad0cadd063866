/*
 * Converts colon-separated hour:minute:second strings to milliseconds and formats milliseconds
 * back as HH:MM:SS. Also wraps the null checks used across the UPnP code.
 */
package info.zalbebex.pro.util.androidupnp.util;

import java.util.Formatter;
import java.util.Locale;

public class Utils {

    public static int toMillis(String time) {
        if (Utils.isNull(time)) {
            return 0;
        }
        // Example: "01:02:03" gives (3600 + 120 + 3) × 1000 = 3,723,000. Fewer than three parts
        // gives 0, parts after the third are ignored, and a non-numeric part throws
        // NumberFormatException.
        String[] items = time.split(":");
        if (items.length < 3) {
            return 0;
        }
        int hour = Integer.valueOf(items[0]);
        int minute = Integer.valueOf(items[1]);
        int second = Integer.valueOf(items[2]);
        return (hour * 3600 + minute * 60 + second) * 1000;
    }

    public static String formatDuration(int millis) {
        final StringBuilder mFormatBuilder = new StringBuilder();
        final Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Whole seconds only, and hours do not wrap at 24. Example: 3,723,999 ms gives 3723 s,
        // which formats as 01:02:03.
        int totalSeconds = millis / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    public static boolean isNotNull(Object object) {
        return !isNull(object);
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
