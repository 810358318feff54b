/*
 * Formats durations as zero-padded clock strings: seconds as HH:MM:SS, and milliseconds as
 * HH:MM:SS or as MM:SS when the hour part is 00.
 */
package app.player;

public class TimeFormat {
    /**
     * 3725 gives 01:02:05. Hours are not capped, so 100 hours prints "100".
     */
    public static String formatSeconds(int ss) {
        int s = ss % 60;
        int m = ss % 3600 / 60;
        int h = ss / 3600;

        return (h < 10 ? "0" + h : h + "") + ":" + (m < 10 ? "0" + m : m + "") + ":" + (s < 10 ? "0" + s : s + "");
    }


    public static String formatMillis(long ms) {
        // Whole days are removed and not shown, and sub-second remainders are dropped. 90,061,000
        // ms (1 day, 1 h, 1 min, 1 s) prints 01:01:01.
        long days = ms / (60 * 60 * 1000 * 24);
        long hours = (ms - (days * 60 * 60 * 1000 * 24)) / (60 * 60 * 1000);
        long minutes = (ms - (days * (60 * 60 * 1000 * 24)) - (hours * (60 * 60 * 1000))) / (60 * 1000);
        long seconds = (ms - (days * (60 * 60 * 1000 * 24)) - (hours * (60 * 60 * 1000))
                - (minutes * (60 * 1000))) / 1000;

        String hoursStr = (hours < 10 ? "0" + hours : hours + "");
        String minutesStr = (minutes < 10 ? "0" + minutes : minutes + "");
        String secondsStr = (seconds < 10 ? "0" + seconds : seconds + "");

        return !hoursStr.equals("00") ? hoursStr + ":" + minutesStr + ":" + secondsStr : minutesStr + ":" + secondsStr;
    }
}
