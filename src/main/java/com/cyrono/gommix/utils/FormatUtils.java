/*
 * Formats durations, epoch-millisecond dates and byte counts into display strings using the
 * default locale.
 */
package com.cyrono.gommix.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatUtils {

    private final static String PLAY_TIME_WITHOUT_HOUR_FORMAT = "%01d:%02d";
    private final static String PLAY_TIME_FORMAT = "%01d:%02d:%02d";

    private static final float SECOND = 1000F;
    private static final float MINUTE = SECOND * 60f;
    private static final float HOUR = MINUTE * 60f;

    /**
     * Splits by hour, minute and second with truncation: 3,725,000 ms gives h=1, m=2, s=5, so
     * "1:02:05"; with hideHourIfZero set, 125,000 ms gives "2:05".
     */
    public static String formatDuration(long msec, boolean hideHourIfZero) {
        int h = (int) (msec / (HOUR));
        int r = (int) (msec % (HOUR));
        int m = (int) (r / (MINUTE));
        r = (int) (r % (MINUTE));
        int s = (int) (r / (SECOND));
        if (hideHourIfZero) {
            return h == 0 ? String.format(Locale.getDefault(), PLAY_TIME_WITHOUT_HOUR_FORMAT, m, s) : String.format(Locale.getDefault(), PLAY_TIME_FORMAT, h, m, s);
        } else {
            return String.format(Locale.getDefault(), PLAY_TIME_FORMAT, h, m, s);
        }
    }

    public static String formatDate(String dateFormat, long when) {
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(when);
    }

    public static String getFileSize(long size) {
        // Zero and negative sizes return "0" with no unit.
        if (size <= 0) return "0";
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The whole part of log base 1024 picks the unit: 1536 gives about 1.06, so index 1, and
        // 1536/1024 prints as "1.5 KB".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

}
