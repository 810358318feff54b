/*
 * Fastjson model of a live room. It also extends CardDescHolder and reports its title through
 * getCardDesc.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import app.player.CardDescHolder;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.CardDesc;

@Keep
public class LiveRoom extends CardDescHolder {

    @JSONField(name = "room_id")
    public long roomId;
    @Nullable
    public String title;
    @Nullable
    public String uname;
    public long uid;
    @JSONField(name = "jump_url")
    public String jump_url;
    /**
     * 二级分区id
     */
    @JSONField(name = "area_v2_id")
    public long areaV2id;

    /**
     * parent_v2id
     */
    @JSONField(name = "area_v2_parent_id")
    public long areaV2parentId;

    @Nullable
    public String face;


    /**
     * Creates a new CardDesc on each call from the current title, which may be null, and passes
     * null as the second argument.
     */
    @Override
    public CardDesc getCardDesc() {
        return new CardDesc(title, null);
    }
}
