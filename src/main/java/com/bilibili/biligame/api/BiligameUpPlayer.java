package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * An up (a video maker) who plays games, with whether the user follows them.
 */
@Keep
public class BiligameUpPlayer {
    public long mid;
    public String name;
    public String face;
    public int verifyType;
    public String verifyDesc;
    public boolean followed;
    public boolean following;
    public boolean watched;
    
        public long getMid() {
            return mid;
        }
}
