package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A group of videos in the attention list.
 */
@Keep
public class VideoGroupInfo {
    public String groupId;
    public String title;
    public String extra;
    public int videoCount;
    public List<BiligameVideo2> videos;
}
