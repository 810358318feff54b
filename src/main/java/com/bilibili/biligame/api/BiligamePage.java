package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of a game center list: its items and where it stands in the whole list. Fields written from their readers, as all of this package's models written for the game center (fastjson matches the server's snake_case keys to them).
 */
@Keep
public class BiligamePage<T> {
    public List<T> list;
    public int pageNumber;
    public int pageSize;
    public int totalCount;
}
