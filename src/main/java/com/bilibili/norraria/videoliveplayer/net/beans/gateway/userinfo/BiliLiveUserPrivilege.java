package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The viewer's guard privilege in the room (part of the room's user info): its type (0 none,
 * 1 governor, 2 admiral, 3 captain), with the buy reminder for a viewer without one and the
 * notice that a governor's entry shows.
 */
@Keep
public class BiliLiveUserPrivilege {
    @JSONField(name = "privilege_type")
    public int privilegeType;
    @JSONField(name = "buy_guard_notice")
    public BiliLiveBuyGuardNotice buyGuardNotice;
    @JSONField(name = "notice")
    public LiveNotice notice;
}
