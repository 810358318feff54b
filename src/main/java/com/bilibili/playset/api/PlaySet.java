package com.bilibili.playset.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.multitypeplayer.utils.AudioFlags;

/**
 * A play set (a favourites folder): its id, title, cover and item count, its owner, and its
 * attributes (bit 0 set: private; bit 1 set: no longer valid).
 */
@Keep
public class PlaySet {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "cover_type")
    public int coverType;
    @JSONField(name = "media_count")
    public int count;
    @JSONField(name = "attr")
    public int attr;
    @JSONField(name = "upper")
    public Upper upper;
    /** 1 when the folder holds the video that the list was asked for (by its id). */
    @JSONField(name = "fav_state")
    public int favorite;

    public boolean hasCurrentVideo() {
        return favorite == 1;
    }

    public boolean isPublic() {
        return (attr & 1) == 0;
    }

    public boolean isValid() {
        return (attr & 2) == 0;
    }

    /** The account's default folder: the playlist flags' bit 1 clear (AudioFlags reads them so). */
    public boolean isDefault() {
        return AudioFlags.isNonDefaultUnmasked(attr);
    }

    public long getAuthorId() {
        return upper == null ? 0 : upper.mid;
    }

    public String getAuthorName() {
        return upper == null ? null : upper.name;
    }

    @Keep
    public static class Upper {
        @JSONField(name = "mid")
        public long mid;
        @JSONField(name = "name")
        public String name;
    }
}
