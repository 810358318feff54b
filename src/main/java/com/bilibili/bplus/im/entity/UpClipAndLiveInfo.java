package com.bilibili.bplus.im.entity;

/**
 * A group owner's latest clip and live room, as the group's page asks for them.
 */
public class UpClipAndLiveInfo {
}
