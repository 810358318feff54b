package com.bilibili.bplus.im.business.model;

import app.player.MessageType2;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.User;

import java.util.Date;

/**
 * A chat message as the conversation shows it: the stored ChatMessage and its JSON content parsed
 * into the subclass's content type. The message type is the subclass's @MessageType2 value; a
 * message made for the list alone (a date divider) has no stored message.
 */
public abstract class BaseTypedMessage<T> {
    /** Set by IMChatUtils.convertToTypedMessage. */
    public String conversationId;

    private final ChatMessage dbMessage;
    protected T mContent;

    @SuppressWarnings("unchecked")
    public BaseTypedMessage(ChatMessage dbMessage) {
        this.dbMessage = dbMessage;
        if (dbMessage != null && dbMessage.getContent() != null) {
            this.mContent = (T) parseContentString(dbMessage.getContent());
        }
    }

    public BaseTypedMessage(ChatMessage dbMessage, T content) {
        this.dbMessage = dbMessage;
        this.mContent = content;
    }

    /** Parses the stored JSON content into the content type. */
    protected abstract Object parseContentString(String jsonContent);

    /** The text that a conversation's last-message line shows. */
    public abstract String getSimpleText();

    public ChatMessage getDbMessage() {
        return dbMessage;
    }

    public T getContent() {
        return mContent;
    }

    /** The content as the JSON that is stored and sent. */
    public String getContentString() {
        return JSON.toJSONString(mContent);
    }

    /** Writes the content, changed in place, back into the stored message. */
    public void refreshDbContent() {
        dbMessage.setContent(getContentString());
    }

    public int getMessageType() {
        return getClass().getAnnotation(MessageType2.class).type();
    }

    public Long getId() {
        return dbMessage.getId();
    }

    public long getSenderUid() {
        return dbMessage.getSenderUid();
    }

    public Date getTimestamp() {
        return dbMessage.getTimestamp();
    }

    public void setSender(User sender) {
        dbMessage.setSender(sender);
    }
}
