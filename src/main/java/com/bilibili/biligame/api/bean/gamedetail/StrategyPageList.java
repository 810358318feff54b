package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import com.bilibili.biligame.api.BiligameStrategyPage;

import java.util.List;

/**
 * One page of a game's strategies.
 */
@Keep
public class StrategyPageList {
    public int pageSize;
    public List<BiligameStrategyPage> list;
}
