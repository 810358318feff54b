package app.player;

import android.support.annotation.RestrictTo;

import java.io.PrintWriter;

/**
 * Formats durations given in milliseconds.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DurationFormatter {

    /**
     * Guards the shared buffer. printDuration holds it from formatting until the String has been
     * copied out.
     */
    private final static Object lock = new Object();
    /**
     * Replaced with a larger array when a wider width is requested; never shrunk.
     */
    private static char[] buffer = new char[24];

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    private static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    /**
     * Calculate the number of characters one field takes in the formatted duration.
     *
     * @param value            value of the field
     * @param fieldLen         number of characters added besides the digits
     * @param fieldLenAccurate whether the field is always printed
     * @param width            minimum number of digits, <code>0</code> refers to auto
     * @return the calculated width
     */
    private static int calcFieldWidth(int value, int fieldLen, boolean fieldLenAccurate, int width) {
        // Result is the digit count plus fieldLen, or 0 when the field is omitted. Example: value
        // 5, fieldLen 1, not accurate gives 2 ("5d"); value 0, not accurate gives 0.
        if (value > 99 || (fieldLenAccurate && width >= 3)) {
            fieldLen += 3;
        } else if (value > 9 || (fieldLenAccurate && width >= 2)) {
            fieldLen += 2;
        } else if (fieldLenAccurate || (value > 0)) {
            fieldLen += 1;
        } else {
            return 0;
        }
        return fieldLen;
    }

    /**
     * Write one field of the duration followed by its suffix.
     *
     * @param dst      destination buffer
     * @param value    value of the field
     * @param suffix   character written after the digits
     * @param pos      index to start writing at
     * @param forceVal always include field in formatting
     * @param width    minimum number of digits, <code>0</code> refers to auto
     * @return index of next not written char in dst array
     */
    private static int writeField(char[] dst, int value, char suffix, int pos,
            boolean forceVal, int width) {
        // A zero field that is not forced is skipped entirely, with no suffix.
        if (!forceVal && value <= 0) {
            return pos;
        }
        final int startPos = pos;
        if (forceVal && width >= 3 || value > 99) {
            int dig = value / 100;
            dst[pos] = (char) (dig + '0');
            pos++;
            value -= (dig * 100);
        }
        // Once a hundreds digit is written, the tens digit must follow even when it is zero: 105
        // gives "105", not "15".
        if (forceVal && width >= 2 || value > 9 || startPos != pos) {
            int dig = value / 10;
            dst[pos] = (char) (dig + '0');
            pos++;
            value -= (dig * 10);
        }
        {
            int dig = value;
            dst[pos] = (char) (dig + '0');
            pos++;
        }
        dst[pos] = suffix;
        pos++;
        return pos;
    }

    private static int formatDuration(long duration, int width) {
        if (buffer.length < width) {
            buffer = new char[width];
        }
        final char[] formatted = buffer;
        // Zero is a bare "0" with no sign or unit, right-aligned in width. Width 4 gives "   0";
        // width 0 gives "0".
        if (duration == 0) {
            int i = 0;
            final int dstLen = width - 1;
            while (i < dstLen) {
                formatted[i] = ' ';
                i++;
            }
            formatted[i] = '0';
            return i + 1;
        }
        int pos, seconds;
        char prefix;
        if (duration > 0) {
            prefix = '+';
        } else {
            duration = -duration;
            prefix = '-';
        }

        // The sign has already been stripped, so millis and every field below are non-negative.
        int millis = (int) (duration % 1000);
        int days = 0, hours = 0, minutes = 0;

        seconds = (int) (Math.floor(duration / 1000));
        // Example: 3723456 ms gives millis 456, hours 1, minutes 2, seconds 3. That prints
        // "+1h02m03s456ms" with a width and "+1h2m3s456ms" without.
        if (seconds >= SECONDS_PER_DAY) {
            days = seconds / SECONDS_PER_DAY;
            seconds -= days * SECONDS_PER_DAY;
        }
        if (seconds >= SECONDS_PER_HOUR) {
            hours = seconds / SECONDS_PER_HOUR;
            seconds -= hours * SECONDS_PER_HOUR;
        }
        if (seconds >= SECONDS_PER_MINUTE) {
            minutes = seconds / SECONDS_PER_MINUTE;
            seconds -= minutes * SECONDS_PER_MINUTE;
        }
        if (width != 0) {
            int fieldLen = calcFieldWidth(days, 1, false, 0);
            fieldLen += calcFieldWidth(hours, 1, fieldLen > 0, 2);
            fieldLen += calcFieldWidth(minutes, 1, fieldLen > 0, 2);
            fieldLen += calcFieldWidth(seconds, 1, fieldLen > 0, 2);
            // Millis carry two extra characters ("ms"), and the trailing +1 counts the sign.
            fieldLen += calcFieldWidth(millis, 2, true, fieldLen > 0 ? 3 : 0) + 1;

            pos = 0;
            // Left-pads with spaces up to width. Output longer than width is not cut.
            while (fieldLen < width) {
                formatted[pos] = ' ';
                pos++;
                fieldLen++;
            }
        } else {
            pos = 0;
        }

        formatted[pos] = prefix;
        pos++;

        final int start = pos;
        boolean accurateWidth = width != 0;
        // Days are never padded. Each later field is forced once an earlier one was written, so
        // inner zeros still appear, e.g. "00m".
        pos = writeField(formatted, days, 'd', pos, false, 0);
        pos = writeField(formatted, hours, 'h', pos, pos != start, accurateWidth ? 2 : 0);
        pos = writeField(formatted, minutes, 'm', pos, pos != start,
                accurateWidth ? 2 : 0);
        pos = writeField(formatted, seconds, 's', pos, pos != start,
                accurateWidth ? 2 : 0);
        // Millis are always printed. The 'm' suffix plus the 's' below spell "ms".
        pos = writeField(formatted, millis, 'm', pos, true,
                (accurateWidth && pos != start) ? 3 : 0);
        formatted[pos] = 's';
        return pos + 1;
    }

    /**
     * Print a duration given in milliseconds.
     *
     * @param dst      Where to append the duration
     * @param duration Time duration, in milliseconds
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void printDuration(long duration, PrintWriter dst, int width) {
        synchronized (lock) {
            int len = formatDuration(duration, width);
            dst.print(new String(buffer, 0, len));
        }
    }

    /**
     * Print a duration given in milliseconds.
     *
     * @param dst      Where to append the duration
     * @param duration Time duration, in milliseconds
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void printDuration(long duration, PrintWriter dst) {
        // Width 0 means no padding and the fewest digits.
        printDuration(duration, dst, 0);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void printDurationSince(long past, long now, PrintWriter dst) {
        // A past of 0 prints "--". Otherwise past - now is printed, so past=1000, now=3000 prints
        // "-2s0ms".
        if (past == 0) {
            dst.print("--");
        } else {
            printDuration(past - now, dst, 0);
        }
    }
}
