package com.bilibili.bplus.im.business.event;

/** The relations (friends and groups) were synced: the contacts reload. */
public class ImMarkerEvent {
}
