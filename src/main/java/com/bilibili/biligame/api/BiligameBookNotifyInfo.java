package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The booked games whose release the home page tells the user about.
 */
@Keep
public class BiligameBookNotifyInfo {
    public List<BiligameBookNotifyGame> list;
}
