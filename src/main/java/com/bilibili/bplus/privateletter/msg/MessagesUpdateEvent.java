/*
 * Event naming a room and the cursor ChatFragment fetches new messages from.
 */
package com.bilibili.bplus.privateletter.msg;

public class MessagesUpdateEvent {
    static MessagesUpdateEvent INSTANCE = new MessagesUpdateEvent();
    public String roomId;
    public long cursor;
}
