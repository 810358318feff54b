package com.bilibili.music.app.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public final class NumberFormatter {

    private NumberFormatter() {
    }

    /**
     * Reads a query parameter of uri as the type of defaultValue (Long, Integer or String). A
     * missing uri or parameter, or a number that does not parse, gives defaultValue.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getQueryParam(String key, Uri uri, T defaultValue) {
        String value = uri == null ? null : uri.getQueryParameter(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            if (defaultValue instanceof Long) {
                return (T) Long.valueOf(value);
            }
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(value);
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return (T) value;
    }

    /** A count as the lists show it: 12345 gives "1.2万". */
    public static String formatCount(long count) {
        return app.player.NumberFormatter.formatWan(count, "0");
    }

    public static String formatCount(int count) {
        return formatCount((long) count);
    }

    /** A size in bytes as megabytes with one decimal: 1572864 gives "1.5M". */
    public static String formatCountDouble(double bytes) {
        return String.format(Locale.US, "%.1fM", bytes / 1024 / 1024);
    }

    public static String formatSizeInMb(long bytes) {
        return formatCountDouble(bytes);
    }
}
