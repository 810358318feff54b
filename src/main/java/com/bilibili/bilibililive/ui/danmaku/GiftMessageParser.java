package com.bilibili.bilibililive.ui.danmaku;

import app.player.DanmakuContainer;
import app.player.DanmakuParser2;
import app.player.GiftChatMessage;

import master.flame.danmaku.danmaku.model.android.DanmakuList;

/**
 * The parser of the streamer's gift danmakus: the room's gifts come one packet at a time
 * (parse(packet)), so the document it gives the danmaku view holds none.
 */
public class GiftMessageParser extends DanmakuParser2 {
    private final int screenWidth;
    private final boolean live;

    public GiftMessageParser(int screenWidth, boolean live) {
        this.screenWidth = screenWidth;
        this.live = live;
    }

    @Override
    public DanmakuContainer parse() {
        return new DanmakuList();
    }

    /** A gift packet's message, or null when it can't be read. */
    public GiftChatMessage parse(String packet) {
        return ScreenRecordDanmakuParser.parseGift(packet);
    }
}
