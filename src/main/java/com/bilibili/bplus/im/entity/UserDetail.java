package com.bilibili.bplus.im.entity;

import java.util.Date;

/**
 * A group member as the member lists show it: the user's row (name, face), the member's role and
 * the member info row (fan medal and guard levels), with the times each row was stored.
 */
public class UserDetail {
    public long uid;
    public int role;
    public String nickName;
    public String face;
    public int fansLevel;
    public int guardLevel;
    public int fansMedalColor;
    public Date userUpdateTime;
    public Date groupMemberInfoUpdateTime;

    public UserDetail() {
    }

    public UserDetail(User user) {
        uid = user.getId();
        nickName = user.getNickName();
        face = user.getFace();
        userUpdateTime = user.getUpdateTime();
    }

    /** The user row is missing or older than User's refresh window. */
    public boolean needUserUpdate() {
        return isStale(userUpdateTime, User.UPDATE_TIME_INTERVAL);
    }

    /** The member info row is missing or older than GroupMemberInfo's refresh window. */
    public boolean needGroupMemberInfoUpdate() {
        return isStale(groupMemberInfoUpdateTime, GroupMemberInfo.UPDATE_TIME_INTERVAL);
    }

    private static boolean isStale(Date time, long interval) {
        return time == null || new Date().getTime() - time.getTime() > interval;
    }

    @Override
    public String toString() {
        return "UserDetail{uid=" + uid + ", role=" + role + ", nickName='" + nickName + "'}";
    }
}
