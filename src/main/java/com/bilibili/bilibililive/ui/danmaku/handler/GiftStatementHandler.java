package com.bilibili.bilibililive.ui.danmaku.handler;

import app.player.Command;
import app.player.DanmuListener;

import com.alibaba.fastjson.JSON;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GiftComboEndMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GuardAchievementMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GuardBuyMessage;

import org.json.JSONObject;

/**
 * The gift statement's messages for the streamer: a gift combo's end, a guard bought, a guard
 * achievement of the room, and the gift flow's text (the combo send).
 */
@Command({GiftComboEndMessage.COMMAND_COMBO_END, GuardBuyMessage.COMMAND_GUARD_BUY,
        GuardAchievementMessage.COMMAND_GUARD_ACHIEVEMENT_ROOM, "COMBO_SEND"})
public class GiftStatementHandler extends DanmuListener {
    private final Callback callback;

    public GiftStatementHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        String json = data.toString();
        if (GiftComboEndMessage.COMMAND_COMBO_END.equals(cmd)) {
            callback.onGiftComboEnd(JSON.parseObject(json, GiftComboEndMessage.class));
        } else if (GuardBuyMessage.COMMAND_GUARD_BUY.equals(cmd)) {
            callback.onGuardBuy(JSON.parseObject(json, GuardBuyMessage.class));
        } else if (GuardAchievementMessage.COMMAND_GUARD_ACHIEVEMENT_ROOM.equals(cmd)) {
            callback.onGuardAchievement(JSON.parseObject(json, GuardAchievementMessage.class));
        } else {
            JSONObject body = data.optJSONObject("data");
            callback.onGiftFlowText(body == null ? json : body.toString());
        }
        return true;
    }

    public interface Callback {
        void onGiftComboEnd(GiftComboEndMessage message);

        void onGiftFlowText(String notice);

        void onGuardBuy(GuardBuyMessage message);

        void onGuardAchievement(GuardAchievementMessage message);
    }
}
