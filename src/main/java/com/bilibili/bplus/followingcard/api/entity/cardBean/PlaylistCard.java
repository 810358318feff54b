/*
 * Plain playlist data with id, intro, cover and cover type, media count, title and the owner in
 * upper. The field names match the JSON keys directly, since none carry a JSONField name.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class PlaylistCard {
    public long id;
    @Nullable
    public String intro;
    @Nullable
    public String cover;
    public int cover_type;
    public int media_count;
    @Nullable
    public String title;
    @Nullable
    public UserBean upper;

    @Keep
    public static class UserBean {
        public long mid;
        public String face;
        public String name;
    }
}
