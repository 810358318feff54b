package com.bilibili.app.comm.emoticon.model;

/** Whether the emoticon button of a scene shows its "new" badge. */
public class EmoticonBadgeStatus {
    public boolean active;
}
