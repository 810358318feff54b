/*
 * fastjson model for one up-list entry; UpNotificationFragment identifies entries by
 * notificationId and orders them by descending cursor string.
 */
package com.bilibili.bplus.privateletter.notification.api;

import com.alibaba.fastjson.annotation.JSONField;

public class UpNotification {
    @JSONField(name = "id")
    public long notificationId;
    @JSONField(name = "type")
    public int notificationType;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "time_at")
    public String timeAt;
    @JSONField(name = "cursor")
    public String cursor;
}
