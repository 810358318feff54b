package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

/**
 * A character of a game: picture, name, voice actor (cv), introduction and voice sample; expanded,
 * position and duration are the role page's own state of the introduction and the sample.
 */
@Keep
public class GameRole {
    public String name;
    public String image;
    public String cv;
    public String introduce;
    public String audio;
    public int duration;
    public transient int position;
    public transient boolean expanded;
}
