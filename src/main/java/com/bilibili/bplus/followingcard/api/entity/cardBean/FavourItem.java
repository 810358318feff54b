/*
 * Holds one user in a list of likers as mapped from JSON: id, name, avatar, follow state, and an
 * optional nested user_info with rank, vip, verification, signature, pendant and level.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;

@Keep
public class FavourItem {
    /**
     * Has no JSONField, so it binds to a JSON key spelled exactly visble.
     */
    public int visble;


    @JSONField(name = "uid")
    public long mUid;


    @JSONField(name = "uname")
    public String mUname;


    @JSONField(name = "face_url")
    public String faceURl;


    /**
     * True when the JSON key "attend" is true.
     */
    @JSONField(name = "attend")
    public boolean isFollow;

    @Nullable
    @JSONField(name = "user_info")
    public InfoBean info;

    @Keep
    public static class InfoBean {
        public long uid;

        @Nullable
        @JSONField(name = "uname")
        public String userName;

        @Nullable
        public String face;

        @Nullable
        public String rank;

        @Nullable
        @JSONField(name = "vip")
        public UserProfile.VipBean mVip;

        @Nullable
        @JSONField(name = "official_verify")
        public OfficialVerify verify;

        @JSONField(name = "sign")
        public String mSign;
        @Nullable
        @JSONField(name = "pendant")
        public PendantBean mPendant;
        @Nullable
        @JSONField(name = "level_info")
        public LevelBean mLevelInfo;
    }


    @Keep
    public static class PendantBean {
        @JSONField(name = "image")
        public String mImage;
    }

    @Keep
    public static class LevelBean {
        @JSONField(name = "current_level")
        public int currentLevel;
    }
}
