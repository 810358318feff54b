/*
 * Page of folders returned by getFavoriteMultiPage or getCollectedFolders: a count and the
 * folders, each with a fav_state flag readable and writable as a boolean.
 */
package com.bilibili.music.app.domain.favorite;

import android.support.annotation.Keep;

import com.bilibili.multitypeplayer.api.SocializeInfo;

import java.util.Collections;
import java.util.List;

@Keep
public class FavoriteMultiPage {

    public int count;
    /**
     * Defaults to an immutable empty list, so adding to it throws; code that appends must assign a
     * new list first.
     */
    public List<Folder> list = Collections.emptyList();

    @Keep
    public static class Folder {
        public int attr;
        public String cover;
        public long ctime;
        public int fav_state;
        public int id;
        public String intro;
        public int like_state;
        public int media_count;
        public long mid;
        public long mtime;
        public SocializeInfo socializeInfo;
        public String title;

        public boolean isFavorite() {
            return fav_state == 1;
        }

        /**
         * Writes 1 or 0, the same encoding isFavorite reads.
         */
        public void setFavorite(boolean isFavorite) {
            this.fav_state = isFavorite ? 1 : 0;
        }
    }
}
