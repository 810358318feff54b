/*
 * Turns a millisecond duration into a two-field "MM:SS" string, rounding to whole seconds first;
 * zero or negative input gives "00:00".
 */
package com.bilibili.bplus.following.publish.upload;

import java.util.Locale;

public class DurationFormatter {

    public static String formatDuration(long duration) {
        if (duration <= 0) {
            return String.format(Locale.US, "%02d:%02d", 0, 0);
        } else {
            int seconds;
            seconds = (int) Math.round(duration / 1000.0);
            // round to nearest
            // 四舍五入
            long remainderSeconds = seconds % 60;
            long minutes = seconds / 60 % 60;
            long hours = seconds / 3600;
            if (hours > 0) {
                // Hours fold back into the first field, so it can exceed 59: 3,725,000 ms rounds
                // to 3725 s, giving hours 1, minutes 2, seconds 5 and the text "62:05".
                long totalHours = hours * 60 + minutes;
                return String.format(Locale.US, "%02d:%02d", totalHours, remainderSeconds);
            } else {
                return String.format(Locale.US, "%02d:%02d", minutes, remainderSeconds);
            }
        }
    }
}
