package com.bilibili.bplus.im.business.event;

/** A group's name, cover or announcement was changed. */
public class GroupInfoUpdateEvent {
    public final long groupId;
    public final String name;
    public final String cover;
    public final String announcement;

    public GroupInfoUpdateEvent(long groupId, String name, String cover, String announcement) {
        this.groupId = groupId;
        this.name = name;
        this.cover = cover;
        this.announcement = announcement;
    }
}
