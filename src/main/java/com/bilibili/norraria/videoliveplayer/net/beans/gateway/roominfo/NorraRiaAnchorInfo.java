package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The room's anchor (see LiveApiClient). */
@Keep
public class NorraRiaAnchorInfo {
    @JSONField(name = "base_info")
    public BaseInfo baseInfo;

    @JSONField(name = "relation_info")
    public RelationInfo relationInfo;

    @Keep
    public static class BaseInfo {
        @JSONField(name = "uname")
        public String uName;

        @JSONField(name = "face")
        public String face;
    }

    @Keep
    public static class RelationInfo {
        /** The anchor's follower count. */
        @JSONField(name = "attention")
        public long attention;
    }
}
