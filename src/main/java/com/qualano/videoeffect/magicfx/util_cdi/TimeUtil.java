/*
 * Formats epoch milliseconds with Joda-Time DateTime in the default time zone as day, second or
 * underscore-separated strings. It also turns a millisecond duration into mm:ss text, with an hh:
 * prefix once the duration reaches an hour.
 */
package com.qualano.videoeffect.magicfx.util_cdi;

import java.util.Locale;

import org.joda.time.DateTime;

public class TimeUtil {

    public static final String DAY = "yyyy-MM-dd";
    public static final String SECOND = "yyyy-MM-dd HH:mm:ss";
    /**
     * Uses underscores instead of spaces and colons, and PointEventUtil takes it for its event
     * timestamp.
     */
    public static final String SECOND_UMENG = "yyyy_MM_dd_HH_mm_ss";

    private TimeUtil() {
    }

    public static String toDayString(long milli) {
        return new DateTime(milli).toString(DAY);
    }

    public static String toSecondString(long milli) {
        return new DateTime(milli).toString(SECOND);
    }

    public static String toSecondUmengString(long milli) {
        return new DateTime(milli).toString(SECOND_UMENG);
    }

    public static String getDurationStr(int duration) {
        // Zero or negative durations give 00:00.
        if (duration <= 0) {
            return "00:00";

        } else {
            // Milliseconds below a whole second are dropped. For example, 3725000 ms gives 3725 s,
            // so seconds is 5, minutes is (3720/60)%60 = 2, and hour is (62-2)/60 = 1.
            int d_seconds = duration / 1000;
            int seconds = d_seconds % 60;
            int minutes = (d_seconds - seconds) / 60 % 60;
            int hour = ((d_seconds - seconds) / 60 - minutes) / 60;
            String dtStr = String.format(Locale.getDefault(), "%d:%d",
                    minutes, seconds);
            // Minutes and seconds below 10 get a leading zero, so the example becomes 02:05.
            if (minutes < 10) {
                if (seconds < 10) {
                    dtStr = String.format(Locale.getDefault(), "0%d:0%d",
                            minutes, seconds);
                } else {
                    dtStr = String.format(Locale.getDefault(), "0%d:%d",
                            minutes, seconds);
                }
            } else {
                if (seconds < 10) {
                    dtStr = String.format(Locale.getDefault(), "%d:0%d",
                            minutes, seconds);
                }
            }

            // Hours appear only when nonzero, are padded to two digits and are not capped at 24,
            // so the example becomes 01:02:05.
            if (hour > 0) {
                String hs = (hour < 10) ? String.format(Locale.getDefault(), "0%d:", hour)
                        : String.format(Locale.getDefault(), "%d:", hour);
                dtStr = hs + dtStr;
            }

            return dtStr;
        }
    }
}
