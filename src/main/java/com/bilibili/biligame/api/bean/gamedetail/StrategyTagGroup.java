package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A game's strategy categories: the ones the user picked and the others.
 */
@Keep
public class StrategyTagGroup {
    public String groupId;
    public List<StrategyTag> currentTags;
    public List<StrategyTag> otherTags;
}
