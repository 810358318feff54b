/*
 * Holds one page of the FM songs API as parsed by fastjson: the category, the cursor for the next
 * request, the songs and the channel list.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

@Keep
public class FMResponse {

    public String fmCategoryID;
    public int fmIndex; // cursor for loading next page
    /**
     * Both lists default to empty, so a reply without them leaves an empty list rather than null.
     */
    public List<FMSong> fmSongsList = Collections.emptyList();
    public List<Channel> fmCategoryList = Collections.emptyList();

    @Keep
    public static class FMSong {
        public String mid;
        @JSONField(name="song_id") public long songId = 0;
        public String author;
        public String title;

        public String recId;
        /**
         * 1 marks a favourite, as isCollected reads it. Favourite requests set it to 1 or 0.
         */
        @JSONField(name="is_collected") public int collected = 0;
        @JSONField(name="cover_url") public String coverUrl; // Photo url.

        public boolean isCollected() {
            return collected == 1;
        }
    }

    @Keep
    public static class  Channel {
        public String id;
        public String name;
    }
}
