package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient): the viewer in the room. */
@Keep
public class BiliLiveRoomUserInfo {
    public Info info;

    /** Who the viewer is. */
    @Keep
    public static class Info {
        public long uid;
    }
}
