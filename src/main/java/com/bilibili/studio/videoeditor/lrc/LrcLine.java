package com.bilibili.studio.videoeditor.lrc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One timed line of a lyrics (.lrc) file: its time in milliseconds, its text, and whether the
 * list shows it as the line now playing.
 */
public class LrcLine {

    private static final Pattern LINE = Pattern.compile("^((?:\\[\\d+:\\d+(?:[.:]\\d+)?\\])+)(.*)$");
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    public long time;
    public String text;
    public boolean highlighted;

    /** A line such as "[01:02.50][02:10.00]text" gives one LrcLine per time tag; a line without one (a header tag) gives none. */
    public static List<LrcLine> parseLine(String line) {
        List<LrcLine> lines = new ArrayList<>();
        Matcher m = LINE.matcher(line.trim());
        if (!m.matches()) {
            return lines;
        }
        String text = m.group(2).trim();
        Matcher t = TIME.matcher(m.group(1));
        while (t.find()) {
            LrcLine lrcLine = new LrcLine();
            String fraction = t.group(3) == null ? "0" : t.group(3);
            // "50" in [01:02.50] is hundredths, "500" thousandths
            long millis = Long.parseLong(fraction) * (long) Math.pow(10, 3 - Math.min(3, fraction.length()));
            lrcLine.time = Long.parseLong(t.group(1)) * 60000 + Long.parseLong(t.group(2)) * 1000 + millis;
            lrcLine.text = text;
            lines.add(lrcLine);
        }
        return lines;
    }
}
