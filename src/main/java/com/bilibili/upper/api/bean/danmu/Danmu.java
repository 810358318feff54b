package com.bilibili.upper.api.bean.danmu;

import android.support.annotation.Keep;

/**
 * One danmaku on the uploader's videos, as the danmaku management lists it: its sender, text,
 * time (seconds), the video (aid, oid the part's cid, cover), and its state (0 normal, 1 deleted,
 * 2 protected, 3 unprotected); the sender's relation to the uploader (2, 3 a fan) and charge.
 */
@Keep
public class Danmu {
    public long id;
    public long oid;
    public long aid;
    public long mid;
    public String msg;
    public long ctime;
    public int state;
    public int relation;
    public int isElec;
    public String uname;
    public String uface;
    public String cover;
    public String title;
}
