package com.bilibili.studio.videoeditor.bgm;

/**
 * A marked point of a background music track: where it is (in seconds) and what it says there.
 */
public class BgmPointEntry {
    public long point;
    public String comment;
}
