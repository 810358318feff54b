package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A gift pack of a game, as its detail page lists it: its id, name and what it holds.
 */
@Keep
public class GiftPack {
    public String giftId;
    public String name;
    public String content;
}
