package com.bilibili.bplus.im.business.event;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;

import java.util.List;

/** New messages of one conversation: the title is the conversation's id. */
public class TitledMessageListEvent {
    public String title;
    public List<BaseTypedMessage> messages;
}
