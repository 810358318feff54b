package com.bilibili.bplus.im.business.event;

/** The conversation list changed: all of it (reloaded) or a part of its rows (updated in place). */
public class ConversationUpdateEvent {
    public enum ConversationUpdatePayLoad {
        UPDATE_ALL,
        UPDATE_USER
    }

    public ConversationUpdatePayLoad payload = ConversationUpdatePayLoad.UPDATE_ALL;
}
