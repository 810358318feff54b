/*
 * IntentService that logs each intent and, if the static messageCallback is set, forwards it the
 * ChatMessage parcelled under the "MESSAGE" extra; with no callback set, the intent is dropped.
 */
package com.bilibili.bplus.im.abroad.message.notice;

import android.app.IntentService;
import android.content.Intent;

import app.player.ImLogger;

import com.bilibili.bplus.im.entity.ChatMessage;

public class IMCallbackService extends IntentService {

    /**
     * Static, so one listener serves every instance; it must be set before intents arrive, or
     * their messages are ignored.
     */
    public static ChatMessageListener messageCallback;

    public IMCallbackService(String name) {
        super(name);
    }

    public IMCallbackService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ImLogger.getLogger(this).debug("onHandleIntent");
        if (messageCallback != null) {
            ChatMessage msg = intent.getParcelableExtra("MESSAGE");
            messageCallback.onChatMessage(msg);
        }
    }
}
