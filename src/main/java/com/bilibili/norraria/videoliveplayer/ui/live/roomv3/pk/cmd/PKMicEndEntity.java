/*
 * Binds the type, new_pk_id, exception_id and pk_status fields of a JSON message through fastjson;
 * keys that are absent leave their field at 0.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PKMicEndEntity {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "new_pk_id")
    public long newPkId;
    @JSONField(name = "exception_id")
    public int exceptionId;
    @JSONField(name = "pk_status")
    public int pkStatus;

    @Override
    public String toString() {
        // Prints newPkId under the label pkId, so in log text pkId shows the new id.
        return "PKMicEndEntity{" +
                "pkId=" + newPkId +
                ", type=" + type +
                ", pkStatus=" + pkStatus +
                ", exceptionId=" + exceptionId +
                '}';
    }
}
