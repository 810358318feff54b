package com.bilibili.bilibililive.ui.danmaku.handler;

import app.player.Command;
import app.player.DanmuListener;

import com.alibaba.fastjson.JSON;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorLuckGiftMessage;

import org.json.JSONObject;

/**
 * The luck gift box's award for the streamer, parsed as AnchorLuckGiftMessage.
 */
@Command(AnchorLuckGiftMessage.LUCK_GIFT_AWARD_MASTER)
public class AnchorLuckGiftHandler extends DanmuListener {
    private final Callback callback;

    public AnchorLuckGiftHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        AnchorLuckGiftMessage message = JSON.parseObject(data.toString(), AnchorLuckGiftMessage.class);
        if (message == null) {
            return false;
        }
        callback.onAnchorLuckGift(message);
        return true;
    }

    public interface Callback {
        void onAnchorLuckGift(AnchorLuckGiftMessage message);
    }
}
