package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed;

/** A live API answer (see LiveApiClient): the viewer's fan medals, with the one worn. */
@Keep
public class BiliLiveUserMedalInfo {
    /** How many medals the viewer has. */
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "cur_weared")
    public NorraRiaUserSeed.Medal curWeared;
    /** The room anchor's medal, the one the viewer can get here. */
    @JSONField(name = "up_medal")
    public NorraRiaUserCard.FansMedal upMedal;

    /** The worn medal as a card shows it (null when none is worn). */
    public NorraRiaUserCard.FansMedal getCardMedal() {
        if (curWeared == null) {
            return null;
        }
        NorraRiaUserCard.FansMedal medal = new NorraRiaUserCard.FansMedal();
        medal.anchorId = curWeared.mUpUid;
        medal.mMedalName = curWeared.mMedalName;
        medal.mLevel = curWeared.mMedalLevel;
        medal.mMedalColor = curWeared.mMedalColor;
        return medal;
    }
}
