package com.bilibili.norraria.videoliveplayer.net.beans.livebox;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem;

import java.util.ArrayList;

/**
 * The state of the room's gift box (a live API answer, see LiveApiClient): the activity it belongs
 * to, its banner, its rounds and the round now running.
 */
@Keep
public class BiliLiveboxStatus {
    @JSONField(name = "activity_id")
    public long activityId;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "current_round")
    public int currentRound;
    @JSONField(name = "typeB")
    public ArrayList<NorraRiaBoxRoundInfo> roundList;

    /** A round numbered so is among the box's rounds. */
    public boolean hasMoreRound(int round) {
        return findRound(round) != null;
    }

    /** Goes on to the next round, if the box has one. */
    public void moveToNextRoundIfHave() {
        if (hasMoreRound(currentRound + 1)) {
            currentRound++;
        }
    }

    /** Sets a round's status; true when the round is the box's and its status changed. */
    public boolean updateRoundStatus(int round, int status) {
        NorraRiaBoxRoundInfo info = findRound(round);
        if (info == null || info.status == status) {
            return false;
        }
        info.status = status;
        return true;
    }

    /** The box's entry in the room's activity banner, marked as a gold box under the activity's id. */
    public LiveActivityBannerItem createActivityBannerItem() {
        LiveActivityBannerItem item = new LiveActivityBannerItem();
        item.id = activityId;
        item.title = title == null ? "" : title;
        item.cover = cover == null ? "" : cover;
        item.jumpUrl = jumpUrl == null ? "" : jumpUrl;
        item.setGoldBox(true);
        return item;
    }

    private NorraRiaBoxRoundInfo findRound(int round) {
        if (roundList == null) {
            return null;
        }
        for (NorraRiaBoxRoundInfo info : roundList) {
            if (info.roundNum == round) {
                return info;
            }
        }
        return null;
    }
}
