package com.bilibili.multitypeplayer.api;

import android.support.annotation.Keep;

/**
 * A video's or a favourite folder's counts as the API gives them (the field names are the JSON
 * keys).
 */
@Keep
public class SocializeInfo {
    public int coin;
    public int collect;
    public int danmaku;
    public int play;
    public int reply;
    public int share;
    public int thumb_down;
    public int thumb_up;

    /** Counts one more share. */
    public void upShare() {
        share++;
    }
}
