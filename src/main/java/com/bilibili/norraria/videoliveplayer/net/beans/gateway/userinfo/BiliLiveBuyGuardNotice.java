package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The room's reminder to a viewer without guard privileges to buy it (part of the room's user
 * info): shown when the server turns it on, at most once an interval per viewer and room.
 */
@Keep
public class BiliLiveBuyGuardNotice {
    /** The server's time of this answer, in seconds. */
    @JSONField(name = "now")
    public long now;
    @JSONField(name = "notice_status")
    public int noticeStatus;
    /** The least time between two reminders, in seconds. */
    @JSONField(name = "interval")
    public long interval;

    public boolean shouldNotice() {
        return noticeStatus == 1;
    }

    /** Whether the reminder is due, lastTime being the time of the last one shown (0: none yet). */
    public boolean isNeedNotice(long lastTime) {
        return lastTime <= 0 || now - lastTime >= interval;
    }
}
