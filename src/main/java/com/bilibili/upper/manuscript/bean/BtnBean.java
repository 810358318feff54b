package com.bilibili.upper.manuscript.bean;

import android.support.annotation.Keep;

/**
 * A button under a manuscript in the lists: its text, what it does (5 share, 6 data, 7 edit,
 * 8 more, 9 comments, 10 delete; an upload task's own: 1 pause, 2 go on, 3 retry, 4 delete) and
 * whether it is disabled (non-zero).
 */
@Keep
public class BtnBean {
    public String name;
    public int type;
    public int disable;

    public BtnBean(String name, int type, int disable) {
        this.name = name;
        this.type = type;
        this.disable = disable;
    }
}
