package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The gifts that a game's detail page announces: the game and its gift packs.
 */
@Keep
public class GiftGameSummary {
    public int gameBaseId;
    public List<GiftPack> giftList;
}
