package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The badge on the viewer's own card entrance in the room (part of the room's user info): whether
 * it shows, and the red dots of the activity banners that it brings.
 */
@Keep
public class MyUserCardEntranceBadge {
    @JSONField(name = "is_show")
    public int isShow;
    @JSONField(name = "banner_red_notice")
    public RedNotices bannerRedNotice;

    public boolean shouldShow() {
        return isShow == 1;
    }

    @Keep
    public static class RedNotices {
        @JSONField(name = "activity_banner")
        public ArrayList<BannerRedNotice> activityBanner;
    }
}
