/*
 * Fastjson model of a favorited comic. The JSONField names map the server keys, status is compared
 * against the TYPE_ constants, and the last episode's publish time is parsed to epoch milliseconds
 * on demand.
 */
package com.bilibili.comic.response;

import android.support.annotation.Keep;

import app.player.ErrorLogger2;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class ComicFavorite {

    /**
     * Values for status. isLock matches TYPE_OFF, and a status outside 1 to 4 makes every helper
     * return false.
     */
    public static final int TYPE_UNSTART = 1;
    public static final int TYPE_WRITING = 2;
    public static final int TYPE_DONE = 3;
    public static final int TYPE_OFF = 4;

    @JSONField(name = "comic_id")
    public long comicId;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "vcover")
    public String vcover;

    @JSONField(name = "hcover")
    public String hcover;

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "last_ord")
    public String lastOrd;

    @JSONField(name = "ord_count")
    public String ordCount;

    @JSONField(name = "latest_ep_short_title")
    public String latestShortTitle;

    @JSONField(name = "last_ep_short_title")
    public String readShortTitle;

    @JSONField(name = "last_ep_publish_time")
    public String lastPublisTime;

    public boolean isLock() {
        return status == TYPE_OFF;
    }

    public boolean isUnStart() {
        return status == TYPE_UNSTART;
    }

    public boolean isWriting() {
        return status == TYPE_WRITING;
    }

    /**
     * Parses lastPublisTime as yyyy-MM-dd HH:mm:ss in the default time zone. A null string, or
     * text the parse rejects with a null Date, leads to an exception that is logged and turned
     * into 0, so callers must treat 0 as unknown.
     */
    public long getLastPublishDateTime() {
        long lendigs;
        try {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date lastTime;
            lastTime = date.parse(lastPublisTime, pos);
            lendigs = lastTime.getTime();
        } catch (Exception e) {
            ErrorLogger2.logException(e);
            lendigs = 0;
        }
        return lendigs;
    }

    public boolean isDone() {
        return TYPE_DONE == this.status;
    }
}
