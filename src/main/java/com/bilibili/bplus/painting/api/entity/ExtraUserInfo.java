/*
 * Maps a JSON object with card, feed and user sections onto three nested holders of ints and
 * strings, each kept by @Keep; only User adds logic, treating verify equal to 1 as verified.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ExtraUserInfo {

    @JSONField(name = "card")
    public Card mCard;

    @JSONField(name = "feed")
    public Feed mFeed;

    @JSONField(name = "user")
    public User mUser;

    @Keep
    public static class Card {

        @JSONField(name = "verify")
        public int verify;
    }

    @Keep
    public static class Feed {
        @JSONField(name = "is_followed")
        public int mIsFollowed;
    }

    @Keep
    public static class User {

        @JSONField(name = "role")
        public int mRole;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "verify")
        public int verify;
        @JSONField(name = "user_level")
        public int userLevel;
        @JSONField(name = "master_level")
        public int masterLevel;

        /**
         * Any other value, including the default 0 when the key is absent, reads as not verified.
         */
        public boolean isVerify() {
            return this.verify == 1;
        }
    }
}
