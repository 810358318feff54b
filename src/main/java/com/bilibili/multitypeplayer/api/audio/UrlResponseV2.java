/*
 * Holds the result of an audio URL lookup: a list of CDN URLs, a cursor indexOfUrlToUse into that
 * list, and the available qualities. The static helpers read or replace the URL under the cursor,
 * and return null or do nothing when the response, the list or the cursor is unusable. shouldRetry
 * and hasTryAllCDN tell whether the cursor can still move on to another CDN.
 */
package com.bilibili.multitypeplayer.api.audio;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

@Keep
public class UrlResponseV2 {
    /**
     * cdn url list.
     */
    public List<String> cdns = Collections.emptyList();
    /**
     * audio id.
     */
    public long sid;
    /**
     * url info.
     */
    public String info = "";
    @JSONField(name = "type")
    public int urlType = 1;
    /**
     * index of the cdn url to use.
     */
    public int indexOfUrlToUse = 0;
    /**
     * audio quality list.
     */
    public List<AudioQuality> qualities = Collections.emptyList();
    public int size;
    public int timeout;
    /**
     * Temporary cache path.
     */
    public String tempCachePath;

    public UrlResponseV2() {
    }

    public UrlResponseV2(long sid) {
        this.sid = sid;
    }

    /**
     * Returns null instead of throwing when the cursor is outside the list, for example index 2
     * with two URLs.
     */
    public static String getCurrentUrl(UrlResponseV2 resp) {
        if (resp == null || resp.cdns == null
                || resp.cdns.size() == 0
                || resp.indexOfUrlToUse >= resp.cdns.size()
                || resp.indexOfUrlToUse < 0) {
            return null;
        }

        return resp.cdns.get(resp.indexOfUrlToUse);
    }

    /**
     * The same guard as getCurrentUrl also keeps set from being called on the default
     * Collections.emptyList(), which rejects changes.
     */
    public static void setCurrentUrl(UrlResponseV2 resp, String url) {
        if (resp == null || resp.cdns == null
                || resp.cdns.size() == 0
                || resp.indexOfUrlToUse >= resp.cdns.size()
                || resp.indexOfUrlToUse < 0) {
            return;
        }

        resp.cdns.set(resp.indexOfUrlToUse, url);
    }

    public boolean isValid() {
        return sid > 0
                && cdns != null
                && cdns.size() > 0
                && indexOfUrlToUse >= 0
                && indexOfUrlToUse < cdns.size();
    }

    /**
     * True only when the cursor sits on the last URL; an empty list gives size - 1 = -1 and so
     * returns false.
     */
    public boolean hasTryAllCDN() {
        return cdns != null && indexOfUrlToUse == cdns.size() - 1;
    }

    public static boolean shouldRetry(UrlResponseV2 resp) {
        return resp != null
                && resp.sid > 0
                && resp.cdns != null
                && resp.cdns.size() > 0
                && resp.indexOfUrlToUse < resp.cdns.size() - 1;
    }

    @Override
    public String toString() {
        return "UrlResponseV2{" +
                "cdns=" + cdns +
                ", sid=" + sid +
                ", info='" + info + '\'' +
                ", urlType=" + urlType +
                ", indexOfUrlToUse=" + indexOfUrlToUse +
                ", tempCachePath='" + tempCachePath + '\'' +
                '}';
    }
}
