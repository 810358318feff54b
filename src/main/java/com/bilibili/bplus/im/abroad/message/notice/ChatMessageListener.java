/*
 * Receives chat messages, one call per message, from IMCallbackService.
 */
package com.bilibili.bplus.im.abroad.message.notice;

import com.bilibili.bplus.im.entity.ChatMessage;

public interface ChatMessageListener {
    void onChatMessage(ChatMessage msg);
}
