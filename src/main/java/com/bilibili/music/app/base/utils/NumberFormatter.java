package com.bilibili.music.app.base.utils;

import android.net.Uri;
import android.text.TextUtils;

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
}
