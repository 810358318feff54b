package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The uploader's live room: none (room 0), off air, live, or replaying in rounds. */
@Keep
public class BiliUserLiveEntry {
    @JSONField(name = "roomid")
    public long roomid;
    @JSONField(name = "title")
    public String title;
    /** 0: off air, 1: live, 2: replaying in rounds. */
    @JSONField(name = "live_status")
    public int liveStatus;

    public boolean hasLiveEver() {
        return roomid > 0;
    }

    public boolean isLiving() {
        return liveStatus == 1;
    }

    public boolean isRoundLiving() {
        return liveStatus == 2;
    }
}
