/*
 * Data holder for a server-pushed wish bottle broadcast, filled by fastjson from the JSON keys
 * action, id and wish. The ACTION_ constants name the action strings this class knows.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.roomv3.wishbottle.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.WishBottleUserSide;

/**
 * App服务器推送消息：许愿瓶广播
 */
@Keep
public class NorraRiaWishBottleBroadcast {
    /**
     * Values the action field can be compared against; nothing in this class checks them.
     */
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_FINISH = "finish";
    public static final String ACTION_FULL = "full";


    @JSONField(name = "action")
    public String mAction;

    @JSONField(name = "id")
    public long mId;

    @JSONField(name = "wish")
    public WishBottleUserSide.WishBottle mWish;
}
