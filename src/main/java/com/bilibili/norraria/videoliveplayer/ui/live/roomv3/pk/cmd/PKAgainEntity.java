/*
 * Holds the fields fastjson binds from a JSON object keyed init_id, uid, match_id, face, uname,
 * new_pk_id and pk_id; @Keep stops shrinking tools from renaming these public fields.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PKAgainEntity {
    @JSONField(name = "init_id")
    public long initId;
    @JSONField(name = "uid")
    public int matchUid;
    @JSONField(name = "match_id")
    public int matchId;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "uname")
    public String uname;
    @JSONField(name = "new_pk_id")
    public long newPkId;
    @JSONField(name = "pk_id")
    public long pkId;

    @Override
    public String toString() {
        // Only newPkId goes into the text; the other six fields are left out of logs.
        return "PKAgainEntity{" + "newPkId=" + newPkId + '}';
    }
}
