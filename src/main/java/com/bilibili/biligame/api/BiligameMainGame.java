package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A game as the main lists (search, followed, played) give it: a {@link BiligameHotGame} that the
 * user may follow and pick. Fields written from their readers.
 */
@Keep
public class BiligameMainGame extends BiligameHotGame {
    @JSONField(name = "is_followed")
    public boolean followed;
    /** Picked in the game selection list; set on the phone, not sent by the server. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isSelected;
    @JSONField(name = "game_name")
    public String gameName;
    @JSONField(name = "test_title")
    public String testTitle;
    @JSONField(name = "b_index_num")
    public int bIndexNum;
}
