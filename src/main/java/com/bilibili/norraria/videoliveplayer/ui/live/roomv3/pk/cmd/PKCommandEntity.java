/*
 * Binds the outer JSON of a command message: the cmd name, the data payload held as a String, and
 * the pk_id and pk_status numbers.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PKCommandEntity {
    @JSONField(name = "cmd")
    public String pkCmd;

    @JSONField(name = "data")
    public String rawData;

    @JSONField(name = "pk_id")
    public long pkId;

    @JSONField(name = "pk_status")
    public int pkStatus;

    @Override
    public String toString() {
        // rawData is left out, so the text shows only cmd, pk id and status.
        return "PKCommandEntity:{" +
                "cmd:" + pkCmd + ", " +
                "pkid:" + pkId + ", " +
                "pkstatus:" + pkStatus + "}";
    }
}
