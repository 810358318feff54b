package com.bilibili.videodownloader.utils;

/**
 * A Content-Range header value: "bytes START-END/TOTAL", where END and TOTAL may be "*"
 * (unknown). parse throws IllegalArgumentException for anything else.
 */
public class HttpByteRange {
    private final long start;
    private final long end;
    private final long totalLength;

    private HttpByteRange(long start, long end, long totalLength) {
        this.start = start;
        this.end = end;
        this.totalLength = totalLength;
    }

    public static HttpByteRange parse(String value) {
        String s = value.trim();
        if (!s.startsWith("bytes")) {
            throw new IllegalArgumentException("not a byte range: " + value);
        }
        s = s.substring(5).trim();
        int slash = s.indexOf('/');
        if (slash < 0) {
            throw new IllegalArgumentException("no length: " + value);
        }
        String range = s.substring(0, slash).trim();
        String total = s.substring(slash + 1).trim();
        long start = 0;
        long end = -1;
        if (!"*".equals(range)) {
            int dash = range.indexOf('-');
            if (dash <= 0) {
                throw new IllegalArgumentException("bad range: " + value);
            }
            start = Long.parseLong(range.substring(0, dash).trim());
            String endText = range.substring(dash + 1).trim();
            end = endText.isEmpty() || "*".equals(endText) ? -1 : Long.parseLong(endText);
            if (end >= 0 && end < start) {
                throw new IllegalArgumentException("end before start: " + value);
            }
        }
        long totalLength = "*".equals(total) ? -1 : Long.parseLong(total);
        return new HttpByteRange(start, end, totalLength);
    }

    public long getStart() {
        return start;
    }

    public boolean hasEnd() {
        return end >= 0;
    }

    public long getEnd() {
        return end;
    }

    public boolean hasTotalLength() {
        return totalLength >= 0;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
