package com.bilibili.app.preferences.api.space;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Which parts of a user's space others may see, as the space settings API reads and writes them.
 */
@Keep
public class PreferenceBiliUserSpaceSetting implements Cloneable {
    @JSONField(name = "fav_video")
    public boolean allowFavorite;
    @JSONField(name = "bangumi")
    public boolean allowBangumi;
    @JSONField(name = "groups")
    public boolean allowGroups;
    @JSONField(name = "coins_video")
    public boolean allowCoinsVideo;
    @JSONField(name = "played_game")
    public boolean allowPlayedGame;
    @JSONField(name = "likes_video")
    public boolean allowRecommendVideo;

    @Override
    public PreferenceBiliUserSpaceSetting clone() {
        try {
            return (PreferenceBiliUserSpaceSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
