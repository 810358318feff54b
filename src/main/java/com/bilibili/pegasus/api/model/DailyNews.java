package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * One row of the daily list as DailyNewsParser flattens it: a day's header (type 0) or one of
 * its entries (type 1), each carrying its day's title, text, date and cover.
 */
@Keep
public class DailyNews {
    public int type;
    @Nullable
    public String spText;
    @Nullable
    public String spSubtext;
    /** The day, in seconds. */
    public long spDate;
    @Nullable
    public String spCover;

    @Nullable
    public String title;
    @Nullable
    public String cover;
    @Nullable
    public String uri;
    @Nullable
    public String param;
    @Nullable
    public String go;
    @Nullable
    public String name;
    public long duration;
    public int play;
    public int danmaku;
    public int reply;
    public int favourite;
    public long rid;
    @Nullable
    public String rname;
    public int tagId;
    @Nullable
    public String tagName;
}
