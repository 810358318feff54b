package com.bilibili.bplus.im.business.event;

import com.bilibili.bplus.im.entity.ChatMessage;

/** A sent message's status changed (sending, sent or failed). */
public class ChatMessageStatusEvent {
    public final ChatMessage message;

    public ChatMessageStatusEvent(ChatMessage message) {
        this.message = message;
    }
}
