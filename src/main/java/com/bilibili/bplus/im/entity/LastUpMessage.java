/*
 * A summary of the newest unread message from an up-style account: its id, unread total, title and
 * time. fastjson fills the fields, and toString prints them. The time arrives as text, not as a
 * number.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class LastUpMessage {
    @JSONField(name = "id")
    public long id;//最后的未读消息id
    @JSONField(name = "unread")
    public int unread;//未读总数
    @JSONField(name = "title")
    public String title;//未读消息对应的title
    @JSONField(name = "time")
    public String time;//时间戳

    @Override
    public String toString() {
        return "LastUpMessage{" +
                "id=" + id +
                ", unread=" + unread +
                ", title='" + title + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
