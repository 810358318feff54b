/*
 * Holds one parsed LRC lyric row and turns raw text lines into such rows. parse makes one
 * offset-only row from an offset line and one row at time zero from a by/ti/ar/al tag line. A
 * timed line becomes one row per time tag, and those rows share the trailing text. Rows order by
 * timeMs through compareTo and cross process boundaries as Parcelables, so the field order must
 * match between the Parcel constructor and writeToParcel.
 */
package com.bilibili.music.app.ui.view.lyrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcRow implements Parcelable, Comparable {
    private static Pattern OFFSET_PATTERN = Pattern.compile("^\\[offset:(\\d{1,3})\\]$");
    private static Pattern TAG_PATTERN = Pattern.compile("^\\[(by|ti|ar|al):(.*)\\]$");
    /**
     * Minutes take one or two digits and seconds exactly two. An optional fraction of one to three
     * digits may follow a '.', '|' or ':' separator.
     */
    private static Pattern TIME_PATTERN = Pattern.compile("\\[(\\d{1,2}):(\\d{2})([.|:]\\d{1,3})?\\]");
    private static Formatter FORMATTER = new Formatter();

    public static final Parcelable.Creator<LrcRow> CREATOR = new Parcelable.Creator<LrcRow>() {
        @Override
        public LrcRow createFromParcel(Parcel parcel) {
            return readRow(parcel);
        }
        @Override
        public LrcRow[] newArray(int size) {
            return newRowArray(size);
        }
        public LrcRow readRow(Parcel s) {
            return new LrcRow(s);
        }
        public LrcRow[] newRowArray(int n) {
            return new LrcRow[n];
        }
    };

    /**
     * Integer.MAX_VALUE marks a row without an offset; only the int constructor sets a real one.
     */
    public int offset = Integer.MAX_VALUE;

    public long timeMs;

    public String content;
    public String timeText;

    public int compareTo(Object o) {
        return compareByTime((LrcRow) o);
    }

    public LrcRow(int offset){
        this.offset = offset;
    }

    public LrcRow(String content) {
        this.timeText = "";
        // Untimed rows get timeMs -1, so compareByTime sorts them before any row at zero or later.
        this.timeMs = -1;
        this.content = content;
    }

    public LrcRow(String timeText, long timeMs, String content) {
        this.timeText = timeText;
        this.timeMs = timeMs;
        this.content = content;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing only one side corrupts
     * the data.
     */
    protected LrcRow(Parcel in) {
        offset = in.readInt();
        timeMs = in.readLong();
        content = in.readString();
        timeText = in.readString();
    }

    public String toString() {
        return "LrcRow{" +
                "offset=" + offset +
                ", time=" + timeMs +
                ", content='" + content + '\'' +
                ", strTime='" + timeText + '\'' +
                '}';
    }

    public static List<LrcRow> parse(String rowStr) throws NotLrcException {
        // Null or empty input returns null, and so does a line matching none of the patterns, so
        // callers must handle null.
        if (TextUtils.isEmpty(rowStr)){
            return null;
        }
        Matcher matcher = OFFSET_PATTERN.matcher(rowStr);
        if (matcher.find()) {
            String offsetStr = matcher.group(1);
            int offset = Integer.MAX_VALUE;
            try {
                offset = Integer.parseInt(offsetStr);
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
            // If parsing fails, offset stays at MAX_VALUE and null is returned instead of a row.
            return offset == Integer.MAX_VALUE ? null : Collections.singletonList(new LrcRow(offset));
        } else {
            // Tag lines (by/ti/ar/al) become a single row at time zero
            Matcher tagMatch = TAG_PATTERN.matcher(rowStr);
            if (tagMatch.find()) {
                String content = tagMatch.group(2);
                return Collections.singletonList(new LrcRow("00:00.00", 0, content));
            }
            // Parse lyrics
            Matcher timeMatcher = TIME_PATTERN.matcher(rowStr);
            List<LrcRow> rows = null;
            int lastIndex = 0;
            while (timeMatcher.find()) {
                String minStr = timeMatcher.group(1);
                String secStr = timeMatcher.group(2);
                String mSecStr = null;
                if (timeMatcher.group(3) != null){
                    // Drops the leading separator so only the fraction digits remain.
                    mSecStr = timeMatcher.group(3).substring(1);
                }
                try {
                    // For [01:02.5] this gives min 1, sec 2 and mSec 5. One fraction digit is
                    // scaled by 100, two by 10 and three are kept, so timeMs becomes 62500 and
                    // timeText becomes 01:02:5.
                    int min = Integer.parseInt(minStr);
                    int sec = Integer.parseInt(secStr);
                    int mSec = mSecStr == null ? 0 : Integer.parseInt(mSecStr);
                    if (rows == null) {
                        rows = new ArrayList<>();
                    }
                    // The fractional part is scaled to milliseconds by its digit count
                    rows.add(new LrcRow(minStr + ":" + secStr + (mSecStr == null ? "" : ":" + mSecStr),
                            min * 60 * 1000 + sec * 1000 + (mSecStr == null ? 0 : mSecStr.length() > 2 ? mSec : mSecStr.length() == 1 ? mSec * 100 : mSec * 10),
                            null));
                    // lastIndex sums the lengths of the matched tags. For [00:01.00][00:05.00]Hi
                    // it reaches 20, so every row gets the content Hi.
                    lastIndex += timeMatcher.group(0).length();
                } catch (NumberFormatException e) {
                    ErrorReporter2.report(e);
                    // A single unparsable number discards the whole line instead of returning
                    // partial rows.
                    return null;
                }
            }
            if (rows != null) {
                for (LrcRow row : rows) {
                    row.content = rowStr.substring(lastIndex);
                }
            }

            return rows;
        }
    }

    public static String formatTime(long time){
        // 62500 ms formats as 01:02:500. Minutes are not wrapped at an hour, so 3600000 formats as
        // 60:00:000.
        long minute = time / 60000L;
        long second = time % 60000L / 1000L;
        long mSecond = time % 1000L;

        return String.format(Locale.CHINESE, "%02d:%02d:%03d", minute, second, mSecond);
    }

    public int compareByTime(LrcRow another) {
        // Orders ascending by timeMs through the sign of the difference.
        return (int) (this.timeMs - another.timeMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(offset);
        dest.writeLong(timeMs);
        dest.writeString(content);
        dest.writeString(timeText);
    }
}
