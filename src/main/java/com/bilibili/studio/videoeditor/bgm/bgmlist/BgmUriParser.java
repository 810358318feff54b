/*
 * Reads background-music fields from the query part of a URI string and checks whether a parsed
 * Bgm is usable.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.bgm.Bgm;

public class BgmUriParser {

    /**
     * Usable means non-null with a non-zero sid and a non-empty name; parseBgm can return a Bgm
     * that fails this check.
     */
    public static boolean isValidBgm(@Nullable Bgm bgmItem) {
        return bgmItem != null && (bgmItem.sid != 0 && !TextUtils.isEmpty(bgmItem.name));
    }

    @Nullable
    public static Bgm parseBgm(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }

        // The whole string is percent-decoded once, before the query is split.
        uriStr = Uri.decode(uriStr);
        Bgm bgmItem = new Bgm();

        int firstIndex = uriStr.indexOf("?");

        // No '?', or nothing after it, yields an empty Bgm rather than null.
        if (firstIndex < 0 || uriStr.length() <= firstIndex + 1) {
            return bgmItem;
        }

        String keySeries = uriStr.substring(firstIndex + 1);
        if (!TextUtils.isEmpty(keySeries)) {
            for (String barRef : keySeries.split("&")) {
                String[] barSeries = barRef.split("=");
                // A pair without exactly one '=' stops parsing and keeps what was read so far: for
                // x?bgm_id=5&flag the result has sid 5 and no name.
                if (barSeries.length != 2) {
                    return bgmItem;
                }

                String key = barSeries[0];
                String value = barSeries[1];

                if (value == null) {
                    continue;
                }

                // Example: a?bgm_id=12&bgm_name=Song&bgm_point=3000 gives sid 12, name Song and
                // startTime 3000; unknown keys are ignored, and a non-numeric id or point throws
                // NumberFormatException.
                if ("bgm_id".equals(key)) {
                    bgmItem.sid = Integer.valueOf(value);
                } else if ("bgm_name".equals(key)) {
                    bgmItem.name = value;
                } else if ("bgm_point".equals(key)) {
                    bgmItem.startTime = Long.valueOf(value);
                }
            }
        }
        return bgmItem;
    }
}
