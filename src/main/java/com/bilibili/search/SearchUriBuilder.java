/*
 * Turns a uri string into a Uri with one or two extra query parameters, choosing the jump-source
 * key and code by context or content type. buildByType returns null for content types other than
 * "av" and "pgc", while buildForType parses the other types with nothing added.
 */
package com.bilibili.search;

import android.net.Uri;
import android.support.annotation.Nullable;

import tv.danmaku.android.log.BLog;

public class SearchUriBuilder {
    public static Uri buildJumpUri(String uriText, int jumpFrom, String trackId) {
        return appendParams(uriText, "jumpFrom", String.valueOf(jumpFrom), "trackid", trackId);
    }

    public static Uri buildDefaultUri(String uriText , @Nullable String trackId) {
        // Default jump source code 3.
        return buildJumpUri(uriText, 3, trackId);
    }

    public static Uri buildOtherUri(String uri, @Nullable String trackId) {
        // Other-source jump code 721.
        return buildJumpUri(uri, 721, trackId);
    }

    @Nullable
    public static Uri buildByType(@Nullable String uriText , @Nullable String trackId, @Nullable String typeValue) {
        Uri uri = null;
        if (uriText != null) {
            // For example, "av" appends jumpFrom=3 and a trackid, while "pgc" appends
            // intentFrom=41 and a trackid.
            if ("av".equals(typeValue)) {
                uri = appendParams(uriText, "jumpFrom", String.valueOf(3), "trackid", trackId);
            } else if ("pgc".equals(typeValue)) {
                uri = appendParams(uriText, "intentFrom", String.valueOf(41), "trackid", trackId);
            }
        }
        return uri;
    }

    public static Uri buildForType(@Nullable String uriText, @Nullable String typeValue) {
        if (uriText != null) {
            if ("av".equals(typeValue)) {
                return appendParams(uriText, "jumpFrom", String.valueOf(3), null, null);
            } else if ("pgc".equals(typeValue)) {
                // This uses intentFrom 5, unlike the 41 in buildByType, and no trackid.
                return appendParams(uriText, "intentFrom", String.valueOf(5), null, null);
            } else {
                return Uri.parse(uriText);
            }
        }

        return null;
    }

    @Nullable
    public static Uri appendParams(String uriText, String key1, String value1, String key2, String value2) {
        // Any failure, including Uri.parse on a null string, is logged and yields null, so callers
        // must handle a null result.
        Uri uri = null;
        try {
            Uri.Builder builder = Uri.parse(uriText).buildUpon()
                    .appendQueryParameter(key1, value1);
            // a null second key means there is no second parameter
            if (key2 != null) {
                builder.appendQueryParameter(key2, value2);
            }
            uri = builder.build();
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }

        return uri;
    }
}
