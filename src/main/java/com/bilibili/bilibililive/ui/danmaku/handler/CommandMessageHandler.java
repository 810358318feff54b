package com.bilibili.bilibililive.ui.danmaku.handler;

import app.player.Command;
import app.player.DanmuListener;

import org.json.JSONObject;

/**
 * The room's management commands for the streamer: the room was cut off or locked, the stream is
 * preparing (closed), or a warning; each goes to the callback with the server's text ("msg").
 */
@Command({"CUT_OFF", "ROOM_LOCK", "PREPARING", "WARNING"})
public class CommandMessageHandler extends DanmuListener {
    private final Callback callback;

    public CommandMessageHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        callback.onCommand(new CommandMessage(cmd, data.optString("msg")));
        return true;
    }

    public interface Callback {
        void onCommand(CommandMessage commandMessage);
    }
}
