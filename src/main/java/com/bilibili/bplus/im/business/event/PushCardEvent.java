package com.bilibili.bplus.im.business.event;

import app.player.GroupInfo;

import com.bilibili.bplus.im.entity.MireRenModel;

/**
 * A fan group's up has new works to show: their cards and the group they belong to.
 */
public class PushCardEvent {
    public final MireRenModel cardModel;
    public final GroupInfo groupInfo;

    public PushCardEvent(MireRenModel cardModel, GroupInfo groupInfo) {
        this.cardModel = cardModel;
        this.groupInfo = groupInfo;
    }
}
