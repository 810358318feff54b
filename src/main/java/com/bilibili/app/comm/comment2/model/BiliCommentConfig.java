package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** What the thread's page shows: the admin entry, the delete log, topics; and whether it is read only. */
@Keep
public class BiliCommentConfig {
    @JSONField(name = "showadmin")
    public int showAdmin;

    @JSONField(name = "showentry")
    public int showEntry;

    @JSONField(name = "showtopic")
    public int showTopic;

    @JSONField(name = "showfloor")
    public int showFloor;

    @JSONField(name = "showupflag")
    public int showUpFlag;

    @JSONField(name = "show_del_log")
    public boolean mShowDelLog;

    @JSONField(name = "read_only")
    public boolean mReadOnly;

    public boolean isShowAdmin() {
        return showAdmin == 1;
    }

    public boolean isShowEntry() {
        return showEntry == 1;
    }

    public boolean isShowTopic() {
        return showTopic == 1;
    }

    public boolean isShowFloor() {
        return showFloor == 1;
    }

    public boolean isShowUpFlag() {
        return showUpFlag == 1;
    }
}
