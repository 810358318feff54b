package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of the discover page's sections.
 */
@Keep
public class BiligameDiscoverTotalPage {
    public List<BiligameDiscoverPage> list;
}
