/*
 * Countdown helpers: the time left until a deadline string, and milliseconds shown as minutes and
 * seconds.
 */
package com.garmetor.huikebao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    /**
     * 距离 time (yyyy-MM-dd HH:mm:ss) 还有多少毫秒，已过去则为 0
     */
    public static long getIntervalTimeForNow(String time) {
        try {
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
            // A string that does not match the pattern also gives 0, after the stack trace is
            // printed.
            return Math.max(0, end - System.currentTimeMillis());
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 毫秒显示为 mm:ss
     */
    public static String timeString(long millis) {
        long seconds = millis / 1000;
        // Minutes are not capped at 59: 600000 ms gives "10:00" and 3725000 ms gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
