package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bilibililive.ui.livestreaming.model.NoticeConfig;

/**
 * A notice that the room's socket broadcasts (its NOTICE_MSG): the text for other rooms and for
 * the room it is about, the link it opens, and how it is shown full-screen and half-screen. The
 * room marks whether it is the notice's own room and whether a tap opens its link.
 */
@Keep
public class LiveNotice {
    private static final int TYPE_GIFT = 1;
    private static final int TYPE_LOTTERY = 2;
    private static final int TYPE_GUARD = 3;

    @JSONField(name = "msg_type")
    public int msgType;
    @JSONField(name = "real_roomid")
    public long realRoomId;
    @JSONField(name = "roomid")
    public long roomId;
    @JSONField(name = "full")
    public NoticeConfig fullConfig;
    @JSONField(name = "half")
    public NoticeConfig halfConfig;
    @JSONField(name = "msg_common")
    public String msgCommon = "";
    @JSONField(name = "msg_self")
    public String msgSelf = "";
    @JSONField(name = "link_url")
    public String url = "";
    @JSONField(name = "shield_uid")
    public long shieldUid = -1;
    /** The gift that a gift notice is about. */
    @JSONField(name = "gift_id")
    public String giftId;

    @JSONField(serialize = false, deserialize = false)
    public boolean clickable;
    private boolean selfRoom;

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isSelfRoom() {
        return selfRoom;
    }

    public void setSelfRoom(boolean selfRoom) {
        this.selfRoom = selfRoom;
    }

    public boolean isGift() {
        return msgType == TYPE_GIFT;
    }

    public boolean isGuard() {
        return msgType == TYPE_GUARD;
    }

    /** Only a lottery notice asks before it takes the viewer to another room. */
    public boolean noNeedToConfirm() {
        return msgType != TYPE_LOTTERY;
    }
}
