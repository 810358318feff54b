package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The viewer's danmaku look in a room: colour, length and mode, name colour and bubble level. */
@Keep
public class BiliLiveUserRoomProperty {
    @JSONField(name = "danmu")
    public Danmu danmu;
    @JSONField(name = "uname_color")
    public String uNameColor;
    @JSONField(name = "bubble")
    public int bubble;

    @Keep
    public static class Danmu {
        @JSONField(name = "color")
        public int color;
        @JSONField(name = "length")
        public int length;
        @JSONField(name = "mode")
        public int mode;
    }
}
