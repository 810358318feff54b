package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * How many unread messages of one type (system, comment, notice) the user has.
 */
@Keep
public class MessageCountResponse {
    public int type;
    public int count;
}
