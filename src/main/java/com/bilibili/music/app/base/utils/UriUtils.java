package com.bilibili.music.app.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/** The Uri of a cover: a URL (with a scheme) as it is, a local path as a file Uri. */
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
}
