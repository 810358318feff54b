package com.bilibili.bilibililive.ui.danmaku.handler;

import app.player.Command;
import app.player.DanmuListener;

import com.alibaba.fastjson.JSON;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorTaskMessage;

import org.json.JSONObject;

/**
 * The streamer's task messages (the hour rank's award), parsed as AnchorTaskMessage.
 */
@Command(AnchorTaskMessage.HOUR_RANK_AWARDS)
public class AnchorTaskHandler extends DanmuListener {
    private final Callback callback;

    public AnchorTaskHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        AnchorTaskMessage message = JSON.parseObject(data.toString(), AnchorTaskMessage.class);
        if (message == null) {
            return false;
        }
        callback.onAnchorTask(message);
        return true;
    }

    public interface Callback {
        void onAnchorTask(AnchorTaskMessage message);
    }
}
