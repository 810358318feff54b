package com.bilibili.bplus.im.business.event;

/** Something new arrived for the notice pages (likes, replies, mentions): their listeners reload. */
public class NoopEvent {
}
