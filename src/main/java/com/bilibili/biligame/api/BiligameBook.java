package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * A game open for booking, as the home and booking lists show it.
 */
@Keep
public class BiligameBook {
    public int gameBaseId;
    public String title;
    public String expandedName;
    public String icon;
    public String description;
    public float grade;
    public int validCommentNumber;
    public long bookCount;
    public boolean isBook;
    public String onlineTime;
    public String testType;
    public String link;
    public int status;
}
