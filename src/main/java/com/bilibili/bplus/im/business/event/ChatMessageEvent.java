package com.bilibili.bplus.im.business.event;

import com.bilibili.bplus.im.entity.ChatMessage;

/** A chat message arrived (or was recalled). */
public class ChatMessageEvent {
    public final ChatMessage message;

    public ChatMessageEvent(ChatMessage message) {
        this.message = message;
    }
}
