package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The booked games whose release the home page tells the user about: shown when notify_status is
 * 1, with their count.
 */
@Keep
public class BiligameBookNotifyInfo {
    @JSONField(name = "notify_status")
    public int notifyStatus;
    public int count;
    @JSONField(name = "game_list")
    public ArrayList<BiligameBookNotifyGame> gameList;
}
