package com.bilibili.bplus.im.communication;

import com.bilibili.bplus.im.entity.Conversation;

import java.util.List;

/** A list of conversations (the message center or one of its folders) and its toasts. */
public interface ConversationContract {

    interface View {
        void showConversations(List<Conversation> conversations);

        void showToastRes(int resId);

        void showToastText(String text);
    }
}
