package com.bilibili.upper.api.bean.danmu;

import android.support.annotation.Keep;

import java.util.List;

/** A page of the uploader's danmaku: the page number (pn) and its danmaku. */
@Keep
public class DanmuPage {
    public int pn;
    public int ps;
    public long total;
    public List<Danmu> list;
}
