package com.bilibili.bilibililive.ui.livestreaming.wishbottle.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bilibililive.api.entity.NorraRiaWish;

/**
 * The room's wish bottle broadcast as the anchor reads it: what happened to a wish ("create",
 * "update", "delete", "finish", "full") and the wish.
 */
@Keep
public class BiliLiveWishBottleBroadcast {
    @JSONField(name = "action")
    public String mAction;

    @JSONField(name = "id")
    public long mId;

    @JSONField(name = "wish")
    public NorraRiaWish.Wish mWish;
}
