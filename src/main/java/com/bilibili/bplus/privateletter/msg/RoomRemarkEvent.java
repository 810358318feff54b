/*
 * Event carrying a room id and its new draft remark.
 */
package com.bilibili.bplus.privateletter.msg;

public class RoomRemarkEvent {

    public String roomId;
    public String remark;

    static RoomRemarkEvent sharedInstance = new RoomRemarkEvent();
}
