package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;

/**
 * Query helpers for the links that the module web pages read.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /** The link's value for key; defaultValue when the link has none (or can't carry a query). */
    public static String getQueryParameter(Uri uri, String key, String defaultValue) {
        String value = uri != null && uri.isHierarchical() ? uri.getQueryParameter(key) : null;
        return value == null ? defaultValue : value;
    }
}
