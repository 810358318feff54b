/*
 * Maps the topic_rcmd part of a response into a list of recommended users. Each user carries name,
 * face, recommendation text, verify state and optional VIP data, and reports its parsed type field
 * through TypedItem.getType.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import app.player.TypedItem;

import java.util.List;

@Keep
public class RecommendUsersCard {

    @JSONField(name = "topic_rcmd")
    public TopicRcmdBean topicRcmd;

    @Keep
    public static class TopicRcmdBean {
        @JSONField(name = "rcmd_users")
        public List<RcmdUsersBean> rcmdUsers;

        @Keep
        public static class RcmdUsersBean implements TypedItem {

            public long uid;
            public String uname;
            public String recommend;
            @Nullable
            public UserProfile.VipBean vip;
            /**
             * Starts false and stays false when the payload gives no value for it.
             */
            public boolean isFollow = false;

            public int type;
            @JSONField(name = "face_url")
            public String faceUrl;

            /**
             * The JSON key is spelled offical_verify, so this annotation must keep that exact
             * spelling for the value to map.
             */
            @JSONField(name = "offical_verify")
            public int officalVerify;


            @Override
            public int getType() {
                return type;
            }
        }
    }
}
