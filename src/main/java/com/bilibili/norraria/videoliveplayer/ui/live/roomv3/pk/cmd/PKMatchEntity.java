/*
 * Binds the JSON fields of a match message (init_id, uid, match_id, face, uname, escape_time and
 * is_portrait) to public fields that fastjson fills. Keys missing from the JSON leave the defaults
 * 0, null or false.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PKMatchEntity {
    @JSONField(name = "init_id")
    public int initId;
    @JSONField(name = "uid")
    public int matchUid;
    @JSONField(name = "match_id")
    public int matchId;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "uname")
    public @Nullable String uname;
    @JSONField(name = "escape_time")
    public int escapeTime;
    /**
     * 是否是竖屏pk的pk到来
     */
    @JSONField(name = "is_portrait")
    public boolean isPortrait;

    @Override
    public String toString() {
        return "PKMatchEntity{" +
                ", initId=" + initId +
                ", matchId=" + matchId +
                ", matchuid='" + matchUid + '\'' +
                ", face='" + face + '\'' +
                ", uname='" + uname + '\'' +
                ", escapeTime=" + escapeTime +
                ", isPortrait=" + isPortrait +
                '}';
    }
}
