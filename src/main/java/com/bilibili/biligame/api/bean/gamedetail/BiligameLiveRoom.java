package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * A game's live rooms.
 */
@Keep
public class BiligameLiveRoom {
    public ArrayList<BiligameLiveRoomInfo> liverooms;
}
