package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A list page that the server versions (the follower and following lists): the items its readers show.
 */
@Keep
public class BiligameVersionPage<T> {
    public List<T> list;
}
