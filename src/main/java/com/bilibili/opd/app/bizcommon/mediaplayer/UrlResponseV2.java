/*
 * Holds the playable URLs for one track: a list of CDN URLs with the index of the one in use, plus
 * sid, byte size, timeout and an optional temp cache path. The static helpers return null or do
 * nothing unless cdns is non-empty and the index lies inside it.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

@Keep
public class UrlResponseV2 {
    public String tempCachePath;
    public List<String> cdns = Collections.emptyList();
    public long sid;
    public String info = "";
    /**
     * Read from the JSON key type; defaults to 1 and must be 0 or more for isValidForDownload.
     */
    @JSONField(name = "type") public int urlType = 1;
    public int size;
    public int indexOfUrlToUse = 0;
    public int timeout;

    public UrlResponseV2() {

    }

    public UrlResponseV2(long sid) {
        this.sid = sid;
    }

    public static String getCurrentUrl(UrlResponseV2 urlResponse) {
        return urlResponse == null || urlResponse.cdns == null || urlResponse.cdns.size() == 0
                || urlResponse.indexOfUrlToUse >= urlResponse.cdns.size()
                || urlResponse.indexOfUrlToUse < 0
                ? null
                : urlResponse.cdns.get(urlResponse.indexOfUrlToUse);
    }

    /**
     * Overwrites the current entry in place, so cdns must be a modifiable list; set on an
     * unmodifiable list throws UnsupportedOperationException.
     */
    public static void setCurrentUrl(UrlResponseV2 urlResponse, String url) {
        if (urlResponse == null || urlResponse.cdns == null || urlResponse.cdns.size() == 0
                || urlResponse.indexOfUrlToUse >= urlResponse.cdns.size()
                || urlResponse.indexOfUrlToUse < 0) {
            return;
        }
        urlResponse.cdns.set(urlResponse.indexOfUrlToUse, url);
    }

    /**
     * Unlike isValidForDownload, also needs a positive sid and an in-range index.
     */
    public boolean isValid() {
        return sid > 0 && cdns != null && cdns.size() > 0 && indexOfUrlToUse >= 0
                && indexOfUrlToUse < cdns.size();
    }

    public boolean isValidForDownload() {
        return cdns != null && cdns.size() > 0 && urlType >= 0;
    }

    public boolean hasTryAllCDN() {
        return indexOfUrlToUse == cdns.size() - 1;
    }

    /**
     * True while a later CDN is left: with 3 URLs, index 1 gives 1 < 2 and allows a retry, index 2
     * does not.
     */
    public static boolean shouldRetry(UrlResponseV2 lastUrlResponse) {
        return lastUrlResponse != null && lastUrlResponse.sid > 0
                && lastUrlResponse.cdns != null && lastUrlResponse.cdns.size() > 0
                && lastUrlResponse.indexOfUrlToUse < lastUrlResponse.cdns.size() - 1;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("UrlResponseV2{");
        sb.append("cdns=").append(cdns);
        sb.append(", sid=").append(sid);
        sb.append(", info='").append(info).append('\'');
        sb.append(", urlType=").append(urlType);
        sb.append(", indexOfUrlToUse=").append(indexOfUrlToUse);
        sb.append(", tempCachePath='").append(tempCachePath).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
