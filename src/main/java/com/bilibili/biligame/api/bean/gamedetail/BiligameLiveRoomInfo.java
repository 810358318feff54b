package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

/**
 * A live room about a game: its cover, title, host and audience.
 */
@Keep
public class BiligameLiveRoomInfo {
    public String roomId;
    public String cover;
    public String title;
    public String uname;
    public long online;
}
