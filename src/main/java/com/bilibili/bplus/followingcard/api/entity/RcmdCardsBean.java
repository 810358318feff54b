/*
 * Holds one block of recommended users as fastjson reads it. The block has a type, a position, a
 * tracking id and a list of users, and each user carries follow state, fan count, a recommendation
 * reason and a basic profile.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import app.player.TypedItem;

import java.util.List;

@Keep
public class RcmdCardsBean {

    public int type;
    public int pos;
    @Nullable
    public List<UsersBean> users;
    @Nullable
    public String trackid;

    @Keep
    public static class UsersBean implements TypedItem {

        public boolean isFollow;
        @Nullable
        public FeedBean feed;
        @Nullable
        public RecommendBean recommend;
        @Nullable
        @JSONField(name = "basic_profile")
        public UserProfile basicProfile;

        /**
         * Every user returns 0, so code that switches on getType sees the same kind for all
         * entries in users.
         */
        @Override
        public int getType() {
            return 0;
        }

        @Keep
        public static class FeedBean {

            public int fans_cnt;
        }

        @Keep
        public static class RecommendBean {

            public long tid;
            public long sub_tid;
            @Nullable
            public String rec_reason;
        }
    }
}
