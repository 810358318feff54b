/*
 * Turns a bytes-per-second speed into a short label, and a byte count plus a speed into a
 * remaining-time label. All arithmetic is whole-number division.
 */
package app.player;

import android.util.Log;

/**
 * Description: Calculates remaining time based on speed.
 */
public class SpeedFormatter {
    public static String formatSpeed(long speedBytes) {
        String speedMsg;
        // Units step by 1024 and are truncated: 1536 gives 1K/s and 5,000,000 gives 4M/s. Negative
        // input shows 0B/s.
        if (speedBytes < 0) {
            Log.e("SpeedHelper", "bytes < 0");
            speedMsg = "0B/s";
        } else if (speedBytes < 1024) {
            speedMsg = speedBytes + "B/s";
        } else if (speedBytes < 1024 * 1024) {
            speedMsg = ((int) speedBytes / 1024) + "K/s";
        } else {
            speedMsg = ((int) speedBytes / (1024 * 1024)) + "M/s";
        }
        return speedMsg;
    }

    public static String formatRemainingTime(long mSize, long speedBytes) {
        String timeMsg;
        // Seconds are mSize / speedBytes, truncated. Zero speed, zero or negative seconds, and 24
        // hours or more all show -.
        if (speedBytes == 0) {
            Log.e("SpeedHelper", "speedBytes == 0");
            timeMsg = "-";
        } else {
            long time = mSize / speedBytes;
            if (time <= 0) {
                Log.e("SpeedHelper", "seconds <= 0");
                timeMsg = "-";
            } else if (time < 60) {
                timeMsg = time + "秒";
            } else if (time < (60 * 60)) {
                timeMsg = formatMinutesSeconds(time);
            } else if (time / (60 * 60) < 10) {
                String hourMsg = "0" + time / (60 * 60);
                String minuteMsg = formatMinutesSeconds(time % (60 * 60));
                timeMsg = hourMsg + ":" + minuteMsg;
            } else if (time / (60 * 60) >= 10 && time / (60 * 60) < 24) {
                String hourMsg = "" + time / (60 * 60);
                String minuteMsg = formatMinutesSeconds(time % (60 * 60));
                timeMsg = hourMsg + ":" + minuteMsg;
            } else {
                Log.e("SpeedHelper", "time so big");
                timeMsg = "-";
            }
        }
        return timeMsg;
    }

    /**
     * Splits a count of seconds below one hour into zero-padded mm:ss; for example, 125 gives
     * 02:05.
     */
    private static String formatMinutesSeconds(long time) {
        String secondMsg = "";
        if ((time % 60) < 10) {
            secondMsg = "0" + (time % 60);
        } else {
            secondMsg = "" + (time % 60);
        }
        String minuteMsg = "";
        if ((time / 60) < 10) {
            minuteMsg = "0" + (time / 60);
        } else {
            minuteMsg = "" + (time / 60);
        }
        return minuteMsg + ":" + secondMsg;
    }
}
