/*
 * Holds one chat message summary: id, unread count, time and title.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

/**
 * 小光光消息实体
 */
@Keep
public class UpMessageBean {

    public long id;
    public int unread;
    public String time;
    public String title;

}
