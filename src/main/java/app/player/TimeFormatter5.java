/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss when it is at least one hour long or
 * forceHours is set.
 */
package app.player;

import java.util.Locale;

public class TimeFormatter5 {

    public static String formatDuration(long duration) {
        return formatDuration(duration, false);
    }

    public static String formatDuration(long duration, boolean forceHours) {
        // Milliseconds are truncated to whole seconds. Example: 3725999 ms gives 3725 s, which
        // prints as 01:02:05. Hours never wrap, so 90000 s prints as 25:00:00.
        long totalSeconds = duration / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return (hours > 0 || forceHours)
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString()
                : String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
    }
}
