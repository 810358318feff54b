package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One master of a studio room (NorraRiaRoomStudioInfo.masterList): a live API answer (see LiveApiClient). */
@Keep
public class NorraRiaRoomMasterInfo {
    @JSONField(name = "uid")
    public long uid;

    @JSONField(name = "uname")
    public String uName = "";

    @JSONField(name = "face")
    public String face = "";

    /** The picture of the master's tag, none when empty. */
    @JSONField(name = "tag")
    public String tag;

    @JSONField(name = "pendants")
    public NorraRiaRoomEssentialInfo.Pendants pendants;
}
