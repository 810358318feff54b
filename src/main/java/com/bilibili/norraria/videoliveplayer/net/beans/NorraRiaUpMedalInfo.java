package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): the anchor's fans medal: whether the anchor may have one
 * (live_status 1) and else why not, its state (-1 rejected, 0 none, 1 in review, 2 renaming), the
 * name and, while renaming, the new name and its state (-1 rejected, 2 in review).
 */
@Keep
public class NorraRiaUpMedalInfo {
    @JSONField(name = "live_status")
    public int liveStatus;
    @JSONField(name = "open_condition_msg")
    public String openConditionMsg;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "medal_name")
    public String medalName;
    @JSONField(name = "rename_status")
    public int renameStatus;
    @JSONField(name = "rename_name")
    public String renameName;
}
