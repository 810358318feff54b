package com.bilibili.bilibililive.ui.danmaku.handler;

import app.player.Command;
import app.player.DanmuListener;

import org.json.JSONObject;

/**
 * The room's real-time counts that the server pushes as a command: the viewer count ("online" in
 * its data) goes to the callback.
 */
@Command("ROOM_REAL_TIME_MESSAGE_UPDATE")
public class PopularityHandler extends DanmuListener {
    private final Callback callback;

    public PopularityHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        JSONObject body = data.optJSONObject("data");
        if (body == null || !body.has("online")) {
            return false;
        }
        callback.onPopularity(body.optInt("online"));
        return true;
    }

    public interface Callback {
        void onPopularity(int popularity);
    }
}
