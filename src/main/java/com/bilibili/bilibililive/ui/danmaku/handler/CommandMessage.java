package com.bilibili.bilibililive.ui.danmaku.handler;

/**
 * A room command that the streamer's danmaku connection hands to its listeners: the command's name
 * ("CUT_OFF", "ROOM_LOCK", "PREPARING", "WARNING") and the text the server sent with it.
 */
public class CommandMessage {
    public final String command;
    public final String message;

    public CommandMessage(String command, String message) {
        this.command = command;
        this.message = message;
    }
}
