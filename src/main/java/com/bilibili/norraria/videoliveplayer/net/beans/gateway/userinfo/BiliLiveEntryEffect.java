package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A viewer's entry effect (the socket's entry notice, or the viewer's own from the room's user
 * info): a banner with the viewer's avatar and text, shown effectiveTime seconds. A smaller
 * priority ranks higher.
 */
@Keep
public class BiliLiveEntryEffect {
    @JSONField(name = "uid")
    public long uid;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "highlight_color")
    public String highlightColor;
    @JSONField(name = "bg_url")
    public String bgUrl;
    @JSONField(name = "priority")
    public int priority;
    @JSONField(name = "privilege_type")
    public int privilegeType;
    @JSONField(name = "effective_time")
    public int effectiveTime;
    @JSONField(name = "show_avatar")
    public int showAvatar;
    @JSONField(name = "mock_effect")
    public int mockEffect;

    /** The viewer's own effect, not another user's: set by the app, not the server. */
    private boolean me;
    /** Already shown once, so it does not start again. */
    private boolean showed;

    @JSONField(serialize = false, deserialize = false)
    public boolean isMe() {
        return me;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setMe(boolean me) {
        this.me = me;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isShowed() {
        return showed;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setShowed(boolean showed) {
        this.showed = showed;
    }
}
