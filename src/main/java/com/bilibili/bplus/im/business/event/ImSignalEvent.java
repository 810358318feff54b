package com.bilibili.bplus.im.business.event;

/** The IM's database is ready (IMCore's init has loaded it). */
public class ImSignalEvent {
}
