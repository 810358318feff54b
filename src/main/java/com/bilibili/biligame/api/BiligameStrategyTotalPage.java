package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of strategies.
 */
@Keep
public class BiligameStrategyTotalPage {
    public int pageSize;
    public List<BiligameStrategyPage> list;
}
