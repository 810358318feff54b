package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed;

/** A live API answer (see LiveApiClient): the viewer in the room. */
@Keep
public class BiliLiveRoomUserInfo {
    public Info info;
    @JSONField(name = "vip_info")
    public VipInfo vipInfo;
    @JSONField(name = "extra_config")
    public ExtraConfig extraConfig;
    @JSONField(name = "medal")
    public MedalInfo medal;
    @JSONField(name = "user_level")
    public UserLevel userLevel;
    @JSONField(name = "title")
    public Title title;
    @JSONField(name = "privilege")
    public Privilege privilege;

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
    }

    @Keep
    public static class ExtraConfig {
        @JSONField(name = "show_vip_broadcast")
        public boolean showVipBroadCast;
    }

    @Keep
    public static class MedalInfo {
        @JSONField(name = "cur_weared")
        public NorraRiaUserSeed.Medal curWeared;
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

    @Keep
    public static class Privilege {
        @JSONField(name = "privilege_type")
        public int privilegeType;
    }
}
