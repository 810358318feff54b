package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the viewer in the room. */
@Keep
public class BiliLiveRoomUserInfo {
    public Info info;
    @JSONField(name = "vip_info")
    public VipInfo vipInfo;
    @JSONField(name = "extra_config")
    public ExtraConfig extraConfig;
    @JSONField(name = "medal")
    public BiliLiveUserMedalInfo medal;
    @JSONField(name = "user_level")
    public UserLevel userLevel;
    @JSONField(name = "title")
    public Title title;
    @JSONField(name = "privilege")
    public BiliLiveUserPrivilege privilege;
    @JSONField(name = "relation")
    public Relation relation;
    @JSONField(name = "property")
    public BiliLiveUserRoomProperty property;
    @JSONField(name = "user_reward")
    public UserReward userReward;
    @JSONField(name = "my_user_card_entrance_badge")
    public MyUserCardEntranceBadge myUserCardEntranceBadge;
    /** Whether the viewer is one of the room's admins. */
    @JSONField(name = "is_admin")
    public boolean admin;

    public boolean isCurrentUserAdmin() {
        return admin;
    }

    /** Who the viewer is. */
    @Keep
    public static class Info {
        public long uid;
        @JSONField(name = "uname")
        public String uName;
        @JSONField(name = "face")
        public String avatar;
    }

    @Keep
    public static class VipInfo {
        public int vip;
        public int svip;

        public boolean isVip() {
            return vip == 1 || svip == 1;
        }
    }

    @Keep
    public static class ExtraConfig {
        @JSONField(name = "show_vip_broadcast")
        public boolean showVipBroadCast;
    }

    /** The viewer's relation to the anchor. */
    @Keep
    public static class Relation {
        @JSONField(name = "is_followed")
        public boolean isFollowed;
    }

    /** What the room gives the viewer: the entry effect shown when the viewer comes in. */
    @Keep
    public static class UserReward {
        @JSONField(name = "entry_effect")
        public BiliLiveEntryEffect entryEffect;
    }

    @Keep
    public static class UserLevel {
        public int level;
        public int color;
    }

    @Keep
    public static class Title {
        public String title;
        public String activity;
    }

}
