package com.bilibili.biligame.api.user;

import android.support.annotation.Keep;

/**
 * A system message to the user, often about a game (booked, released, a gift).
 */
@Keep
public class BiligameSystemMessage {
    public String id;
    public int type;
    public String title;
    public String content;
    public String code;
    public String time;
    public int status;
    public String gameBaseId;
    public int source;
    public int androidGameStatus;
    public String androidBookLink;
    public String smallGameLink;
    public String protocolLink;
}
