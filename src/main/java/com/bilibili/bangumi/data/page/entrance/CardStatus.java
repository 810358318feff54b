package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The user's state of a card's season: whether it is followed. */
@Keep
public class CardStatus {
    @JSONField(name = "follow")
    public boolean favor;

    public boolean isFavor() {
        return favor;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }
}
