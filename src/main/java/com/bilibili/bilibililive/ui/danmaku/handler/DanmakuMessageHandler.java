package com.bilibili.bilibililive.ui.danmaku.handler;

import app.player.Command;
import app.player.DanmuListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The room's danmaku: a plain one ("DANMU_MSG", its info array as text, with the emoticon flags
 * the connection read) and a rich text one ("SYS_MSG", its data).
 */
@Command({"DANMU_MSG", "SYS_MSG"})
public class DanmakuMessageHandler extends DanmuListener {
    private final Callback callback;

    public DanmakuMessageHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        if ("DANMU_MSG".equals(cmd)) {
            JSONArray info = data.optJSONArray("info");
            if (info == null) {
                return false;
            }
            callback.onDanmaku(info.toString(), bizList);
        } else {
            callback.onRichText(data.toString());
        }
        return true;
    }

    public interface Callback {
        void onDanmaku(String data, int[] size);

        void onRichText(String data);
    }
}
