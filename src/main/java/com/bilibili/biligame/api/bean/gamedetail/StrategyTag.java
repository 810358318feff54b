package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

/**
 * A strategy category.
 */
@Keep
public class StrategyTag {
    public String id;
    public String name;
    /** Chosen in the strategy page's tag list. */
    public boolean selected;
}
