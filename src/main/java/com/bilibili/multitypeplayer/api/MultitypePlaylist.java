package com.bilibili.multitypeplayer.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.multitypeplayer.domain.playpage.bean.UpperExtra;

import java.util.List;

/**
 * A playlist (a favourite folder) as the playlist API gives it: its info and a page of its items.
 */
@Keep
public class MultitypePlaylist {
    public Info info;
    public List<MultitypeMedia> medias;

    public List<MultitypeMedia> getMedias() {
        return medias;
    }

    @Keep
    public static class Info {
        public long id;
        public String title;
        public String cover;
        public String intro;
        public int attr;
        public int type;
        /** The owner's mid. */
        public long mid;
        @JSONField(name = "media_count")
        public int mediaCount;
        public UpperExtra upper;
        @JSONField(name = "cnt_info")
        public SocializeInfo socializeInfo;
        @JSONField(name = "like_state")
        public int likeState;
        @JSONField(name = "fav_state")
        public int favState;

        public boolean isLike() {
            return likeState == 1;
        }

        public void upLike() {
            likeState = 1;
            if (socializeInfo != null) socializeInfo.thumb_up++;
        }

        public void downLike() {
            likeState = 0;
            if (socializeInfo != null && socializeInfo.thumb_up > 0) socializeInfo.thumb_up--;
        }

        public boolean isFavorite() {
            return favState == 1;
        }

        /** Takes removed items out of the count. */
        public void remove(int count) {
            mediaCount -= count;
        }

        /** Sets the favourite state and counts it in the folder's favourites. */
        public void setFavorite(boolean favorite) {
            if (favorite != isFavorite() && socializeInfo != null) {
                socializeInfo.collect += favorite ? 1 : -1;
            }
            favState = favorite ? 1 : 0;
        }
    }
}
