package com.bilibili.music.app.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/** The Uri of a cover (a URL as it is, a local path as a file Uri) and a link's number parameters. */
public final class UriUtils {

    private UriUtils() {
    }

    public static Uri toUri(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return Uri.EMPTY;
        }
        if (pathOrUrl.contains("://")) {
            return Uri.parse(pathOrUrl);
        }
        return Uri.fromFile(new File(pathOrUrl));
    }

    /** The link's parameter as a number, or the default when it is missing or not a number. */
    public static Long getQueryParam(String name, Uri uri, long defaultValue) {
        String value = uri.getQueryParameter(name);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
