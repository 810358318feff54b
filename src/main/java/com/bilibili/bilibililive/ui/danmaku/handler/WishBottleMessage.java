package com.bilibili.bilibililive.ui.danmaku.handler;

/**
 * A wish bottle broadcast of the room ("WISH_BOTTLE"), as the JSON text the wish bottle parses.
 */
public class WishBottleMessage {
    public final String json;

    public WishBottleMessage(String json) {
        this.json = json;
    }
}
