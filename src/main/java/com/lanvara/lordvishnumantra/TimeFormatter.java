/*
 * Turns a millisecond count into a clock string, dropping the leftover milliseconds rather than
 * rounding them.
 */
package com.lanvara.lordvishnumantra;

import java.util.Locale;

/**
 * Formats elapsed milliseconds for the time display: mm:ss under an hour, h:mm:ss from an hour
 * on. 102000 gives 01:42 and 3725000 gives 1:02:05.
 */
public class TimeFormatter {
    public String formatTime(long ms) {
        // Integer division drops the remainder: 3599999 ms gives 3599 s, shown as 59:59, never as
        // 1:00:00.
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // A fixed locale keeps ASCII digits whatever the device language; hours are not
            // zero-padded.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
