package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

/**
 * A recommended strategy of a game's strategy page.
 */
@Keep
public class StrategyRecommend {
    public String id;
    public String title;
    /** Shown in the highlight colour. */
    public boolean highlight;

    public boolean isHighlighted() {
        return highlight;
    }
}
