package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): the anchor's own room for the room setting page: face and
 * name, room and fans, the anchor's level (its colour, score and the score of the next level) and
 * the identification state (0 pending, 1 verified, 2 rejected, 3 none).
 */
@Keep
public class NorraRiaStreamRoomInfo {
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "uname")
    public String uName;
    @JSONField(name = "room_id")
    public long roomId;
    @JSONField(name = "fans_num")
    public long fansNum;
    @JSONField(name = "master_level")
    public int masterLevel;
    @JSONField(name = "master_level_color")
    public int masterLevelColor;
    @JSONField(name = "master_score")
    public long masterScore;
    @JSONField(name = "master_level_current")
    public long masterLevelCurrent;
    @JSONField(name = "max_level")
    public int maxLevel;
    @JSONField(name = "identification_check_status")
    public int identificationCheckStatus;
}
