package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;

/**
 * Query helpers for the pages that the web container opens.
 */
public final class WebUrlHelper {
    private WebUrlHelper() {
    }

    /** The url with key=value added to its query. */
    public static String addQueryParameter(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }
}
