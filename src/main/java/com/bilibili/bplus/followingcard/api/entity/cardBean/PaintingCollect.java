/*
 * Maps a collect response whose item carries already_collected as an int, stored in hasCollected.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingCollect {

    @Keep
    public static class PaintingItem{
        @JSONField(name = "already_collected")
        public int hasCollected;
    }

    @JSONField(name = "item")
    public PaintingItem item;
}
